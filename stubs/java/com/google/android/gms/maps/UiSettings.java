// Stand-in for com.google.android.gms.maps.UiSettings (Google Maps for support-library fragments is
// not served): the stand-in map draws no controls, so the setting is only kept.
package com.google.android.gms.maps;

public class UiSettings {

    private boolean myLocationButtonEnabled;

    public void setMyLocationButtonEnabled(boolean enabled) {
        myLocationButtonEnabled = enabled;
    }
}
