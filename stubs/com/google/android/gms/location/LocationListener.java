/* Stand-in for Google Play Services (not served by any registry here): only the members the app calls. */
package com.google.android.gms.location;

public interface LocationListener {
    void onLocationChanged(android.location.Location location);
}
