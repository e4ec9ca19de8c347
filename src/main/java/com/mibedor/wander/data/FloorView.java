package com.mibedor.wander.data;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;

/**
 * One floor of the property: the sizes of its map image and of the SVG drawing the areas are in.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class FloorView {
  private int imgWidth;
  private int imgHeight;
  private int svgImgWidth;
  private int svgImgHeight;

  public int getImgWidth() {
    return imgWidth;
  }

  public void setImgWidth(int imgWidth) {
    this.imgWidth = imgWidth;
  }

  public int getImgHeight() {
    return imgHeight;
  }

  public void setImgHeight(int imgHeight) {
    this.imgHeight = imgHeight;
  }

  public int getSvgImgWidth() {
    return svgImgWidth;
  }

  public void setSvgImgWidth(int svgImgWidth) {
    this.svgImgWidth = svgImgWidth;
  }

  public int getSvgImgHeight() {
    return svgImgHeight;
  }

  public void setSvgImgHeight(int svgImgHeight) {
    this.svgImgHeight = svgImgHeight;
  }
}
