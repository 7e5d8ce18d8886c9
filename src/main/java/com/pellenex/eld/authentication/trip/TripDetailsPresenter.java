package com.pellenex.eld.authentication.trip;

/**
 * Presenter for the trip details screen: it counts unidentified events and validates and saves the
 * ELD record data.
 */
public interface TripDetailsPresenter {

    /**
     * Count number of unidentified logs
     *
     * @param driverId  User Driver id
     * @param vehicleId Current Vehicle id
     */
    void countUnidentifiedEvents(long driverId, String vehicleId);

    /**
     * Save Trip details
     *
     * @param driverId          User Driver id
     * @param showOdometer      Indicate if Odometer should be verified
     * @param odometer          Odometer miles
     * @param powerUnitNumber   Vehicle power unit number
     * @param shippingNumber    Shipping number
     * @param associatedTrailer Trailers associated array to the vehicle
     */
    void saveEldRecordData(long driverId,
                           boolean showOdometer,
                           String odometer,
                           String powerUnitNumber,
                           String shippingNumber,
                           String[] associatedTrailer);
}
