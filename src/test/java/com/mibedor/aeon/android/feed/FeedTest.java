/*
 * Opens the main screen of an onboarded install and checks the feed filled by the first data pull:
 * the tabs, the category filter, answering a question card, leaving during a reload and paging.
 * The setup waits first for the pull's five deals and then for the reload that follows showing the
 * time-based advert, so no reload is pending when a test begins. The helpers read the list
 * adapter: rows() maps each FeedItem to its content id or, for other data, to the data object
 * itself, contentIds() keeps only the string ids, and awaitRows() polls until that count matches.
 */
package com.mibedor.aeon.android.feed;

import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.mibedor.Host;
import com.mibedor.TestAeonApp;
import com.mibedor.aeon.android.MainActivity;
import com.mibedor.aeon.android.R;
import com.mibedor.aeon.android.segmentation.SegmentationQuestionCard;
import com.mibedor.wander.dao.Content;
import com.mibedor.wander.dao.DaoManager;
import com.mibedor.wander.segmentation.SegmentationQuestion;
import com.mibedor.wander.store.WanderStore;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * U4, U5, U6 on the main screen: the first data pull fills the feed from the stand-in's sample
 * (live deals c1, c3, c5, p1, p2; an expired deal c4; a store item c2).
 */
@RunWith(RobolectricTestRunner.class)
public class FeedTest {

    /**
     * Set again before each test by openFeedOfANewInstall.
     */
    private ActivityController<MainActivity> controller;
    private MainActivity main;
    private ListView list;

    @Before
    public void openFeedOfANewInstall() {
        new WanderStore(Host.app()).setHasOnboarded(true);
        controller = Robolectric.buildActivity(MainActivity.class, new Intent(Host.app(), MainActivity.class)).setup();
        main = controller.get();
        list = (ListView) main.findViewById(R.id.feed_listView);
        // Runs the services the screen started, which fill the database the feed is loaded from.
        Host.runServices();
        // Five is the number of live deals in the sample (c1, c3, c5, p1, p2); the expired c4 and
        // the store item c2 are not on this tab.
        awaitRows("the first pull's deals", 5);
        // The time-based advert p2 shown on the first pull gets the shown time as its start, and
        // the feed reloads once more: wait for that reload, so no other is pending.
        Host.await("the shown advert's reload", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Returns false while either row is still missing, so the wait keeps going until
                // both are shown and the advert's start time has moved past the deal's.
                Content advert = content("p2"), deal = content("c1");
                return advert != null && deal != null && advert.getStartTime() > deal.getStartTime();
            }
        });
        // A further second of looper time lets the reload's result reach the list.
        Host.idle(1000);
    }

    /**
     * Linear scan of the adapter; returns the first matching Content, or null when the adapter is
     * unset or no row carries that id.
     */
    private Content content(String contentId) {
        ListAdapter adapter = list.getAdapter();
        for (int i = 0; adapter != null && i < adapter.getCount(); i++) {
            Object item = adapter.getItem(i);
            if (item instanceof FeedItem && ((FeedItem) item).getData() instanceof Content
                    && contentId.equals(((Content) ((FeedItem) item).getData()).getContentId())) {
                return (Content) ((FeedItem) item).getData();
            }
        }
        return null;
    }

    private List<Object> rows() {
        List<Object> rows = new ArrayList<>();
        ListAdapter adapter = list.getAdapter();
        for (int i = 0; adapter != null && i < adapter.getCount(); i++) {
            Object item = adapter.getItem(i);
            if (item instanceof FeedItem) {
                Object data = ((FeedItem) item).getData();
                // The spin card's data is the string "spinWin" and a question card's is a
                // SegmentationQuestion, so both are kept as they are.
                rows.add(data instanceof Content ? ((Content) data).getContentId() : data);
            }
        }
        return rows;
    }

    private HashSet<Object> contentIds() {
        HashSet<Object> ids = new HashSet<>();
        for (Object row : rows()) {
            // Only strings count, so question cards drop out, and "spinWin" is excluded, leaving
            // content ids; a repeated id counts once.
            if (row instanceof String && !"spinWin".equals(row)) {
                ids.add(row);
            }
        }
        return ids;
    }

    private void awaitRows(final String what, final int contents) {
        Host.await(what, new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Exact equality: awaiting 0 waits for the list to empty, and a list with more
                // rows than expected times out rather than passing.
                return contentIds().size() == contents;
            }
        });
    }

    private void tab(int id) {
        main.findViewById(id).performClick();
        // 100 ms of looper time lets the tab's click handling start the reload.
        Host.idle(100);
    }

    @Test
    public void tabsShowLiveDealsWithTheSpinCardStoresAndAnEmptyFavouritesMessage() {
        assertEquals(new HashSet<Object>(Arrays.asList("c1", "c3", "c5", "p1", "p2")), contentIds());
        // The spin card is the first row of the deals tab.
        assertEquals("spinWin", rows().get(0));

        tab(R.id.feed_store_parent);
        awaitRows("the store items", 1);
        assertEquals(new HashSet<Object>(Arrays.asList("c2")), contentIds());

        tab(R.id.feed_favs_parent);
        awaitRows("no favourites", 0);
        final TextView empty = (TextView) main.findViewById(R.id.empty);
        // The empty message may be made visible after the rows clear, so its visibility is polled
        // too.
        Host.await("the empty message", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return empty.getVisibility() == View.VISIBLE;
            }
        });
        assertEquals("YOU HAVE NO FAVOURITES YET", empty.getText().toString());
    }

    @Test
    public void choosingACategoryLeavesOnlyItsDeals() {
        assertEquals(Arrays.asList("FOOD", "FASHION"), new WanderStore(Host.app()).getKnownContentCategories());
        main.findViewById(R.id.main_filter).performClick();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // Index 1 in the dialog's list is FASHION, following the category order asserted above.
        dialog.getListView().performItemClick(dialog.getListView(), 1, 1); // FASHION
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        Host.idle(100);

        // The chosen category is stored in lower case, and the reloaded feed keeps only c3.
        assertEquals(new HashSet<>(Arrays.asList("fashion")), new WanderStore(Host.app()).getSelectedCategories());
        awaitRows("the fashion deals", 1);
        assertEquals(new HashSet<Object>(Arrays.asList("c3")), contentIds());
    }

    @Test
    public void answeringAQuestionCardRemovesItStoresTagsAndPostsTheAnswer() throws Exception {
        final String route = "POST /rest/pb/s/oid/6159682422964224";
        // Counted first because the backend keeps requests from earlier tests; this answer is the
        // entry at postsBefore.
        final int postsBefore = TestAeonApp.BACKEND.received(route).size();
        int row = -1;
        List<Object> rows = rows();
        for (int i = 0; i < rows.size(); i++) {
            if (rows.get(i) instanceof SegmentationQuestion) {
                row = i;
                break;
            }
        }
        // Row 0 is the spin card, so a question card must sit after it.
        assertTrue("a question card in " + rows, row > 0);
        SegmentationQuestion question = (SegmentationQuestion) rows.get(row);
        // Adapter rows are offset by the list's headers; setSelection brings the row on screen,
        // and its view is found at its position less the first visible one.
        int position = row + list.getHeaderViewsCount();
        list.setSelection(position);
        Host.idle(100);
        SegmentationQuestionCard card = (SegmentationQuestionCard) list.getChildAt(position - list.getFirstVisiblePosition());
        card.getChildAt(1).performClick(); // the first choice
        // Two seconds of looper time for the answered card to leave the list.
        Host.idle(2000);

        assertFalse(rows().contains(question));
        Host.await("the answer posted", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return TestAeonApp.BACKEND.received(route).size() > postsBefore;
            }
        });
        String tag = question.getTags()[0];
        assertTrue(TestAeonApp.BACKEND.received(route).get(postsBefore).contains(tag));
        // Takes the first stored segment, so the test expects none was stored before the answer.
        assertEquals(tag, DaoManager.session(Host.app(), false).getUserPropertySegmentDao().loadAll().get(0).getSegment());
    }

    @Test
    public void leavingTheScreenWhileTheFeedReloadsIsNoCrash() {
        // The reload is started with the application context, so it does not hold the activity
        // that is destroyed below.
        MainActivity.refreshFeedList(Host.app());
        Host.idle(0); // the reload starts
        controller.pause().stop().destroy();
        // its result arrives once the screen has gone
        Host.awaitSerialTasks();
        Host.idle(1000);
    }

    @Test
    public void scrollingToTheEndLoadsTheNextPage() {
        // 200 extra food deals are written from a worker thread, each with its own id e0 to e199
        // and a start time two hours back less i ms, so their start times differ.
        Host.offMainThread(new Callable<Object>() {
            @Override
            public Object call() throws Exception {
                List<Content> more = new ArrayList<>();
                for (int i = 0; i < 200; i++) {
                    more.add(new Content(System.currentTimeMillis() - 7200000L - i, 4102444800000L, "deal " + i, null, null, null,
                            null, "e" + i, "DEAL", 0, null, null, 0, "feed", false, null, null, "food", 6363232625229824L));
                }
                new com.mibedor.wander.content.ContentDbService(Host.app()).insertOrUpdate(more);
                return null;
            }
        });
        MainActivity.refreshFeedList(Host.app());
        // With the five sample deals there are 205 in all; the test expects the first page to hold
        // 200 of them.
        awaitRows("the first page", 200);
        // Selecting the last row scrolls to the end, which should load the remaining five.
        list.setSelection(list.getAdapter().getCount() - 1);
        Host.idle(100);
        awaitRows("the next page", 205);
    }
}
