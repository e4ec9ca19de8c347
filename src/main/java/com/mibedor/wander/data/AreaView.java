/*
 * Holds one area as Jackson binds it from server JSON through the setters. JSON fields with no
 * matching property are skipped because of ignoreUnknown, and a field missing from the JSON keeps
 * its default: 0 for id and null for the rest. The getters return the stored lists and map
 * themselves, so changing them changes this object.
 */
package com.mibedor.wander.data;

import android.graphics.Point;

import com.mibedor.wander.dao.AreaSVGText;

import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;

/**
 * An area (zone or section) of the property as the server sends it; DataSyncer stores it as an Area.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class AreaView {
  private long id;
  private String type;
  private String displayName;
  private String floorId;
  private String svgPath;
  private LinkedList<AreaSVGText> areaSVGTexts;
  /**
   * Each inner list holds one polygon's points as android.graphics.Point, so the coordinates are
   * whole numbers.
   */
  private List<List<Point>> polygons;
  private Point ne;
  private Point sw;
  /**
   * Maps a string to a Long area id; when the JSON has no such map, this stays null rather than
   * empty.
   */
  private Map<String, Long> parentAreaIds;

  public long getId() {
    return id;
  }

  public void setId(long id) {
    this.id = id;
  }

  public String getType() {
    return type;
  }

  public void setType(String type) {
    this.type = type;
  }

  public String getDisplayName() {
    return displayName;
  }

  public void setDisplayName(String displayName) {
    this.displayName = displayName;
  }

  public String getFloorId() {
    return floorId;
  }

  public void setFloorId(String floorId) {
    this.floorId = floorId;
  }

  public String getSvgPath() {
    return svgPath;
  }

  public void setSvgPath(String svgPath) {
    this.svgPath = svgPath;
  }

  public LinkedList<AreaSVGText> getAreaSVGTexts() {
    return areaSVGTexts;
  }

  public void setAreaSVGTexts(LinkedList<AreaSVGText> areaSVGTexts) {
    this.areaSVGTexts = areaSVGTexts;
  }

  public List<List<Point>> getPolygons() {
    return polygons;
  }

  public void setPolygons(List<List<Point>> polygons) {
    this.polygons = polygons;
  }

  public Point getNe() {
    return ne;
  }

  public void setNe(Point ne) {
    this.ne = ne;
  }

  public Point getSw() {
    return sw;
  }

  public void setSw(Point sw) {
    this.sw = sw;
  }

  public Map<String, Long> getParentAreaIds() {
    return parentAreaIds;
  }

  public void setParentAreaIds(Map<String, Long> parentAreaIds) {
    this.parentAreaIds = parentAreaIds;
  }
}
