// Stand-in for Google Play services' fused location provider, a host program that is not on this
// device: only what GlobalHelper calls, with the fixes coming from Android's LocationManager.
package com.google.android.gms.location;

import android.content.Context;

public class LocationServices {

    public static FusedLocationProviderClient getFusedLocationProviderClient(Context context) {
        return new FusedLocationProviderClient(context);
    }
}
