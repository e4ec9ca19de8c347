/*
 * Describes a beacon placed on a property map: its full id, area id map, floor map coordinates,
 * status text, measured distance and the stat and path flags. It is filled either by Jackson,
 * which skips unknown JSON fields, or by toBeacon from a BeaconView reading.
 * BeaconClosestFirstComparator orders beacons by ascending distance.
 */
package com.mibedor.wander.data;

import android.graphics.Point;

import com.mibedor.android.ble.data.BeaconView;

import java.util.Comparator;
import java.util.Map;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;

@JsonIgnoreProperties(ignoreUnknown = true)
public class Beacon {
  private String beaconFullId;
  private Map<String, Long> areaIdMap;
  /**
   * Stored as given; not copied.
   */
  private Point floorMapXY; // coords on the original svg map

  /**
   * BeaconStatus.getEnum can turn this text into the enum, giving UNVERIFIED for null or unknown
   * text.
   */
  private String status; // should be map to the corresponding BeaconStatus enum

  private float distance;
  private boolean stat;
  private boolean path;

  public String getBeaconFullId() {
    return beaconFullId;
  }

  public void setBeaconFullId(String beaconFullId) {
    this.beaconFullId = beaconFullId;
  }

  public Map<String, Long> getAreaIdMap() {
    return areaIdMap;
  }

  public void setAreaIdMap(Map<String, Long> areaIdMap) {
    this.areaIdMap = areaIdMap;
  }

  public Point getFloorMapXY() {
    return floorMapXY;
  }

  public void setFloorMapXY(Point floorMapXY) {
    this.floorMapXY = floorMapXY;
  }

  public String getStatus() {
    return status;
  }

  public void setStatus(String status) {
    this.status = status;
  }

  public float getDistance() {
    return distance;
  }

  public void setDistance(float distance) {
    this.distance = distance;
  }

  public boolean isStat() {
    return stat;
  }

  public void setStat(boolean stat) {
    this.stat = stat;
  }

  public boolean isPath() {
    return path;
  }

  public void setPath(boolean path) {
    this.path = path;
  }

  /**
   * Copies only distance and full id from the reading; status is not set, so it stays null. The
   * point and map are stored by reference.
   */
  public static Beacon toBeacon(BeaconView bv, boolean stat, boolean path, Point floorMapXY, Map<String, Long> areaIdMap) {
    Beacon b = new Beacon();
    b.setDistance(bv.getDistance());
    b.setBeaconFullId(bv.getFullId());
    b.setStat(stat);
    b.setPath(path);
    b.setFloorMapXY(floorMapXY);
    b.setAreaIdMap(areaIdMap);

    return b;
  }

  @Override
  public String toString() {
    StringBuilder sb = new StringBuilder("Beacon{");
    sb.append("beaconFullId='").append(beaconFullId).append('\'');
    sb.append(", areaIdMap=").append(areaIdMap);
    sb.append(", floorMapXY=").append(floorMapXY);
    sb.append(", status='").append(status).append('\'');
    sb.append(", distance=").append(distance);
    sb.append(", stat=").append(stat);
    sb.append(", path=").append(path);
    sb.append('}');
    return sb.toString();
  }

  public static class BeaconClosestFirstComparator implements Comparator<Beacon> {
    @Override
    public int compare(Beacon b1, Beacon b2) {
      int comp = 0;
      if (b1 != null && b2 != null) {
        if (b1.getDistance() < b2.getDistance()) {
          comp = -1;
        } else if (b1.getDistance() > b2.getDistance()) {
          comp = 1;
        }
      }
      return comp;
    }
  }


}
