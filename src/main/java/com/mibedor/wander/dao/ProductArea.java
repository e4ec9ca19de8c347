/*
 * Holds one product area: an id, property and zone ids, and two JSON text fields (product strings
 * and a polygon) that map to table columns. Typed lists are parsed lazily by the getters and
 * written back to JSON by the setters. A getter parses only while its cache is null, and it
 * swallows errors by returning null. setPolygon and setProductStrings leave the JSON null when
 * given null, and setParentAreaIdsMap fills zoneId from the map's zone entry.
 */
package com.mibedor.wander.dao;

import android.graphics.Point;

import com.mibedor.android.util.JSON;

import java.util.List;
import java.util.Map;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;

@JsonIgnoreProperties(ignoreUnknown = true)
public class ProductArea {

    private long id;
    private String productStringsJson;
    /**
     * Boxed so that a missing value is stored as NULL rather than 0.
     */
    private Long propertyId;
    private Long zoneId;
    private String polygonJson;
    private List<Point> polygon;
    private List<String> productStrings;

    public ProductArea() {
        super();
    }

    public ProductArea(long id) {
        this.id = id;
    }

    public ProductArea(long id, String productStringsJson, Long propertyId,
            Long zoneId, String polygonJson) {
        this.id = id;
        this.productStringsJson = productStringsJson;
        this.propertyId = propertyId;
        this.zoneId = zoneId;
        this.polygonJson = polygonJson;
    }

    public long getId() {
        return this.id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getProductStringsJson() {
        return this.productStringsJson;
    }

    public void setProductStringsJson(String productStringsJson) {
        this.productStringsJson = productStringsJson;
    }

    public Long getPropertyId() {
        return this.propertyId;
    }

    public void setPropertyId(Long propertyId) {
        this.propertyId = propertyId;
    }

    public Long getZoneId() {
        return this.zoneId;
    }

    public void setZoneId(Long zoneId) {
        this.zoneId = zoneId;
    }

    public String getPolygonJson() {
        return polygonJson;
    }

    public void setPolygonJson(String polygonJson) {
        this.polygonJson = polygonJson;
    }

    /**
     * A null map leaves zoneId unchanged, and a map without a zone key sets zoneId to null. As a
     * bean setter, it also receives a parentAreaIdsMap property when Jackson builds this object
     * from JSON.
     */
    public void setParentAreaIdsMap(Map<String, Long> parentAreaIdsMap) {
        if (parentAreaIdsMap != null) {
            zoneId = parentAreaIdsMap.get("zone");
        }
    }

    public List<Point> getPolygon() {
        if (polygon == null && polygonJson != null) {
            try {
                polygon = JSON.deserializeAsList(polygonJson, Point.class);
            } catch (Exception e) {
            }
        }
        return polygon;
    }

    public void setPolygon(List<Point> polygon) {
        // Clearing the JSON before serializing means a null list or a failed serialization leaves
        // it null, so the column is written as NULL.
        this.polygonJson = null;
        this.polygon = polygon;
        if (polygon != null) {
            try {
                this.polygonJson = JSON.SerializeAsString(polygon);
            } catch (Exception e) {
            }
        }

    }

    public List<String> getProductStrings() {
        // Parsed as a list of String. A parse failure returns null, and the next call parses
        // again.
        if (productStrings == null && productStringsJson != null) {
            try {
                productStrings = JSON.deserializeAsList(productStringsJson,
                        String.class);
            } catch (Exception e) {
            }
        }
        return productStrings;
    }

    public void setProductStrings(List<String> productStrings) {
        this.productStringsJson = null;
        this.productStrings = productStrings;
        if (productStrings != null) {
            try {
                this.productStringsJson = JSON.SerializeAsString(productStrings);
            } catch (Exception e) {
            }
        }
    }
}
