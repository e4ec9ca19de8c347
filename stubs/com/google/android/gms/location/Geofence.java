/* Stand-in for Google Play Services (not served by any registry here): only the members the app calls. */
package com.google.android.gms.location;

public class Geofence {

    public static final long NEVER_EXPIRE = -1L;
    public static final int GEOFENCE_TRANSITION_ENTER = 1;
    public static final int GEOFENCE_TRANSITION_EXIT = 2;

    private Geofence() {
    }

    public static class Builder {

        public Builder setCircularRegion(double latitude, double longitude, float radius) {
            return this;
        }

        public Builder setExpirationDuration(long durationMillis) {
            return this;
        }

        public Builder setNotificationResponsiveness(int responsivenessMs) {
            return this;
        }

        public Builder setRequestId(String requestId) {
            return this;
        }

        public Builder setTransitionTypes(int transitionTypes) {
            return this;
        }

        public Geofence build() {
            return new Geofence();
        }
    }
}
