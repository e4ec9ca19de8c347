/*
 * Queries on a background thread for activities that accept a plain-text ACTION_SEND, then on the
 * main thread shows them as a styled list in a dialog. Picking a row can send the message straight
 * to that app and then tells the listener. As an AsyncTask it runs once, through execute.
 */
package com.mibedor.android.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Typeface;
import android.os.AsyncTask;

import com.mibedor.aeonbig.R;

import java.util.List;

/**
 * Looks up the apps that take shared text, then lets the user pick one in a dialog. The pick
 * is reported to the listener and, when sendOnPick is set, the message goes to that app.
 */
public class ShareTask extends AsyncTask<Void, Void, List<ResolveInfo>> {

	public interface OnClickListener {
		void onClick(DialogInterface dialog, ResolveInfo resolveInfo);
	}

	private final Activity activity;
	private final String title;
	private final String message;
	private final int textColor;
	private final int backgroundColor;
	private final int feedbackColor;
	private final Typeface typeface;
	private final String subject;
	private final OnClickListener onClickListener;
	private final boolean sendOnPick;

	public ShareTask(Activity activity, String title, String message, int textColor, int backgroundColor, int feedbackColor,
			Typeface typeface, String subject, OnClickListener onClickListener, boolean sendOnPick) {
		this.activity = activity;
		this.title = title;
		this.message = message;
		this.textColor = textColor;
		this.backgroundColor = backgroundColor;
		this.feedbackColor = feedbackColor;
		this.typeface = typeface;
		this.subject = subject;
		this.onClickListener = onClickListener;
		this.sendOnPick = sendOnPick;
	}

	/**
	 * The app's user-visible name from the package manager.
	 */
	public static String getAppLabel(android.content.Context context, ResolveInfo resolveInfo) {
		return String.valueOf(resolveInfo.loadLabel(context.getPackageManager()));
	}

	/**
	 * Built afresh for both the query and the send, so the picked app gets the same type and
	 * extras that made it a match.
	 */
	private Intent shareIntent() {
		Intent intent = new Intent(Intent.ACTION_SEND);
		intent.setType("text/plain");
		intent.putExtra(Intent.EXTRA_TEXT, message);
		if (subject != null) {
			intent.putExtra(Intent.EXTRA_SUBJECT, subject);
		}
		return intent;
	}

	@Override
	protected List<ResolveInfo> doInBackground(Void... params) {
		// Runs on AsyncTask's worker thread, keeping the package manager query off the main
		// thread.
		return activity.getPackageManager().queryIntentActivities(shareIntent(), 0);
	}

	@Override
	protected void onPostExecute(final List<ResolveInfo> apps) {
		// A finishing activity can no longer show the dialog, so the result is dropped.
		if (activity.isFinishing()) {
			return;
		}
		// The colours and typeface style each row.
		ShareIntentListAdapter adapter = new ShareIntentListAdapter(activity, R.layout.view_share_row, apps,
				textColor, backgroundColor, feedbackColor, typeface);
		new AlertDialog.Builder(activity)
				.setTitle(title)
				.setAdapter(adapter, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// which is the clicked row's position, used as the index into the same
						// apps list given to the adapter.
						ResolveInfo app = apps.get(which);
						if (sendOnPick) {
							Intent intent = shareIntent();
							// Naming the exact activity sends to that app without the system
							// chooser.
							intent.setClassName(app.activityInfo.packageName, app.activityInfo.name);
							activity.startActivity(intent);
						}
						// Runs after any send, and on its own when sendOnPick is false.
						if (onClickListener != null) {
							onClickListener.onClick(dialog, app);
						}
					}
				})
				.show();
	}
}
