/*
 * Receives the unidentified event count once the asynchronous count finishes.
 */
package com.pellenex.eld.authentication.trip;

public interface TripDetailsListener {

    void onUnidentifiedLogsCountDone(int count);
}
