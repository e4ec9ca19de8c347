package com.mibedor.android.util;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * Times are epoch milliseconds, the same clock as the server's start and end times.
 */
public class DateUtil {

	public static long getTimeInMs() {
		return System.currentTimeMillis();
	}

	public static long getTimestampDiffFromCurrentTimeInMs(long timestamp) {
		return getTimeInMs() - timestamp;
	}

	public static String getDateString(long timeInMs, String pattern) {
		return new SimpleDateFormat(pattern, Locale.getDefault()).format(new Date(timeInMs));
	}

	/**
	 * Local hour of the day, 0 to 23.
	 */
	public static int getHourOfDay() {
		Calendar calendar = Calendar.getInstance();
		calendar.setTimeInMillis(getTimeInMs());
		return calendar.get(Calendar.HOUR_OF_DAY);
	}
}
