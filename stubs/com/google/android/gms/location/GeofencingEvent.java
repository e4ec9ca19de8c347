/* Stand-in for Google Play Services (not served by any registry here): only the members the app calls. */
package com.google.android.gms.location;

import android.content.Intent;

/** The transition that GeofencingApi.deliverTransition put into the receiver's intent. */
public class GeofencingEvent {

    static final String EXTRA_TRANSITION = "com.google.android.gms.location.EXTRA_TRANSITION";

    private final int transition;

    private GeofencingEvent(int transition) {
        this.transition = transition;
    }

    public static GeofencingEvent fromIntent(Intent intent) {
        return new GeofencingEvent(intent.getIntExtra(EXTRA_TRANSITION, -1));
    }

    public boolean hasError() {
        return transition == -1;
    }

    public int getGeofenceTransition() {
        return transition;
    }
}
