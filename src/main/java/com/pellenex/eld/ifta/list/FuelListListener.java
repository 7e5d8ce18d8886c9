/*
 * Receives the interactor's outcomes: the loaded records, or success or failure of a load or
 * archive.
 */
package com.pellenex.eld.ifta.list;

import com.pellenex.eld.webservice.fuel.Fuel;

import java.util.List;

public interface FuelListListener {

    void onFuelLoaded(List<Fuel> fuelList);
    void onFuelError();
    void onArchiveError();
    void onArchiveSuccess(Fuel fuel);

}
