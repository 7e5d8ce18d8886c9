// Stand-in for com.google.android.gms.location.places.Place (the Places SDK is not served): a place
// found by the stand-in GeoDataApi.
package com.google.android.gms.location.places;

import com.google.android.gms.maps.model.LatLng;

public class Place {

    private final String id;
    private final CharSequence name;
    private final LatLng latLng;
    final String region;

    Place(String id, CharSequence name, LatLng latLng, String region) {
        this.id = id;
        this.name = name;
        this.latLng = latLng;
        this.region = region;
    }

    public String getId() {
        return id;
    }

    public CharSequence getName() {
        return name;
    }

    public LatLng getLatLng() {
        return latLng;
    }
}
