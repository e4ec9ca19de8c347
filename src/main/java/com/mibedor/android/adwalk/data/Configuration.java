/*
 * Carries the scanning and event-sending settings as a mutable bean that Jackson can fill from
 * JSON, ignoring properties it does not know. Every duration is a long in milliseconds.
 * getDefaultConfiguration builds a complete instance with fixed values and four beacon region
 * UUIDs. An instance made with the no-arg constructor instead starts with zero durations, false
 * flags and a null UUID set until setters or JSON fill them, and no method here checks or clamps
 * the values.
 */
package com.mibedor.android.adwalk.data;

import java.util.HashSet;
import java.util.Locale;
import java.util.Set;
import java.util.concurrent.TimeUnit;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;

//LOTS of default values here!
@JsonIgnoreProperties(ignoreUnknown = true)
public class Configuration {
	
	private long longScanWaitTime; //in ms
	private long shortScanWaitTime; //in ms
	private long longScanWaitThreshold; //in ms
	private long scanDuration; //in ms
	private boolean forceBluetoothOn;
	private long sendEventsWaitTimeAfterNoBeacons; //in ms
	private long maxSendEventsWaitTime; //in ms
	private Set<String> beaconRegionUuids;
	private long sendAdvertEventsWaitTime; //in ms
	private long configurationUpdateInterval; //in ms
	private boolean stopBeaconScanning;
	private boolean alwaysScan;
	
	/**
	 * Values are built with TimeUnit so each reads in its natural unit: the 20-minute threshold
	 * becomes 1,200,000 ms, the 5-minute long wait 300,000, the 1-minute short wait 60,000, the
	 * 5-second scan 5,000, one day 86,400,000 and the 3-hour update interval 10,800,000. Each call
	 * returns a fresh object, so a caller may change its copy freely.
	 */
	public static Configuration getDefaultConfiguration(){
		Configuration config = new Configuration();
		config.setForceBluetoothOn(false);
		config.setLongScanWaitThreshold(TimeUnit.MINUTES.toMillis(20L));
		config.setLongScanWaitTime(TimeUnit.MINUTES.toMillis(5L));
		config.setScanDuration(TimeUnit.SECONDS.toMillis(5L));
		config.setSendEventsWaitTimeAfterNoBeacons(TimeUnit.MINUTES.toMillis(20L));
		config.setShortScanWaitTime(TimeUnit.MINUTES.toMillis(1L));
		config.setMaxSendEventsWaitTime(TimeUnit.DAYS.toMillis(1L));
		config.setConfigurationUpdateInterval(TimeUnit.HOURS.toMillis(3L));
		config.setSendAdvertEventsWaitTime(TimeUnit.SECONDS.toMillis(5L));
		config.setStopBeaconScanning(false);
		config.setAlwaysScan(false);
		
		// Each UUID is lowercased with Locale.US so the result does not depend on the case rules
		// of the device's default locale; HashSet lookups are case-sensitive, so anything checked
		// against this set must use the same lowercase form.
		Set<String> beaconRegionUuids = new HashSet<String>();
		beaconRegionUuids.add("D4EEC43D-DB17-403E-BDE7-E33CBA8F0A0D".toLowerCase(Locale.US));
		beaconRegionUuids.add("E6B82B2D-436B-4B96-9E3E-F2B1EA2AA8FB".toLowerCase(Locale.US));
		beaconRegionUuids.add("F7826DA6-4FA2-4E98-8024-BC5B71E0893E".toLowerCase(Locale.US));
		beaconRegionUuids.add("00000000-0000-0000-0000-000000000000".toLowerCase(Locale.US));
		config.setBeaconRegionUuids(beaconRegionUuids);
			
		return config;
	}
	
	public boolean isAlwaysScan() {
		return alwaysScan;
	}
	public void setAlwaysScan(boolean alwaysScan) {
		this.alwaysScan = alwaysScan;
	}
	public long getLongScanWaitTime() {
		return longScanWaitTime;
	}
	public void setLongScanWaitTime(long longScanWaitTime) {
		this.longScanWaitTime = longScanWaitTime;
	}
	public long getShortScanWaitTime() {
		return shortScanWaitTime;
	}
	public void setShortScanWaitTime(long shortScanWaitTime) {
		this.shortScanWaitTime = shortScanWaitTime;
	}
	public long getLongScanWaitThreshold() {
		return longScanWaitThreshold;
	}
	public void setLongScanWaitThreshold(long longScanWaitThreshold) {
		this.longScanWaitThreshold = longScanWaitThreshold;
	}
	public long getScanDuration() {
		return scanDuration;
	}
	public void setScanDuration(long scanDuration) {
		this.scanDuration = scanDuration;
	}
	public boolean isForceBluetoothOn() {
		return forceBluetoothOn;
	}
	public void setForceBluetoothOn(boolean forceBluetoothOn) {
		this.forceBluetoothOn = forceBluetoothOn;
	}
	public long getSendEventsWaitTimeAfterNoBeacons() {
		return sendEventsWaitTimeAfterNoBeacons;
	}
	public void setSendEventsWaitTimeAfterNoBeacons(
			long sendEventsWaitTimeAfterNoBeacons) {
		this.sendEventsWaitTimeAfterNoBeacons = sendEventsWaitTimeAfterNoBeacons;
	}
	public long getMaxSendEventsWaitTime() {
		return maxSendEventsWaitTime;
	}
	public void setMaxSendEventsWaitTime(long maxSendEventsWaitTime) {
		this.maxSendEventsWaitTime = maxSendEventsWaitTime;
	}
	/**
	 * Returns the stored set itself, so changes made through it alter this configuration; it is
	 * null unless a set was assigned.
	 */
	public Set<String> getBeaconRegionUuids() {
		return beaconRegionUuids;
	}
	/**
	 * Keeps the caller's set by reference without lowercasing or copying it, so UUIDs arriving
	 * from JSON keep whatever case they were sent in.
	 */
	public void setBeaconRegionUuids(Set<String> beaconRegionUuids) {
		this.beaconRegionUuids = beaconRegionUuids;
	}
	public long getSendAdvertEventsWaitTime() {
		return sendAdvertEventsWaitTime;
	}
	public void setSendAdvertEventsWaitTime(long sendAdvertEventsWaitTime) {
		this.sendAdvertEventsWaitTime = sendAdvertEventsWaitTime;
	}
	public long getConfigurationUpdateInterval() {
		return configurationUpdateInterval;
	}
	public void setConfigurationUpdateInterval(long configurationUpdateInterval) {
		this.configurationUpdateInterval = configurationUpdateInterval;
	}

	public boolean isStopBeaconScanning() {
		return stopBeaconScanning;
	}
	public void setStopBeaconScanning(boolean stopBeaconScanning) {
		this.stopBeaconScanning = stopBeaconScanning;
	}

	/**
	 * Joins the field values into one line; the UUID set appears in HashSet iteration order, which
	 * is not fixed.
	 */
	@Override
	public String toString() {
		return "Configuration [longScanWaitTime=" + longScanWaitTime
				+ ", shortScanWaitTime=" + shortScanWaitTime
				+ ", longScanWaitThreshold=" + longScanWaitThreshold
				+ ", scanDuration=" + scanDuration + ", forceBluetoothOn="
				+ forceBluetoothOn + ", sendEventsWaitTimeAfterNoBeacons="
				+ sendEventsWaitTimeAfterNoBeacons + ", maxSendEventsWaitTime="
				+ maxSendEventsWaitTime + ", beaconRegionUuids="
				+ beaconRegionUuids + ", sendAdvertEventsWaitTime="
				+ sendAdvertEventsWaitTime + ", configurationUpdateInterval="
				+ configurationUpdateInterval + ", stopBeaconScanning="
				+ stopBeaconScanning + "]";
	}

}
