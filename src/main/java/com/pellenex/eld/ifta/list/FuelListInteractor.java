/*
 * Declares the two asynchronous fuel operations, fetching records for a vehicle VIN and archiving
 * one record, each reporting through a FuelListListener.
 */
package com.pellenex.eld.ifta.list;

import android.content.Context;

import com.pellenex.eld.webservice.fuel.Fuel;

public interface FuelListInteractor {

    void getFuels(Context context, String eld_gateway, String vehicleVin, FuelListListener listener);
    void archiveFuel(Context context, String eld_gateway, Fuel fuel, FuelListListener listener);
}
