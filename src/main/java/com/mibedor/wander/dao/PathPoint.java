/*
 * Holds one stored point. The id and four JSON text fields map straight to table columns, while
 * typed views of them (a map position, beacon ids, zone ids and a neighbour score map) are parsed
 * lazily by the getters and written back to JSON by the setters. Each getter parses only while its
 * cached object is null and its JSON is present, and it swallows parse errors by returning null.
 * scaledMapXY, minimumDistance and previous have no column and live only in memory. compareTo
 * orders points by minimumDistance, while equals and hashCode use the id alone.
 */
package com.mibedor.wander.dao;

import android.graphics.Point;

import com.mibedor.android.util.JSON;

import java.util.List;
import java.util.Map;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;

/**
 * Unknown properties in incoming JSON are skipped instead of failing Jackson deserialization of a
 * PathPoint.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class PathPoint implements Comparable<PathPoint> {

    private long id;
    private String mapXYJson;
    private String fullBeaconIdsJson;
    private String zoneIdsJson;
    private String neighbourScoreMapJson;
    /**
     * Parsed caches of the JSON fields above. The JSON strings, not these objects, are what the
     * table stores.
     */
    private Point mapXY;
    private Point scaledMapXY;
    private List<String> fullBeaconIds;
    private List<Long> zoneIds;
    private Map<String, Integer> neighbourScoreMap;
    /**
     * In memory only, like previous and scaledMapXY. No column keeps these values, so a point
     * reloaded from the table starts without them.
     */
    private int minimumDistance;
    private PathPoint previous;

    public PathPoint() {
        super();
    }

    public PathPoint(long id) {
        this.id = id;
    }

    public PathPoint(long id, String mapXYJson, String fullBeaconIdsJson,
            String zoneIdsJson, String neighbourScoreMapJson) {
        this.id = id;
        this.mapXYJson = mapXYJson;
        this.fullBeaconIdsJson = fullBeaconIdsJson;
        this.zoneIdsJson = zoneIdsJson;
        this.neighbourScoreMapJson = neighbourScoreMapJson;
    }

    public long getId() {
        return this.id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getMapXYJson() {
        return this.mapXYJson;
    }

    public void setMapXYJson(String mapXYJson) {
        this.mapXYJson = mapXYJson;
    }

    public String getFullBeaconIdsJson() {
        return this.fullBeaconIdsJson;
    }

    public void setFullBeaconIdsJson(String fullBeaconIdsJson) {
        this.fullBeaconIdsJson = fullBeaconIdsJson;
    }

    public String getZoneIdsJson() {
        return this.zoneIdsJson;
    }

    public void setZoneIdsJson(String zoneIdsJson) {
        this.zoneIdsJson = zoneIdsJson;
    }

    public String getNeighbourScoreMapJson() {
        return this.neighbourScoreMapJson;
    }

    public void setNeighbourScoreMapJson(String neighbourScoreMapJson) {
        this.neighbourScoreMapJson = neighbourScoreMapJson;
    }

    public Point getMapXY() {
        // A failed parse leaves mapXY null, so the next call tries again. Once parsed, the object
        // is reused until setMapXY replaces it; setMapXYJson alone does not reset it.
        if (mapXY == null && mapXYJson != null) {
            try {
                mapXY = JSON.DeserializeAsObject(mapXYJson, Point.class);
            } catch (Exception e) {
            }
        }
        return mapXY;
    }

    public void setMapXY(Point mapXY) {
        // Clearing the JSON first means a failed serialization leaves it null, rather than holding
        // text for the previous position.
        this.mapXYJson = null;
        this.mapXY = mapXY;
        try {
            this.mapXYJson = JSON.SerializeAsString(mapXY);
        } catch (Exception e) {
        }
    }

    public List<String> getFullBeaconIds() {
        if (fullBeaconIds == null && fullBeaconIdsJson != null) {
            try {
                fullBeaconIds = JSON.deserializeAsList(fullBeaconIdsJson, String.class);
            } catch (Exception e) {
            }
        }
        return fullBeaconIds;
    }

    /**
     * The list is cached before the JSON is cleared, the reverse of setMapXY. Either way, a failed
     * serialization ends with null JSON and the new list cached.
     */
    public void setFullBeaconIds(List<String> fullBeaconIds) {
        this.fullBeaconIds = fullBeaconIds;
        this.fullBeaconIdsJson = null;
        try {
            this.fullBeaconIdsJson = JSON.SerializeAsString(fullBeaconIds);
        } catch (Exception e) {
        }
    }

    public List<Long> getZoneIds() {
        if (zoneIds == null && zoneIdsJson != null) {
            try {
                zoneIds = JSON.deserializeAsList(zoneIdsJson, Long.class);
            } catch (Exception e) {
            }
        }
        return zoneIds;
    }

    public void setZoneIds(List<Long> zoneIds) {
        this.zoneIds = zoneIds;
        this.zoneIdsJson = null;
        try {
            this.zoneIdsJson = JSON.SerializeAsString(zoneIds);
        } catch (Exception e) {
        }
    }

    /**
     * Parsed as String keys to Integer values. A parse failure returns null and is retried on the
     * next call.
     */
    public Map<String, Integer> getNeighbourScoreMap() {
        if (neighbourScoreMap == null && neighbourScoreMapJson != null) {
            try {
                neighbourScoreMap = JSON.deserialiseAsMap(neighbourScoreMapJson,
                        String.class, Integer.class);
            } catch (Exception e) {
            }
        }
        return neighbourScoreMap;
    }

    public void setNeighbourScoreMap(Map<String, Integer> neigbhourScoreMap) {
        this.neighbourScoreMap = neigbhourScoreMap;
        this.neighbourScoreMapJson = null;
        try {
            this.neighbourScoreMapJson = JSON.SerializeAsString(neigbhourScoreMap);
        } catch (Exception e) {
        }
    }

    public PathPoint getPrevious() {
        return previous;
    }

    public void setPrevious(PathPoint previous) {
        this.previous = previous;
    }

    public int getMinimumDistance() {
        return minimumDistance;
    }

    public void setMinimumDistance(int minimumDistance) {
        this.minimumDistance = minimumDistance;
    }

    public Point getScaledMapXY() {
        return scaledMapXY;
    }

    public void setScaledMapXY(Point scaledMapXY) {
        this.scaledMapXY = scaledMapXY;
    }

    @Override
    public int compareTo(PathPoint another) {
        // Explicit comparisons instead of subtraction cannot overflow: 3 against 7 gives -1, 7
        // against 3 gives 1, and equal distances give 0. This ordering differs from equals, so
        // sorted sets treat two different ids at the same distance as one element.
        return this.minimumDistance < another.getMinimumDistance() ? -1
                : this.minimumDistance > another.getMinimumDistance() ? 1 : 0;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof PathPoint)) return false;

        PathPoint pathPoint = (PathPoint) o;

        // Identity is the id alone. Two points with the same id but different coordinates or JSON
        // are equal.
        if (id != pathPoint.id) return false;

        return true;
    }

    @Override
    public int hashCode() {
        // Folds the high 32 bits of the id into the low 32 so both halves affect the hash; for id
        // 5 the result is 5.
        return (int) (id ^ (id >>> 32));
    }

    @Override
    public String toString() {
        // Shows the cached objects only as they are at the moment. It appends previous through
        // that point's own toString, so the output walks the whole previous chain.
        return "PathPoint{" +
                "id=" + id +
                ", mapXYJson='" + mapXYJson + '\'' +
                ", fullBeaconIdsJson='" + fullBeaconIdsJson + '\'' +
                ", zoneIdsJson='" + zoneIdsJson + '\'' +
                ", neigbhourScoreMapJson='" + neighbourScoreMapJson + '\'' +
                ", mapXY=" + mapXY +
                ", scaledMapXY=" + scaledMapXY +
                ", fullBeaconIds=" + fullBeaconIds +
                ", zoneIds=" + zoneIds +
                ", neigbhourScoreMap=" + neighbourScoreMap +
                ", previous=" + previous +
                ", minimumDistance=" + minimumDistance +
                '}';
    }
}
