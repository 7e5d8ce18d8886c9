// Stand-in for com.google.android.gms.maps.CameraUpdate (Google Maps for support-library fragments
// is not served): the camera position a move goes to.
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;

public class CameraUpdate {

    final CameraPosition position;

    CameraUpdate(CameraPosition position) {
        this.position = position;
    }
}
