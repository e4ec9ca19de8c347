/*
 * Draws one answer choice as a bold orange text button with padding and its own background, where
 * the activated state marks the selected choice. The question card flips that state through toggle
 * and sets it on bind.
 */
package com.mibedor.aeon.android.segmentation;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

import com.mibedor.aeon.android.Font;
import com.mibedor.aeon.android.R;
import com.mibedor.android.util.ColorUtil;
import com.mibedor.android.util.DimensionUtil;
import com.mibedor.android.util.FontUtil;
import com.mibedor.android.util.UIUtil;

import java.util.Locale;

public class QuestionChoiceView extends TextView {

    public QuestionChoiceView(Context context) {
        super(context);
        init();
    }

    public QuestionChoiceView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
        init();
    }

    public QuestionChoiceView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    /**
     * Padding is 10dp converted to pixels on all four sides.
     */
    private void init() {
        UIUtil.setBackground(this, getResources().getDrawable(R.drawable.aeon_onboarding_choice_bg));
        setTextColor(ColorUtil.color(getContext(), R.color.AeonOrange));
        int padding = (int) DimensionUtil.convertDpToPixel(10, getContext());
        setPadding(padding, padding, padding, padding);
        setTypeface(FontUtil.getFont(getContext(), Font.BOLD.fileName));
    }

    @Override
    public void setActivated(boolean activated){
        super.setActivated(activated);
    }

    public void toggle() {
        setActivated(!isActivated());
    }

    /**
     * A null choice leaves the text and activated state untouched; upper-casing uses the US locale
     * so the label does not change with the device language.
     */
    public void bind(String choice, boolean isActivated) {
        if (choice != null) {
            setText(choice.toUpperCase(Locale.US));
            setActivated(isActivated);
        }
    }
}
