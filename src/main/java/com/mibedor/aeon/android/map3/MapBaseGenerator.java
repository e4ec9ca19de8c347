/*
 * Draws the base map image for the zone map into a new bitmap sized by the screen density, and
 * hands the bitmap to a listener. The constructor reads the styling from MapPrefStore and prepares
 * the paints. generate() then loads the "zone" areas from the reference data. It scales every SVG
 * path by one shared matrix and draws the base SVG layers in z-index order. It then draws each
 * zone's fill and its text labels on top. All work runs on the calling thread, and the listener is
 * called before generate() returns.
 */
package com.mibedor.aeon.android.map3;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Typeface;
import android.support.annotation.NonNull;
import android.util.DisplayMetrics;

import com.larvalabs.svgandroid.SVGParser;
import com.mibedor.aeon.android.Font;
import com.mibedor.android.util.DimensionUtil;
import com.mibedor.android.util.FontUtil;
import com.mibedor.android.util.StringUtil;
import com.mibedor.wander.dao.Area;
import com.mibedor.wander.dao.AreaSVGText;
import com.mibedor.wander.data.MapBaseSvgData;
import com.mibedor.wander.data.MapRenderData;
import com.mibedor.wander.refdata.ReferenceDataGetter;

import java.util.Collections;
import java.util.List;

public class MapBaseGenerator {

    public interface Listener {
        void onMapBaseReady(Bitmap image);
    }

    /**
     * Styling read once in the constructor, including the base SVG layer list cached by
     * MapPrefStore; later changes to stored data are not seen by this instance.
     */
    private MapRenderData mapRenderData;
    private Paint mZoneBgPaint, mZoneTextPaint, mBasePaint;
    /**
     * Shared scale transform used for every path and label point; generate() sets it to the
     * density ratio before drawing.
     */
    private Matrix mMatrix;
    private Context mContext;
    private Listener mListener;
    private MapPrefStore mStore;

    public MapBaseGenerator(Context context, Listener listener) {

        mContext = context;
        mListener = listener;

        mStore = new MapPrefStore(context);

        mMatrix = new Matrix();

        // Asks for the base SVG layers but not the block data.
        mapRenderData = mStore.getMapRenderData(true, false);

        mZoneBgPaint = new Paint();
        // Without a stored area background color, the zone paint keeps Paint's default color.
        if (StringUtil.notNullorEmpty(mapRenderData.getAreaBgColor())) {
            mZoneBgPaint.setColor(Color.parseColor(mapRenderData.getAreaBgColor()));
        }
        mZoneBgPaint.setStyle(Paint.Style.FILL);

        mZoneTextPaint = new Paint();

        mZoneTextPaint.setStyle(Paint.Style.FILL);
        if (StringUtil.notNullorEmpty(mapRenderData.getNormalAreaTextColor())) {
            mZoneTextPaint.setColor(Color.WHITE);
        }


        mZoneTextPaint.setLinearText(true);
        mZoneTextPaint.setAntiAlias(true);
        mZoneTextPaint.setSubpixelText(true);
        // The label size is multiplied by the same ratio as the geometry, so text keeps its
        // proportion to the zones at every density.
        mZoneTextPaint.setTextSize(mapRenderData.getAreaTextSizeInPx() * getScaleRatio());

        Typeface bold = FontUtil.getFont(mContext, Font.BOLD.fileName);

        mZoneTextPaint.setTypeface(bold);

        mBasePaint = new Paint();
        mBasePaint.setAntiAlias(true);
    }

    /**
     * Builds the whole image in one pass; if there is no listener, the bitmap is made and then
     * dropped.
     */
    public void generate() {

        //Get the area information from DB
        List<Area> areas = ReferenceDataGetter.instance(mContext).getAreasByTypeFromDb("zone");

        final float scaleRatio = getScaleRatio();
        // Sizes come from the stored main image size times the ratio, cut down to whole pixels;
        // for example, a width of 1000 at a ratio of 0.33 gives 330.
        int[] imgDimensions = new int[]{(int) (mStore.getPropertyMainImgWidth() * scaleRatio),
                (int) (mStore.getPropertyMainImgHeight() * scaleRatio)};

        // Must be set before any drawing, because drawMapBase and drawArea transform their paths
        // with this matrix.
        mMatrix.setScale(scaleRatio, scaleRatio);

        Bitmap bm = Bitmap.createBitmap(imgDimensions[0],
                imgDimensions[1],
                Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bm);

        if (mapRenderData.getMapBaseSvgDataList() != null) {
            List<MapBaseSvgData> mapBaseSvgDataList = mapRenderData.getMapBaseSvgDataList();
            // Sorts the stored list in place, and that list is the one cached statically by
            // MapPrefStore, so the new order stays for later readers. Layers drawn later cover
            // earlier ones.
            Collections.sort(mapBaseSvgDataList, new MapBaseSvgData.ZIndexAscendingComparator());
            for (MapBaseSvgData mapBaseSvgData : mapRenderData.getMapBaseSvgDataList()) {
                drawMapBase(mapBaseSvgData, canvas);
            }
        }

        // Zones are drawn after all base layers, so zone fills and labels sit on top.
        for (Area area : areas) {
            drawArea(area, canvas);
        }

        if (mListener != null) {
            mListener.onMapBaseReady(bm);
        }
    }

    /**
     * Layers with a null or empty path are skipped. Otherwise the fill is drawn first and the
     * stroke second, so the outline stays visible over the fill edge.
     */
    private void drawMapBase(MapBaseSvgData mapBaseSvgData, Canvas canvas) {
        if (mapBaseSvgData != null && mapBaseSvgData.getSvgPath() != null && !mapBaseSvgData.getSvgPath().equals("")) {
            final Path mPath = SVGParser.parsePath(mapBaseSvgData.getSvgPath());
            mPath.transform(mMatrix);

            //Assign with fill color
            if (StringUtil.notNullorEmpty(mapBaseSvgData.getFillColor())) {
                // Reset clears settings left from the previous layer, such as stroke width, before
                // each draw; anti-aliasing, which reset also clears, is set again.
                mBasePaint.reset();
                mBasePaint.setAntiAlias(true);
                mBasePaint.setStyle(Paint.Style.FILL);
                mBasePaint.setColor(Color.parseColor(mapBaseSvgData.getFillColor()));
                canvas.drawPath(mPath, mBasePaint);
            }


            //Assign with stroke color
            if (StringUtil.notNullorEmpty(mapBaseSvgData.getStrokeColor())) {
                mBasePaint.reset();
                mBasePaint.setAntiAlias(true);
                mBasePaint.setStyle(Paint.Style.STROKE);
                // The stroke width comes from dp converted to pixels and is not multiplied by the
                // scale ratio that the path itself gets.
                mBasePaint.setStrokeWidth(DimensionUtil.convertDpToPixel(mapBaseSvgData.getStrokeThicknessInDp(), mContext));
                mBasePaint.setColor(Color.parseColor(mapBaseSvgData.getStrokeColor()));
                canvas.drawPath(mPath, mBasePaint);
            }
        }
    }

    /**
     * Areas without a path draw nothing, not even their labels.
     */
    private void drawArea(@NonNull Area area, Canvas canvas) {
        if (area.getSvgPath() == null || area.getSvgPath().length() <= 0) {
            return;
        }
        final Path mPath = SVGParser.parsePath(area.getSvgPath());
        mPath.transform(mMatrix);
        canvas.drawPath(mPath, mZoneBgPaint);

        if (area.getAreaSVGTexts() == null || area.getAreaSVGTexts().size() <= 0) {
            return;
        }

        for (AreaSVGText areaSVGText : area.getAreaSVGTexts()) {
            // Labels need a six-entry affine matrix; any other label is skipped without error.
            if (areaSVGText.getAffineMatrix() == null || areaSVGText.getAffineMatrix().length != 6) continue;
            // Entries 4 and 5 are the translation part, and they give the label's start point
            // before it is mapped through the scale.
            float[] initialPoint = new float[]{areaSVGText.getAffineMatrix()[4], areaSVGText.getAffineMatrix()[5]};
            mMatrix.mapPoints(initialPoint);
            AffineMatrixUtil.drawText(areaSVGText.getAffineMatrix(), canvas, initialPoint, areaSVGText.getText(), mZoneTextPaint);
        }
    }

    /**
     * Maps the exact densityDpi to a fixed ratio; for example, 240 dpi (DENSITY_HIGH) gives 0.5.
     * Any density not listed, such as 480, keeps 1.0.
     */
    private float getScaleRatio() {
        float density = mContext.getResources().getDisplayMetrics().densityDpi;
        float ratio = 1.0f;
        switch ((int) density) {
            case DisplayMetrics.DENSITY_DEFAULT:
                ratio = 0.33f;
                break;
            case DisplayMetrics.DENSITY_HIGH:
                ratio = 0.5f;
                break;
            case DisplayMetrics.DENSITY_XHIGH:
                ratio = 0.66f;
                break;
            case DisplayMetrics.DENSITY_XXXHIGH:
                ratio = 1.33f;
                break;
            default:
                //By default use the size of design.
        }
        return ratio;
    }
}
