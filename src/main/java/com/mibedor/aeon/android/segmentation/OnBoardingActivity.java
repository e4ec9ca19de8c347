/*
 * Hosts one onboarding question fragment per activity instance. After each answer it finishes
 * itself and starts a fresh copy with a slide transition, so questions appear one screen at a
 * time; after the last answer it saves the onboarded flag and opens the main activity. Pause and
 * resume are forwarded to Wander for tracking.
 */
package com.mibedor.aeon.android.segmentation;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.mibedor.aeon.android.MainActivity;
import com.mibedor.aeon.android.R;
import com.mibedor.wander.Wander;
import com.mibedor.wander.store.WanderStore;

public class OnBoardingActivity extends Activity implements OnBoardingFragment.Listener {


    public static void startActivity(Activity activity, boolean showNextOnboardingQues) {
        Intent intent = new Intent(activity, OnBoardingActivity.class);
        activity.startActivity(intent);
        if (showNextOnboardingQues) {
            // The transition has to follow startActivity to apply; it is used only when moving on
            // to the next question.
            activity.overridePendingTransition(R.anim.open_next, R.anim.close_main);
        }
    }

    public static void startActivity(Activity activity) {
        startActivity(activity, false);
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_on_boarding);

        // On recreation the fragment manager restores the existing fragment, so adding it again
        // would stack a second copy in the container.
        if (savedInstanceState == null) {
            getFragmentManager().beginTransaction()
                    .add(R.id.container, new OnBoardingFragment())
                    .commit();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();

        Wander.onActivityPaused(this);
    }

    @Override
    protected void onResume() {
        super.onResume();

        Wander.onActivityResumed(this);
    }

    @Override
    public void onChoiceMade() {
        // Finishing before starting the next copy keeps answered question screens off the back
        // stack.
        finish();
        OnBoardingActivity.startActivity(this, true);
    }

    @Override
    public void onAllChoicesMade() {
        // The flag is saved before leaving onboarding.
        new WanderStore(this).setHasOnboarded(true);
        finish();
        MainActivity.startActivity(this);
    }
}
