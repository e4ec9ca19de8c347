/*
 * Collects every sighting of each beacon during a scan window and then produces one smoothed
 * estimate per beacon. Each sighting's proximity, RSSI and accuracy are stored under a copy of the
 * beacon. On read, each beacon's samples are sorted into four accuracy ranges. Only the most
 * populated range or ranges are averaged, which drops readings that fall outside the usual
 * distance band. The public methods that touch the map are synchronized, because sightings arrive
 * from background tasks while results are read elsewhere.
 */
package com.mibedor.android.ble;

import com.mibedor.android.ble.data.BeaconProperties;
import com.mibedor.android.ble.data.IBeacon;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class BucketScanTracker implements Tracker {

  public static final int BUCKET_1_UPPER_BOUND = 3;
  public static final int BUCKET_2_UPPER_BOUND = 7;
  public static final int BUCKET_3_UPPER_BOUND = 11;

  /**
   * Sightings are grouped under one key only when IBeacon's equality treats them as the same
   * beacon; the first copy stored becomes the key.
   */
  private Map<IBeacon, List<BeaconProperties>> mapOfBeaconsToProperties = new HashMap<IBeacon, List<BeaconProperties>>();

  @Override
  public synchronized void addIBeacon(IBeacon iBeaconParam) {
    if(iBeaconParam != null) {

      // Works on a copy, so the fields getBestEstimateIBeacon later overwrites belong to the
      // tracker and not to the caller's object.
      IBeacon iBeacon = new IBeacon(iBeaconParam);
      List<BeaconProperties> listOfProperties = mapOfBeaconsToProperties.get(iBeacon);

      if(listOfProperties == null) {
        listOfProperties = new ArrayList<BeaconProperties>();
        mapOfBeaconsToProperties.put(iBeacon, listOfProperties);
      }

      BeaconProperties beaconProperties = new BeaconProperties();
      beaconProperties.setProximity(iBeacon.getProximity());
      beaconProperties.setRssi(iBeacon.getRssi());
      beaconProperties.setAccuracy(iBeacon.getAccuracy());

      listOfProperties.add(beaconProperties);

    }

  }

  @Override
  public synchronized void clearScanData() {
    mapOfBeaconsToProperties.clear();
  }

  @Override
  public synchronized List<IBeacon> getIBeacons() {

    // Each call recomputes the averages from all stored samples and overwrites the fields of the
    // map keys, which are the objects returned.
    List<IBeacon> iBeacons = new ArrayList<IBeacon>();

    Iterator<IBeacon> mapKeysIterator = mapOfBeaconsToProperties.keySet().iterator();
    while(mapKeysIterator.hasNext()) {

      IBeacon iBeacon = mapKeysIterator.next();

      List<BeaconProperties> listOfProperties = mapOfBeaconsToProperties.get(iBeacon);

      List<List<BeaconProperties>> bucketedListOfProperties = bucketizeThePropertyValues(listOfProperties);

      IBeacon bestEstimateIBeacon = getBestEstimateIBeacon(bucketedListOfProperties, iBeacon);

      iBeacons.add(bestEstimateIBeacon);
    }

    return iBeacons;
  }

  /**
   * The buckets are [0,3], (3,7], (7,11] and above 11. A negative accuracy fits no bucket and is
   * dropped. For example, 1.2, 2.5 and 8.0 give bucket sizes 2, 0, 1, 0.
   */
  public synchronized List<List<BeaconProperties>> bucketizeThePropertyValues(List<BeaconProperties> listOfProperties) {
    List<List<BeaconProperties>> bucketedListOfProperties = new ArrayList<List<BeaconProperties>>();
    bucketedListOfProperties.add(new ArrayList<BeaconProperties>());
    bucketedListOfProperties.add(new ArrayList<BeaconProperties>());
    bucketedListOfProperties.add(new ArrayList<BeaconProperties>());
    bucketedListOfProperties.add(new ArrayList<BeaconProperties>());

    for(BeaconProperties beaconProperty: listOfProperties) {

      // Bucket 1 0..3
      if(beaconProperty.getAccuracy() >= 0 && beaconProperty.getAccuracy() <= BUCKET_1_UPPER_BOUND) {
        List<BeaconProperties> firstBucket = bucketedListOfProperties.get(0);
        firstBucket.add(beaconProperty);

        // Bucket 2 BUCKET_1_UPPER_BOUND..BUCKET_2_UPPER_BOUND]
      } else if(beaconProperty.getAccuracy() > BUCKET_1_UPPER_BOUND
                && beaconProperty.getAccuracy() <= BUCKET_2_UPPER_BOUND) {
        List<BeaconProperties> secondBucket = bucketedListOfProperties.get(1);
        secondBucket.add(beaconProperty);

        // Bucket 3 BUCKET_2_UPPER_BOUND..BUCKET_3_UPPER_BOUND
      } else if(beaconProperty.getAccuracy() > BUCKET_2_UPPER_BOUND
                && beaconProperty.getAccuracy() <= BUCKET_3_UPPER_BOUND) {
        List<BeaconProperties> thirdBucket = bucketedListOfProperties.get(2);
        thirdBucket.add(beaconProperty);
      } // Bucket 4 above BUCKET_3_UPPER_BOUND

        else if(beaconProperty.getAccuracy() > BUCKET_3_UPPER_BOUND) {
          List<BeaconProperties> fourthBucket = bucketedListOfProperties.get(3);
          fourthBucket.add(beaconProperty);
        }

    }

    return bucketedListOfProperties;
  }

  /**
   * If every bucket is empty, for example when all accuracies were negative, the beacon is
   * returned unchanged. Otherwise every bucket tied for the largest size is averaged. With
   * accuracies 1.0, 2.0 and 9.0, the sizes are 2, 0, 1, 0, so only the first bucket counts and the
   * accuracy becomes 1.5.
   */
  public IBeacon getBestEstimateIBeacon(List<List<BeaconProperties>> bucketedListOfProperties,
                                        IBeacon iBeacon) {
    boolean areAllBucketsEmpty = true;

    // Find out which buckets to include in the calculation
    int maxBucketsSize = 0;
    for(int bucketIndex = 0; bucketIndex < bucketedListOfProperties.size(); bucketIndex++) {
      if(bucketedListOfProperties.get(bucketIndex).size() > maxBucketsSize) {
        maxBucketsSize = bucketedListOfProperties.get(bucketIndex).size();
      }

      // Also find out if all buckets are empty to avoid divide by zero
      if(bucketedListOfProperties.get(bucketIndex).size() > 0) {
        areAllBucketsEmpty = false;
      }
    }

    int sumRssi = 0;
    double sumAccuracy = 0.0;
    if(!areAllBucketsEmpty) {
      // Always ends above zero here, because at least one bucket has the non-zero maximum size.
      int totalSize = 0;
      for(List<BeaconProperties> bucket: bucketedListOfProperties) {
        if(maxBucketsSize == bucket.size()) {
          for(BeaconProperties beaconProperties: bucket) {
            sumRssi += beaconProperties.getRssi();
            sumAccuracy += beaconProperties.getAccuracy();
            totalSize++;
          }
        }
      }
      iBeacon.setAccuracy(sumAccuracy / totalSize);
      // Integer division truncates toward zero: -61 and -62 sum to -123, which gives -61.
      iBeacon.setRssi(sumRssi / totalSize);
      // Proximity is derived again from the averaged accuracy, so it agrees with the new distance.
      iBeacon.setProximity(IBeacon.calculateProximity(iBeacon.getAccuracy()));
    }

    return iBeacon;
  }
}
