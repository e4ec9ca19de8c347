/*
 * Shows the first unanswered onboarding question on a card and reports progress to its hosting
 * activity. The question manager sits in a static field, so it and the answers it records outlive
 * the fragment and activity instances that OnBoardingActivity recreates for every question. The
 * fragment counts unanswered questions when it builds its view; each answer decrements the count
 * and tells the host either to show the next question or that all are done.
 */
package com.mibedor.aeon.android.segmentation;

import android.app.Activity;
import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.mibedor.aeon.android.R;
import com.mibedor.aeon.android.admin.CheatCodeManager;
import com.mibedor.wander.segmentation.SegmentationQuestion;
import com.mibedor.wander.segmentation.SegmentationQuestionManager;

import java.util.List;

public class OnBoardingFragment extends Fragment implements SegmentationQuestionCard.Listener {

    /**
     * Shared by every instance and built once with the flag false, which selects the dietary and
     * vegetarian questions.
     */
    private static SegmentationQuestionManager segmentationQuestionManager;
    private Listener listener;
    /**
     * Set in onCreateView and counted down in onChoiceMade; for example, with two unanswered
     * questions the first answer leaves 1 and calls onChoiceMade, the next instance recounts 1,
     * and its answer leaves 0 and calls onAllChoicesMade.
     */
    private int noOfUnansweredQuestions;

    public OnBoardingFragment() {
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The host must implement Listener, or attaching fails with ClassCastException.
        if (!(activity instanceof Listener)) {
            throw new ClassCastException(activity.toString() + " must implemenet OnBoardingFragment.OnItemSelectedListener");
        }
        listener = (Listener) activity;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_on_boarding, container, false);

        if (segmentationQuestionManager == null) {
            segmentationQuestionManager = new AeonSegmentationQuestionManager(getActivity(), false);
        }

        List<SegmentationQuestion> unansweredSegmentationQuestions = segmentationQuestionManager.getUnansweredQuestions(false);
        if (unansweredSegmentationQuestions != null && unansweredSegmentationQuestions.size() > 0) {
            noOfUnansweredQuestions = unansweredSegmentationQuestions.size();
            SegmentationQuestionCard segmentationQuestionCard = (SegmentationQuestionCard) rootView.findViewById(R.id.onboarding_question_card);
            segmentationQuestionCard.setMode(SegmentationQuestionCard.MODE_ON_BOARDING);
            segmentationQuestionCard.setListener(this);
            segmentationQuestionCard.bind(unansweredSegmentationQuestions.get(0));
        } else {
            // onAttach runs before onCreateView, so the host is normally set here and ends
            // onboarding at once when nothing is left.
            if (listener != null) {
                listener.onAllChoicesMade();
            }
        }
        return rootView;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        listener = null;
    }

    @Override
    public void onChoiceMade(SegmentationQuestion segmentationQuestion, SegmentationQuestionCard segmentationQuestionCard) {
        // The answer is recorded before the host is told, because the host finishes and restarts
        // the activity right away.
        segmentationQuestionManager.onChoiceMade(segmentationQuestion);
        if (listener != null) {
            if (--noOfUnansweredQuestions > 0) {
                listener.onChoiceMade();
            } else {
                listener.onAllChoicesMade();
                // With the ONBOARDING_ALWAYS_SHOW switch on, the answers are cleared only after
                // the host has already been told onboarding is complete.
                if (CheatCodeManager.instance.ONBOARDING_ALWAYS_SHOW) {
                    segmentationQuestionManager.clearAnswers();
                }

            }
        }
    }

    /**
     * Implemented by the hosting activity; onChoiceMade means more questions remain,
     * onAllChoicesMade means none do.
     */
    public interface Listener {
        void onChoiceMade();

        void onAllChoicesMade();
    }
}
