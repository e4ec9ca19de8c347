/* Stand-in for Google Play Services (not served by any registry here): only the members the app calls. */
package com.google.android.gms.location;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Status;

import java.util.ArrayList;
import java.util.List;

/**
 * Keeps the geofences added and the PendingIntent given with them. deliverTransition plays the
 * part of Play Services: it sends that PendingIntent for a device that crossed a fence.
 */
public class GeofencingApi {

    private final List<Geofence> geofences = new ArrayList<>();
    private PendingIntent pendingIntent;

    public PendingResult<Status> addGeofences(GoogleApiClient client, List<Geofence> geofences, PendingIntent pendingIntent) {
        this.geofences.addAll(geofences);
        this.pendingIntent = pendingIntent;
        return new PendingResult<>(Status.SUCCESS);
    }

    /** Sends the kept PendingIntent with the transition; false when no geofence was added. */
    public boolean deliverTransition(Context context, int transition) throws PendingIntent.CanceledException {
        if (pendingIntent == null) {
            return false;
        }
        pendingIntent.send(context, 0, new Intent().putExtra(GeofencingEvent.EXTRA_TRANSITION, transition));
        return true;
    }
}
