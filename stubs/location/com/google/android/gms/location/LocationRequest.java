/*
 * Stand-in for Google Play services location (a host program absent here): only the members the
 * app calls, backed by the platform LocationManager so that its fixes reach LocationCallback.
 */
package com.google.android.gms.location;

public final class LocationRequest {

    public static final int PRIORITY_HIGH_ACCURACY = 100;

    private long interval;

    public LocationRequest setInterval(long millis) {
        interval = millis;
        return this;
    }

    // LocationManager has no fastest rate or priority: GPS fixes at the interval are the closest.
    public LocationRequest setFastestInterval(long millis) {
        return this;
    }

    public LocationRequest setPriority(int priority) {
        return this;
    }

    long getInterval() {
        return interval;
    }
}
