/*
 * Area holds one map area as stored in the AREA table, keeping corner points, polygon outlines and
 * text labels as raw strings that are parsed into Point and list objects only when asked for. The
 * corner and polygon getters parse again on every call, while the label list is parsed once and
 * cached in areaSVGTexts. AreaDao fills objects through the full constructor or the setters and
 * saves them through the string getters, so only the string fields reach the database.
 */
package com.mibedor.wander.dao;

import android.graphics.Point;

import com.mibedor.android.util.JSON;

import java.io.IOException;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;

/**
 * Unknown JSON properties are skipped instead of failing the parse.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class Area {
	private long id;
	private String displayName;
	private String type;
	private String svgPath;
	private String floorId;
	private String nePointStr;
	private String swPointStr;
	private long zoneId;
	private String polygonsJson;
	private String areaTextsJson;
	/**
	 * Parsed form of areaTextsJson; it has no column of its own and is filled lazily by
	 * getAreaSVGTexts.
	 */
	private LinkedList<AreaSVGText> areaSVGTexts;

	public Area(){

	}

	public Area(long id){
		this.id = id;
	}

	public Area(long id, String displayName, String type, String svgPath,
			String floorId, String nePointStr, String swPointStr, long zoneId,
			String polygonsJson, String areaTextsJson) {
		this.id = id;
		this.displayName = displayName;
		this.type = type;
		this.svgPath = svgPath;
		this.floorId = floorId;
		this.nePointStr = nePointStr;
		this.swPointStr = swPointStr;
		this.zoneId = zoneId;
		this.polygonsJson = polygonsJson;
		this.areaTextsJson = areaTextsJson;
	}

	public long getId() {
		return this.id;
	}

	public void setId(long id) {
		this.id = id;
	}

	public String getDisplayName() {
		return this.displayName;
	}

	public void setDisplayName(String displayName) {
		this.displayName = displayName;
	}

	public String getType() {
		return this.type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getSvgPath() {
		return this.svgPath;
	}

	public void setSvgPath(String svgPath) {
		this.svgPath = svgPath;
	}

	public String getFloorId() {
		return this.floorId;
	}

	public void setFloorId(String floorId) {
		this.floorId = floorId;
	}

	public String getNePointStr() {
		return this.nePointStr;
	}

	public void setNePointStr(String nePointStr) {
		this.nePointStr = nePointStr;
	}

	public String getSwPointStr() {
		return this.swPointStr;
	}

	public void setSwPointStr(String swPointStr) {
		this.swPointStr = swPointStr;
	}

	public long getZoneId() {
		return this.zoneId;
	}

	public void setZoneId(long zoneId) {
		this.zoneId = zoneId;
	}

	public String getPolygonsJson() {
		return this.polygonsJson;
	}

	public void setPolygonsJson(String polygonsJson) {
		this.polygonsJson = polygonsJson;
	}

	public String getAreaTextsJson() {
		return areaTextsJson;
	}

	public void setAreaTextsJson(String areaTextsJson) {
		this.areaTextsJson = areaTextsJson;
	}

	public Point getNePoint(){
		return this.strToPoint(nePointStr);
	}

	public Point getSwPoint(){
		return this.strToPoint(swPointStr);
	}
	
	/**
	 * Parses "x,y" into a Point: " 10, 20 " is trimmed and stripped of spaces to "10,20" and gives
	 * Point(10,20). A null string, a part count other than two such as "1,2,3", or a part that is
	 * not an int all yield null.
	 */
	private Point strToPoint(String coordStr){
		if(coordStr != null){
			String[] strSplit = coordStr.trim().replace(" ", "").split(",");
			if(strSplit.length==2){
				try{
					int x = Integer.parseInt(strSplit[0]);
					int y = Integer.parseInt(strSplit[1]);
					return new Point(x,y);
				}catch(NumberFormatException nfe){
					//ignored
				}
			}
		}
		return null;
	}

	@Override
	public String toString(){
		return this.displayName;
	}

	public List<List<Point>> getPolygons(){
		if(polygonsJson == null || polygonsJson.equals("")) return null;
		// The first pass yields only untyped lists, so each inner list is written back to JSON
		// text and read again as a list of Point; a polygon whose conversion throws IOException is
		// printed and left out. A missing or empty polygon list gives null, not an empty list.
		List<List> polygonsList = JSON.deserializeAsList(polygonsJson, List.class);
		if(polygonsList == null || polygonsList.size() <= 0) return null;
		List<List<Point>> polygons = new ArrayList<List<Point>>();
		for(List list : polygonsList){
			List<Point> polygon;
			try {
				polygon = JSON.deserializeAsList(JSON.SerializeAsString(list), Point.class);
				polygons.add(polygon);
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return polygons;
	}
	
	public LinkedList<AreaSVGText> getAreaSVGTexts(){
		// Parsed once and then reused; setAreaTextsJson does not clear this cache, so once the
		// list is built, later JSON changes are not seen.
		if(this.areaSVGTexts == null && this.areaTextsJson != null){
			this.areaSVGTexts = JSON.deserializeAsLinkedList(this.areaTextsJson, AreaSVGText.class);
		}
		return this.areaSVGTexts;
	}

	public void setAreaSVGTexts(LinkedList<AreaSVGText> areaSVGTexts){
		// Cleared first so that a null list or a failed serialization leaves the JSON null, which
		// AreaDao then stores as SQL NULL.
		this.areaTextsJson = null;
		this.areaSVGTexts = areaSVGTexts;
		if(this.areaSVGTexts != null){
			try{
				this.areaTextsJson = JSON.SerializeAsString(areaSVGTexts);
			}catch(Exception e){
				//ignored
			}
		}
	}
}
