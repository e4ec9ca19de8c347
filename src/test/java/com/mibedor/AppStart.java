/*
 * Drives the real app screen by screen through the Host helper. Each step starts or picks up an
 * activity, waits with Host.idle, prints the activity's visible texts and clicks the control that
 * leads on. The second launch runs on the state left by the first, so the loop is needed only the
 * first time.
 */
package com.mibedor;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.mibedor.aeon.android.MainActivity;
import com.mibedor.aeon.android.R;
import com.mibedor.aeon.android.feed.FeedItem;
import com.mibedor.wander.dao.Content;
import com.mibedor.aeon.android.permission.DealsPermissionActivity;
import com.mibedor.aeon.android.segmentation.OnBoardingActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.concurrent.Callable;

import static org.robolectric.Shadows.shadowOf;

/**
 * The README's start: runs the app as Android would, under Robolectric, against the stand-in
 * backend, and prints each screen it opens with its visible texts: a new install through the
 * deals opt-in and the onboarding questions to the main screen and its feed, then a second start
 * of the now onboarded install, a deal's detail and the Spin &amp; Win game. Not a test: run it with
 * mvn test -Dtest=AppStart.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {

    @Test
    public void run() {
        System.out.println("Backend stand-in at " + TestAeonApp.BACKEND.base());
        // The shadow package manager reports Bluetooth LE, so the app's checks for that feature
        // pass.
        shadowOf(Host.app().getPackageManager()).setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, true);
        System.out.println("\n=== First start of a new install");
        Activity activity = launch();
        // Each pass waits, answers the screen if it is the opt-in or an onboarding question, and
        // moves to the next started activity. Any other screen is only printed, and the loop ends
        // only on MainActivity.
        while (!(activity instanceof MainActivity)) {
            Host.idle(1000);
            if (activity instanceof DealsPermissionActivity) {
                System.out.println("  (taps OK)");
                activity.findViewById(R.id.deals_permission_ok).performClick();
            } else if (activity instanceof OnBoardingActivity) {
                System.out.println("  (picks the first answer)");
                ((ViewGroup) activity.findViewById(R.id.onboarding_question_card)).getChildAt(1).performClick();
            }
            activity = show(Host.startNext());
        }
        showFeed((MainActivity) activity);

        System.out.println("\n=== Second start: already onboarded");
        MainActivity main = (MainActivity) launch();
        showFeed(main);

        System.out.println("  (taps the first deal)");
        ListView feed = (ListView) main.findViewById(R.id.feed_listView);
        // Stops at the first feed row backed by a Content, skipping the String and question cards,
        // and clicks it with its position as the id.
        for (int i = 0; i < feed.getAdapter().getCount(); i++) {
            Object item = feed.getAdapter().getItem(i);
            if (item instanceof FeedItem && ((FeedItem) item).getData() instanceof Content) {
                feed.performItemClick(null, i, i);
                break;
            }
        }
        // The tap records the detail intent as started for a result on the main activity's shadow,
        // and Host.start brings it up as a real activity.
        final Activity detail = Host.start(shadowOf(main).getNextStartedActivityForResult().intent);
        Host.idle(1000);
        // The detail counts as loaded once either of its two date views is non-empty.
        Host.await("the deal's detail", new Callable<Boolean>() { // loaded in the background
            @Override
            public Boolean call() {
                return ((TextView) detail.findViewById(R.id.articleView_date)).length() > 0
                        || ((TextView) detail.findViewById(R.id.articleView_textOnlyDate)).length() > 0;
            }
        });
        show(detail);

        System.out.println("  (back on the main screen, taps the Spin & Win card)");
        // feed still belongs to main, so this searches the main screen's list again; the Spin &
        // Win row is the one whose data is the String "spinWin".
        for (int i = 0; i < feed.getAdapter().getCount(); i++) {
            Object item = feed.getAdapter().getItem(i);
            if (item instanceof FeedItem && "spinWin".equals(((FeedItem) item).getData())) {
                feed.performItemClick(null, i, i);
                break;
            }
        }
        Host.idle(1500);
        // The tapped card shows the game as a DialogFragment tagged "spinWin".
        android.app.DialogFragment game = (android.app.DialogFragment) main.getFragmentManager().findFragmentByTag("spinWin");
        System.out.println("--- " + game.getClass().getSimpleName()
                + (game.getView().findViewById(R.id.spinwin_wheel).isShown() ? " (the wheel is shown)" : ""));
        for (String text : Host.visibleTexts(game.getView())) {
            System.out.println("    " + text);
        }
    }

    private static Activity launch() {
        Intent launcher = Host.app().getPackageManager().getLaunchIntentForPackage(Host.app().getPackageName());
        show(Host.start(launcher));
        // The launcher's own screen is printed first; after idling, the activity it started next
        // is printed and returned for the caller to act on.
        Host.idle(2500);
        return show(Host.startNext());
    }

    private static void showFeed(final MainActivity main) {
        Host.runServices();
        final ListView feed = (ListView) main.findViewById(R.id.feed_listView);
        // runServices is called on every poll, so services queued during the wait also run; the
        // feed counts as loaded once it holds more than two rows.
        Host.await("the feed", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                Host.runServices();
                return feed.getAdapter() != null && feed.getAdapter().getCount() > 2;
            }
        });
        Host.idle(1000);
        show(main);
        System.out.println("    (the whole Deals list:)");
        for (int i = 0; i < feed.getAdapter().getCount(); i++) {
            Object item = feed.getAdapter().getItem(i);
            // A Content row prints its header, String data marks the Spin & Win card and any other
            // data counts as a question card; rows without data are skipped.
            Object data = item instanceof FeedItem ? ((FeedItem) item).getData() : null;
            if (data != null) {
                System.out.println("      " + (data instanceof Content ? ((Content) data).getContentHeader()
                        : data instanceof String ? "[Spin & Win card]" : "[question card]"));
            }
        }
    }

    private static Activity show(Activity activity) {
        System.out.println("--- " + activity.getClass().getSimpleName());
        for (String text : Host.visibleTexts(activity.getWindow().getDecorView())) {
            // Multi-line texts are joined with " / " so that each view stays on one printed line.
            System.out.println("    " + text.replace("\n", " / "));
        }
        return activity;
    }
}
