/*
 * Draws map text rotated to match a six-value affine matrix.
 */
package com.mibedor.aeon.android.map3;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.support.annotation.NonNull;

public class AffineMatrixUtil {

    /**
     * Takes asin of element 2, giving -90 to 90 degrees; null or any length other than 6 gives 0.
     */
    public static float getDegrees(float[] affineMatrix) {
        if(affineMatrix != null && affineMatrix.length == 6) {
            double angle = Math.asin(affineMatrix[2]);
            float degrees = (float) Math.toDegrees(angle);
            return degrees;
        }
        return 0f;
    }

    public static void drawText(@NonNull float[] affineMatrix, @NonNull Canvas canvas, @NonNull float[] initalPoint, @NonNull String text, @NonNull Paint textPaint) {
        textPaint.setAntiAlias(true);
        textPaint.setLinearText(true);
        textPaint.setSubpixelText(true);
        canvas.save();
        // Rotates by the negative angle about the text origin, between save and restore, so only
        // this text turns.
        canvas.rotate(-getDegrees(affineMatrix), initalPoint[0], initalPoint[1]);
        canvas.drawText(text, initalPoint[0], initalPoint[1], textPaint);
        canvas.restore();
    }
}
