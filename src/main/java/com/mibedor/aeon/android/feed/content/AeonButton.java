/*
 * A horizontal LinearLayout builds a centred icon-plus-label button in code: the constructor adds
 * an ImageView and then a white bold TextView, and setupButton later fills both.
 */
package com.mibedor.aeon.android.feed.content;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.mibedor.aeon.android.Font;
import com.mibedor.aeon.android.R;
import com.mibedor.android.util.FontUtil;

public class AeonButton extends LinearLayout {

  private final TextView textView;
  private final ImageView imageView;

  /**
   * Chains through the two- and three-argument constructors, so every construction path builds the
   * same two children.
   */
  public AeonButton(Context context) {
    this(context, null);
  }

  public AeonButton(Context context, AttributeSet attrs) {
    this(context, attrs, 0);
  }

  public AeonButton(Context context, AttributeSet attrs, int defStyle) {
    super(context, attrs, defStyle);

    setGravity(Gravity.CENTER);

    imageView = new ImageView(context);
    LayoutParams lp = new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
    // Only the right margin is set, which spaces the icon from the label; getDimensionPixelOffset
    // truncates the dimension to whole pixels.
    lp.setMargins(0, 0, getContext().getResources().getDimensionPixelOffset(R.dimen.aeon_button_image_right_margin), 0);
    addView(imageView, lp);

    textView = new TextView(context);
    textView.setTextColor(Color.WHITE);
    addView(textView, new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
    textView.setTypeface(FontUtil.getFont(context, Font.BOLD.fileName));
    // COMPLEX_UNIT_PX is needed because getDimension already returns pixels, and the default sp
    // unit would scale the size a second time.
    textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.tab_bar_font_size));
  }

  public void setupButton(int imageResourceId, String text) {
    imageView.setImageResource(imageResourceId);
    textView.setText(text);
  }
}
