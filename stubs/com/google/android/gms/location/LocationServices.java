/* Stand-in for Google Play Services (not served by any registry here): only the members the app calls. */
package com.google.android.gms.location;

public class LocationServices {

    public static final Object API = new Object();

    public static final GeofencingApi GeofencingApi = new GeofencingApi();
}
