/*
 * Draws an animated marker for the active path point. A square box is centred on the start point
 * and holds a solid circle, two circles that pulse outward while fading and, when an end point is
 * given, two bars that grow from the centre toward it. The constructor turns every offset and size
 * into a fraction of the map image width or height. onMapChanged multiplies those fractions by the
 * displayed map rectangle to place and size the box and its children, editing layout params in
 * place, so the overlay must already have them from a parent. startPulsing starts repeating
 * animators that run until stopPulsing cancels them.
 */
package com.mibedor.aeon.android.map3;

import android.content.Context;
import android.graphics.Point;
import android.graphics.RectF;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.nineoldandroids.animation.ObjectAnimator;
import com.nineoldandroids.animation.ValueAnimator;
import com.nineoldandroids.view.ViewHelper;
import com.mibedor.aeon.android.R;
import com.mibedor.android.util.ColorUtil;
import com.mibedor.android.util.DimensionUtil;

public class ActivePathPointOverlay extends RelativeLayout implements IMapOverlay {

    /**
     * The circles run a 2000 ms alpha cycle and a 1000 ms scale cycle, and the second circle
     * starts 1000 ms after the first. The arrows run 1200 ms cycles, and the second arrow starts
     * 600 ms after the first.
     */
    private static final int CIRCLE_PULSE_DURATION = 2000;
    private static final int CIRCLE_PULSE_DELAY = (CIRCLE_PULSE_DURATION / 2);
    private static final int ARROW_START_DURATION = CIRCLE_PULSE_DELAY + 200;
    private static final int ARROW_START_DELAY = (ARROW_START_DURATION / 2);
    private final int xPadding;
    private final int yPadding;
    private final ImageView mSolidCircle;
    private final ImageView[] mPulsatingCircles;
    /**
     * leftScale and widthScale are fractions of the map image width and topScale of its height, so
     * the box keeps its place on the map through zooming and panning.
     */
    private final float leftScale;
    private final float topScale;
    private final float widthScale;
    /**
     * Child sizes as fractions of the map image width: a 10 dp solid circle, 40 dp pulse circles
     * and a 10 dp arrow thickness.
     */
    private final float solidDimensionScale;
    private final float transparentDimensionScale;
    private final float mArrowRectangeThicknessScale;
    private static final int NUMBER_CIRCLES = 2;
    private static final int NUMBER_ARROW = 2;
    private final ObjectAnimator[][] circleObjectAnimators;  //2 - for number of circles, 3 - for x,y and alpha animations
    private ObjectAnimator[][]arrowObjectAnimators;  //2 - for number of arrows; slot 0 is the scale and slot 1 the alpha animation
    private View[] mArrowRectangle;
    /**
     * True when the end point is farther away vertically than horizontally, so the arrows are
     * vertical bars that scale along Y.
     */
    private boolean isWidthThickness;
    /**
     * 0 means the end point is above, 1 below, 2 left and 3 right; setArrowXY picks each bar's
     * placement and pivot from it.
     */
    private int directionOfArrow = 0;

    public ActivePathPointOverlay(final Context context, MapOverlayParams mapParams, Point initialPoint, Point endPoint, int pathPointDimension) {
        super(context);
        circleObjectAnimators = new ObjectAnimator[NUMBER_CIRCLES][3];
        float mActivePathOverlayArrowWidth = DimensionUtil.convertDpToPixel(40f, context);
        solidDimensionScale = DimensionUtil.convertDpToPixel(10f, context) / mapParams.getMapImgWidth();
        transparentDimensionScale = mActivePathOverlayArrowWidth / mapParams.getMapImgWidth();
        mArrowRectangeThicknessScale = DimensionUtil.convertDpToPixel(10f, context) / mapParams.getMapImgWidth();
        // box spans the larger distance to the end point, or a default size without one
        int actualViewWidth = (int) DimensionUtil.convertDpToPixel(80f, context);
        if(endPoint != null) {
            if (Math.abs(initialPoint.y - endPoint.y) > Math.abs(initialPoint.x - endPoint.x)) {
                actualViewWidth = Math.abs(initialPoint.y - endPoint.y);
            } else {
                actualViewWidth = Math.abs(initialPoint.x - endPoint.x);
            }
        }
        // Doubling the larger offset plus the point dimension centres the start point with room
        // for an arrow on every side. For example, start (100,100), end (100,300) and dimension 20
        // give (200+20)*2 = 440, so the left edge is 100 - 220 = -120 before scaling.
        actualViewWidth = (actualViewWidth + pathPointDimension)*2;
        leftScale = (float) (initialPoint.x - (actualViewWidth / 2)) / mapParams.getMapImgWidth();
        topScale = (float) (initialPoint.y - (actualViewWidth / 2)) / mapParams.getMapImgHeight();
        widthScale = (float) actualViewWidth / mapParams.getMapImgWidth();
        xPadding = mapParams.getMapXPadding();
        yPadding = mapParams.getMapYPadding();
        // Children draw in the order they are added: the solid circle first, the pulse circles
        // over it, then the arrows on top.
        mSolidCircle = new ImageView(context);
        mSolidCircle.setImageResource(R.drawable.path_point_on);
        addView(mSolidCircle);
        mPulsatingCircles = new ImageView[NUMBER_CIRCLES];
        for(int i =0; i < NUMBER_CIRCLES; i++) {
            final ImageView newAlphaCircle = new ImageView(getContext());
            newAlphaCircle.setImageResource(R.drawable.path_point_off);
            // Pulse circles stay hidden until startPulsing makes them opaque.
            ViewHelper.setAlpha(newAlphaCircle, 0f);
            addView(newAlphaCircle);
            mPulsatingCircles[i] = newAlphaCircle;
        }
        if(endPoint != null) {
            mArrowRectangle = new View[NUMBER_ARROW];
            float pivotY = 0.5f;
            float pivotX = 0.5f;
            isWidthThickness = Math.abs(initialPoint.y - endPoint.y) > Math.abs(initialPoint.x - endPoint.x);
            if (isWidthThickness) {
                if (endPoint.y < initialPoint.y) {
                    pivotY = 1f;
                    directionOfArrow = 0;  //decrease energy from top
                } else {
                    pivotY = 0f;
                    directionOfArrow = 1;  //decrease energy from bottom
                }
            } else {
                if (endPoint.x < initialPoint.x) {
                    pivotX = 1f;
                    directionOfArrow = 2;  //decrease energy from left
                } else {
                    pivotX = 0f;
                    directionOfArrow = 3;  //decrease energy from right
                }
            }
            for (int i = 0; i < NUMBER_ARROW; i++) {
                final View arrowRectangle = new View(getContext());
                arrowRectangle.setBackgroundColor(ColorUtil.color(getContext(), R.color.AeonOrange));
                mArrowRectangle[i] = arrowRectangle;
                ViewHelper.setPivotY(arrowRectangle, pivotY);
                ViewHelper.setPivotX(arrowRectangle, pivotX);
                // Each arrow stays hidden until its alpha animator first sets a value, so the
                // delayed second arrow appears 600 ms after the first.
                ViewHelper.setAlpha(arrowRectangle, 0f);
                addView(arrowRectangle);
            }
        }

    }

    /**
     * Each circle's X and Y scale grows from solidDimensionScale to 1 over 1000 ms while its alpha
     * falls from 1 to 0 over 2000 ms, all repeating forever (-1). Circle i is delayed i*1000 ms,
     * so the two pulses alternate. Arrows, when present, scale from 0 to 1 along their long axis
     * while fading over 1200 ms, with arrow i delayed i*600 ms.
     */
    public void startPulsing() {
        for(int i =0; i < mPulsatingCircles.length; i++) {
            mPulsatingCircles[i].setAlpha(1.0f);
            circleObjectAnimators[i][0] = getAnimator(mPulsatingCircles[i], i, "scaleX", solidDimensionScale, 1f, -1, CIRCLE_PULSE_DELAY,0, CIRCLE_PULSE_DURATION/2);
            circleObjectAnimators[i][1] = getAnimator(mPulsatingCircles[i], i, "scaleY", solidDimensionScale, 1f, -1, CIRCLE_PULSE_DELAY,0, CIRCLE_PULSE_DURATION/2);
            circleObjectAnimators[i][2] = getAnimator(mPulsatingCircles[i], i, "alpha", 1f, 0f, -1, CIRCLE_PULSE_DELAY, 0, CIRCLE_PULSE_DURATION);
            circleObjectAnimators[i][1].start();
            circleObjectAnimators[i][0].start();
            circleObjectAnimators[i][2].start();
        }
        if(mArrowRectangle != null) {
            arrowObjectAnimators = new ObjectAnimator[NUMBER_ARROW][4];
            for(int i =0; i < NUMBER_ARROW; i++) {
                if(isWidthThickness) {
                    arrowObjectAnimators[i][0] = getAnimator(mArrowRectangle[i], i, "scaleY", 0f, 1f, -1, ARROW_START_DELAY,0, ARROW_START_DURATION);
                }else{
                    arrowObjectAnimators[i][0] = getAnimator(mArrowRectangle[i], i, "scaleX", 0f, 1f, -1, ARROW_START_DELAY,0, ARROW_START_DURATION);
                }
                arrowObjectAnimators[i][1] = getAnimator(mArrowRectangle[i], i, "alpha", 1f, 0f, -1, ARROW_START_DELAY, 0, ARROW_START_DURATION);
                arrowObjectAnimators[i][0].start();
                arrowObjectAnimators[i][1].start();
            }
        }
    }

    /**
     * Arrow animators exist only after startPulsing ran with an end point, so checking the array
     * for null is enough for them.
     */
    public void stopPulsing() {
        if(circleObjectAnimators != null) {
            for (int i = 0; i < circleObjectAnimators.length; i++) {
                for (int j = 0; j < 3; j++) {
                    // The array is created in the constructor, so its entries stay null until
                    // startPulsing.
                    if (circleObjectAnimators[i][j] != null)
                        circleObjectAnimators[i][j].cancel();
                }
            }
        }
        if(arrowObjectAnimators != null ) {
            for (int i = 0; i < arrowObjectAnimators.length; i++) {
                for (int j = 0; j < 2; j++) {
                    arrowObjectAnimators[i][j].cancel();
                }
            }
        }
    }


    /**
     * Builds one float animator for the named property with a start delay of index * i +
     * baseOffset. For example, with index 1000 the animator for i = 1 waits 1000 ms while the one
     * for i = 0 starts at once. RESTART jumps back to fromFloat on each cycle.
     */
    private ObjectAnimator getAnimator(View view, int i, String scaleX, float fromFloat, float toFloat, int repeatCount, long index, long baseOffset, long duration) {
        ObjectAnimator scaleXAnimator = ObjectAnimator.ofFloat(view, scaleX, fromFloat, toFloat);
        scaleXAnimator.setDuration(duration);
        scaleXAnimator.setRepeatCount(repeatCount);
        scaleXAnimator.setRepeatMode(ValueAnimator.RESTART);
        scaleXAnimator.setStartDelay((index * i) + baseOffset);

        return scaleXAnimator;

    }

    /**
     * Sets the box position to the scaled offset plus the map rectangle origin and padding. For
     * example, leftScale -0.12, width 2000, left 50 and padding 0 give x = -240 + 50 = -190. Each
     * child is then centred by halving the difference between the box size and its own size.
     */
    @Override
    public void onMapChanged(RectF newRect) {
        ViewHelper.setX(this, ((int)(newRect.width() * leftScale)) + newRect.left + xPadding);
        ViewHelper.setY(this, ((int)(newRect.height() * topScale)) + newRect.top + yPadding);
        ViewGroup.LayoutParams lp = getLayoutParams();
        lp.width = (int) Math.ceil(newRect.width() * widthScale);
        // Height copies width, so the box stays square even when the map's displayed width and
        // height scale differently.
        lp.height = lp.width;
        setLayoutParams(lp);

        lp = mSolidCircle.getLayoutParams();
        lp.width = (int) Math.ceil(newRect.width() * solidDimensionScale);
        lp.height = lp.width;
        mSolidCircle.setLayoutParams(lp);
        ViewHelper.setX(mSolidCircle, (getLayoutParams().width - lp.width)/2);
        ViewHelper.setY(mSolidCircle, (getLayoutParams().height - lp.height)/2);

        for(ImageView imageView : mPulsatingCircles) {
            lp = imageView.getLayoutParams();
            lp.width = (int) Math.ceil(newRect.width() * transparentDimensionScale);
            lp.height = lp.width;
            imageView.setLayoutParams(lp);
            ViewHelper.setX(imageView, (getLayoutParams().width - lp.width)/2);
            ViewHelper.setY(imageView, (getLayoutParams().height - lp.height)/2);
        }
        if(mArrowRectangle != null) {
            for (View view : mArrowRectangle) {
                lp = view.getLayoutParams();
                // Each bar is half the box long along the path axis, reaching from the centre to
                // the edge (a 440 box gives 220), and thickness-scale wide across it.
                if (isWidthThickness) {
                    lp.width = (int) Math.ceil(newRect.width() * mArrowRectangeThicknessScale);
                    lp.height = getLayoutParams().height / 2;
                } else {
                    lp.width = getLayoutParams().width / 2;
                    lp.height = (int) Math.ceil(newRect.width() * mArrowRectangeThicknessScale);
                }
                setArrowXY(view,lp);
            }
        }
    }

    /**
     * Puts each bar in the half of the box that faces the end point, with its inner edge on the
     * centre. For an end point above or to the left, the pivot is set to the bottom or right edge,
     * which touches the centre. For below or right, the bar starts at the centre and the
     * constructor's pivot of 0 pins its top or left edge there. Either way, scaling grows the bar
     * toward the end point.
     */
    private void setArrowXY(View view, ViewGroup.LayoutParams lp) {
        switch (directionOfArrow) {
            case 0: //from the top
                ViewHelper.setPivotY(view, lp.height);
                ViewHelper.setX(view, (getLayoutParams().width - lp.width)/2);
                ViewHelper.setY(view, 0);
                break;
            case 1: //from the bottom
                ViewHelper.setX(view, (getLayoutParams().width - lp.width)/2);
                ViewHelper.setY(view, getLayoutParams().height/2);
                break;
            case 2: //from left
                ViewHelper.setPivotX(view, lp.width);
                ViewHelper.setX(view, 0);
                ViewHelper.setY(view, (getLayoutParams().height - lp.height)/2);
                break;
            case 3: //from the right
                ViewHelper.setX(view, getLayoutParams().width/2);
                ViewHelper.setY(view, (getLayoutParams().height - lp.height)/2);
                break;
        }
    }
}
