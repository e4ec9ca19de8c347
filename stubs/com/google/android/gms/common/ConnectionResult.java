/* Stand-in for Google Play Services (not served by any registry here): only the members the app calls. */
package com.google.android.gms.common;

public class ConnectionResult {

    public static final int SUCCESS = 0;

    public boolean hasResolution() {
        return false;
    }
}
