// Stand-in for com.google.android.gms.maps.model.BitmapDescriptorFactory (Google Maps for
// support-library fragments is not served).
package com.google.android.gms.maps.model;

public class BitmapDescriptorFactory {

    public static BitmapDescriptor fromResource(int resourceId) {
        return new BitmapDescriptor(resourceId);
    }
}
