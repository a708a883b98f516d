/*
 * Stand-in for Google Play services location (a host program absent here): only the members the
 * app calls, backed by the platform LocationManager so that its fixes reach LocationCallback.
 */
package com.google.android.gms.location;

import android.content.Context;

public class LocationServices {

    public static FusedLocationProviderClient getFusedLocationProviderClient(Context context) {
        return new FusedLocationProviderClient(context);
    }
}
