/*
 * Turns a product area's list of points into an SVG path string, hands it to the map overlay base
 * for placement, and fills that path in orange when the overlay is drawn.
 */
package com.mibedor.aeon.android.map3;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;

import com.mibedor.aeon.android.R;
import com.mibedor.android.util.ColorUtil;
import com.mibedor.android.util.DimensionUtil;
import com.mibedor.wander.dao.ProductArea;

import java.util.List;

/**
 * Highlights a product area (a section) on the map: its polygon, given in the same coordinates
 * as the areas' SVG paths, filled in orange.
 */
public class ProductAreaOverlay extends MapSVGOverlay {

    public ProductAreaOverlay(final Context ctx, MapOverlayParams mapParams, ProductArea productArea) {
        super(ctx);
        // The padding uses the same dp value as TargetAreaDetailed and is converted to pixels for
        // this device.
        int borderPaddingPx = (int) DimensionUtil.convertDpToPixel(TargetAreaDetailed.borderPaddingDp, ctx);
        initSvg(mapParams, borderPaddingPx, toSvgPath(productArea.getPolygon()));
    }

    private static String toSvgPath(List<Point> polygon) {
        StringBuilder svg = new StringBuilder();
        if (polygon != null) {
            for (Point point : polygon) {
                // The first point starts the path and each later point draws a line to it. For
                // example, (10,20), (30,40), (50,20) becomes "M10,20L30,40L50,20Z".
                svg.append(svg.length() == 0 ? "M" : "L").append(point.x).append(',').append(point.y);
            }
            // A null or empty polygon yields an empty string, with no closing Z.
            if (svg.length() > 0) {
                svg.append('Z');
            }
        }
        return svg.toString();
    }

    @Override
    public void drawOverlay(Canvas can, Path origPath) {
        Paint fillPaint = new Paint();
        fillPaint.setAntiAlias(true);
        fillPaint.setColor(ColorUtil.color(getContext(), R.color.AeonOrange));
        // The path is filled only, with no outline stroke.
        fillPaint.setStyle(Paint.Style.FILL);
        can.drawPath(origPath, fillPaint);
    }
}
