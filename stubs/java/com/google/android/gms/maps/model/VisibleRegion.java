// Stand-in for com.google.android.gms.maps.model.VisibleRegion (Google Maps for support-library
// fragments is not served): the part of the map that the view shows.
package com.google.android.gms.maps.model;

public class VisibleRegion {

    public final LatLngBounds latLngBounds;

    public VisibleRegion(LatLngBounds latLngBounds) {
        this.latLngBounds = latLngBounds;
    }
}
