/*
 * A loading indicator that lays a background image under four image slices set side by side and
 * pulses their alpha in a staggered wave. setDimensionsByWidth sizes the view and every slice from
 * a single width by scaling fixed measurements taken against a 207-wide, 187-high reference.
 * startLoading shows the view and runs one cycle of fade-in or fade-out animators, then posts a
 * runnable that runs the next cycle while isLoading holds. stopLoading hides everything, cancels
 * the animators and drops both posted runnables, and a fresh start also schedules an automatic
 * stop after two minutes.
 */
package com.mibedor.aeon.android;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.nineoldandroids.animation.ObjectAnimator;
import com.nineoldandroids.animation.ValueAnimator;
import com.nineoldandroids.view.ViewHelper;
import com.mibedor.android.ui.AbstractRLLoadingView;
import com.mibedor.android.util.Screen;

import java.util.concurrent.TimeUnit;

public class AeonLoader extends AbstractRLLoadingView {
    private static final int LOGO_FADE_DURATION = 450;
    private static final int LOGO_FADE_OVERLAP = 200;
    private static final float MIN_ALPHA = 0.3f;
    private static final int[] AEON_LOADER_DRAWABLES = new int[] { R.drawable.loader_a, R.drawable.loader_e,
            R.drawable.loader_o, R.drawable.loader_n };
    /**
     * The left margin and width of each slice in the 207-wide reference, in the same order as
     * AEON_LOADER_DRAWABLES; each slice is 52 high in that reference.
     */
    private static final int[] AEON_SPLIT_LEFT_MARGIN = new int[] { 19, 0, -5, 0 };
    private static final int[] AEON_SPLIT_WIDTH = new int[] { 45, 25, 53, 42 };

    private static final long DEFAULT_LOAD_STOP_TIME = TimeUnit.MINUTES.toMillis(2);
    /**
     * This is 18% of the screen width, read when the class is initialized, so AeonApp.onCreate
     * must already have stored the application context.
     */
    public static final int DEFAULT_DIMENSION = (int) ((Screen.getInstance(AeonApp.getAppContext()).width() * 0.18));

    private boolean isLoading;
    private int width, height = 0;
    /**
     * Counts cycles since the last fresh start: even cycles fade in and odd cycles fade out.
     */
    private int progressCycle = 0;

    private final ImageView[] imageViews;
    private final ValueAnimator[] fadeInAnimators, fadeOutAnimators;
    private final View[] animateViews;

    public AeonLoader(Context context) {
        this(context, null);
    }

    public AeonLoader(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public AeonLoader(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        imageViews = new ImageView[] { new ImageView(context), new ImageView(context), new ImageView(context),
                new ImageView(context) };

        // setup background
        ImageView background = new ImageView(context);
        background.setImageResource(R.drawable.loading_gif);
        background.setScaleType(ImageView.ScaleType.FIT_XY);
        addView(background, -1, -1);

        // This must run before the slices are added, because it creates each slice's
        // RelativeLayout params, which the loop below casts and adds rules to.
        setDimensionsByWidth(DEFAULT_DIMENSION);

        fadeInAnimators = new ValueAnimator[AEON_LOADER_DRAWABLES.length];
        fadeOutAnimators = new ValueAnimator[AEON_LOADER_DRAWABLES.length];
        animateViews = new View[AEON_LOADER_DRAWABLES.length];

        for (int daLoop = 0; daLoop < AEON_LOADER_DRAWABLES.length; daLoop++) {
            View animateView = imageViews[daLoop];
            fadeInAnimators[daLoop] = ObjectAnimator.ofFloat(animateView, "alpha", new float[] { MIN_ALPHA, 1f });
            // Each slice starts 250 ms after the one before it and lasts 450 ms, so neighbours
            // overlap by 200 ms; the fourth slice starts at 750 ms and ends at 1200 ms.
            fadeInAnimators[daLoop].setStartDelay(daLoop * (LOGO_FADE_DURATION - LOGO_FADE_OVERLAP));
            fadeInAnimators[daLoop].setDuration(LOGO_FADE_DURATION);

            fadeOutAnimators[daLoop] = ObjectAnimator.ofFloat(animateView, "alpha", new float[] { 1f, MIN_ALPHA });
            fadeOutAnimators[daLoop].setStartDelay(daLoop * (LOGO_FADE_DURATION - LOGO_FADE_OVERLAP));
            fadeOutAnimators[daLoop].setDuration(LOGO_FADE_DURATION);

            animateViews[daLoop] = animateView;
        }

        int logoCount = 0;
        for (ImageView iv : imageViews) {
            // Ids 1 to 4 let each slice after the first be placed RIGHT_OF the one before it.
            iv.setId(logoCount + 1);
            LayoutParams lp = (RelativeLayout.LayoutParams) iv.getLayoutParams();
            if (logoCount > 0) {
                lp.addRule(RelativeLayout.RIGHT_OF, logoCount);
            }
            addView(iv);
            iv.setScaleType(ImageView.ScaleType.FIT_XY);
            iv.setImageResource(AEON_LOADER_DRAWABLES[logoCount]);
            logoCount++;
        }

        stopLoading();
    }

    @Override
    public void startLoading() {
        startLoading(true);
    }

    @Override
    public void stopLoading() {
        isLoading = false;
        removeCallbacks(restartAnimationRunnable);
        removeCallbacks(stopAnimationRunnable);
        this.setVisibility(INVISIBLE);
        for (int daLoop = 0; daLoop < animateViews.length; daLoop++) {
            animateViews[daLoop].setVisibility(INVISIBLE);
            fadeInAnimators[daLoop].cancel();
            fadeOutAnimators[daLoop].cancel();
        }
    }

    public void setDimensionsByWidth(int width) {
        this.width = width;
        // Keeps the 207:187 reference ratio, so a width of 414 gives a height of 374.
        this.height = (this.width * 187) / 207;
        // Before the view is attached it has no params, so only the fields and the slice sizes
        // change.
        if (this.getLayoutParams() != null) {
            getLayoutParams().height = height;
            getLayoutParams().width = width;
        }
        for (int daLoop = 0; daLoop < imageViews.length; daLoop++)
            setupSplitAeonLogoImageView(daLoop);
    }

    /**
     * Chains one cycle to the next, and if loading has stopped in the meantime it hides the view
     * instead.
     */
    private Runnable restartAnimationRunnable = new Runnable() {

        @Override
        public void run() {
            if (isLoading) {
                startLoading(false);
            } else {
                stopLoading();
            }
        }
    };

    private Runnable stopAnimationRunnable = new Runnable() {

        @Override
        public void run() {
            stopLoading();
        }
    };

    private void startLoading(boolean fresh) {
        if (fresh) {
            // Removing first keeps a single pending auto-stop, so each fresh start pushes the
            // two-minute limit back.
            removeCallbacks(stopAnimationRunnable);
            postDelayed(stopAnimationRunnable, DEFAULT_LOAD_STOP_TIME);
            progressCycle = 0;
        } else {
            progressCycle++;
        }

        isLoading = true;
        this.setVisibility(VISIBLE);
        removeCallbacks(restartAnimationRunnable);
        for (int daLoop = 0; daLoop < animateViews.length; daLoop++) {
            animateViews[daLoop].setVisibility(VISIBLE);

            if (progressCycle % 2 == 0) {
                // Alpha is set to the animator's start value first, so the slice already looks
                // right during its start delay.
                ViewHelper.setAlpha(animateViews[daLoop], MIN_ALPHA);

                fadeInAnimators[daLoop].start();
            } else {
                ViewHelper.setAlpha(animateViews[daLoop], 1f);

                fadeOutAnimators[daLoop].start();
            }
        }
        // Fires after (4 + 1) * 250 = 1250 ms, which is 50 ms after the last slice finishes, to
        // start the next cycle.
        postDelayed(restartAnimationRunnable, (animateViews.length + 1) * (LOGO_FADE_DURATION - LOGO_FADE_OVERLAP));
    }

    private void setupSplitAeonLogoImageView(int imageIdx) {
        ImageView sal = imageViews[imageIdx];
        // With a width of 414, slice 0 gets w = 45 * 414 / 207 = 90 and h = 90 * 52 / 45 = 104.
        int w = (AEON_SPLIT_WIDTH[imageIdx] * width) / 207, h = (w * 52) / AEON_SPLIT_WIDTH[imageIdx];
        RelativeLayout.LayoutParams lp = (LayoutParams) sal.getLayoutParams();
        // Only the first call creates params; later calls resize them.
        if (lp == null) {
            lp = new RelativeLayout.LayoutParams(w, h);
            sal.setLayoutParams(lp);
        } else {
            lp.width = w;
            lp.height = h;
        }
        // Margins scale the same way, so with width 414 and height 374, slice 0 sits 38 from the
        // left and 222 from the top.
        lp.setMargins((AEON_SPLIT_LEFT_MARGIN[imageIdx] * width) / 207, (height * 111) / 187, 0, 0);
    }
}
