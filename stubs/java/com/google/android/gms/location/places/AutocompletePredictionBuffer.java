// Stand-in for com.google.android.gms.location.places.AutocompletePredictionBuffer (the Places SDK
// is not served): the predictions an autocomplete query found.
package com.google.android.gms.location.places;

import com.google.android.gms.common.api.Status;

import java.util.List;

public class AutocompletePredictionBuffer extends ResultBuffer<AutocompletePrediction> {

    AutocompletePredictionBuffer(Status status, List<AutocompletePrediction> predictions) {
        super(status, predictions);
    }
}
