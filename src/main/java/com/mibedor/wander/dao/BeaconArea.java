/*
 * BeaconArea ties a beacon to an area and stores its floor-map position as an "x,y" string, with a
 * Point form cached in floorMapXY. setFloorMapXY writes both forms, while getFloorMapXY parses the
 * string only when no Point is cached.
 */
package com.mibedor.wander.dao;

import android.graphics.Point;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;

@JsonIgnoreProperties(ignoreUnknown = true)
public class BeaconArea {
	private Long id;
    private String floorMapXYStr;
    private String beaconFullId;
    private Long areaId;
    private boolean path;
    private boolean stat;
    private String areaType;
    /**
     * Cached parse of floorMapXYStr; setFloorMapXYStr does not clear it, so after the first
     * getFloorMapXY call a later string change is not seen.
     */
    private Point floorMapXY;

	public BeaconArea(){}

    public BeaconArea(Long id) {
        this.id = id;
    }
    
    public BeaconArea(Long id, String floorMapXYStr, String beaconFullId, Long areaId, boolean path, boolean stat, String areaType) {
        this.id = id;
        this.floorMapXYStr = floorMapXYStr;
        this.beaconFullId = beaconFullId;
        this.areaId = areaId;
        this.path = path;
        this.stat = stat;
        this.areaType = areaType;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getFloorMapXYStr() {
        return floorMapXYStr;
    }

    public void setFloorMapXYStr(String floorMapXYStr) {
        this.floorMapXYStr = floorMapXYStr;
    }

    public String getBeaconFullId() {
        return beaconFullId;
    }

    public void setBeaconFullId(String beaconFullId) {
        this.beaconFullId = beaconFullId;
    }

    public Long getAreaId() {
        return areaId;
    }

    public void setAreaId(Long areaId) {
        this.areaId = areaId;
    }

    public boolean getPath() {
        return path;
    }

    public void setPath(boolean path) {
        this.path = path;
    }

    public boolean getStat() {
        return stat;
    }

    public void setStat(boolean stat) {
        this.stat = stat;
    }

    public String getAreaType() {
        return areaType;
    }

    public void setAreaType(String areaType) {
        this.areaType = areaType;
    }

    public void setFloorMapXY(Point p) {
        this.floorMapXY = p;
        setFloorMapXYStr(pointToStr(p));
    }

    public Point getFloorMapXY() {
        if(this.floorMapXY == null){
            this.floorMapXY = strToPoint(this.floorMapXYStr);
        }
        return this.floorMapXY;
    }

    public static String pointToStr(Point p){
        // Point(3,4) gives "3,4", the form strToPoint reads back; a null point gives null.
        return p==null ? null : p.x + "," + p.y;
    }

    public static Point strToPoint(String ptStr){
        Point point = null;
        try{
            // Any failure yields null: a null string, a single part such as "5", or a part with
            // spaces such as " 5,7", since parseInt does not trim; extra parts are ignored, so
            // "5,7,9" gives Point(5,7).
            String[] ptStrCoords = ptStr.split(",");
            point = new Point(Integer.parseInt(ptStrCoords[0]), Integer.parseInt(ptStrCoords[1]));
        }catch(Exception e){
            //ignored
        }
        return point;
    }
}
