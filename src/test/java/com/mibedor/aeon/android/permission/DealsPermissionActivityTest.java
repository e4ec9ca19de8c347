/*
 * Robolectric tests for the deals permission screen. The open method starts the screen and idles
 * past its click guard. Each test then clicks through to the end and calls
 * assertOnboardingNextAndOptIn, which checks three things: the screen is finishing, onboarding was
 * the next activity started, and the stored deals opt-in matches the expected value.
 */
package com.mibedor.aeon.android.permission;

import android.content.Intent;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.TextView;

import com.mibedor.Host;
import com.mibedor.aeon.android.R;
import com.mibedor.aeon.android.segmentation.OnBoardingActivity;
import com.mibedor.wander.store.WanderStore;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** U2: OK opts in; the know-more panel's tick row decides; onboarding comes next either way. */
@RunWith(RobolectricTestRunner.class)
public class DealsPermissionActivityTest {

    private DealsPermissionActivity open() {
        DealsPermissionActivity activity = Host.start(new Intent(Host.app(), DealsPermissionActivity.class));
        Host.idle(1000); // clicks closer than the single-click interval to start-up are ignored
        return activity;
    }

    /**
     * The next started activity must be OnBoardingActivity whatever the choice. Only the stored
     * opt-in differs between the two paths.
     */
    private void assertOnboardingNextAndOptIn(DealsPermissionActivity activity, boolean optedIn) {
        assertTrue(activity.isFinishing());
        assertEquals(OnBoardingActivity.class.getName(), shadowOf(Host.app()).getNextStartedActivity().getComponent().getClassName());
        assertEquals(optedIn, new WanderStore(Host.app()).isUserOptedInForDeals());
    }

    @Test
    public void okOptsIn() {
        DealsPermissionActivity activity = open();
        activity.findViewById(R.id.deals_permission_ok).performClick();
        assertOnboardingNextAndOptIn(activity, true);
    }

    @Test
    public void knowMorePanelWithTheTickOffOptsOut() {
        DealsPermissionActivity activity = open();
        View panel = activity.findViewById(R.id.deals_permission_know_more_parent);
        // The know-more panel starts hidden. It is opened by the first clickable span in the body
        // text, not by a button.
        assertEquals(View.GONE, panel.getVisibility());

        TextView body = (TextView) activity.findViewById(R.id.deals_permission_body);
        ClickableSpan[] links = ((Spanned) body.getText()).getSpans(0, body.getText().length(), ClickableSpan.class);
        links[0].onClick(body);
        assertEquals(View.VISIBLE, panel.getVisibility());

        // A single click on the yes-I-want row is expected to leave it not activated and to clear
        // the tick image's drawable.
        activity.findViewById(R.id.deals_permission_yes_i_want_parent).performClick();
        assertFalse(activity.findViewById(R.id.deals_permission_yes_i_want_parent).isActivated());
        assertNull(((android.widget.ImageView) activity.findViewById(R.id.deals_permission_tick)).getDrawable());

        // Confirming from the panel while the tick is off must store no opt-in, even though the OK
        // path opts in.
        activity.findViewById(R.id.deals_permission_know_more_ok).performClick();
        assertOnboardingNextAndOptIn(activity, false);
    }
}
