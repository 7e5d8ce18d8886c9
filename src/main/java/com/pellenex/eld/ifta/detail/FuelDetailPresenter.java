/*
 * Entry points the screen calls to validate and upload a new fuel entry, or to archive an existing
 * one.
 */
package com.pellenex.eld.ifta.detail;

import com.pellenex.eld.webservice.fuel.Fuel;
import com.pellenex.eld.webservice.fuel.NewFuel;

public interface FuelDetailPresenter {

	void uploadFuel(String driverId, NewFuel newFuel);
	void archiveFuel(String driverId, Fuel fuel);

}
