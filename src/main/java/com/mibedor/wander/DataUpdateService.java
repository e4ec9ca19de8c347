/*
 * Background worker that refreshes one property's data. It asks the server for the content's
 * last-update time, downloads and decompresses the content file when it is newer than the last
 * pull, drops feed items the user's segments exclude, and rewrites the local content tables. After
 * that it runs the configuration, segmentation and reference-data refreshes and may show a
 * time-based push advert. A static flag set in startService blocks further starts until
 * onHandleIntent clears it and releases the wake lock. When a request is user triggered, the
 * content step ends by sending a local broadcast.
 */
package com.mibedor.wander;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.content.WakefulBroadcastReceiver;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.BinaryHttpResponseHandler;
import com.loopj.android.http.SyncHttpClient;
import com.mibedor.android.adwalk.AdWalkManager;
import com.mibedor.android.adwalk.data.EventDataParamKeys;
import com.mibedor.android.adwalk.data.EventNames;
import com.mibedor.android.adwalk.serviceinitiators.ServiceUrls;
import com.mibedor.android.comms.BaseServiceInitiator;
import com.mibedor.android.comms.Envelope;
import com.mibedor.android.comms.HttpSimpleCallbackHandler;
import com.mibedor.android.util.DateUtil;
import com.mibedor.android.util.GZipUtil;
import com.mibedor.android.comms.ResponseJsonParser;
import com.mibedor.android.util.TestUtil;
import com.mibedor.android.util.WakefulAlarmReceiver;
import com.mibedor.wander.configuration.ConfigurationUpdater;
import com.mibedor.wander.content.ClientContentData;
import com.mibedor.wander.content.ContentDbService;
import com.mibedor.wander.content.ContentView;
import com.mibedor.wander.content.PushAdvertManager;
import com.mibedor.wander.content.PushAdvertManagerImpl;
import com.mibedor.wander.dao.Content;
import com.mibedor.wander.dao.DaoManager;
import com.mibedor.wander.http.ServerInitiator;
import com.mibedor.wander.refdata.DataSyncer;
import com.mibedor.wander.segmentation.ServerSegmentationUpdater;
import com.mibedor.wander.segmentation.UserPropertySegmentManager;
import com.mibedor.wander.segmentation.UserPropertySegmentResult;
import com.mibedor.wander.store.WanderStore;

import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.http.Header;

public class DataUpdateService extends IntentService {
	/**
	 * Extra keys for the start intent; ACTION is the local broadcast action sent to user-triggered
	 * callers.
	 */
	public static final String PROPERTY_ID_KEY = "PROP_ID_KEY";
	public static final String IS_USER_TRIGGERED = "IS_USER_TRIGGERED";
	public static final String ACTION = "RETRIEVEDATA";

	private final PushAdvertManager mPushAdvertManager;
	private final UserPropertySegmentManager mUserPropertySegmentManager;
	private final ContentDbService mContentDbService;
	/**
	 * Holds the intent being handled so the HTTP callbacks can read its IS_USER_TRIGGERED extra.
	 */
	private Intent intent;
	/**
	 * Static, so the same store is used by every instance and by the static helpers.
	 */
	private static WanderStore wanderStore;

	private static WanderStore getWanderStore(Context context) {
		if (wanderStore == null) {
			wanderStore = new WanderStore(context);
		}

		return wanderStore;
	}

	/**
	 * True from the moment startService dispatches an intent until onHandleIntent finishes it.
	 */
	private static boolean updateInProgress = false;

	public DataUpdateService() {
		super(DataUpdateService.class.getSimpleName());
		wanderStore = getWanderStore(this);
		mPushAdvertManager = new PushAdvertManagerImpl(this);
		mUserPropertySegmentManager = new UserPropertySegmentManager(this);
		mContentDbService = new ContentDbService(this);
	}

	/**
	 * While an update is in progress the call is dropped, so only one queued run exists at a time
	 * and its extras win.
	 */
	public static void startService(Context context, long propertyId, boolean isUserTriggered) {
		if (!updateInProgress) {
			updateInProgress = true;
			Intent intent = new Intent(context, DataUpdateService.class);
			intent.putExtra(IS_USER_TRIGGERED, isUserTriggered);
			intent.putExtra(PROPERTY_ID_KEY, propertyId);
			WakefulAlarmReceiver.startWakefulService(context, intent);
		}
	}

	@Override
	public void onCreate() {
		super.onCreate();
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		if (intent != null) {
			this.intent = intent;
			// A missing id gives -1. Any id of 0 or below skips all work, but the flag is still
			// cleared and the wake lock released below.
			long propertyId = (intent != null ? intent.getLongExtra(PROPERTY_ID_KEY, -1) : -1);

			if (propertyId > 0) {
				runContentTimeCheckAndUpdate(propertyId);
				// The configuration refresh runs only once the current time passes the stored
				// next-update time.
				if (DateUtil.getTimeInMs() > wanderStore.getNextConfigurationUpdateTime()) {
					new ConfigurationUpdater().updateConfigation(this.getApplicationContext());
				}
				if (DateUtil.getTimeInMs() > wanderStore.getLastSegmentationUpdateTime()) {
					// On the first run (stored time 0) only the current time is stored. A later
					// run, whose time is past that stored value, then fetches the main segments.
					if (wanderStore.getLastSegmentationUpdateTime() <= 0) {
						// no segmentation update recorded yet, only store the current time
						wanderStore.setLastSegmentationUpdateTime(DateUtil.getTimeInMs());
					} else {
						new ServerSegmentationUpdater(wanderStore.getOrganisationId(), wanderStore.getPropertyId()).getMainSegments(this, true);
					}
				}
				// Reference data is synced only after a reference-data update time has been
				// recorded.
				if (wanderStore.getRefDataUpateTime() > 0) {
					DataSyncer dataSyncer = new DataSyncer(this, true);
					dataSyncer.runRefTimeCheckAndUpdate(false, null);
				}
				// The database exception is swallowed so the flag reset and the wake-lock release
				// below still run.
				try {
					attemptToShowTimeBasePushAdvert();
				} catch (DaoManager.DbMainThreadInitException ex) {

				}
			}
		}

		updateInProgress = false;
		// Releases the wake lock taken by startWakefulService. This must come last, because the
		// device may sleep once it is released.
		WakefulBroadcastReceiver.completeWakefulIntent(intent);

	}

	private void attemptToShowTimeBasePushAdvert() throws DaoManager.DbMainThreadInitException {

		// An advert is attempted when the user opted in to deals, or when the device has no BLE
		// whatever the opt-in.
		if (getWanderStore(this).isUserOptedInForDeals() || !AdWalkManager.doesDeviceHaveBle(this)) {
			mPushAdvertManager.attemptToShowTimeBasedAdvert(wanderStore.getPropertyId(), new PushAdvertManager.PushAdvertListener() {
				@Override
				public void onNoAdvertShown() {
				}

				@Override
				public void onAdvertShown(String advertId) {
					// The push-ad event is recorded only when the manager reports a non-null
					// advert id.
					if (advertId != null) {
						AdWalkManager.instance(DataUpdateService.this).onAdvertEvent(advertId, EventNames.WANDER_RECEIVE_PUSH_AD, EventDataParamKeys.AD_DELIVERY_PARAM_VALUE_PUSH,
								DateUtil.getTimeInMs());
					}
				}
			});
		}
	}

	// method that is called ensures that details for the specific propertyId is retrieved
	private void runContentTimeCheckAndUpdate(final long propertyId) {
		TestUtil.showDebugToast(this, "updating content time check");
		// With no recorded pull, the download runs directly, without asking the server for its
		// update time.
		if (getWanderStore(this).getLastDataPullTimestamp() <= 0) {
			updateContent(propertyId);
		} else {
			ServerInitiator serverInitiator = new ServerInitiator(true, new HttpSimpleCallbackHandler() {

				@Override
				public void onSuccess(Envelope envelope, Map<String, String> originalHeaders) {
					if (envelope != null && envelope.getData() != null) {
						long lastUpdatedTime = (Long) envelope.getData();
						TestUtil.showDebugToast(
								DataUpdateService.this,
								"Wander time:" + lastUpdatedTime + " stored time:"
										+ getWanderStore(DataUpdateService.this).getLastDataPullTimestamp());
						// Example: a server time of 1000 with a stored 900 starts a download. A
						// server time of 900 with a stored 1000 falls through to the notification.
						if (lastUpdatedTime > getWanderStore(DataUpdateService.this).getLastDataPullTimestamp()) {
							updateContent(propertyId);
							// Returns without notifying here, because ContentResponseHandler sends
							// the notification after the download.
							return;
						}

					}
					notifyBroadcastListenerIfNecessary();

				}

				@Override
				public void onFailure(int statusCode, String responseBody, Map<String, String> originalHeaders, Throwable error) {
					TestUtil.showDebugToast(DataUpdateService.this, "failed to get content update time");
					notifyBroadcastListenerIfNecessary();
				}
			});

			serverInitiator.getContentUpdateTime(this, null, propertyId);
		}

	}

	private void updateContent(final long propertyId) {
		// SyncHttpClient blocks this worker thread until the handler has run, so the content is
		// stored before onHandleIntent moves on to configuration and segments.
		AsyncHttpClient client = new SyncHttpClient();

		StringBuilder sb = new StringBuilder(ServiceUrls.onServer("https://content.example/push_adverts/property_{propertyId}.json.gzip"));
		// Substitutes the numeric property id into the placeholder of the content file address.
		BaseServiceInitiator.replaceUrlConstant(sb, "{propertyId}", propertyId + "");

		TestUtil.showDebugToast(this, "updating content");
		// Only the octet-stream content type is accepted; any other type ends in onFailure.
		client.get(sb.toString(), new ContentResponseHandler(new String[] { "application/octet-stream" }));

	}

	private class ContentResponseHandler extends BinaryHttpResponseHandler {

		public ContentResponseHandler(String[] allowedContentTypes) {
			super(allowedContentTypes);
		}

		@Override
		public void onSuccess(int statusCode, Header[] headers, byte[] fileData) {
			// Assume fileData is gzipped json file
			try {
				byte[] data = GZipUtil.decompress(fileData);
				ClientContentData clientContentData = (ClientContentData) ResponseJsonParser.DeserializeObjectResponse(data, ClientContentData.class).getData();

				// This only ever sets the flag to true; an empty feed never clears it here.
				if (!wanderStore.getHasFeedItems() && clientContentData != null && clientContentData.getFeedItems() != null
						&& clientContentData.getFeedItems().size() > 0) {
					wanderStore.setHasFeedItems(true);
				}

				// The pull time is stored only after decompressing and parsing succeed, so a bad
				// file leaves the old time and the next run downloads again.
				wanderStore.setLastDataPullTimestamp(DateUtil.getTimeInMs());
				onClientContentDataDownloaded(clientContentData);
			} catch (Exception ex) {
				ex.printStackTrace();
			}

			// Notifies whether or not parsing and storing succeeded.
			notifyBroadcastListenerIfNecessary();
		}

		@Override
		public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
			notifyBroadcastListenerIfNecessary();
		}

	}

	private void onClientContentDataDownloaded(ClientContentData clientContentData) {
		try {
			if (clientContentData != null) {

				List<ContentView> feedItems = clientContentData.getFeedItems();
				// A missing list is replaced by an empty one, so the filter and the conversion
				// below still run.
				if (feedItems == null) {
					feedItems = new LinkedList<>();
				}

				// drop the feed items that the user's segments exclude
				Set<String> segments = mUserPropertySegmentManager.getSegments(clientContentData.getPropertyId());
				Iterator<ContentView> iterator = feedItems.iterator();
				while (iterator.hasNext()) {
					ContentView feedItem = iterator.next();
					UserPropertySegmentResult userPropertySegmentResult = mUserPropertySegmentManager.isUserTarget(clientContentData.getPropertyId(),
							feedItem.getTargetSegment(), feedItem.getDontShowSegments(), segments);
					// Only items whose result is a don't-show segment are removed; other items are
					// kept, whatever their target segment.
					if (userPropertySegmentResult.isDontShowSegment()) {
						iterator.remove();
					}
				}

				// Non-favourite rows are cleared before the insert, so favourites survive. Cached
				// favourite times are copied onto the new items before they are written.
				mContentDbService.deleteNonFavouriteContentItems();
				mPushAdvertManager.setPushAdvertData(clientContentData);
				getWanderStore(this).setKnownContentCategories(clientContentData.getDealCategories());

				List<Content> contentFeedItems = ContentView.toContentItems(feedItems, false);
				mContentDbService.populateFeedItemsWithCachedUserFavouriteTimes(contentFeedItems);
				mContentDbService.insertOrUpdate(contentFeedItems);
				// Ids the server lists as removed are deleted after the insert, so they do not
				// remain even if the feed still contains them.
				mContentDbService.deleteContentItems(clientContentData.getRemovedContentIds());

			}
		} catch (DaoManager.DbMainThreadInitException ex) {

		}
	}

	private void notifyBroadcastListenerIfNecessary() {
		// A broadcast is sent only when the handled intent carries IS_USER_TRIGGERED set to true.
		if (intent != null && intent.getExtras() != null) {
			Bundle bundle = intent.getExtras();
			if (bundle.getBoolean(IS_USER_TRIGGERED, false)) {
				LocalBroadcastManager.getInstance(this).sendBroadcast(new Intent(ACTION));
			}
		}
	}

	/**
	 * Builds the same content file address as updateContent by concatenation instead of
	 * placeholder replacement.
	 */
	private static String getFileString(long propertyId) {
		return "https://content.example/push_adverts/property_"
				+ propertyId + ".json.gzip";
	}

}
