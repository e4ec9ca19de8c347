/*
 * Scans for BLE iBeacon advertisements, keeps only those whose proximity UUID is among the regions
 * stored in BeaconPrefStore, and reports them to a Listener when the scan period ends. A single
 * shared instance holds the context, the pref store, the current Tracker and the scanning flag.
 * startScan runs startBleScanRunnable and schedules stopBleScanRunnable on the caller's Handler.
 * Each advertisement is copied and parsed into an IBeacon on an AsyncTask, then filtered into the
 * tracker. When the period ends, stopScan posts scanCompleteRunnable, which turns the tracker's
 * estimates into BeaconViews sorted closest first, hands them to the listener and clears the
 * tracker.
 */
package com.mibedor.android.ble;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothManager;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Handler;

import com.mibedor.android.ble.data.BeaconView;
import com.mibedor.android.ble.data.IBeacon;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

@TargetApi(android.os.Build.VERSION_CODES.JELLY_BEAN_MR2)
public class BeaconScanner {

  public static boolean LOG_DEBUG         = false;

  public static final int MINIMUM_ANDROID_VERSION_FOR_BLE = Build.VERSION_CODES.JELLY_BEAN_MR2;

  private static BeaconScanner beaconScanner;

  /**
   * Chooses the tracker type both for a newly built instance and in setTrackerMode; true selects
   * bucket averaging, false keeps the last sighting.
   */
  private static boolean averageTrackerMode = true;

  private BeaconPrefStore blePrefStore;

  private Context context;

  private Tracker scanTracker;

  private boolean isScanning;

  /**
   * Checks BLE support on every call, so it throws even when the instance already exists; the
   * context from the first successful call is the one kept.
   */
  public static synchronized BeaconScanner instance(Context context) throws BleNotSupportedException {
    if(!doesDeviceHaveBle(context)) {
      throw new BleNotSupportedException();
    }
    if(beaconScanner == null) {
      beaconScanner = new BeaconScanner(context);
    }
    return beaconScanner;
  }

  /**
   * Builds the instance if needed and replaces its tracker, which drops any sightings collected so
   * far.
   */
  public static void setTrackerMode(Context context, boolean average)
          throws BleNotSupportedException {
    averageTrackerMode = average;
    if(averageTrackerMode) {
      instance(context).scanTracker = new BucketScanTracker();
    } else {
      instance(context).scanTracker = new LastScanTracker();
    }
  }

  private BeaconScanner(Context context) throws BleNotSupportedException {
    if(!doesDeviceHaveBle(context)) {
      throw new BleNotSupportedException();
    }
    // Keeps the application context rather than the caller's, because the instance outlives any
    // single caller.
    this.context = context.getApplicationContext();
    this.blePrefStore = new BeaconPrefStore(context);
    this.scanTracker = averageTrackerMode ? new BucketScanTracker() : new LastScanTracker();
  }

  /**
   * A null UUID is ignored; otherwise it goes through the same normalising path as a set.
   */
  public void registerBeaconRegionUuid(String uuid) {

    if(uuid != null) {

      Set<String> uuids = new HashSet<String>(Arrays.asList(uuid));
      registerBeaconRegionUuids(uuids);
    }
  }

  public void registerBeaconRegionUuids(Set<String> uuids) {
    // normalizedUuids throws on a malformed entry, so nothing is stored when any UUID is invalid.
    Set<String> normalizedUuids = normalizedUuids(uuids);
    blePrefStore.setBeaconRegisteredRegions(normalizedUuids);
  }

  /**
   * Does nothing when Bluetooth is off. The handler must be non-null, since it is used before any
   * null check; scanDuration is in milliseconds.
   */
  @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR2)
  public synchronized void startScan(Listener listener, Handler scanCompleteHandler, long scanDuration)
          throws BleNotSupportedException {

    if(isBleEnabled(context)) {
      this.scanCompleteHandler = scanCompleteHandler;
      this.listener = listener;

      // Cancels a pending timed stop, so the scan window is measured again from this call.
      this.scanCompleteHandler.removeCallbacks(stopBleScanRunnable);

      if(!isScanning) {
        this.scanCompleteHandler.removeCallbacks(startBleScanRunnable);
        this.startBleScanRunnable.run();
        scanCompleteHandler.postDelayed(stopBleScanRunnable, scanDuration);
      } else {
        if(scanCompleteHandler != null) {
          scanCompleteHandler.removeCallbacks(scanCompleteRunnable);
        }
        scanCompleteHandler.postDelayed(stopBleScanRunnable, scanDuration);
      }

    }

  }

  @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR2)
  public synchronized void stopScan(boolean manualStop) {
    try {
      if(manualStop) {
        scanTracker.clearScanData();
      }

      if(scanCompleteHandler != null) {
        scanCompleteHandler.removeCallbacks(stopBleScanRunnable);
        // The completion is posted even when no scan is running, so a listener set earlier still
        // gets a result.
        scanCompleteHandler.post(scanCompleteRunnable);
      }
      if(isScanning) {
        getBleAdapter(context).stopLeScan(bleScanCallback);
        isScanning = false;
      }

    } catch(Exception e) {
      e.printStackTrace();
    }

  }

  /**
   * Carries one advertisement's signal strength and its copied record to the background parser.
   */
  private class ScanData {
    public int    rssi;
    public byte[] scanRecord;

    public ScanData(int rssi, byte[] scanRecord) {
      this.rssi = rssi;
      this.scanRecord = scanRecord;
    }
  }

  private class ScanProcessor extends AsyncTask<ScanData, Void, Void> {

    @Override
    protected void onPreExecute() {

    }

    @Override
    protected Void doInBackground(ScanData... params) {
      // Only the first argument is read, because each task is started with exactly one ScanData.
      ScanData scanData = params[0];
      IBeacon iBeacon = IBeacon.fromScanData(scanData.scanRecord, scanData.rssi);
      if(iBeacon != null) {
        processIBeaconFromScan(iBeacon);
      }
      return null;
    }

    @Override
    protected void onProgressUpdate(Void... values) {
    }

    @Override
    protected void onPostExecute(Void result) {
    }

  }

  /**
   * Starts a new background task for each advertisement. The task receives a private copy of the
   * record, so it does not depend on the array passed to the callback.
   */
  private BluetoothAdapter.LeScanCallback bleScanCallback = new BluetoothAdapter.LeScanCallback() {
                                                            @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR2)
                                                            @Override
                                                            public void onLeScan(BluetoothDevice bluetoothDevice,
                                                                                 int rssi, byte[] scanRecord) {
                                                              new ScanProcessor().execute(new ScanData(
                                                                                                       rssi,
                                                                                                       Arrays.copyOf(scanRecord,
                                                                                                                     scanRecord.length)));
                                                            }

                                                          };

  private Runnable startBleScanRunnable    = new Runnable() {

                                             @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR2)
                                             @Override
                                             public void run() {
                                               try {
                                                 // The flag is set before the adapter call, so a
                                                 // second run cannot start another scan.
                                                 if(!isScanning) {
                                                   isScanning = true;
                                                   getBleAdapter(context).startLeScan(bleScanCallback);
                                                 }
                                               } catch(BleNotSupportedException e) {

                                                 e.printStackTrace();
                                               }
                                             }
                                           };

  private Runnable stopBleScanRunnable     = new Runnable() {

                                             @Override
                                             public void run() {
                                               // Passes false so the collected sightings survive
                                               // until scanCompleteRunnable reads them.
                                               stopScan(false);
                                             }
                                           };

  /**
   * Set by startScan and reused by stopScan to cancel the timed stop and post the completion.
   */
  private Handler  scanCompleteHandler;

  private Listener listener;

  /**
   * Runs on the handler's thread. A null conversion result becomes an empty list. The tracker is
   * cleared even with no listener, so each window starts empty.
   */
  private Runnable scanCompleteRunnable    = new Runnable() {

                                             @Override
                                             public void run() {
                                               List<BeaconView> scannedBeacons = BeaconScanner.convertIBeaconsToBeaconViews(scanTracker.getIBeacons());
                                               if(scannedBeacons == null) {
                                                 scannedBeacons = new ArrayList<BeaconView>();
                                               }
                                               if(listener != null) {

                                                 Collections.sort(scannedBeacons,
                                                                  new BeaconView.BeaconViewClosestFirstComparator());
                                                 // The listener receives a separate copy of the
                                                 // sorted list.
                                                 listener.onScanComplete(new ArrayList<BeaconView>(scannedBeacons));
                                               }

                                               scanTracker.clearScanData();

                                             }

                                           };

  public interface Listener {
    public void onScanComplete(List<BeaconView> scannedBeacons);
  }

  /**
   * Reads the registered regions on every call. It tracks the beacon only when its proximity UUID
   * string equals a stored, normalised UUID exactly. With no regions registered, nothing is
   * tracked.
   */
  public void processIBeaconFromScan(IBeacon iBeacon) {
    if(iBeacon != null) {
      Set<String> uuidsOfInterest = blePrefStore.getBeaconRegisteredRegions();

      if(uuidsOfInterest != null && uuidsOfInterest.size() > 0) {
        for(String uuidOfInterest: uuidsOfInterest) {
          if(uuidOfInterest.equals(iBeacon.getProximityUuid())) {
            scanTracker.addIBeacon(iBeacon);
          }
        }
      }
    }
  }

  @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR2)
  public static boolean isBleEnabled(Context context) throws BleNotSupportedException {
    BluetoothAdapter adapter = getBleAdapter(context);
    return adapter.isEnabled();
  }

  /**
   * Throws before touching the system service when the device has no BLE.
   */
  private static BluetoothAdapter getBleAdapter(Context context) throws BleNotSupportedException {
    if(!doesDeviceHaveBle(context)) {
      throw new BleNotSupportedException();
    }
    final BluetoothManager btManager = (BluetoothManager) context.getSystemService(Context.BLUETOOTH_SERVICE);
    return btManager.getAdapter();
  }

  @SuppressLint("NewApi")
  public static boolean doesDeviceHaveBle(Context context) {
    boolean bleEnabled = false;
    if(android.os.Build.VERSION.SDK_INT >= MINIMUM_ANDROID_VERSION_FOR_BLE) {
      if(context != null) {
        if(context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE)) {
          bleEnabled = true;
        }
      }
    }

    return bleEnabled;
  }

  @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR2)
  public static boolean forceChangeBluetoothState(Context context, boolean state)
          throws BleNotSupportedException {
    BluetoothAdapter bleAdapter = getBleAdapter(context);
    // Returns the adapter's own result for the requested enable or disable.
    return state ? bleAdapter.enable() : bleAdapter.disable();
  }

  /**
   * Null or empty input gives an empty set. Null and empty entries are skipped. Entries that
   * differ only in case, dashes or spaces collapse into one.
   */
  public static Set<String> normalizedUuids(Set<String> uuids) {
    Set<String> normalizedUuids = new HashSet<String>();

    if(uuids != null && uuids.size() > 0) {
      for(String uuid: uuids) {
        if(uuid != null && !"".equals(uuid)) {
          String normalizedUuid = normalizedUuid(uuid);
          if(normalizedUuid != null) {
            normalizedUuids.add(normalizedUuid);
          }
        }
      }
    }

    return normalizedUuids;
  }

  /**
   * Null gives null. For example, "ABCDEF01 2345-6789ABCD-EF0123456789" is lowercased and stripped
   * to 32 characters, then rebuilt as "abcdef01-2345-6789-abcd-ef0123456789".
   */
  public static String normalizedUuid(String proximityUuid) {
    String normalizedUuid = null;
    if(proximityUuid != null) {

      normalizedUuid = proximityUuid.toLowerCase().replaceAll("[\\-\\s]", "");
      // Any length other than 32 after stripping, such as 31 or 33, is rejected with a
      // RuntimeException.
      if(normalizedUuid.length() != 32) {
        throw new RuntimeException("UUID: " + proximityUuid
                                   + " is too short.  Must contain exactly 32 hex digits, and there are this value has "
                                   + normalizedUuid.length() + " digits.");
      }

      // After lowercasing, only 0-9 and a-f pass, so an input containing "g" is rejected here.
      if(!normalizedUuid.matches("^[a-fA-F0-9]*$")) {
        throw new RuntimeException("UUID: "
                                   + proximityUuid
                                   + " contains invalid characters.  Must be dashes, a-f and 0-9 characters only.");
      }

      // Rebuilds the standard 8-4-4-4-12 grouping.
      normalizedUuid = normalizedUuid.substring(0, 8) + "-"
                       + normalizedUuid.substring(8, 12) + "-"
                       + normalizedUuid.substring(12, 16) + "-"
                       + normalizedUuid.substring(16, 20) + "-"
                       + normalizedUuid.substring(20, 32);
    }
    return normalizedUuid;
  }

  /**
   * Null input returns null, which scanCompleteRunnable replaces with an empty list; null elements
   * are skipped.
   */
  private static List<BeaconView> convertIBeaconsToBeaconViews(List<IBeacon> iBeacons) {

    List<BeaconView> beaconViews = null;
    if(iBeacons != null) {
      beaconViews = new ArrayList<BeaconView>();

      for(IBeacon iBeacon: iBeacons) {

        if(iBeacon != null) {
          beaconViews.add(convertIBeaconToBeaconView(iBeacon));
        }
      }
    }

    return beaconViews;
  }

  private static BeaconView convertIBeaconToBeaconView(IBeacon iBeacon) {
    BeaconView beaconView = null;
    if(iBeacon != null) {
      beaconView = new BeaconView();
      // The accuracy estimate is narrowed to float and shown as the distance.
      beaconView.setDistance((float) iBeacon.getAccuracy());
      beaconView.setMajorID(iBeacon.getMajor());
      beaconView.setMinorID(iBeacon.getMinor());
      beaconView.setProximity(iBeacon.getProximity());
      beaconView.setRssi(iBeacon.getRssi());
      beaconView.setTx(iBeacon.getTxPower());
      beaconView.setUUID(iBeacon.getProximityUuid());

    }
    return beaconView;
  }

  public void clearPersistentData() {
    blePrefStore.clearPreferences();
  }

}
