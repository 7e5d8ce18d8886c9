/*
 * Resolves coordinates to an address by sending an asynchronous geocode request through a Retrofit
 * LocationAPI and passing the first result to an OnLocationListener. Each request ends in exactly
 * one listener call. The listener gets null on an HTTP error, on a network failure or when there
 * are no results.
 */
package com.pellenex.eld.location.utils.fetch;

import com.pellenex.eld.base.BaseInteractorImpl;
import com.pellenex.eld.webservice.location.GeocodeResult;
import com.pellenex.eld.webservice.location.LocationAPI;
import com.pellenex.eld.webservice.location.LocationAddress;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class LocationInteractorImpl extends BaseInteractorImpl implements LocationInteractor {

	public static final String TAG = "LocationInteractorImpl";

	@Override
	public void fetchLocationAddress(double latitude, double longitude, final OnLocationListener listener) {
		LocationAPI api = createAPI("https://maps.googleapis.com/", LocationAPI.class);
		// The coordinates are joined as "lat,lng" through default double-to-string conversion; for
		// example, 12.5 and -45.25 give "12.5,-45.25".
		Call<GeocodeResult> call = api.fecthLocationAddress("MYKEY", latitude + "," + longitude, "false", "pt-br");

		// enqueue returns at once; the outcome reaches the listener only through one of the two
		// callbacks below.
		call.enqueue(new Callback<GeocodeResult>() {
			@Override
			public void onResponse(Call<GeocodeResult> call, Response<GeocodeResult> response) {
				LocationAddress locationAddress = null;
				if (response.isSuccessful() || response.code() == 200) {
					int sizeResults = response.body().getResults().size();
					// Only the first result is used. An empty list leaves the address null, and
					// the listener is still notified.
					if (sizeResults > 0) {
						locationAddress = response.body().getResults().get(0);
					}

					listener.onLocationAddressLoaded(locationAddress);
				} else {
					listener.onLocationAddressLoaded(null);
				}
			}

			@Override
			public void onFailure(Call<GeocodeResult> call, Throwable t) {
				listener.onLocationAddressLoaded(null);
			}
		});
	}
}
