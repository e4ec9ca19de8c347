/*
 * Groups a property's reference data in one object for Jackson to fill from JSON: the property,
 * its areas, product areas, beacons, map path points and map render settings. Unknown JSON fields
 * are skipped, fields missing from the JSON stay null, and setters keep the given lists
 * themselves.
 */
package com.mibedor.wander.data;

import com.mibedor.wander.dao.PathPoint;
import com.mibedor.wander.dao.ProductArea;

import java.util.List;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;

@JsonIgnoreProperties(ignoreUnknown = true)
public class PropertyReferenceDataView {

  private PropertyView property;
  private List<AreaView> areas;
  private List<ProductArea> productAreas;
  private List<Beacon> beacons;
  private List<PathPoint> mapPathPoints;
  private MapRenderData mapRenderData;

  public PropertyView getProperty() {
    return property;
  }

  public void setProperty(PropertyView property) {
    this.property = property;
  }

  public List<AreaView> getAreas() {
    return areas;
  }

  public void setAreas(List<AreaView> areas) {
    this.areas = areas;
  }

  public List<Beacon> getBeacons() {
    return beacons;
  }

  public void setBeacons(List<Beacon> beacons) {
    this.beacons = beacons;
  }

  public List<ProductArea> getProductAreas() {
    return productAreas;
  }

  public void setProductAreas(List<ProductArea> productAreas) {
    this.productAreas = productAreas;
  }

  public List<PathPoint> getMapPathPoints() {
    return mapPathPoints;
  }

  public void setMapPathPoints(List<PathPoint> mapPathPoints) {
    this.mapPathPoints = mapPathPoints;
  }

  public MapRenderData getMapRenderData() {
    return mapRenderData;
  }

  public void setMapRenderData(MapRenderData mapRenderData) {
    this.mapRenderData = mapRenderData;
  }
}
