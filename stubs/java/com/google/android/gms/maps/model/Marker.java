// Stand-in for com.google.android.gms.maps.model.Marker (Google Maps for support-library fragments
// is not served): a marker on the stand-in map; moving or hiding it redraws the map view.
package com.google.android.gms.maps.model;

import android.view.View;

public class Marker {

    private final View mapView;
    private final MarkerOptions options;
    private LatLng position;
    private boolean visible = true;

    public Marker(MarkerOptions options, View mapView) {
        this.options = options;
        this.mapView = mapView;
        this.position = options.getPosition();
    }

    public LatLng getPosition() {
        return position;
    }

    public void setPosition(LatLng position) {
        this.position = position;
        mapView.invalidate();
    }

    public boolean isVisible() {
        return visible;
    }

    public void setVisible(boolean visible) {
        this.visible = visible;
        mapView.invalidate();
    }

    public BitmapDescriptor getIcon() {
        return options.getIcon();
    }
}
