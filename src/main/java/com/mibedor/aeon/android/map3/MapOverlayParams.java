/*
 * Plain holder for the reference size, image size, width and height ratios, and x and y paddings
 * of a map overlay. Values are stored exactly as given, with no checks and no derivation between
 * them, so fields that are never set stay zero. setMapRefWidth and setMapRefHeight take parameters
 * named mapWidth and mapHeight, but they set the reference fields.
 */
package com.mibedor.aeon.android.map3;

public class MapOverlayParams {
    private int mapRefWidth,mapRefHeight, mapImgWidth, mapImgHeight, mapYPadding, mapXPadding;
    private float mapWidthRatio,mapHeightRatio;

    public int getMapRefWidth() {
        return mapRefWidth;
    }

    public void setMapRefWidth(int mapWidth) {
        this.mapRefWidth = mapWidth;
    }

    public int getMapRefHeight() {
        return mapRefHeight;
    }

    public void setMapRefHeight(int mapHeight) {
        this.mapRefHeight = mapHeight;
    }

    public float getMapWidthRatio() {
        return mapWidthRatio;
    }

    public void setMapWidthRatio(float mapWidthRatio) {
        this.mapWidthRatio = mapWidthRatio;
    }

    public float getMapHeightRatio() {
        return mapHeightRatio;
    }

    public void setMapHeightRatio(float mapHeightRatio) {
        this.mapHeightRatio = mapHeightRatio;
    }

    public int getMapImgWidth() {
        return mapImgWidth;
    }

    public void setMapImgWidth(int mapImgWidth) {
        this.mapImgWidth = mapImgWidth;
    }

    public int getMapImgHeight() {
        return mapImgHeight;
    }

    public void setMapImgHeight(int mapImgHeight) {
        this.mapImgHeight = mapImgHeight;
    }

    public int getMapYPadding() {
        return mapYPadding;
    }

    public void setMapYPadding(int mapYPadding) {
        this.mapYPadding = mapYPadding;
    }

    public int getMapXPadding() {
        return mapXPadding;
    }

    public void setMapXPadding(int mapXPadding) {
        this.mapXPadding = mapXPadding;
    }
}
