/*
 * Draws a detailed target area from its SVG path as a white fill with a black outline, padded by a
 * one-density-pixel border in the overlay bitmap.
 */
package com.mibedor.aeon.android.map3;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;

import com.mibedor.android.util.DimensionUtil;
import com.mibedor.wander.dao.Area;

public class TargetAreaDetailed extends MapSVGOverlay {
    private Area zone;
    public static final int borderPaddingDp = 1;
    private int borderPaddingPx;
    private MapOverlayParams mapParams;

    public TargetAreaDetailed(final Context ctx, MapOverlayParams mapParams, Area zone) {
        super(ctx);
        this.zone = zone;
        this.mapParams = mapParams;
        
        // The dp border is truncated to whole pixels.
        borderPaddingPx = (int)DimensionUtil.convertDpToPixel(borderPaddingDp, ctx);
        
        // Called after zone and borderPaddingPx are set, because initSvg draws immediately through
        // drawOverlay.
        initSvg(mapParams, borderPaddingPx, zone.getSvgPath());

    }
    

    @Override
    public void drawOverlay(Canvas can, Path origPath) {
        
        float borderPadding = 1.5f;

        Paint fillWhitePaint = new Paint();
        fillWhitePaint.setColor(Color.WHITE);
        fillWhitePaint.setStyle(Paint.Style.FILL);
        fillWhitePaint.setStrokeWidth(8);
        can.drawPath(origPath, fillWhitePaint);

        Paint fillPaint = new Paint();
        fillPaint.setAntiAlias(true);
        fillPaint.setColor(Color.rgb(155, 155, 155));
        fillPaint.setStyle(Paint.Style.FILL);
        fillPaint.setStrokeWidth(2);
        
        Matrix translateBorderMatrix = new Matrix();
        // Moves the path 1.5 pixels up and left in place before stroking, so the black outline
        // sits offset from the white fill.
        translateBorderMatrix.setTranslate( -(float) borderPadding, -(float) borderPadding);
        origPath.transform(translateBorderMatrix);

        fillPaint.setColor(Color.BLACK);
        fillPaint.setStyle(Paint.Style.STROKE);
        fillPaint.setStrokeWidth(5);
        can.drawPath(origPath, fillPaint);

    }

}
