/*
 * Builds and posts a system notification with a headline, the app name and icon, and an optional
 * image. The String-URL overloads decide how the image arrives: loaded in the background through
 * NotificationImageLoadingListener, loaded on the calling thread, or skipped when the URL is
 * empty. Every path that posts ends in the Bitmap overload, which builds the views, posts under
 * notificationId, calls the Listener and broadcasts NOTIFICATION_SHOWN_ACTION. Image loads share
 * the static options and the ImageLoader singleton that getImageLoader starts on first use.
 */
package com.mibedor.wander.content;

import android.annotation.SuppressLint;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Build;
import android.support.v4.app.NotificationCompat;
import android.util.TypedValue;
import android.view.View;
import android.widget.RemoteViews;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.SimpleBitmapDisplayer;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.mibedor.aeonbig.R;
import com.mibedor.android.util.StringUtil;

@SuppressLint("ServiceCast")
public class NotificationDisplayerUtil {

	/**
	 * Extra key that holds the caller's identifier in both the tapped and the shown broadcasts.
	 */
	public static final String NOTIFICATION_IDENTIFIER = "NOTIFICATION_IDENTIFIER";

	public static final String NOTIFICATION_TAPPED_ACTION = "com.mibedor.android.adwalk.notifications.NOTIFICATION_TAPPED";
	public static final String NOTIFICATION_SHOWN_ACTION = "com.mibedor.android.adwalk.notifications.NOTIFICATION_SHOWN";
	/**
	 * Because this is true, a failed image load still posts a text-only notification.
	 */
	public static final boolean DISPLAY_NOTIFICATION_IF_IMAGE_FAIL = true;

	/**
	 * RGB_565 uses 2 bytes per pixel instead of 4, and IN_SAMPLE_INT downsamples by a whole-number
	 * factor. Memory and disk caching let a repeated URL load from cache.
	 */
	private static final DisplayImageOptions imageLoadingOptions = new DisplayImageOptions.Builder().displayer(new SimpleBitmapDisplayer())
			.cacheInMemory(true).cacheOnDisk(true).bitmapConfig(Bitmap.Config.RGB_565)
			.resetViewBeforeLoading(true).imageScaleType(ImageScaleType.IN_SAMPLE_INT).build();
	/**
	 * Keeps what the Bitmap overload needs until the background load ends. It stores the
	 * application context, so a pending load does not hold the caller's context.
	 */
	private static class NotificationImageLoadingListener implements ImageLoadingListener {
		private final String headline;
		private final Context context;
		private final String identifier;
		private final int notificationId;
		private final Listener notificationListener;

		NotificationImageLoadingListener(Context context, String identifier, String headline, int notificationId, 
				Listener notificationListener) {
			this.headline = headline;
			this.context = context.getApplicationContext();
			this.identifier = identifier;
			this.notificationId = notificationId;
			this.notificationListener = notificationListener;
		}

		/**
		 * A cancelled load posts nothing and never calls the Listener.
		 */
		@Override
		public void onLoadingCancelled(String imageUri, View imageView) {
		}

		@Override
		public void onLoadingComplete(String imageUri, View imageView, Bitmap loadedImage) {
			NotificationDisplayerUtil.displayNotification(context, headline, identifier, loadedImage, notificationId, notificationListener, null);
		}

		@Override
		public void onLoadingFailed(String imageUri, View imageView, FailReason reason) {
			if (DISPLAY_NOTIFICATION_IF_IMAGE_FAIL) {
				NotificationDisplayerUtil.displayNotification(context, headline, identifier, (Bitmap) null, notificationId, notificationListener, null);
			}
		}

		@Override
		public void onLoadingStarted(String imageUri, View imageView) {
		}

	}

	/**
	 * Called after the notification is posted and before the shown broadcast goes out.
	 */
	public static interface Listener {
		void onNotificationShown(int notificationId, String identifier);
	}

	/**
	 * Loads any image in the background.
	 */
	public static void displayNotification(Context context, String imageUrl, String identifier, String headline, int notificationId, Listener notificationListener) {
		displayNotification(context, imageUrl, identifier, headline, notificationId, false, notificationListener);
	}

	/**
	 * A null headline returns before anything is posted or reported. A null or empty URL posts at
	 * once without an image.
	 */
	public static void displayNotification(Context context, String imageUrl, String identifier, String headline, int notificationId, boolean syncImageLoad,
			Listener notificationListener) {
		if (headline == null) {
			return;
		}

		if (StringUtil.notNullorEmpty(imageUrl)) {
			// With syncImageLoad true, the calling thread waits for the load and the post. A null
			// bitmap result posts without an image.
			if (!syncImageLoad) {
				getImageLoader(context).loadImage(imageUrl, imageLoadingOptions,
						new NotificationImageLoadingListener(context, identifier, headline, notificationId, notificationListener));
			} else {
				// Blocks the calling thread until the image is loaded
				displayNotification(context, headline, identifier, getImageLoader(context).loadImageSync(imageUrl, imageLoadingOptions), notificationId,
						notificationListener, null);
			}
		} else {
			displayNotification(context, headline, identifier, (Bitmap) null, notificationId, notificationListener, null);
		}
	}

	/**
	 * Picks the layout by image. With neither a bitmap nor a positive drawable resource, only the
	 * small view is used, with the app icon. Otherwise a big view is attached too, and a bitmap
	 * wins over the resource when both are given.
	 */
	@SuppressLint("NewApi")
	public static void displayNotification(Context context, String headline, String identifier, Bitmap image, int notificationId, Listener notificationListener, Integer notificationImageDrawableRes) {
		Context contextToUse = context;
		String applicationName = contextToUse.getString(contextToUse.getApplicationInfo().labelRes);
		int applicationLogoId = contextToUse.getApplicationInfo().icon;

		// notificationId also serves as the request code, and FLAG_CANCEL_CURRENT replaces any
		// earlier PendingIntent for that id. So a tap carries this call's identifier, and
		// different ids keep separate intents.
		PendingIntent pIntent = PendingIntent.getBroadcast(contextToUse, notificationId, getNotificationTappedIntent(contextToUse, identifier), PendingIntent.FLAG_CANCEL_CURRENT);

		RemoteViews smallNotificationViews = new RemoteViews(contextToUse.getPackageName(), R.layout.notification_view);
		smallNotificationViews.setTextViewText(R.id.message, headline);
		smallNotificationViews.setTextViewText(R.id.subject, applicationName);

		// Build Notification
		Notification notif;
		NotificationCompat.Builder builder = new NotificationCompat.Builder(contextToUse);

		// The vibration pattern waits 500 ms, vibrates 500 ms, pauses 500 ms, then vibrates 500
		// ms.
		builder.setContent(smallNotificationViews).setAutoCancel(true).setContentIntent(pIntent).setSmallIcon(applicationLogoId)
				.setVibrate(new long[] { 500, 500, 500, 500 });

		if (image == null && (notificationImageDrawableRes == null || notificationImageDrawableRes <= 0)) {
			smallNotificationViews.setImageViewResource(R.id.icon, applicationLogoId);
			notif = builder.build();
		} else {
			// bigContentView is a field on the built Notification, so it is assigned after build.
			notif = builder.build();
			RemoteViews bigNotificationViews = new RemoteViews(contextToUse.getPackageName(), R.layout.notification_big_view);
			bigNotificationViews.setTextViewText(R.id.notificationBigSubject, applicationName);
			bigNotificationViews.setTextViewText(R.id.notificationBigMessage, headline);
			bigNotificationViews.setTextViewTextSize(R.id.notificationBigMessage, TypedValue.COMPLEX_UNIT_DIP, 15);
			bigNotificationViews.setImageViewResource(R.id.icon, applicationLogoId);
			if (image != null) {
				smallNotificationViews.setImageViewBitmap(R.id.icon, image);
				bigNotificationViews.setImageViewBitmap(R.id.bigimage, image);
			} else {
				bigNotificationViews.setImageViewResource(R.id.bigimage, notificationImageDrawableRes);
				smallNotificationViews.setImageViewResource(R.id.icon, notificationImageDrawableRes);
			}
			notif.bigContentView = bigNotificationViews;
		}

		// The priority field exists only from Jelly Bean on, so older versions skip it.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
			notif.priority = Notification.PRIORITY_MAX;
		}
		NotificationManager mNotificationManager = (NotificationManager) contextToUse.getSystemService(Context.NOTIFICATION_SERVICE);

		// Posting under an id that is already shown replaces that notification.
		mNotificationManager.notify(notificationId, notif);

		if (notificationListener != null) {
			notificationListener.onNotificationShown(notificationId, identifier);
		}
		
		// Sent after the Listener call and limited to this app's package.
		sendOnNotificaitonShownBroadcast(contextToUse, identifier);
	}

	/**
	 * Removes the notification posted under the same id.
	 */
	public static void clearNotification(Context context, int notificationId) {
		NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		manager.cancel(notificationId);
	}

	/**
	 * Starts the shared ImageLoader with the default configuration on first use; later calls reuse
	 * it.
	 */
	public static ImageLoader getImageLoader(Context context) {
		ImageLoader imageLoader = ImageLoader.getInstance();
		if (!imageLoader.isInited()) {
			imageLoader.init(ImageLoaderConfiguration.createDefault(context));
		}
		return imageLoader;
	}

	/**
	 * setPackage limits delivery to receivers in this app.
	 */
	private static Intent getNotificationTappedIntent(Context c, String id) {
		Intent intent = new Intent(NOTIFICATION_TAPPED_ACTION);
		intent.setPackage(c.getPackageName());
		intent.putExtra(NOTIFICATION_IDENTIFIER, id);
		return intent;
	}

	private static void sendOnNotificaitonShownBroadcast(Context context, String identifier) {
		Intent intent = new Intent(NOTIFICATION_SHOWN_ACTION);
		intent.setPackage(context.getPackageName());
		intent.putExtra(NOTIFICATION_IDENTIFIER, identifier);
		context.sendBroadcast(intent);
	}

}
