/*
 * Robolectric test that walks through onboarding. Each loop pass answers the shown question card
 * with its first choice, expects the activity to finish, and takes the next started activity. The
 * loop ends once that activity is no longer OnBoardingActivity. The test then checks that the main
 * screen came next and the onboarded flag is set. It also waits for two new segment posts,
 * confirms two segments were stored and both appear in the last post, and checks that no question
 * is left unanswered.
 */
package com.mibedor.aeon.android.segmentation;

import android.app.Activity;
import android.content.Intent;
import android.view.ViewGroup;

import com.mibedor.Host;
import com.mibedor.TestAeonApp;
import com.mibedor.aeon.android.MainActivity;
import com.mibedor.aeon.android.R;
import com.mibedor.wander.dao.DaoManager;
import com.mibedor.wander.dao.UserPropertySegment;
import com.mibedor.wander.store.WanderStore;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** U3 and B14: each answer is stored, its segment tagged and posted; then the main screen. */
@RunWith(RobolectricTestRunner.class)
public class OnBoardingActivityTest {

    /**
     * The backend's record for this route can already hold posts, so counts are taken relative to
     * postsBefore.
     */
    private static final String SEGMENTS_ROUTE = "POST /rest/pb/s/oid/6159682422964224";

    @Test
    public void answeringEveryQuestionTagsAndPostsTheSegmentsThenOpensTheMainScreen() throws Exception {
        final int postsBefore = TestAeonApp.BACKEND.received(SEGMENTS_ROUTE).size();
        Activity activity = Host.start(new Intent(Host.app(), OnBoardingActivity.class));
        int answered = 0;
        // Each pass answers one question. The idle first keeps the click clear of the screen's
        // start-up click interval.
        while (activity instanceof OnBoardingActivity) {
            Host.idle(1000);
            ViewGroup card = (ViewGroup) activity.findViewById(R.id.onboarding_question_card);
            // child 0 is the question, then one view a choice
            card.getChildAt(1).performClick();
            answered++;
            assertTrue(activity.isFinishing());
            activity = Host.startNext();
        }
        assertEquals(MainActivity.class, activity.getClass());
        // Exactly two answers are expected. Any other count means a question was skipped or
        // repeated.
        assertEquals(2, answered);
        assertTrue(new WanderStore(Host.app()).hasOnboarded());

        Host.await("both segments posted", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return TestAeonApp.BACKEND.received(SEGMENTS_ROUTE).size() >= postsBefore + 2;
            }
        });
        List<String> tags = new ArrayList<>();
        for (UserPropertySegment segment : DaoManager.session(Host.app(), false).getUserPropertySegmentDao().loadAll()) {
            tags.add(segment.getSegment());
        }
        assertEquals(2, tags.size());
        // The post at index postsBefore + 1 is the second one this test caused. Every stored tag
        // must appear in it, so that last post has to carry all segments, not only the newest.
        String lastPost = TestAeonApp.BACKEND.received(SEGMENTS_ROUTE).get(postsBefore + 1);
        for (String tag : tags) {
            assertTrue(lastPost + " holds " + tag, lastPost.contains(tag));
        }
        assertEquals(0, new AeonSegmentationQuestionManager(Host.app(), false).getUnansweredQuestions(false).size());
    }
}
