/*
 * Holds one beacon sighting (its UUID, major and minor numbers, an identity string, proximity,
 * RSSI, distance and tx value) and carries it between Android components as a Parcelable. The
 * Parcel constructor and writeToParcel must handle the eight fields in the same order, and CREATOR
 * builds instances through that constructor. getFullId joins UUID, major and minor into one key
 * via createFullId and caches it. The nested comparator puts the nearest sighting first, using
 * proximity when both sides know it and distance otherwise.
 */
package com.mibedor.android.ble.data;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.Comparator;

public class BeaconView implements Parcelable {
	
	private String UUID;
	private String identity;
	private int majorID;
	private int minorID;

	private int proximity;
	private int rssi;
	private float distance;
	
	private int tx;
	
	/**
	 * Cached result of getFullId. It is not parcelled, so an unparcelled copy rebuilds it on first
	 * use.
	 */
	private String fullId;

	public BeaconView(String UUID, int majorID, int minorID, String identity, int proximity, int rssi, float distance, int tx) {
		super();
		this.UUID = UUID;
		this.majorID = majorID;
		this.minorID = minorID;
		this.identity = identity;
		this.proximity = proximity;
		this.rssi = rssi;
		this.distance = distance;
		this.tx = tx;
	}
	
	public BeaconView() {
		super();
	}
	
	/**
	 * Field order here must match writeToParcel exactly: UUID, identity, major, minor, distance,
	 * rssi, proximity, tx. Reading in any other order shifts every later value.
	 */
	public BeaconView(Parcel in) {
		super();
		this.UUID = in.readString();
		this.identity = in.readString();
		this.majorID = in.readInt();
		this.minorID = in.readInt();
		this.distance = in.readFloat();
		this.rssi = in.readInt();
		this.proximity = in.readInt();
		this.tx = in.readInt();
	}

	public String getUUID() {
		return UUID;
	}

	public void setUUID(String uUID) {
		UUID = uUID;
	}

	public int getMajorID() {
		return majorID;
	}

	public void setMajorID(int majorID) {
		this.majorID = majorID;
	}

	public int getMinorID() {
		return minorID;
	}

	public void setMinorID(int minorID) {
		this.minorID = minorID;
	}

	public String getIdentity() {
		return identity;
	}

	public void setIdentity(String identity) {
		this.identity = identity;
	}

	public int getProximity() {
		return proximity;
	}

	public void setProximity(int proximity) {
		this.proximity = proximity;
	}

	public int getRssi() {
		return rssi;
	}

	public void setRssi(int rssi) {
		this.rssi = rssi;
	}

	public float getDistance() {
		return distance;
	}

	public void setDistance(float distance) {
		this.distance = distance;
	}

	public int getTx() {
		return tx;
	}

	public void setTx(int tx) {
		this.tx = tx;
	}
	
	public String getFullId() {
		// While UUID is null, createFullId returns null, so nothing is cached and this check
		// repeats on each call.
		if (fullId == null) {
			fullId = createFullId(UUID, majorID, minorID);
		}
		return fullId;
	}

	@Override
	public String toString() {
		return "BeaconView [UUID=" + UUID + ", majorID=" + majorID
				+ ", minorID=" + minorID + ", identity=" + identity
				+ ", proximity=" + proximity + ", rssi=" + rssi + ", distance="
				+ distance + ", tx=" + tx + "]";
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(UUID);
		dest.writeString(identity);
		dest.writeInt(majorID);
		dest.writeInt(minorID);
		dest.writeFloat(distance);
		dest.writeInt(rssi);
		dest.writeInt(proximity);
		dest.writeInt(tx);
		
	}
	public static final Parcelable.Creator<BeaconView> CREATOR = new Parcelable.Creator<BeaconView>() {
		public BeaconView createFromParcel(Parcel in) {
			return new BeaconView(in);
		}

		public BeaconView[] newArray(int size) {
			return new BeaconView[size];
		}
	};
	
	/**
	 * For example, uuid "abc" with major 1 and minor 2 gives "abc__1__2". A null uuid gives null
	 * whatever the numbers are.
	 */
	public static String createFullId(String uuid, int major, int minor) {
		return uuid != null ? uuid + "__" + String.valueOf(major) + "__" + String.valueOf(minor) : null;
	}
	
	public static class BeaconViewClosestFirstComparator implements Comparator<BeaconView> {
		@Override
		public int compare(BeaconView beacon1,
				BeaconView beacon2) {
			// A null on either side compares equal. Proximity 0 is treated as unknown, and then
			// only distance decides. Otherwise the lower proximity wins and distance breaks ties.
			// So proximity 1 at 3.0 sorts before proximity 2 at 0.5, but proximity 0 at 3.0 sorts
			// after proximity 2 at 0.5.
			int result = -1;
			if (beacon1 == null || beacon2 == null) {
				result = 0;
			} else if (beacon1.getProximity() == 0 || beacon2.getProximity() == 0) { //use distances if any of the two beacon's have unknown proximity
				if (beacon1.getDistance() < beacon2.getDistance()) {
					result = -1;
				} else if (beacon1.getDistance() > beacon2.getDistance()) {
					result = 1;
				} else {
					result = 0;
				}
			} else {
				if (beacon1.getProximity() < beacon2.getProximity()) {
					result = -1;
				} else if (beacon1.getProximity() > beacon2.getProximity()) {
					result = 1;
				} else { //same zone, determine by most accurate distance
					if (beacon1.getDistance() < beacon2.getDistance()) {
						result = -1;
					} else if (beacon1.getDistance() > beacon2.getDistance()) {
						result = 1;
					} else {
						result = 0;
					}
				}
			}
			return result;
		}
		
	}
}
