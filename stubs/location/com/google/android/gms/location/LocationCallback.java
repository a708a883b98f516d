/*
 * Stand-in for Google Play services location (a host program absent here): only the members the
 * app calls, backed by the platform LocationManager so that its fixes reach LocationCallback.
 */
package com.google.android.gms.location;

public abstract class LocationCallback {

    public void onLocationResult(LocationResult result) {
    }

    public void onLocationAvailability(LocationAvailability availability) {
    }
}
