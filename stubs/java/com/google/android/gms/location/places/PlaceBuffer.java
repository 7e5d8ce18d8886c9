// Stand-in for com.google.android.gms.location.places.PlaceBuffer (the Places SDK is not served):
// the places a getPlaceById call found.
package com.google.android.gms.location.places;

import com.google.android.gms.common.api.Status;

import java.util.List;

public class PlaceBuffer extends ResultBuffer<Place> {

    PlaceBuffer(Status status, List<Place> places) {
        super(status, places);
    }
}
