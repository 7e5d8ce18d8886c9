// Stand-in for com.google.android.gms.maps.OnMapReadyCallback (Google Maps for support-library
// fragments is not served).
package com.google.android.gms.maps;

public interface OnMapReadyCallback {

    void onMapReady(GoogleMap googleMap);
}
