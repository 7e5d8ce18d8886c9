/*
 * Contract for resolving a latitude and longitude into an address, which is handed back later to
 * an OnLocationListener.
 */
package com.pellenex.eld.location.utils.fetch;

public interface LocationInteractor {

	void fetchLocationAddress(double latitude, double longitude, OnLocationListener listener);

}
