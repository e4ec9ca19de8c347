/*
 * Builds an AlertDialog whose body is an inflated custom layout rather than the platform's own
 * title and message areas. The constructor inflates view_custom_dialog, installs it with setView
 * and caches the title panel, title, message, icon and divider views. The fluent setters then
 * style those cached views directly and return the builder for chaining. The button setters wrap
 * the label in a Spannable carrying a CustomTypefaceSpan, and optionally a ForegroundColorSpan,
 * before handing it to the platform builder. show() hides the title panel when the title text
 * equals "" and then creates and shows the dialog.
 */
package com.mibedor.android.ui;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.support.annotation.NonNull;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.mibedor.aeonbig.R;

/**
 * A custom dialog builder that mimics the behaviour of the default {@code AlertDialog.Builder}
 * but allows some more customizations.
 */
@SuppressWarnings("UnusedDeclaration")
public class CustomDialogBuilder extends AlertDialog.Builder {

	private View mDialogView;
	private View mTopPanel;
	private TextView mTitle;
	private TextView mMessage;
	private ImageView mIcon;
	private View mDivider;

	public CustomDialogBuilder(Context context) {
		super(context);

		// Inflated without a parent and then handed to setView; the lookups below must follow this
		// inflation, because every setter dereferences the cached views.
		mDialogView = View.inflate(context, R.layout.view_custom_dialog, null);
		setView(mDialogView);

		mTopPanel = mDialogView.findViewById(R.id.topPanel);
		mTitle = (TextView) mDialogView.findViewById(R.id.alertTitle);
		mMessage = (TextView) mDialogView.findViewById(R.id.message);
		mIcon = (ImageView) mDialogView.findViewById(R.id.icon);
		mDivider = mDialogView.findViewById(R.id.titleDivider);
	}

	/**
	 * Color.parseColor accepts forms such as "#RRGGBB" or "#AARRGGBB" and throws
	 * IllegalArgumentException for text it cannot parse, e.g. "#12345".
	 */
	public CustomDialogBuilder setDividerColor(String colorString) {
		mDivider.setBackgroundColor(Color.parseColor(colorString));
		return this;
	}

	public CustomDialogBuilder setDividerColor(int color) {
		mDivider.setBackgroundColor(color);
		return this;
	}

	/**
	 * A null title is ignored, so the panel keeps the visibility the layout gave it; any non-null
	 * text makes the panel visible.
	 */
	public CustomDialogBuilder setTitle(CharSequence text) {
		if (text != null) {
			mTitle.setText(text);
			mTopPanel.setVisibility(View.VISIBLE);
		}
		return this;
	}

	public CustomDialogBuilder setTitleColor(String colorString) {
		mTitle.setTextColor(Color.parseColor(colorString));
		return this;
	}

	public CustomDialogBuilder setTitleColor(int color) {
		mTitle.setTextColor(color);
		return this;
	}

	public CustomDialogBuilder setTitleTypeface(Typeface typeface) {
		mTitle.setTypeface(typeface);
		return this;
	}

	/**
	 * The int overload resolves a string resource id through the TextView, so an id that is not a
	 * string resource fails with Resources.NotFoundException.
	 */
	public CustomDialogBuilder setMessage(int textResId) {
		mMessage.setText(textResId);
		return this;
	}

	public CustomDialogBuilder setMessage(CharSequence text) {
		mMessage.setText(text);
		return this;
	}

	public CustomDialogBuilder setMessageColor(int color) {
		mMessage.setTextColor(color);
		return this;
	}

	public CustomDialogBuilder setMessageTypeface(Typeface typeface) {
		mMessage.setTypeface(typeface);
		return this;
	}

	/**
	 * add is extra spacing in pixels and mult a multiplier on the normal line height, e.g. (0,
	 * 1.5f) spaces lines at one and a half times their usual distance.
	 */
	public CustomDialogBuilder setMessageLineSpacing(float add, float mult) {
		mMessage.setLineSpacing(add, mult);
		return this;
	}

	public CustomDialogBuilder setIcon(int drawableResId) {
		mIcon.setImageResource(drawableResId);
		return this;
	}

	public CustomDialogBuilder setIcon(Drawable icon) {
		mIcon.setImageDrawable(icon);
		return this;
	}

	/**
	 * Each call appends another child to the customPanel FrameLayout instead of replacing earlier
	 * ones, so two calls stack two views on top of each other.
	 */
	public CustomDialogBuilder setCustomView(int resId, Context context) {
		View customView = View.inflate(context, resId, null);
		((FrameLayout) mDialogView.findViewById(R.id.customPanel)).addView(customView);
		return this;
	}

	/**
	 * The view must not already have a parent, or addView throws IllegalStateException.
	 */
	public CustomDialogBuilder setCustomView(View customView, Context context) {
		((FrameLayout) mDialogView.findViewById(R.id.customPanel)).addView(customView);
		return this;
	}

	/**
	 * The typeface span covers the whole label, from 0 to text.length(), so text must be non-null.
	 * The return type is the base builder, so further chaining reaches the custom setters only
	 * after a cast.
	 */
	@NonNull
	public AlertDialog.Builder setPositiveButton(CharSequence text, DialogInterface.OnClickListener listener, Typeface font) {
		Spannable span = new SpannableStringBuilder(text);
		span.setSpan(new CustomTypefaceSpan("cus", font),
				0, text.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		return super.setPositiveButton(span, listener);
	}

	@NonNull
	public AlertDialog.Builder setNegativeButton(CharSequence text, DialogInterface.OnClickListener listener, Typeface font) {
		Spannable span = new SpannableStringBuilder(text);
		span.setSpan(new CustomTypefaceSpan("cus", font),
				0, text.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		return super.setNegativeButton(span, listener);
	}

	@NonNull
	public AlertDialog.Builder setNeutralButton(CharSequence text, DialogInterface.OnClickListener listener, Typeface font) {
		Spannable span = new SpannableStringBuilder(text);
		span.setSpan(new CustomTypefaceSpan("cus", font),
				0, text.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		return super.setNeutralButton(span, listener);
	}

	/**
	 * Same as the three-argument form, plus a ForegroundColorSpan over the same range, so the
	 * label also takes the given ARGB color, e.g. 0xFFFF0000 for opaque red.
	 */
	@NonNull
	public AlertDialog.Builder setPositiveButton(CharSequence text, DialogInterface.OnClickListener listener, Typeface font, int color) {
		Spannable span = new SpannableStringBuilder(text);
		span.setSpan(new CustomTypefaceSpan("cus", font),
				0, text.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		span.setSpan(new ForegroundColorSpan(color),
				0, text.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		return super.setPositiveButton(span, listener);
	}

	@NonNull
	public AlertDialog.Builder setNegativeButton(CharSequence text, DialogInterface.OnClickListener listener, Typeface font, int color) {
		Spannable span = new SpannableStringBuilder(text);
		span.setSpan(new CustomTypefaceSpan("cus", font),
				0, text.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		span.setSpan(new ForegroundColorSpan(color),
				0, text.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		return super.setNegativeButton(span, listener);
	}

	@NonNull
	public AlertDialog.Builder setNeutralButton(CharSequence text, DialogInterface.OnClickListener listener, Typeface font, int color) {
		Spannable span = new SpannableStringBuilder(text);
		span.setSpan(new CustomTypefaceSpan("cus", font),
				0, text.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		span.setSpan(new ForegroundColorSpan(color),
				0, text.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		return super.setNeutralButton(span, listener);
	}

	/**
	 * Hides the title panel when no title was set, then creates and shows the dialog.
	 */
	public AlertDialog show() {
		// Runs before super.show(), which creates the dialog, so the title panel's visibility is
		// settled before the dialog is displayed.
		if (mTitle.getText().equals("")) {
			mDialogView.findViewById(R.id.topPanel).setVisibility(View.GONE);
		}

		return super.show();
	}
}
