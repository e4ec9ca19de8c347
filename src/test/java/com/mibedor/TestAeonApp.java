package com.mibedor;

import com.mibedor.aeon.android.AeonApp;
import com.mibedor.android.adwalk.serviceinitiators.ServiceUrls;
import com.mibedor.wander.store.WanderStore;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.Map;

import standin.BackendStandIn;

/**
 * The app as Robolectric starts it for each test: AeonApp, after the static state an earlier test
 * left in this class loader is cleared (a real process starts with none), and with the app's
 * server setting pointing at the stand-in backend, started once for the run.
 */
public class TestAeonApp extends AeonApp {

    public static final BackendStandIn BACKEND = startBackend();

    private static final String[] CLASSES_WITH_STATE = {
            "com.mibedor.aeon.android.SplashScreenActivity",
            "com.mibedor.aeon.android.segmentation.OnBoardingFragment",
            "com.mibedor.aeon.android.map3.MapPrefStore",
            "com.mibedor.aeon.android.spinwin.SpinWinPrefStore",
            "com.mibedor.aeon.android.spinwin.SpinWinDialogFragment",
            "com.mibedor.android.util.ColorUtil",
            "com.mibedor.android.util.Screen",
            "com.mibedor.android.adwalk.dao.DaoManager",
            "com.mibedor.android.adwalk.AdWalkManager",
            "com.mibedor.android.ble.BeaconScanService",
            "com.mibedor.android.ble.BeaconScanner",
            "com.mibedor.wander.dao.DaoManager",
            "com.mibedor.wander.DataUpdateService",
            "com.mibedor.wander.Wander",
            "com.mibedor.wander.beacon.BeaconManager",
            "com.mibedor.wander.store.WanderStore",
            "com.mibedor.wander.tracking.TrackingManager",
            "com.mibedor.wander.refdata.ReferenceDataGetter",
            "com.mibedor.wander.refdata.DataSyncer",
    };

    private static BackendStandIn startBackend() {
        try {
            BackendStandIn backend = BackendStandIn.start(0, new File("stubs/standin/data"));
            System.setProperty(ServiceUrls.SERVER_PROPERTY, backend.base());
            return backend;
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Closes the database an earlier test's session left open. */
    private static void closeDatabase(String daoManager) throws ReflectiveOperationException {
        Field session = Class.forName(daoManager).getDeclaredField("daoSession");
        session.setAccessible(true);
        if (session.get(null) != null) {
            ((de.greenrobot.dao.AbstractDaoSession) session.get(null)).getDatabase().close();
        }
    }

    /**
     * Waits, ten seconds at most, until no thread but this one runs the app's code or its HTTP
     * client, so that no background work of an earlier test fills the static state cleared below
     * with its own context, or meets the database closed below.
     */
    private static void awaitEarlierWork() throws InterruptedException {
        long end = System.currentTimeMillis() + 10000;
        while (System.currentTimeMillis() < end && appCodeRunsElsewhere()) {
            Thread.sleep(20);
        }
    }

    private static boolean appCodeRunsElsewhere() {
        for (Map.Entry<Thread, StackTraceElement[]> thread : Thread.getAllStackTraces().entrySet()) {
            if (thread.getKey() != Thread.currentThread()) {
                for (StackTraceElement frame : thread.getValue()) {
                    if (frame.getClassName().startsWith("com.mibedor.") || frame.getClassName().startsWith("com.loopj.")) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    @Override
    public void onCreate() {
        try {
            awaitEarlierWork();
            closeDatabase("com.mibedor.wander.dao.DaoManager");
            closeDatabase("com.mibedor.android.adwalk.dao.DaoManager");
            for (String className : CLASSES_WITH_STATE) {
                for (Field field : Class.forName(className).getDeclaredFields()) {
                    int modifiers = field.getModifiers();
                    if (Modifier.isStatic(modifiers) && !Modifier.isFinal(modifiers) && !field.getType().isPrimitive()
                            && !field.getName().equals("testListeners")) {
                        field.setAccessible(true);
                        field.set(null, null);
                    } else if (Modifier.isStatic(modifiers) && !Modifier.isFinal(modifiers) && field.getType() == boolean.class
                            && !field.getName().equals("averageTrackerMode")) {
                        field.setAccessible(true);
                        field.setBoolean(null, false);
                    } else if (Modifier.isStatic(modifiers) && !Modifier.isFinal(modifiers) && field.getType() == long.class) {
                        field.setAccessible(true);
                        field.setLong(null, 0);
                    }
                }
            }
            Field localBroadcasts = Class.forName("android.support.v4.content.LocalBroadcastManager").getDeclaredField("mInstance");
            localBroadcasts.setAccessible(true);
            localBroadcasts.set(null, null);
            Field beaconManagerStore = Class.forName("com.mibedor.wander.beacon.BeaconManager").getDeclaredField("wanderStore");
            beaconManagerStore.setAccessible(true);
            beaconManagerStore.set(null, new WanderStore(this));
        } catch (ReflectiveOperationException | InterruptedException e) {
            throw new IllegalStateException(e);
        }
        // The animations of an earlier test's views, and frames far enough apart for the test
        // looper's time to keep up with endless animations such as the spinning wheel.
        com.nineoldandroids.animation.ValueAnimator.clearAllAnimations();
        com.nineoldandroids.animation.ValueAnimator.setFrameDelay(100);
        if (ImageLoader.getInstance().isInited()) {
            ImageLoader.getInstance().destroy();
        }
        super.onCreate();
    }
}
