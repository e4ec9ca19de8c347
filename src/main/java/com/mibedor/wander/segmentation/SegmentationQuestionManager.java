/*
 * Records answers to segmentation questions and turns each answer into a user segment. An answer
 * is saved in preferences under "cpf_" plus the question text's hash, and a question counts as
 * answered once that entry holds a non-empty string. When a choice is set, a background task
 * writes the tag at the same index as the choice as a sub-segment, then sends the property's
 * sub-segments to the server, and the choice is logged as a tracking event.
 */
package com.mibedor.wander.segmentation;

import android.content.Context;
import android.os.AsyncTask;

import com.mibedor.android.util.BasePrefStore;
import com.mibedor.android.util.StringUtil;
import com.mibedor.wander.dao.DaoManager;
import com.mibedor.wander.store.WanderStore;
import com.mibedor.wander.tracking.TrackerEventParam;
import com.mibedor.wander.tracking.TrackingManager;

import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

/**
 * Holds the question set and records answers by question-text hash; the forInstreams argument is
 * not used by the constructor.
 */
public class SegmentationQuestionManager {
    /**
     * Nothing in this class adds to this list, so getUnansweredQuestions returns only what other
     * code has put here.
     */
    protected final List<SegmentationQuestion> segmentQuestions = new LinkedList<>();

    private final Context mContext;
    private final QuestionPrefStore questionPrefStore;
    private final UserPropertySegmentManager userPropertySegmentManager;
    private final WanderStore wanderStore;

    public SegmentationQuestionManager(Context appContext, boolean forInstreams) {
        // Keeps the application context, which lives as long as the app process, for the
        // background task and clearAnswers.
        mContext = appContext.getApplicationContext();
        questionPrefStore = new QuestionPrefStore(appContext);
        userPropertySegmentManager = new UserPropertySegmentManager(appContext);
        wanderStore = new WanderStore(appContext);
    }

    public void onChoiceMade(SegmentationQuestion segmentationQuestion) {
        if (segmentationQuestion != null && segmentationQuestion.getQuestion() != null) {
            questionPrefStore.setChoice(segmentationQuestion.getQuestion().hashCode(), segmentationQuestion.getCurrentChoice());
            if (segmentationQuestion.getCurrentChoice() != null) {
                // Choices and tags are parallel: for choices [Yes, No] and tags [a, b], picking No
                // gives index 1 and tag b. A choice not in the list gives -1 and no tag is
                // applied, and a tags array shorter than the choices skips the extra choices.
                int choiceIndex = segmentationQuestion.getChoices().indexOf(segmentationQuestion.getCurrentChoice());
                if (choiceIndex >= 0 && choiceIndex < segmentationQuestion.getTags().length) {
                    // The property id is read now, on the calling thread, and handed to the task.
                    new TagUserTask(wanderStore.getPropertyId()).execute(segmentationQuestion.getTags()[choiceIndex]);
                }

                //tracking
                Map<String, String> params = new HashMap<>();
                params.put(TrackerEventParam.CHOICE.toString(), segmentationQuestion.getCurrentChoice());
                TrackingManager.logEvent(segmentationQuestion.getEventTag(), params);
            }
        }
    }

    public List<SegmentationQuestion> getUnansweredQuestions(boolean shuffle) {
        List<SegmentationQuestion> unansweredSegmentQuestions = new LinkedList<>();
        for (SegmentationQuestion segmentationQuestion : segmentQuestions) {
            // Uses the same text-hash key as onChoiceMade, so an answer recorded for a question's
            // text marks every question with that text as answered.
            if (!questionPrefStore.hasChoiceBeenMade(segmentationQuestion.getQuestion().hashCode())) {
                unansweredSegmentQuestions.add(segmentationQuestion);
            }
        }

        if (shuffle) {
            Collections.shuffle(unansweredSegmentQuestions);
        }

        return unansweredSegmentQuestions;
    }


    public void clearAnswers() {
        // A fresh store opened under the same class-name preference file clears the same entries
        // the field reads.
        new QuestionPrefStore(mContext).clearPreferences();
    }

    private static class QuestionPrefStore extends BasePrefStore {
        private final String CHOICE_PREFIX = "cpf_";

        QuestionPrefStore(Context context) {
            super(context, QuestionPrefStore.class.getName());
        }

        boolean hasChoiceBeenMade(int questionId) {
            return StringUtil.notNullorEmpty(getObject(CHOICE_PREFIX + questionId, String.class));

        }

        void setChoice(int questionId, String choice) {
            saveData(CHOICE_PREFIX + questionId, choice);
        }
    }

    /**
     * Inner class, so it reaches the manager's segment manager, store and context directly.
     */
    private class TagUserTask extends AsyncTask<String, Void, Void> {
        private final long propertyId;

        TagUserTask(long propertyId) {
            this.propertyId = propertyId;
        }

        @Override
        protected Void doInBackground(String... params) {
            if (params != null && params.length > 0) {
                try {
                    userPropertySegmentManager.addUserSegement(propertyId, params[0], true);
                    // Passes true as the updater's sync flag, so the post runs inside this task.
                    new ServerSegmentationUpdater(wanderStore.getOrganisationId(), wanderStore.getPropertyId()).setSubSegments(mContext, true);
                } catch (DaoManager.DbMainThreadInitException ignored) {
                }
            }
            return null;
        }
    }




}
