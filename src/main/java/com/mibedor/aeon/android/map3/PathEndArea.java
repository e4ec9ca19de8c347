/*
 * Draws the start or end area of a path as an SVG overlay. The area's outline is filled and
 * stroked in colours chosen by the type. Each of the area's text labels is then drawn at its
 * position, converted into the overlay bitmap's coordinates the same way the path was.
 */
package com.mibedor.aeon.android.map3;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.text.TextPaint;

import com.mibedor.aeon.android.Font;
import com.mibedor.aeon.android.R;
import com.mibedor.android.util.DimensionUtil;
import com.mibedor.android.util.FontUtil;
import com.mibedor.wander.dao.Area;
import com.mibedor.wander.dao.AreaSVGText;

import java.util.LinkedList;

public class PathEndArea extends MapSVGOverlay {
	final private int areaType;
	final static int START_TYPE = 11;
	final static int END_TYPE = 12;
	final private float START_PADDING_DP = 2;
	final private float END_PADDING_DP = 1;
	final private Area zone;
	/**
	 * Pixel border passed to initSvg and reused as the outline's stroke width.
	 */
	private int overlayPaddingPx;

	public PathEndArea(final Context ctx, MapOverlayParams mapParams, Area zone, int areaType) {
		super(ctx);
		this.areaType = areaType;
		this.zone = zone;

		// Any type other than START_TYPE gets the end padding.
		if (areaType == START_TYPE) {
			overlayPaddingPx = (int) DimensionUtil.convertDpToPixel(START_PADDING_DP, ctx);
		} else {
			overlayPaddingPx = (int) DimensionUtil.convertDpToPixel(END_PADDING_DP, ctx);
		}

		// Must come last: initSvg calls drawOverlay, which reads areaType, zone and
		// overlayPaddingPx.
		initSvg(mapParams, overlayPaddingPx, zone.getSvgPath());
	}

	@Override
	public void drawOverlay(Canvas can, Path origPath) {

		// START_TYPE gives a white fill, an orange outline and dark text; END_TYPE gives an orange
		// fill and outline with white text; any other type draws no shape and uses white text.
		int textColor = Color.WHITE;

		if (areaType == START_TYPE) {
			Paint fillPaint = new Paint();
			fillPaint.setColor(Color.WHITE);
			fillPaint.setStyle(Paint.Style.FILL);
			can.drawPath(origPath, fillPaint);

			fillPaint.setAntiAlias(true);
			// The stroke is centred on the path, so a width equal to the padding keeps its outer
			// half inside the bitmap border.
			fillPaint.setStrokeWidth(overlayPaddingPx);
			fillPaint.setColor(getContext().getResources().getColor(R.color.AeonOrange));
			fillPaint.setStyle(Paint.Style.STROKE);
			can.drawPath(origPath, fillPaint);

			textColor = Color.parseColor("#222222");
		} else if (areaType == END_TYPE) {
			Paint fillPaint = new Paint();
			fillPaint.setColor(getContext().getResources().getColor(R.color.AeonOrange));
			fillPaint.setStyle(Paint.Style.FILL);
			can.drawPath(origPath, fillPaint);

			fillPaint.setAntiAlias(true);
			fillPaint.setStrokeWidth(overlayPaddingPx);
			fillPaint.setColor(getContext().getResources().getColor(R.color.AeonOrange));
			fillPaint.setStyle(Paint.Style.STROKE);
			can.drawPath(origPath, fillPaint);

			textColor = Color.WHITE;
		}

		// WRITE TEXT
		LinkedList<AreaSVGText> textList = zone.getAreaSVGTexts();
		if (textList != null) {
			TextPaint textPaint = new TextPaint();
			textPaint.setAntiAlias(true);
			textPaint.setColor(textColor);
			textPaint.setStyle(Paint.Style.FILL);
			textPaint.setTypeface(FontUtil.getFont(getContext(), Font.BOLD.fileName));
			// Label size scales with the map height ratio.
			textPaint.setTextSize(22f * mapOverlayParams.getMapHeightRatio());
			textPaint.setSubpixelText(true);
			textPaint.setLinearText(true);

			for (AreaSVGText areaSVGText : textList) {
				can.save();

				// Elements 4 and 5 of the label's matrix are scaled like the path, then shifted by
				// the offsets and the padding; for example, 100 at ratio 0.5 with leftOffset 30
				// and padding 2 gives x 22.
				float[] initalPts = new float[] {
						areaSVGText.getAffineMatrix()[4] * mapOverlayParams.getMapWidthRatio() - leftOffset + overlayPaddingPx,
						areaSVGText.getAffineMatrix()[5] * mapOverlayParams.getMapHeightRatio() - topOffset + overlayPaddingPx };
				AffineMatrixUtil.drawText(areaSVGText.getAffineMatrix(), can, initalPts, areaSVGText.getText(), textPaint);
			}

		}
	}

}
