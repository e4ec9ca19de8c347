/*
 * Carries the drawing settings for one property's map, filled by Jackson with unknown JSON fields
 * skipped. It holds text colours and a pixel text size for normal, start and end areas, background
 * and stroke colours for areas, the list of base SVG layers and an array of block SVG paths. Any
 * field missing from the JSON stays null, or 0 for the text size.
 */
package com.mibedor.wander.data;

import java.util.Arrays;
import java.util.List;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;

@JsonIgnoreProperties(ignoreUnknown = true)
public class MapRenderData {
  private Long propertyId;

  /**
   * Text colour sets for ordinary, start and end areas; colours are kept as strings and parsed
   * elsewhere.
   */
  private String normalAreaTextColor;
  private String startAreaTextColor;
  private String endAreaTextColor;
  /**
   * Measured in pixels, unlike MapBaseSvgData stroke widths, which are in dp.
   */
  private float areaTextSizeInPx;

  /**
   * Ordinary areas have only a background colour here; start and end areas each also have a stroke
   * colour.
   */
  private String areaBgColor;
  private String startAreaBgColor;
  private String startAreaStrokeColor;
  private String endAreaBgColor;
  private String endAreaStrokeColor;

  /**
   * A list of svg paths and inside these paths are svg data representing various base layers of the map
   * such as the foundation, the main walkways, store outlines etc
   */
  private List<MapBaseSvgData> mapBaseSvgDataList;

  /**
   * Kept as an array, so toString formats it with Arrays.toString.
   */
  private String[] blocksSvgPaths;

  public Long getPropertyId() {
    return propertyId;
  }

  public void setPropertyId(Long propertyId) {
    this.propertyId = propertyId;
  }

  public String getNormalAreaTextColor() {
    return normalAreaTextColor;
  }

  public void setNormalAreaTextColor(String normalAreaTextColor) {
    this.normalAreaTextColor = normalAreaTextColor;
  }

  public String getStartAreaTextColor() {
    return startAreaTextColor;
  }

  public void setStartAreaTextColor(String startAreaTextColor) {
    this.startAreaTextColor = startAreaTextColor;
  }

  public String getEndAreaTextColor() {
    return endAreaTextColor;
  }

  public void setEndAreaTextColor(String endAreaTextColor) {
    this.endAreaTextColor = endAreaTextColor;
  }

  public float getAreaTextSizeInPx() {
    return areaTextSizeInPx;
  }

  public void setAreaTextSizeInPx(float areaTextSizeInPx) {
    this.areaTextSizeInPx = areaTextSizeInPx;
  }

  public String getAreaBgColor() {
    return areaBgColor;
  }

  public void setAreaBgColor(String areaBgColor) {
    this.areaBgColor = areaBgColor;
  }

  public String getStartAreaBgColor() {
    return startAreaBgColor;
  }

  public void setStartAreaBgColor(String startAreaBgColor) {
    this.startAreaBgColor = startAreaBgColor;
  }

  public String getStartAreaStrokeColor() {
    return startAreaStrokeColor;
  }

  public void setStartAreaStrokeColor(String startAreaStrokeColor) {
    this.startAreaStrokeColor = startAreaStrokeColor;
  }

  public String getEndAreaBgColor() {
    return endAreaBgColor;
  }

  public void setEndAreaBgColor(String endAreaBgColor) {
    this.endAreaBgColor = endAreaBgColor;
  }

  public String getEndAreaStrokeColor() {
    return endAreaStrokeColor;
  }

  public void setEndAreaStrokeColor(String endAreaStrokeColor) {
    this.endAreaStrokeColor = endAreaStrokeColor;
  }

  public List<MapBaseSvgData> getMapBaseSvgDataList() {
    return mapBaseSvgDataList;
  }

  /**
   * Stores the caller's list itself, so later changes to it show here.
   */
  public void setMapBaseSvgDataList(List<MapBaseSvgData> mapBaseSvgDataList) {
    this.mapBaseSvgDataList = mapBaseSvgDataList;
  }

  public String[] getBlocksSvgPaths() {
    return blocksSvgPaths;
  }

  public void setBlocksSvgPaths(String[] blocksSvgPaths) {
    this.blocksSvgPaths = blocksSvgPaths;
  }

  @Override
  public String toString() {
    StringBuilder sb = new StringBuilder("MapRenderData{");
    sb.append("propertyId=").append(propertyId);
    sb.append(", normalAreaTextColor='").append(normalAreaTextColor).append('\'');
    sb.append(", startAreaTextColor='").append(startAreaTextColor).append('\'');
    sb.append(", endAreaTextColor='").append(endAreaTextColor).append('\'');
    sb.append(", areaTextSizeInPx=").append(areaTextSizeInPx);
    sb.append(", areaBgColor='").append(areaBgColor).append('\'');
    sb.append(", startAreaBgColor='").append(startAreaBgColor).append('\'');
    sb.append(", startAreaStrokeColor='").append(startAreaStrokeColor).append('\'');
    sb.append(", endAreaBgColor='").append(endAreaBgColor).append('\'');
    sb.append(", endAreaStrokeColor='").append(endAreaStrokeColor).append('\'');
    sb.append(", mapBaseSvgDataList=").append(mapBaseSvgDataList);
    // Arrays.toString lists the elements, and prints "null" for a null array, where appending the
    // array directly would print only its type and identity hash.
    sb.append(", blocksSvgPaths=").append(Arrays.toString(blocksSvgPaths));
    sb.append('}');
    return sb.toString();
  }
}
