// Stand-in for com.google.android.gms.maps.model.CameraPosition (Google Maps for support-library
// fragments is not served): where the map camera points and at which zoom level.
package com.google.android.gms.maps.model;

public class CameraPosition {

    public final LatLng target;
    public final float zoom;

    public CameraPosition(LatLng target, float zoom) {
        this.target = target;
        this.zoom = zoom;
    }
}
