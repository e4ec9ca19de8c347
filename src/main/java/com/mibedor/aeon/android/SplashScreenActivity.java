/*
 * A launch screen that shows its layout for 2.5 seconds the first time it is resumed in a process,
 * then opens the next screen and finishes. Later resumes move on at once, with no transition
 * animation. onCreate first tells Wander about the splash and, if onboarding is not yet done,
 * about the first app load. Which screen comes next depends on the onboarding state and on
 * Bluetooth LE support.
 */
package com.mibedor.aeon.android;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;

import com.mibedor.aeon.android.admin.CheatCodeManager;
import com.mibedor.aeon.android.permission.DealsPermissionActivity;
import com.mibedor.aeon.android.segmentation.OnBoardingActivity;
import com.mibedor.android.adwalk.AdWalkManager;
import com.mibedor.wander.Wander;
import com.mibedor.wander.store.WanderStore;

public class SplashScreenActivity extends Activity {
    /**
     * Static, so it lasts for the whole process and is shared by every instance of this activity.
     */
    private static boolean hasShownSplash = false;
    private WanderStore wanderStore = new WanderStore(this);
    private final Handler handler = new Handler();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);

        if (!wanderStore.hasOnboarded())
            Wander.onAppLoadFirstTime(this);

        Wander.onSplashScreenCreated(this);
    }

    @Override
    public void onResume() {
        super.onResume();

        if (!hasShownSplash) {
            handler.postDelayed(new Runnable() {
                // Show the splash only once, then move on
                @Override
                public void run() {
                    startNextActivity();
                    finish();
                }
            }, 2500);

        } else {
            startNextActivity();
            overridePendingTransition(0, 0);
            finish();
        }

        // Set straight after posting, so a resume during the delay goes through the else branch;
        // onPause drops the delayed start, so the next activity starts once.
        hasShownSplash = true;
    }

    @Override
    public void onPause() {
        super.onPause();
        // Drops the pending delayed start, so leaving during the delay opens nothing.
        handler.removeCallbacksAndMessages(null);
    }

    private void startNextActivity() {
        // Onboarded users go to MainActivity unless ONBOARDING_ALWAYS_SHOW is set. Otherwise,
        // devices with BLE get DealsPermissionActivity and all others get OnBoardingActivity.
        if (wanderStore.hasOnboarded() && !CheatCodeManager.instance.ONBOARDING_ALWAYS_SHOW)
            MainActivity.startActivity(this);
        else if (AdWalkManager.doesDeviceHaveBle(SplashScreenActivity.this))
            DealsPermissionActivity.startActivity(this);
        else
            OnBoardingActivity.startActivity(this);
    }
}
