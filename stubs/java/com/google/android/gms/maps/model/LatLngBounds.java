// Stand-in for com.google.android.gms.maps.model.LatLngBounds (Google Maps for support-library
// fragments is not served): the box between a south-west and a north-east corner.
package com.google.android.gms.maps.model;

public class LatLngBounds {

    public final LatLng southwest;
    public final LatLng northeast;

    public LatLngBounds(LatLng southwest, LatLng northeast) {
        this.southwest = southwest;
        this.northeast = northeast;
    }
}
