/*
 * Parses an iBeacon record out of the raw bytes of a scan, then derives from the signal strength a
 * distance estimate and a proximity bucket. The setters let a caller replace these readings, for
 * example with averaged values. Equality and hashing use only the UUID, major and minor, so
 * readings of the same beacon from different scans compare and hash alike.
 */
package com.mibedor.android.ble.data;

import java.util.Locale;

/**
 * An iBeacon advertisement: manufacturer data 4C 00 (Apple), type 02, length 15, then the
 * 16-byte proximity UUID, major and minor (big-endian) and the calibrated tx power at 1 m.
 * Two beacons are equal when their UUID, major and minor are.
 */
public class IBeacon {

  public static final int PROXIMITY_UNKNOWN = 0;
  public static final int PROXIMITY_IMMEDIATE = 1;
  public static final int PROXIMITY_NEAR = 2;
  public static final int PROXIMITY_FAR = 3;

  private String proximityUuid;
  private int major;
  private int minor;
  private int txPower;
  private int rssi;
  private double accuracy;
  private int proximity;

  private IBeacon() {
  }

  public IBeacon(IBeacon other) {
    proximityUuid = other.proximityUuid;
    major = other.major;
    minor = other.minor;
    txPower = other.txPower;
    rssi = other.rssi;
    accuracy = other.accuracy;
    proximity = other.proximity;
  }

  /**
   * Null when the record holds no iBeacon advertisement.
   */
  public static IBeacon fromScanData(byte[] scanData, int rssi) {
    if (scanData == null) {
      return null;
    }
    // The pattern is searched at every offset, and each match needs 25 bytes: 4 prefix bytes, 16
    // of UUID, 2 of major, 2 of minor and 1 of tx power. The first match wins.
    for (int start = 0; start + 25 <= scanData.length; start++) {
      if ((scanData[start] & 0xff) == 0x4c && scanData[start + 1] == 0x00
          && scanData[start + 2] == 0x02 && scanData[start + 3] == 0x15) {
        IBeacon iBeacon = new IBeacon();
        StringBuilder hex = new StringBuilder();
        for (int i = start + 4; i < start + 20; i++) {
          hex.append(String.format(Locale.US, "%02x", scanData[i] & 0xff));
        }
        // The 32 hex digits are split 8-4-4-4-12 in lower case.
        iBeacon.proximityUuid = hex.substring(0, 8) + "-" + hex.substring(8, 12) + "-" + hex.substring(12, 16)
            + "-" + hex.substring(16, 20) + "-" + hex.substring(20, 32);
        // The major is two unsigned big-endian bytes. For example, 0x12 0x34 gives 4660.
        iBeacon.major = ((scanData[start + 20] & 0xff) << 8) | (scanData[start + 21] & 0xff);
        iBeacon.minor = ((scanData[start + 22] & 0xff) << 8) | (scanData[start + 23] & 0xff);
        // The byte is read signed, so values of 0x80 and above come out as negative dBm.
        iBeacon.txPower = scanData[start + 24];
        iBeacon.rssi = rssi;
        iBeacon.accuracy = calculateAccuracy(iBeacon.txPower, rssi);
        iBeacon.proximity = calculateProximity(iBeacon.accuracy);
        return iBeacon;
      }
    }
    return null;
  }

  /**
   * Distance in metres estimated from the signal's loss against the tx power at 1 m; -1 when
   * there is no reading.
   */
  static double calculateAccuracy(int txPower, double rssi) {
    if (rssi == 0) {
      return -1.0;
    }
    // Both values are normally negative, so the ratio is positive. For example, an rssi of -59
    // with a txPower of -59 gives 1.0, which takes the curve below and yields about 1.01 m.
    double ratio = rssi / txPower;
    if (ratio < 1.0) {
      // A signal stronger than the 1 m reference gives a ratio below 1. For example, an rssi of
      // -50 with a txPower of -59 gives about 0.85, and 0.85 to the power 10 is about 0.19 m.
      return Math.pow(ratio, 10);
    }
    // For example, an rssi of -70 with a txPower of -59 gives a ratio of about 1.19, which works
    // out to about 3.47 m, which is NEAR.
    return 0.89976 * Math.pow(ratio, 7.7095) + 0.111;
  }

  public static int calculateProximity(double accuracy) {
    if (accuracy < 0) {
      return PROXIMITY_UNKNOWN;
    }
    if (accuracy < 0.5) {
      return PROXIMITY_IMMEDIATE;
    }
    // The bounds are inclusive at 4.0 and exclusive at 0.5, so exactly 0.5 m counts as NEAR.
    if (accuracy <= 4.0) {
      return PROXIMITY_NEAR;
    }
    return PROXIMITY_FAR;
  }

  public String getProximityUuid() {
    return proximityUuid;
  }

  public int getMajor() {
    return major;
  }

  public int getMinor() {
    return minor;
  }

  public int getTxPower() {
    return txPower;
  }

  public int getRssi() {
    return rssi;
  }

  public void setRssi(int rssi) {
    this.rssi = rssi;
  }

  public double getAccuracy() {
    return accuracy;
  }

  public void setAccuracy(double accuracy) {
    this.accuracy = accuracy;
  }

  public int getProximity() {
    return proximity;
  }

  public void setProximity(int proximity) {
    this.proximity = proximity;
  }

  @Override
  public boolean equals(Object o) {
    if (!(o instanceof IBeacon)) {
      return false;
    }
    IBeacon other = (IBeacon) o;
    return major == other.major && minor == other.minor
        && (proximityUuid == null ? other.proximityUuid == null : proximityUuid.equals(other.proximityUuid));
  }

  @Override
  public int hashCode() {
    // Uses the same three fields as equals, so equal beacons always hash alike.
    return 31 * (31 * (proximityUuid != null ? proximityUuid.hashCode() : 0) + major) + minor;
  }
}
