/*
 * Shows the deals opt-in screen and records the user's answer. The OK button opts in straight
 * away. A tappable phrase at the end of the body opens a know-more panel, where a tick toggle
 * (initially on) and a second OK save whatever the toggle shows, while the cross only hides the
 * panel. Either save stores the choice in WanderStore, logs it, closes this screen and opens
 * onboarding; time on screen is a timed event opened in onResume and closed in onPause.
 */
package com.mibedor.aeon.android.permission;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.RelativeSizeSpan;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.mibedor.aeon.android.Font;
import com.mibedor.aeon.android.R;
import com.mibedor.aeon.android.segmentation.OnBoardingActivity;
import com.mibedor.android.ui.CustomTypefaceSpan;
import com.mibedor.android.ui.OnSingleClickListener;
import com.mibedor.android.util.ColorUtil;
import com.mibedor.android.util.FontUtil;
import com.mibedor.wander.Wander;
import com.mibedor.wander.store.WanderStore;
import com.mibedor.wander.tracking.TrackerEvent;
import com.mibedor.wander.tracking.TrackerEventParam;
import com.mibedor.wander.tracking.TrackingManager;

public class DealsPermissionActivity extends Activity {

	/**
	 * Launches the screen from the given activity with no extras.
	 */
	public static void startActivity(Activity caller) {
		Intent i = new Intent(caller, DealsPermissionActivity.class);
		caller.startActivity(i);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_deals_permission);

		// Shared by both OK handlers so each saves through the same store.
		final WanderStore wanderStore = new WanderStore(this);

		// Know-more panel, shown by the link phrase and hidden by the cross.
		final View knowMoreParent = findViewById(R.id.deals_permission_know_more_parent);

		TextView header = (TextView) findViewById(R.id.deals_permission_header);
		header.setTypeface(FontUtil.getFont(this, Font.BOLD.fileName));

		TextView body = (TextView) findViewById(R.id.deals_permission_body);
		body.setTypeface(FontUtil.getFont(this, Font.LIGHT.fileName));

		body.setMovementMethod(LinkMovementMethod.getInstance());
		// A zero highlight colour is fully transparent, so tapping the link shows no highlight.
		body.setHighlightColor(0);
		// The trailing space separates the body from the link phrase; start marks where that
		// phrase begins, so the three spans below cover only it.
		SpannableStringBuilder builder = new SpannableStringBuilder(getString(R.string.deals_permission_body) + " ");
		int start = builder.length();
		builder.append(getString(R.string.deals_permission_tap_for_more));

		ClickableSpan clickableSpan = new ClickableSpan() {

			@Override
			public void onClick(View widget) {
				TrackingManager.logEvent(TrackerEvent.DEALS_PERMISSION_KNOW_MORE_TAPPED);
				showView(knowMoreParent);
			}

			@Override
			public void updateDrawState(TextPaint ds) {
				ds.setColor(ColorUtil.color(DealsPermissionActivity.this, R.color.AeonTextColor));
				ds.setUnderlineText(true);
			}

		};

		builder.setSpan(clickableSpan, start, builder.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		// The link phrase is drawn at 60% of the body text size.
		RelativeSizeSpan relativeSizeSpan = new RelativeSizeSpan(0.6f);
		builder.setSpan(relativeSizeSpan, start, builder.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

		CustomTypefaceSpan boldSpan = new CustomTypefaceSpan("bold", FontUtil.getFont(this, Font.BOLD.fileName));
		builder.setSpan(boldSpan, start, builder.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

		body.setText(builder);

		TextView ok = (TextView) findViewById(R.id.deals_permission_ok);
		ok.setTypeface(FontUtil.getFont(this, Font.BOLD.fileName));
		ok.setOnClickListener(new OnSingleClickListener() {

			@Override
			public void onSingleClick(View v) {
				TrackingManager.logEvent(TrackerEvent.DEALS_PERMISSION_OK_TAPPED);
				// The main OK always counts as agreement.
				savePermissionAndStartNextActivity(wanderStore, true);
			}
		});

		setTextViewTypeface(R.id.deals_permission_know_more_header, Font.BOLD);
		setTextViewTypeface(R.id.deals_permission_know_more_body_1, Font.LIGHT);
		setTextViewTypeface(R.id.deals_permission_example, Font.BOLD);
		setTextViewTypeface(R.id.deals_permission_example_date, Font.BOLD).setTextColor(ColorUtil.color(this, R.color.AeonTextColor, 0.4f));
		setTextViewTypeface(R.id.deals_permission_example_title, Font.BOLD);
		setTextViewTypeface(R.id.deals_permission_know_more_2, Font.LIGHT);
		setTextViewTypeface(R.id.deals_permission_yes_i_want, Font.BOLD);
		setTextViewTypeface(R.id.deals_permission_know_more_ok, Font.BOLD);
		findViewById(R.id.deals_permission_know_more_ok_parent).setBackgroundColor(ColorUtil.color(this, R.color.AeonWhite, 0.75f));
		// Closing the panel only hides it; no choice is saved.
		findViewById(R.id.deals_permission_know_more_close).setOnClickListener(new OnSingleClickListener() {

			@Override
			public void onSingleClick(View v) {
				TrackingManager.logEvent(TrackerEvent.DEALS_PERMISSION_KNOW_MORE_CROSS_TAPPED);

				hideView(knowMoreParent);
			}
		});

		final View iWantDealsParent = findViewById(R.id.deals_permission_yes_i_want_parent);
		// Starts activated, so the panel's OK agrees unless the user toggles it off.
		iWantDealsParent.setActivated(true);

		final ImageView tick = (ImageView) findViewById(R.id.deals_permission_tick);
		iWantDealsParent.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				TrackingManager.logEvent(TrackerEvent.DEALS_PERMISSION_KNOW_MORE_TICK_TAPPED);

				// Flips the state, then clears the tick image when off or restores it when on.
				iWantDealsParent.setActivated(!iWantDealsParent.isActivated());
				if (!iWantDealsParent.isActivated()) {
					tick.setImageDrawable(null);
				} else {
					tick.setImageResource(R.drawable.tick);
				}
			}
		});
		findViewById(R.id.deals_permission_know_more_ok).setOnClickListener(new OnSingleClickListener() {

			@Override
			public void onSingleClick(View v) {
				TrackingManager.logEvent(TrackerEvent.DEALS_PERMISSION_KNOW_MORE_OK_TAPPED);

				// Saves the toggle's current state as the answer.
				savePermissionAndStartNextActivity(wanderStore, iWantDealsParent.isActivated());
			}
		});

	}

	@Override
	protected void onResume() {
		super.onResume();
		Wander.onActivityResumed(this);
		// Starts the timed event that onPause ends, so each visible stretch is timed separately.
		TrackingManager.logEvent(TrackerEvent.DEALS_PERMISSION_TIME_SPENT, true);
	}

	@Override
	protected void onPause() {
		super.onPause();
		Wander.onActivityPaused(this);
		TrackingManager.endTimedEvent(TrackerEvent.DEALS_PERMISSION_TIME_SPENT);
	}

	private void showView(View view) {
		// Visibility is only set when it would change.
		if (view.getVisibility() != View.VISIBLE) {
			view.setVisibility(View.VISIBLE);
		}
	}

	private void hideView(View view) {
		if (view.getVisibility() != View.GONE) {
			view.setVisibility(View.GONE);
		}
	}

	private void savePermissionAndStartNextActivity(WanderStore wanderStore, boolean agree) {
		// Logs YES or NO under the CHOICE parameter before persisting.
		TrackingManager.logEvent(TrackerEvent.DEALS_PERMISSION_DECISION_MADE, TrackingManager.getEventParams(TrackerEventParam.CHOICE, agree ? "YES" : "NO"));
		wanderStore.setUserOptedInForDeals(agree);
		// finish only marks this activity to close, so onboarding still starts and Back does not
		// return here.
		finish();
		OnBoardingActivity.startActivity(this);
	}

	/**
	 * Returns the view so callers can style it further, as the example-date line does.
	 */
	private TextView setTextViewTypeface(int viewId, Font font) {
		TextView textView = (TextView) findViewById(viewId);
		textView.setTypeface(FontUtil.getFont(this, font.fileName));
		return textView;
	}

}
