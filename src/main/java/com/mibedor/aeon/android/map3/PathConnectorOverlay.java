/*
 * Computes the rectangle for an orange connector drawn between two path points in scaled map
 * coordinates; getPathConnectorRect builds it, and it is then passed with a drawable to the
 * constructor.
 */
package com.mibedor.aeon.android.map3;

import android.content.Context;
import android.graphics.Point;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;

import com.mibedor.aeon.android.R;
import com.mibedor.android.util.ColorUtil;
import com.mibedor.wander.dao.PathPoint;

public class PathConnectorOverlay extends ImageMapOverlay {

    public PathConnectorOverlay(Context context, Drawable d, MapOverlayParams mapParams, RectF overlayRect) {
        super(context, d, mapParams, overlayRect);
        setBackgroundColor(ColorUtil.color(getContext(), R.color.AeonMapPathOrange));
    }

    public static RectF getPathConnectorRect(Context context, PathPoint point1, PathPoint point2, int thickness) {
        RectF ret = new RectF();

        // If either point is null the rectangle stays all zeros.
        if (point1 != null && point2 != null) {

            // true when the width of the connector is the thickness
            boolean isVertical = true;
            // Points whose y values differ by less than the thickness are treated as a horizontal
            // run, so the thickness pads y instead of x.
            if (Math.abs(point1.getScaledMapXY().y - point2.getScaledMapXY().y) < thickness) {
                isVertical = false;
            }

            // Each extreme is picked per coordinate, so top and left may come from different
            // points; on a tie, bottom and right take point1 while top and left take point2.
            Point top = point1.getScaledMapXY().y < point2.getScaledMapXY().y ? point1.getScaledMapXY() : point2.getScaledMapXY();
            Point left = point1.getScaledMapXY().x < point2.getScaledMapXY().x ? point1.getScaledMapXY() : point2.getScaledMapXY();
            Point bottom = point1.getScaledMapXY().y >= point2.getScaledMapXY().y ? point1.getScaledMapXY() : point2.getScaledMapXY();
            Point right = point1.getScaledMapXY().x >= point2.getScaledMapXY().x ? point1.getScaledMapXY() : point2.getScaledMapXY();

            float topY = 0;
            float bottomY = 0;
            float leftX = 0;
            float rightX = 0;

            if (isVertical) {
                topY = top.y;
                bottomY = bottom.y;
                leftX = left.x - thickness / 2;
                rightX = right.x + thickness / 2;
            } else {
                // Example: thickness 10 with points (0,0) and (100,4) gives |dy| 4 < 10, so the
                // rectangle is left 0, top -5, right 100, bottom 9; thickness / 2 is integer
                // division.
                topY = top.y - thickness / 2;
                bottomY = bottom.y + thickness / 2;
                leftX = left.x;
                rightX = right.x;
            }

            ret.set(leftX, topY, rightX, bottomY);
        }

        return ret;
    }

}
