/*
 * Sends the install referrer broadcast to the app's own package twice, first as a non-debuggable
 * build and then with FLAG_DEBUGGABLE set. It checks that only the second broadcast shows the
 * toast.
 */
package com.mibedor.wander.receivers;

import android.content.Intent;
import android.content.pm.ApplicationInfo;

import com.mibedor.Host;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

/** B18: the install referrer broadcast is received; its toast shows in a debuggable build only. */
@RunWith(RobolectricTestRunner.class)
public class InstallReceiverTest {

    @Test
    public void theInstallReferrerShowsADebugToastInADebuggableBuildOnly() {
        Intent referrer = new Intent("com.android.vending.INSTALL_REFERRER").setPackage(Host.app().getPackageName());
        Host.app().sendBroadcast(referrer);
        // Idling lets the main looper deliver the broadcast before the toast is checked.
        Host.idle(100);
        assertNull(ShadowToast.getTextOfLatestToast());

        // The flag is set on the live ApplicationInfo, so the second send sees a debuggable build.
        Host.app().getApplicationInfo().flags |= ApplicationInfo.FLAG_DEBUGGABLE;
        Host.app().sendBroadcast(referrer);
        Host.idle(100);
        assertEquals("app installed", ShadowToast.getTextOfLatestToast());
    }
}
