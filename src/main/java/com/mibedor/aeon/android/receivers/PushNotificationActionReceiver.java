/*
 * Handles broadcasts sent when a push notification is shown or tapped, skipping the spin-win
 * notification for everything except opening the advert. On a shown broadcast, a background task
 * loads the content item named by the notification identifier, stamps its start time with the
 * current time, saves it and then refreshes the feed list, while a shown event is logged. On a
 * tapped broadcast, a background task records a tapped-push-ad event and loads the item, a tapped
 * event is logged, and MainActivity.showPushAdvert opens the advert.
 */
package com.mibedor.aeon.android.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;

import com.mibedor.aeon.android.MainActivity;
import com.mibedor.aeon.android.spinwin.SpinWinDialogFragment;
import com.mibedor.android.adwalk.AdWalkManager;
import com.mibedor.android.adwalk.data.EventNames;
import com.mibedor.android.util.DateUtil;
import com.mibedor.wander.content.ContentDbService;
import com.mibedor.wander.content.NotificationDisplayerUtil;
import com.mibedor.wander.dao.Content;
import com.mibedor.wander.dao.DaoManager;
import com.mibedor.wander.tracking.TrackerEvent;
import com.mibedor.wander.tracking.TrackingManager;

public class PushNotificationActionReceiver extends BroadcastReceiver{
	
	@Override
	public void onReceive(Context context, Intent intent) {
		// A null intent or action is ignored, and an action matching neither constant falls
		// through with no effect.
		if (intent != null && intent.getAction() != null) {
			if (intent.getAction()
					.equals(NotificationDisplayerUtil.NOTIFICATION_SHOWN_ACTION)) {
				// The constant is the receiver of equalsIgnoreCase, so a missing identifier extra
				// compares as false and is treated as an ordinary advert rather than throwing.
				if (!SpinWinDialogFragment.SPIN_WIN_NOTIFICATION_ID.equalsIgnoreCase(intent
						.getStringExtra(NotificationDisplayerUtil.NOTIFICATION_IDENTIFIER))) {
					new OnPushAdvertShownTask(context).execute(intent
							.getStringExtra(NotificationDisplayerUtil.NOTIFICATION_IDENTIFIER));
					TrackingManager.logEvent(TrackerEvent.FEED_NOTIFICATION_SHOWN);
				}
			} else if (intent.getAction().equals(NotificationDisplayerUtil.NOTIFICATION_TAPPED_ACTION)) {
				if (!SpinWinDialogFragment.SPIN_WIN_NOTIFICATION_ID.equalsIgnoreCase(intent
						.getStringExtra(NotificationDisplayerUtil.NOTIFICATION_IDENTIFIER))) {
					new OnPushAdvertTappedTask(context, intent
							.getStringExtra(NotificationDisplayerUtil.NOTIFICATION_IDENTIFIER))
							.execute();
					TrackingManager.logEvent(TrackerEvent.FEED_NOTIFICATION_TAPPED);
				}
				// This sits outside the spin-win check, so every tapped broadcast, spin-win
				// included, reaches showPushAdvert with its identifier, which may be null.
				MainActivity.showPushAdvert(
						context,
						intent.getStringExtra(NotificationDisplayerUtil.NOTIFICATION_IDENTIFIER));
			}
		}
	}

    /**
     * Runs the database update off the main thread and refreshes the feed on the main thread
     * afterwards; it keeps the context passed in for its whole run.
     */
    private static class OnPushAdvertShownTask extends AsyncTask<String, Void, Content> {
        private final Context mContext;

        private OnPushAdvertShownTask(Context context) {
            mContext = context;
        }

        @Override
        protected Content doInBackground(String... strings) {
            // Only the first identifier is used, and a null identifier skips the database work and
            // yields null.
            if (strings != null && strings[0] != null) {
                // A DbMainThreadInitException is swallowed, so the task then returns null, yet
                // onPostExecute still refreshes the feed.
                try {
                    ContentDbService service = new ContentDbService(mContext);
                    Content content = service.getContentItem(strings[0]);
                    if (content != null) {
                        // The start time is set only when the item exists locally, and it is
                        // written back at once so the feed refresh reads the new value.
                        content.setStartTime(DateUtil.getTimeInMs());
                        service.updateContent(content);
                    }
                    return content;
                } catch (DaoManager.DbMainThreadInitException e) {

                }
            }

            return null;
        }

        @Override
        protected void onPostExecute(Content content) {
            // Runs for every outcome, including a null result, so the feed is refreshed even when
            // nothing was updated.
            MainActivity.refreshFeedList(mContext);
        }
    }
	/**
	 * Records the tap with the ad manager and looks up the tapped item in the background.
	 */
	private static class OnPushAdvertTappedTask extends AsyncTask<Void, Void, Content> {
        private final Context mContext;
        private final String mAdvertId;

        OnPushAdvertTappedTask(Context context, String advertId) {
            mContext = context;
            mAdvertId = advertId;
        }

        @Override
        protected Content doInBackground(Void... params) {
            // The tap event is sent before the database lookup, so it is recorded even when the
            // lookup throws and the task returns null.
            AdWalkManager.instance(mContext).onAdvertEvent(mAdvertId, EventNames.WANDER_TAPPED_PUSH_AD, DateUtil.getTimeInMs());
            Content content= null;
            try {
                ContentDbService dbService = new ContentDbService(mContext);
                content = dbService.getContentItem(mAdvertId);
            } catch (DaoManager.DbMainThreadInitException ignored) {

            }

            return content;
        }

        @Override
        protected void onPostExecute(Content content) {
        }
    }
}
