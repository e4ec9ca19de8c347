/*
 * Sets up process-wide state when the application starts. It keeps the application context in a
 * static field, configures the shared image loader with memory and disk caches sized from the
 * screen and the heap, and then initializes Wander with fixed ids and coordinates. The static
 * getters give the context and the loader to the rest of the app, and both return null until
 * onCreate has run.
 */
package com.mibedor.aeon.android;

import android.app.Application;
import android.content.Context;
import android.support.multidex.MultiDex;

import com.nostra13.universalimageloader.cache.memory.impl.LruMemoryCache;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.mibedor.android.adwalk.serviceinitiators.WanderServiceInitiator;
import com.mibedor.android.util.MemoryUtil;
import com.mibedor.android.util.Screen;
import com.mibedor.wander.Wander;

public class AeonApp extends Application {
    private static final long AEON_ORGANIZATION_ID = 6159682422964224L;
    private static final long AEON_PROPERTY_ID = 6363232625229824L;
    private static final double[] AEON_LAT_LON = new double[] {3.117897, 101.677166 };

    private static Context context;
    private static ImageLoader imageLoader;

    public static ImageLoader getImageLoader() {
        return imageLoader;
    }

    public static Context getAppContext() {
        return context;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Stored first because other classes read it through getAppContext() during their own
        // static setup, as AeonLoader's DEFAULT_DIMENSION does.
        context = getApplicationContext();
        WanderServiceInitiator.APP_VERSION = "1.10";

        // Cached images are capped at 60% of the screen width and keep the screen's aspect ratio,
        // so a 1000x2000 screen gives 600x1200.
        double ratio = (double) Screen.getInstance(context).height() / Screen.getInstance(context).width();
        int compressWidth = (int) (Screen.getInstance(context).width() * 0.6);
        int compressHeight = (int) (compressWidth * ratio);
        // This is a quarter of MemoryUtil.getMaxMemory(), and it is multiplied by 1024*1024 below
        // for LruMemoryCache's byte limit, so the value is treated as megabytes.
        int cacheSize = (int) (MemoryUtil.getMaxMemory() / 4f);
        imageLoader = ImageLoader.getInstance();
        imageLoader.init(new ImageLoaderConfiguration.Builder(getApplicationContext())
                .memoryCache(new LruMemoryCache(cacheSize * 1024 * 1024))
                .memoryCacheExtraOptions(compressWidth, compressHeight) // width, height
                .threadPoolSize(5).tasksProcessingOrder(QueueProcessingType.FIFO)
                .diskCacheExtraOptions(compressWidth, compressHeight, null).diskCacheSize(30 * 1024 * 1024).build());

        Wander.init(context, "Aeon BiG", AEON_ORGANIZATION_ID, AEON_PROPERTY_ID, AEON_LAT_LON);
    }

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // MultiDex is installed here, before onCreate, so that classes in secondary dex files can
        // be loaded once app code starts running.
        MultiDex.install(this);
    }
}
