/*
 * Lays out one segmentation question vertically as a white question line followed by one choice
 * view per answer, with single selection. setMode must run before bind, since it creates the
 * question TextView that bind fills. A tap selects a choice, moves the selection, or clears it
 * when the selected choice is tapped again, and the listener hears about each change of the stored
 * answer. The in-stream mode uses a card background and the card text size; the onboarding mode is
 * transparent and uses the onboarding text size.
 */
package com.mibedor.aeon.android.segmentation;

import android.content.Context;
import android.graphics.Color;
import android.support.annotation.NonNull;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.mibedor.aeon.android.Font;
import com.mibedor.aeon.android.R;
import com.mibedor.android.util.ColorUtil;
import com.mibedor.android.util.FontUtil;
import com.mibedor.android.util.StringUtil;
import com.mibedor.android.util.UIUtil;
import com.mibedor.wander.segmentation.SegmentationQuestion;

public class SegmentationQuestionCard extends LinearLayout implements View.OnClickListener {
    public final static int MODE_INSTREAM = 0;
    public final static int MODE_ON_BOARDING = 1;
    private TextView questionTextView;
    private SegmentationQuestion segmentationQuestion;
    private QuestionChoiceView currentChoiceView;
    private int currentMode = MODE_INSTREAM;
    private Listener listener;

    /**
     * Used when building the card in code: it stores the listener and applies in-stream mode
     * itself.
     */
    public SegmentationQuestionCard(Context context, Listener listener) {
        this(context, (AttributeSet) null);
        this.listener = listener;
        setMode(MODE_INSTREAM);
    }

    public SegmentationQuestionCard(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SegmentationQuestionCard(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setOrientation(VERTICAL);
    }

    /**
     * Each call adds another question TextView, so it is called once, before bind.
     */
    public void setMode(int mode) {
        if (mode == MODE_INSTREAM) {
            UIUtil.setBackground(this, getResources().getDrawable(R.drawable.segementation_question_card_bg));
            initQuestionTextView(getResources().getDimension(R.dimen.seg_question_card_choice_text_size));
        } else {
            setBackgroundColor(Color.TRANSPARENT);
            initQuestionTextView(getResources().getDimension(R.dimen.onboarding_choice_text_size));
        }

        int padding = getResources().getDimensionPixelOffset(R.dimen.seg_question_card_side_padding);
        int topBottomPadding = getResources().getDimensionPixelOffset(R.dimen.seg_question_card_top_bo_padding);
        setPadding(padding, topBottomPadding, padding, topBottomPadding);

        currentMode = mode;
    }


    private void initQuestionTextView(float choiceTextSize) {
        questionTextView = new TextView(getContext());
        questionTextView.setTypeface(FontUtil.getFont(getContext(), Font.BOLD.fileName));
        questionTextView.setTextColor(ColorUtil.color(getContext(), R.color.AeonWhite));
        // The question text is 1.2 times the choice size, e.g. a 30 px choice size gives 36 px;
        // the line spacing is also scaled by 1.2.
        questionTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, choiceTextSize * 1.2f);
        questionTextView.setLineSpacing(0, 1.2f);
        addView(questionTextView);
    }


    private void initChoiceView(String choice, float textSize, boolean currentChoice) {
        QuestionChoiceView choiceView = new QuestionChoiceView(getContext());
        choiceView.bind(choice, currentChoice);
        // The tag keeps the choice string as given, not upper-cased, so onClick stores the
        // original value.
        choiceView.setTag(choice);
        choiceView.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
        choiceView.setOnClickListener(this);
        LinearLayout.LayoutParams lp = new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        lp.setMargins(0, getResources().getDimensionPixelSize(R.dimen.seg_questions_card_choice_top_margin), 0, 0);
        addView(choiceView, lp);
        // Tracks the view already selected so the first tap on another choice can deactivate it.
        if (currentChoice) {
            currentChoiceView = choiceView;
        }
    }

    /**
     * Choice views are appended without removing earlier ones, so a card is bound once; a null
     * question is ignored.
     */
    public void bind(SegmentationQuestion segmentationQuestion) {
        if (segmentationQuestion != null) {
            this.segmentationQuestion = segmentationQuestion;
            if (segmentationQuestion.getQuestion() != null)
                questionTextView.setText(segmentationQuestion.getQuestion());
            if (segmentationQuestion.getChoices() != null && segmentationQuestion.getChoices().size() > 0) {
                // Reads the same dimension that setMode used, keyed on the mode it stored.
                float choiceTextSize = getResources().getDimension(currentMode == MODE_INSTREAM ? R.dimen.seg_question_card_choice_text_size : R.dimen.onboarding_choice_text_size);
                for (String choice : segmentationQuestion.getChoices()) {
                    // The stored answer is matched ignoring case to mark the current choice.
                    initChoiceView(choice, choiceTextSize, choice != null && choice.equalsIgnoreCase(segmentationQuestion.getCurrentChoice()));
                }
            }
        }
    }

    /**
     * Trace: with A selected, tapping B toggles A off, makes B current and toggles it on, stores B
     * and notifies; tapping A again toggles it off, skips the second toggle because it is already
     * current, stores null and notifies, since the previous value A differs from null.
     */
    @Override
    public void onClick(View view) {
        if (view instanceof QuestionChoiceView) {
            if (currentChoiceView != null) {
                currentChoiceView.toggle();
            }
            if (currentChoiceView != view) {
                currentChoiceView = ((QuestionChoiceView) view);
                currentChoiceView.toggle();
            }

            // Read after the toggles but before the store, so it still holds the earlier answer.
            String prevChoice = segmentationQuestion.getCurrentChoice();
            if (currentChoiceView.isActivated()) {
                segmentationQuestion.setCurrentChoice((String) currentChoiceView.getTag());
            } else {
                segmentationQuestion.setCurrentChoice(null);
                currentChoiceView = null;
            }

            // Notifies when going from no answer to a non-empty one, or from an answer to any
            // other value, null included, ignoring case.
            if (((prevChoice == null && StringUtil.notNullorEmpty(segmentationQuestion.getCurrentChoice())) ||
                    (prevChoice != null && !prevChoice.equalsIgnoreCase(segmentationQuestion.getCurrentChoice())))
                    && listener != null) {
                listener.onChoiceMade(segmentationQuestion, this);
            }
        }
    }

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    /**
     * Called only when the stored answer has changed.
     */
    public interface Listener {
        void onChoiceMade(@NonNull SegmentationQuestion segmentationQuestion, SegmentationQuestionCard card);
    }

}
