/*
 * Holds push-timing settings for a property, read by Jackson with unknown properties ignored.
 */
package com.mibedor.wander.content;

import java.util.concurrent.TimeUnit;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;

@JsonIgnoreProperties(ignoreUnknown = true)
public class PbPropertyConfig {
	/**
	 * Both hour fields read 0 when absent from the JSON.
	 */
	private int pushStartHourId;
	private int pushEndHourId;
	/**
	 * Defaults to 5 minutes (300000 ms) and keeps that value unless the JSON supplies one.
	 */
	private long minimumNotificationIntervalWait = TimeUnit.MINUTES.toMillis(5);

	public int getPushStartHourId() {
		return pushStartHourId;
	}

	public void setPushStartHourId(int pushStartHourId) {
		this.pushStartHourId = pushStartHourId;
	}

	public int getPushEndHourId() {
		return pushEndHourId;
	}

	public void setPushEndHourId(int pushEndHourId) {
		this.pushEndHourId = pushEndHourId;
	}

	public long getMinimumNotificationIntervalWait() {
		return minimumNotificationIntervalWait;
	}

	public void setMinimumNotificationIntervalWait(long minimumNotificationIntervalWait) {
		this.minimumNotificationIntervalWait = minimumNotificationIntervalWait;
	}
}
