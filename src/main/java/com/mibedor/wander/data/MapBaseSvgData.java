/*
 * Describes one styled SVG layer of a map: path data, stroke and fill colour text, stroke width in
 * dp and a z-index. Jackson fills it from JSON and skips unknown fields, and
 * ZIndexAscendingComparator orders layers by z-index.
 */
package com.mibedor.wander.data;

import java.util.Comparator;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;
import org.codehaus.jackson.annotate.JsonProperty;

@JsonIgnoreProperties(ignoreUnknown = true)
public class MapBaseSvgData {

  private String svgPath;

  private String strokeColor;

  private String fillColor;

  private float strokeThicknessInDp;

  private int zIndex;

  public MapBaseSvgData() {
  }

  /**
   * Leaves strokeThicknessInDp at 0.
   */
  public MapBaseSvgData(String svgPath, String strokeColor, String fillColor, int zIndex) {
    this.svgPath = svgPath;
    this.strokeColor = strokeColor;
    this.fillColor = fillColor;
    this.zIndex = zIndex;
  }

  public MapBaseSvgData(String svgPath, String strokeColor, String fillColor, float strokeThicknessInDp, int zIndex) {
    this.svgPath = svgPath;
    this.strokeColor = strokeColor;
    this.fillColor = fillColor;
    this.strokeThicknessInDp = strokeThicknessInDp;
    this.zIndex = zIndex;
  }

  public float getStrokeThicknessInDp() {
    return strokeThicknessInDp;
  }

  public void setStrokeThicknessInDp(float strokeThicknessInDp) {
    this.strokeThicknessInDp = strokeThicknessInDp;
  }

  public String getSvgPath() {
    return svgPath;
  }

  public void setSvgPath(String svgPath) {
    this.svgPath = svgPath;
  }

  public String getStrokeColor() {
    return strokeColor;
  }

  public void setStrokeColor(String strokeColor) {
    this.strokeColor = strokeColor;
  }

  public String getFillColor() {
    return fillColor;
  }

  public void setFillColor(String fillColor) {
    this.fillColor = fillColor;
  }

  /**
   * Keeps the JSON key as zIndex on both read and write instead of the name Jackson would derive
   * from the accessor name.
   */
  @JsonProperty("zIndex")
  public int getZIndex() {
    return zIndex;
  }

  @JsonProperty("zIndex")
  public void setZIndex(int zIndex) {
    this.zIndex = zIndex;
  }

  public static class ZIndexAscendingComparator implements Comparator<MapBaseSvgData> {
    @Override
    public int compare(MapBaseSvgData lhs, MapBaseSvgData rhs) {
      // Negative when lhs has the lower z-index. Example: 1 against 3 gives -2, so z-index 1 sorts
      // before 3.
      return lhs.getZIndex() - rhs.getZIndex();
    }
  }

}
