package com.mibedor;

import android.app.AlarmManager;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothManager;
import android.content.Context;
import android.content.pm.PackageManager;

import com.mibedor.android.ble.BeaconServiceAlarmReceiver;

import org.robolectric.shadows.ShadowAlarmManager;


import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The BLE device, played by Robolectric's shadow adapter, hearing iBeacon advertisements. */
public class Ble {

    public static final String REGION = "f7826da6-4fa2-4e98-8024-bc5b71e0893e";

    /** An iBeacon advertisement record: flags, then Apple's manufacturer data. */
    public static byte[] advertisement(String uuid, int major, int minor, int txPower) {
        byte[] record = new byte[30];
        byte[] head = {0x02, 0x01, 0x06, 0x1a, (byte) 0xff, 0x4c, 0x00, 0x02, 0x15};
        System.arraycopy(head, 0, record, 0, head.length);
        String hex = uuid.replace("-", "");
        for (int i = 0; i < 16; i++) {
            record[9 + i] = (byte) Integer.parseInt(hex.substring(2 * i, 2 * i + 2), 16);
        }
        record[25] = (byte) (major >> 8);
        record[26] = (byte) major;
        record[27] = (byte) (minor >> 8);
        record[28] = (byte) minor;
        record[29] = (byte) txPower;
        return record;
    }

    public static BluetoothAdapter bleDevice() {
        shadowOf(Host.app().getPackageManager()).setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, true);
        BluetoothAdapter adapter = ((BluetoothManager) Host.app().getSystemService(Context.BLUETOOTH_SERVICE)).getAdapter();
        shadowOf(adapter).setEnabled(true);
        return adapter;
    }

    /** Runs the scan the app started, hearing the given advertisements, until its results are handled. */
    public static void scanHearing(BluetoothAdapter adapter, byte[]... records) throws Exception {
        assertTrue("scanning", !shadowOf(adapter).getLeScanCallbacks().isEmpty());
        for (BluetoothAdapter.LeScanCallback callback : shadowOf(adapter).getLeScanCallbacks()) {
            for (byte[] record : records) {
                callback.onLeScan(null, -60, record);
            }
        }
        // The records are parsed by tasks on the app's serial AsyncTask queue.
        Host.awaitSerialTasks();
        Host.idle(5000); // the scan's duration
    }

    /** The scan alarm fires: the next scan of the periodic or quick cycle starts. */
    public static void nextScan() throws Exception {
        AlarmManager alarms = (AlarmManager) Host.app().getSystemService(Context.ALARM_SERVICE);
        for (ShadowAlarmManager.ScheduledAlarm alarm : shadowOf(alarms).getScheduledAlarms()) {
            if (BeaconServiceAlarmReceiver.class.getName().equals(shadowOf(alarm.operation).getSavedIntent().getComponent().getClassName())) {
                alarm.operation.send();
            }
        }
        Host.idle(0);
        Host.runServices();
    }
}
