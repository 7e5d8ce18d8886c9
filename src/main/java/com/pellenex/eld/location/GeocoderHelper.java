/*
 * Turns a latitude and longitude into a one-line address and passes it to an OnLocationListener.
 * It asks the platform Geocoder for a single result and uses that result's first address line;
 * when no geocoder is present, the lookup throws, or it returns no address, it falls back to a
 * LocationInteractorImpl request and posts that result onto the UI thread. A running flag on the
 * instance makes repeated calls return early.
 */
package com.pellenex.eld.location;

import android.app.Activity;
import android.content.Context;
import android.location.Address;
import android.location.Geocoder;

import com.pellenex.eld.location.utils.fetch.LocationInteractor;
import com.pellenex.eld.location.utils.fetch.LocationInteractorImpl;
import com.pellenex.eld.location.utils.fetch.OnLocationListener;
import com.pellenex.eld.webservice.location.LocationAddress;

import java.util.List;
import java.util.Locale;

public class GeocoderHelper {

    LocationInteractor interactor;

    public void fetchAddress(final Context context, final double latitude, final double longitude, final OnLocationListener listener) {
        // running is cleared only when the Geocoder returns an address; once the fallback path
        // starts it stays set, so later calls on this instance return without reaching the
        // listener.
        if (running) return;

        running = true;

        String foundAddress = null;
        if (Geocoder.isPresent()) {
            try {
                Geocoder gc = new Geocoder(context, Locale.getDefault());
                List<Address> addresses = gc.getFromLocation(latitude, longitude, 1); // get the found Address Objects

                if (addresses.size() > 0) {
                    foundAddress = addresses.get(0).getAddressLine(0);
                    running = false;
                }
            } catch (Exception e) {

            }
        }

        if (foundAddress != null) {
            listener.onLocationAddressLoaded(new LocationAddress(foundAddress));

        } else {
            // The fallback callback casts context to Activity to reach runOnUiThread, so the
            // context passed in must be an Activity on this path.
            interactor = new LocationInteractorImpl();

            interactor.fetchLocationAddress(latitude, longitude, new OnLocationListener() {
                @Override
                public void onLocationAddressLoaded(final LocationAddress locationAddress) {

                    ((Activity) context).runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            listener.onLocationAddressLoaded(locationAddress);
                        }
                    });

                }
            });
        }
    }

    private boolean running = false;
    OnLocationListener listener;
}
