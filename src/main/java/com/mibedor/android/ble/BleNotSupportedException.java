/*
 * Checked exception thrown wherever the code finds the device cannot do BLE scanning.
 */
package com.mibedor.android.ble;

public class BleNotSupportedException extends Exception {

  private static final long serialVersionUID = -139911689166976367L;

  public BleNotSupportedException() {
    super("this device does not support ble");
  }

}
