package com.pellenex.eld.authentication.trip;

/**
 * Asks for the count of unidentified events for a driver and vehicle; the result arrives through a
 * callback.
 */
public interface TripDetailsInteractor {

    /**
     * Count number of Unidentified Events
     *
     * @param driverId  User Driver id
     * @param vehicleId Current Vehicle id
     * @param listener  Listener interface
     */
    void countUnidentifiedLogs(long driverId, String vehicleId, TripDetailsListener listener);
}
