/*
 * Lets the screen request a fuel sync or an archive, given the gateway token.
 */
package com.pellenex.eld.ifta.list;

import com.pellenex.eld.webservice.fuel.Fuel;

public interface FuelListPresenter {

    void getFuel(String eld_gateway, String vehicleVin);
    void archiveFuel(String eld_gateway, Fuel fuel);
}
