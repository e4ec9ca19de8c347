/*
 * Drives the launcher's splash screen under Robolectric and checks which screen it starts next:
 * the deals opt-in for a new install on a BLE device, onboarding for a new install without BLE,
 * and the main screen once onboarding is stored. Each test sets the device or store state first
 * and then calls launch(), which starts the launch intent, lets the splash's wait pass on the main
 * looper and starts whatever it asked for. The last test pauses and resumes the splash mid-wait
 * and checks that the next screen is still started just once.
 */
package com.mibedor.aeon.android;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;

import com.mibedor.Host;
import com.mibedor.aeon.android.permission.DealsPermissionActivity;
import com.mibedor.aeon.android.segmentation.OnBoardingActivity;
import com.mibedor.wander.store.WanderStore;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** U1: the launcher's splash routes a new install by its BLE, and an onboarded one to the main screen. */
@RunWith(RobolectricTestRunner.class)
public class LaunchTest {

    /**
     * The launch intent is taken from the package manager, so the splash is reached the way the
     * system reaches it; the result is the activity the splash asked for, or null if it asked for
     * none.
     */
    private Activity launch() {
        Intent launcher = Host.app().getPackageManager().getLaunchIntentForPackage(Host.app().getPackageName());
        Activity splash = Host.start(launcher);
        assertTrue(splash instanceof SplashScreenActivity);
        // Peeking leaves the intent queued, so the startNext() call below still takes it.
        assertNull("the splash waits before moving on", shadowOf(Host.app()).peekNextStartedActivity());
        Host.idle(2500);
        assertTrue(splash.isFinishing());
        return Host.startNext();
    }

    @Test
    public void newInstallWithBleGoesToTheDealsOptIn() {
        // Set before launching, so the splash sees a BLE device when it chooses the next screen.
        shadowOf(Host.app().getPackageManager()).setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, true);
        assertEquals(DealsPermissionActivity.class, launch().getClass());
    }

    @Test
    public void newInstallWithoutBleGoesToOnboarding() {
        assertEquals(OnBoardingActivity.class, launch().getClass());
    }

    @Test
    public void onboardedInstallGoesToTheMainScreen() {
        // Stored through the app's own store before launching, so the splash reads it as
        // onboarded.
        new WanderStore(Host.app()).setHasOnboarded(true);
        assertEquals(MainActivity.class, launch().getClass());
    }

    @Test
    public void leavingAndComingBackDuringTheSplashStartsTheNextScreenOnce() {
        new WanderStore(Host.app()).setHasOnboarded(true);
        Intent launcher = Host.app().getPackageManager().getLaunchIntentForPackage(Host.app().getPackageName());
        // Built directly rather than through Host.start so that the test keeps the controller and
        // can pause and resume it.
        ActivityController<SplashScreenActivity> splash = Robolectric.buildActivity(SplashScreenActivity.class, launcher).setup();
        Host.idle(1000);
        // One second into the wait; the following 2500 ms covers the splash delay whether it
        // counts from the first start or from this resume.
        splash.pause().resume();
        Host.idle(2500);
        assertEquals(MainActivity.class.getName(), shadowOf(Host.app()).getNextStartedActivity().getComponent().getClassName());
        // A second queued start would show that the resume scheduled its own move onward.
        assertNull("started once", shadowOf(Host.app()).getNextStartedActivity());
    }
}
