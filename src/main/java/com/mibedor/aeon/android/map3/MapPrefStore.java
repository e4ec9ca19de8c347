/*
 * Stores map image sizes and map render styling in the "generalPrefStore" preferences through
 * BasePrefStore. setMapRenderData writes each style value under its own short key. It also saves
 * the base SVG layer list in serialized form and caches that list in a static field.
 * getMapRenderData builds a new MapRenderData from the stored values and can attach the base layer
 * list. It reads the list from storage only when the static cache is empty. The cache is static,
 * so every instance in the process shares the same list object, and in-place changes by a caller,
 * such as MapBaseGenerator's sort, are seen by all.
 */
package com.mibedor.aeon.android.map3;

import android.content.Context;

import com.mibedor.android.util.BasePrefStore;
import com.mibedor.wander.data.MapBaseSvgData;
import com.mibedor.wander.data.MapRenderData;

import java.util.List;

public class MapPrefStore extends BasePrefStore {


    /**
     * Saved values are found only under these exact keys, so renaming a key leaves earlier data
     * unread.
     */
    private static final String PROP_IMG_WIDTH = "piw";
    private static final String PROP_IMG_HEIGHT = "pih";
    private static final String PROP_SVG_IMG_WIDTH = "psvgiw";
    private static final String PROP_SVG_IMG_HEIGHT = "psvgih";

    //Default
    private static final String MAP_RENDER_AREA_BG_COLOR = "mrabgc";
    //Normal
    private static final String MAP_RENDER_AREA_TEXT_SIZE = "mrats";
    private static final String MAP_RENDER_NORMAL_TEXT_COLOR = "mrntc";
    //End
    private static final String MAP_RENDER_END_AREA_BG_COLOR = "mreabgc";
    private static final String MAP_RENDER_END_AREA_STROKE_COLOR = "mreasc";
    private static final String MAP_RENDER_END_TEXT_COLOR = "mretc";
    //Start
    private static final String MAP_RENDER_START_AREA_BG_COLOR = "mrsabgc";
    private static final String MAP_RENDER_START_AREA_STROKE_COLOR = "mrsasc";
    private static final String MAP_RENDER_START_TEXT_COLOR = "mrstc";

    private static final String MAP_RENDER_BASE_SVG_DATA = "mrbsd";

    private static final String MAP_RENDER_BLOCK_SVG_LIST = "mrbsl";

    /**
     * Process-wide cache of the base SVG layers, filled by setMapRenderData or on the first read
     * that asks for the layers.
     */
    private static List<MapBaseSvgData> mapBaseSvgDataList;

    public MapPrefStore(Context context) {
        super(context, "generalPrefStore");
    }

    public void setPropertyMainImgWidth(int width) {
        saveData(PROP_IMG_WIDTH, width);
    }

    public int getPropertyMainImgWidth() {
        return getObject(PROP_IMG_WIDTH, Integer.class);
    }

    public void setPropertyMainImgHeight(int height) {
        saveData(PROP_IMG_HEIGHT, height);
    }

    public int getPropertyMainImgHeight() {
        return getObject(PROP_IMG_HEIGHT, Integer.class);
    }

    public void setPropertySVGImgWidth(int width) {
        saveData(PROP_SVG_IMG_WIDTH, width);
    }

    public int getPropertySVGImgWidth() {
        return getObject(PROP_SVG_IMG_WIDTH, Integer.class);
    }

    public void setPropertySVGImgHeight(int height) {
        saveData(PROP_SVG_IMG_HEIGHT, height);
    }

    public int getPropertySVGImgHeight() {
        return getObject(PROP_SVG_IMG_HEIGHT, Integer.class);
    }

    /**
     * A null argument changes nothing.
     */
    public void setMapRenderData(MapRenderData mapRenderData) {
        if (mapRenderData != null) {
            saveData(MAP_RENDER_AREA_BG_COLOR, mapRenderData.getAreaBgColor());
            saveData(MAP_RENDER_AREA_TEXT_SIZE, mapRenderData.getAreaTextSizeInPx());
            saveData(MAP_RENDER_NORMAL_TEXT_COLOR, mapRenderData.getNormalAreaTextColor());
            saveData(MAP_RENDER_END_AREA_BG_COLOR, mapRenderData.getEndAreaBgColor());
            saveData(MAP_RENDER_END_AREA_STROKE_COLOR, mapRenderData.getEndAreaStrokeColor());
            saveData(MAP_RENDER_END_TEXT_COLOR, mapRenderData.getEndAreaTextColor());
            saveData(MAP_RENDER_START_AREA_BG_COLOR, mapRenderData.getStartAreaBgColor());
            saveData(MAP_RENDER_START_AREA_STROKE_COLOR, mapRenderData.getStartAreaStrokeColor());
            saveData(MAP_RENDER_START_TEXT_COLOR, mapRenderData.getStartAreaTextColor());
            saveDataSerializeAsync(MAP_RENDER_BASE_SVG_DATA, mapRenderData.getMapBaseSvgDataList());
            // The cache is set in memory right away, so later reads in this process get the new
            // list without waiting for the serialized write.
            mapBaseSvgDataList = mapRenderData.getMapBaseSvgDataList();
        }
    }

    /**
     * includeBaseMapSvgData controls whether the base layer list is attached; the other flag has
     * no effect in this code.
     */
    public MapRenderData getMapRenderData(boolean includeBaseMapSvgData, boolean includeBlocksSvgData) {

        MapRenderData mapRenderData = new MapRenderData();

        mapRenderData.setAreaBgColor(getObject(MAP_RENDER_AREA_BG_COLOR, String.class));
        mapRenderData.setAreaTextSizeInPx(getObject(MAP_RENDER_AREA_TEXT_SIZE, Float.class));
        mapRenderData.setNormalAreaTextColor(getObject(MAP_RENDER_NORMAL_TEXT_COLOR, String.class));
        mapRenderData.setEndAreaBgColor(getObject(MAP_RENDER_END_AREA_BG_COLOR, String.class));
        mapRenderData.setEndAreaStrokeColor(getObject(MAP_RENDER_END_AREA_STROKE_COLOR, String.class));
        mapRenderData.setEndAreaTextColor(getObject(MAP_RENDER_END_TEXT_COLOR, String.class));
        mapRenderData.setStartAreaBgColor(getObject(MAP_RENDER_START_AREA_BG_COLOR, String.class));
        mapRenderData.setStartAreaStrokeColor(getObject(MAP_RENDER_START_AREA_STROKE_COLOR, String.class));
        mapRenderData.setStartAreaTextColor(getObject(MAP_RENDER_START_TEXT_COLOR, String.class));

        if (includeBaseMapSvgData) {
            // Storage is read once and the result is kept; later calls return the same list
            // object.
            if (mapBaseSvgDataList == null) {
                mapBaseSvgDataList = getList(MAP_RENDER_BASE_SVG_DATA, MapBaseSvgData.class);
            }
            mapRenderData.setMapBaseSvgDataList(mapBaseSvgDataList);
        }

        return mapRenderData;
    }
}
