/*
 * Declares the fuel detail operations, uploading a new fuel entry and archiving an existing one,
 * each reporting back through a listener.
 */
package com.pellenex.eld.ifta.detail;

import android.content.Context;

import com.pellenex.eld.webservice.fuel.Fuel;
import com.pellenex.eld.webservice.fuel.NewFuel;

public interface FuelDetailInteractor {

    void uploadFuel(Context context, String driverId, NewFuel newFuel, FuelDetailListener listener);
    void archiveFuel(Context context, String fuelId, Fuel fuel, FuelDetailListener listener);

}
