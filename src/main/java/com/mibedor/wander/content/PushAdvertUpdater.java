/*
 * Downloads a gzipped JSON push advert file and passes the decoded ClientContentData to
 * setPushAdvertData. It then pre-fetches into the image loader's disk cache the images of active
 * adverts not yet pushed. The HTTP client is synchronous, so the response handler has finished
 * storing data before image caching starts. The calling thread blocks for the whole request.
 */
package com.mibedor.wander.content;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.BinaryHttpResponseHandler;
import com.loopj.android.http.SyncHttpClient;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.SimpleBitmapDisplayer;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.nostra13.universalimageloader.utils.DiskCacheUtils;
import com.mibedor.android.util.GZipUtil;
import com.mibedor.android.util.JSON;
import com.mibedor.android.util.StringUtil;
import com.mibedor.android.util.TestUtil;
import com.mibedor.wander.dao.Content;
import com.mibedor.wander.dao.DaoManager;

import java.util.Collection;

import org.apache.http.Header;

public class PushAdvertUpdater {

    private final PushAdvertManager pushAdvertManager;
    private final Context mContext;

    /**
     * Uses the same options as the manager's pre-fetch: disk caching on, RGB_565 bitmaps and
     * whole-number downsampling.
     */
    private final DisplayImageOptions imageLoadingOptions = new DisplayImageOptions.Builder()
            .displayer(new SimpleBitmapDisplayer())
            .cacheOnDisk(true)
            .bitmapConfig(Bitmap.Config.RGB_565)
            .imageScaleType(ImageScaleType.IN_SAMPLE_INT)
            .build();

    public PushAdvertUpdater(Context context) {
        pushAdvertManager = new PushAdvertManagerImpl(context);
        mContext = context;
    }

    /**
     * Image caching runs after the request whatever its outcome, working from whatever advert data
     * is stored at that point.
     */
    public void updatePushAdverts(long propertyId, final String pushAdvertFile) throws DaoManager.DbMainThreadInitException {
        // SyncHttpClient runs the request and its handler callbacks on this thread, which the
        // ordering in this method depends on.
        AsyncHttpClient client = new SyncHttpClient();
        // The binary handler accepts only application/octet-stream responses; other content types
        // are routed to onFailure.
        client.get(pushAdvertFile, new PushAdvertUpdateHttpResponseHandler(new String[]{"application/octet-stream"}));

        cacheActiveUnseenPushAdvertImages(propertyId);
    }

    /**
     * Adverts with a null or empty image URL are skipped. Loads are fire-and-forget because the
     * listener ignores every outcome.
     */
    public void cacheActiveUnseenPushAdvertImages(long propertyId) throws DaoManager.DbMainThreadInitException {
        Collection<Content> unseenActivePushAdverts  = pushAdvertManager.getActiveUnseenPushAdverts(propertyId);

        if (unseenActivePushAdverts != null) {
            for (Content unseenActivePushAdvert: unseenActivePushAdverts) {

                if (unseenActivePushAdvert != null && StringUtil.notNullorEmpty(unseenActivePushAdvert.getImageUrl())) {
                    ImageLoader imageLoader = NotificationDisplayerUtil.getImageLoader(mContext);

                    // be sure to only cache if the image is not already downloaded
                    if (DiskCacheUtils.findInCache(unseenActivePushAdvert.getImageUrl(), imageLoader.getDiskCache()) == null) {
                        imageLoader.loadImage(unseenActivePushAdvert.getImageUrl(), imageLoadingOptions, new ImageLoadingListener() {
                            @Override
                            public void onLoadingStarted(String s, View view) {
                            }

                            @Override
                            public void onLoadingFailed(String s, View view, FailReason failReason) {
                            }

                            @Override
                            public void onLoadingComplete(String s, View view, Bitmap bitmap) {
                            }

                            @Override
                            public void onLoadingCancelled(String s, View view) {
                            }
                        });
                    }
                }
            }
        }
    }

    /**
     * Turns the downloaded body into stored advert data; every error is absorbed here rather than
     * passed to the caller.
     */
    private class PushAdvertUpdateHttpResponseHandler extends BinaryHttpResponseHandler {

        public PushAdvertUpdateHttpResponseHandler(String[] allowedContentTypes) {
            super(allowedContentTypes);
        }

        @Override
        public void onSuccess(int statusCode, Header[] headers, byte[] bytes) {

            // successfully retrieved push advert data from the URL
            try {
                TestUtil.showDebugToast(mContext,"updating push adverts success");

                // decompress and store the new push advert data
                ClientContentData pushAdverts = JSON.DeserializeAsObject(GZipUtil.decompress(bytes),
                        ClientContentData.class);

                pushAdvertManager.setPushAdvertData(pushAdverts);
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }

        @Override
        public void onFailure(int statusCode, Header[] headers, byte[] bytes, Throwable throwable) {
            // Stored adverts are left as they were; only a debug toast reports the failure.
            TestUtil.showDebugToast(mContext,"updating push adverts failure");
        }
    }
}
