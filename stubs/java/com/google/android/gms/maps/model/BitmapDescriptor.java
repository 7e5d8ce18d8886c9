// Stand-in for com.google.android.gms.maps.model.BitmapDescriptor (Google Maps for support-library
// fragments is not served): a marker icon, here the drawable resource it is drawn from.
package com.google.android.gms.maps.model;

public class BitmapDescriptor {

    public final int resourceId;

    BitmapDescriptor(int resourceId) {
        this.resourceId = resourceId;
    }
}
