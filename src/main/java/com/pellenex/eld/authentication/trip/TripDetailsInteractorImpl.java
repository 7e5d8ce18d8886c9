/*
 * Counts unidentified events for a driver and vehicle through UnidentifiedEvent's asynchronous
 * count and hands the result to the given TripDetailsListener when counting is done.
 */
package com.pellenex.eld.authentication.trip;

import com.pellenex.eld.base.BaseInteractorImpl;
import com.pellenex.eld.webservice.events.unidentified.UnidentifiedEvent;

public class TripDetailsInteractorImpl extends BaseInteractorImpl implements TripDetailsInteractor {

    public static final String TAG = "AccessShippingInteractorImpl";

    @Override
    public void countUnidentifiedLogs(final long driverId, final String vehicleId, final TripDetailsListener listener) {
        // Ger numero de eventos no identificados
        UnidentifiedEvent.countUnidentifiedEventAsync(driverId, vehicleId, new UnidentifiedEvent.OnCountDoneListener() {
            @Override
            public void onCountDone(long count) {
                // The long count is narrowed to int before it reaches the listener.
                listener.onUnidentifiedLogsCountDone((int) count);
            }
        });
    }
}
