/*
 * Carries millisecond timings for beacon scanning (long and short wait times, a long-wait
 * threshold and a scan duration) plus a flag to force Bluetooth on. The no-argument constructor
 * fills in the defaults, and the copy constructor duplicates another instance. The Builder
 * collects values, and its build method replaces any non-positive timing with its default. Setters
 * on the class itself accept any value, so only build guarantees positive timings.
 */
package com.mibedor.android.ble.data;

import java.util.concurrent.TimeUnit;

public class ScanConfiguration {
	/**
	 * The defaults in milliseconds are 300,000 (5 min), 60,000 (60 s), 600,000 (10 min) and 5,000
	 * (5 s).
	 */
	public static final long DEFAULT_LONG_SCAN_WAIT_TIME = TimeUnit.MINUTES.toMillis(5);
	public static final long DEFAULT_SHORT_SCAN_WAIT_TIME = TimeUnit.SECONDS.toMillis(60);
	public static final long DEFAULT_LONG_SCAN_WAIT_THRESHOLD = TimeUnit.MINUTES.toMillis(10);
	public static final long DEFAULT_SCAN_DURATION = TimeUnit.SECONDS.toMillis(5);
	
	private long longScanWaitTime;
	private long shortScanWaitTime;
	private long longScanWaitThreshold;
	private long scanDuration;
	private boolean forceBluetoothOn;
	
	public ScanConfiguration() {
		this.longScanWaitTime = DEFAULT_LONG_SCAN_WAIT_TIME;
		this.shortScanWaitTime = DEFAULT_SHORT_SCAN_WAIT_TIME;
		this.longScanWaitThreshold = DEFAULT_LONG_SCAN_WAIT_THRESHOLD;
		this.scanDuration = DEFAULT_SCAN_DURATION;	
		this.forceBluetoothOn = false;
	}
	
	/**
	 * A null argument leaves every timing at 0 and the flag false, not at the defaults.
	 */
	public ScanConfiguration(ScanConfiguration other) {
		if (other != null) {
			this.longScanWaitTime = other.getLongScanWaitTime();
			this.shortScanWaitTime = other.getShortScanWaitTime();
			this.longScanWaitThreshold = other.getLongScanWaitThreshold();
			this.scanDuration = other.getScanDuration();
			this.forceBluetoothOn = other.isForceBluetoothOn();
		}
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


	public static Builder builder() {
		return new Builder();
	}
	
	public static ScanConfiguration getDefaultScanConfiguration() {
		return new ScanConfiguration();
	}

	/**
	 * Wraps one ScanConfiguration that starts from the defaults. Each setter writes straight into
	 * it and returns the builder for chaining.
	 */
	public static class Builder {
		private ScanConfiguration builderConfiguration;
		
		public Builder() {
			builderConfiguration = new ScanConfiguration();
		}
		
		public Builder setLongScanWaitTime(long longScanWaitTime) {
			builderConfiguration.setLongScanWaitTime(longScanWaitTime);
			return this;
		}
		public Builder setShortScanWaitTime(long shortScanWaitTime) {
			builderConfiguration.setShortScanWaitTime(shortScanWaitTime);
			return this;
		}
		public Builder setLongScanWaitThreshold(long longScanWaitThreshold) {
			builderConfiguration.setLongScanWaitThreshold(longScanWaitThreshold);
			return this;
		}
		public Builder setScanDuration(long scanDuration) {
			builderConfiguration.setScanDuration(scanDuration);
			return this;
		}
		public Builder setForceBluetoothOn(boolean forceBluetoothOn) {
			builderConfiguration.setForceBluetoothOn(forceBluetoothOn);
			return this;
		}
		

		/**
		 * Each non-positive timing falls back to its default, so setScanDuration(0) or
		 * setScanDuration(-1) yields 5,000 ms; forceBluetoothOn is kept as set. The builder's own
		 * instance is returned rather than a copy, so later builder calls also change the
		 * configuration already returned.
		 */
		public ScanConfiguration build() {
			if (builderConfiguration.getLongScanWaitThreshold() <= 0) {
				builderConfiguration.setLongScanWaitThreshold(DEFAULT_LONG_SCAN_WAIT_THRESHOLD);
			}
			
			if (builderConfiguration.getLongScanWaitTime() <= 0) {
				builderConfiguration.setLongScanWaitTime(DEFAULT_LONG_SCAN_WAIT_TIME);
			}
			
			if (builderConfiguration.getScanDuration() <= 0) {
				builderConfiguration.setScanDuration(DEFAULT_SCAN_DURATION);
			}
			
			if (builderConfiguration.getShortScanWaitTime() <= 0) {
				builderConfiguration.setShortScanWaitTime(DEFAULT_SHORT_SCAN_WAIT_TIME);
			}
			
			return builderConfiguration;
		}
	}
}
