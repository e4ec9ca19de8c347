package com.mibedor.wander.geofence;

import android.content.Context;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.location.Geofence;
import com.mibedor.wander.store.WanderStore;

import java.util.ArrayList;
import java.util.concurrent.TimeUnit;

/**
 * Registers the property geofence through {@link GeofenceRequester}. Transitions
 * are delivered to {@link ReceiveTransitionsBroadcastReceiver}.
 */
public class GeofenceManager {

    private final GeofenceRequester geofenceRequester;
    private final Context mContext;
    private final WanderStore wanderStore;

    public GeofenceManager(Context context) {
        geofenceRequester = new GeofenceRequester(context);
        mContext = context;
        this.wanderStore = new WanderStore(context);
    }

    public void addPropertyGeofence(boolean isOnDealLaunched) {

        // Nothing is registered when Play services is unavailable, and the caller is not told.
        if (checkGooglePlayServices()) {

            // Check if user is opted in, and start watching for property's
            // geofence.
            if (isOnDealLaunched || wanderStore.isUserOptedInForDeals()) {

                /*
                 * Only add the single property geofence.
                 */
                ArrayList<Geofence> geofences = new ArrayList<Geofence>();
                // The fence is a 400 m circle around the stored property position that never
                // expires. Play services may delay alerts by up to two minutes, which saves
                // battery. Enter and exit are both reported.
                geofences.add(new Geofence.Builder()
                        .setCircularRegion(wanderStore.getPropertyLatitude(), wanderStore.getPropertyLongitude(),
                                400.0f).setExpirationDuration(Geofence.NEVER_EXPIRE)
                        .setNotificationResponsiveness((int) TimeUnit.MINUTES.toMillis(2)).setRequestId("1")
                        .setTransitionTypes(Geofence.GEOFENCE_TRANSITION_ENTER | Geofence.GEOFENCE_TRANSITION_EXIT)
                        .build());

                /*
                 * Request Geofence
                 */
                geofenceRequester.addGeofences(geofences);

            }
        }
    }
    
    /**
     * Same as addPropertyGeofence(false): the fence is added only when the user has opted in to
     * deals.
     */
    public void addProperyGeofence(){
        addPropertyGeofence(false);
    }

    /**
     * Any result other than SUCCESS counts as unavailable, including the states that ask for an
     * update.
     */
    private boolean checkGooglePlayServices() {
        // Check that Google Play services is available
        int resultCode = GooglePlayServicesUtil.isGooglePlayServicesAvailable(mContext);

        // If Google Play services is available
        if (ConnectionResult.SUCCESS == resultCode) {
            return true;
        } else {
            return false;
        }
    }
}
