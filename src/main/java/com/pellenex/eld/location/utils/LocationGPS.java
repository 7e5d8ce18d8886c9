package com.pellenex.eld.location.utils;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Looper;

import com.pellenex.eld.preferences.GeneralPrefManager;

import java.util.HashMap;
import java.util.Map;

import timber.log.Timber;

/**
 * Gets the device position from Android's LocationManager. getLocation asks the enabled GPS and
 * network providers for updates; the first fix goes to the caller once, on the main thread, and
 * its coordinates are kept in the "lat"/"lng" preferences for screens without dongle GPS.
 */
public class LocationGPS {
    private static LocationGPS instance;
    private final Map<LocationResult, LocationListener> mListeners = new HashMap<>();
    private LocationManager mLocationManager;

    public interface LocationResult {
        void onLocationLoaded(Location location);
    }

    public static synchronized LocationGPS getInstance() {
        if (instance == null) {
            instance = new LocationGPS();
        }
        return instance;
    }

    /**
     * A caller that is still waiting is registered again. Nothing arrives when no provider is
     * enabled or the location permission is missing.
     */
    public synchronized void getLocation(Context context, final LocationResult result) {
        disposeListener(result);
        final Context appContext = context.getApplicationContext();
        mLocationManager = (LocationManager) appContext.getSystemService(Context.LOCATION_SERVICE);
        if (mLocationManager == null) return;

        LocationListener listener = new LocationListener() {
            @Override
            public void onLocationChanged(Location location) {
                synchronized (LocationGPS.this) {
                    if (mListeners.get(result) != this) return;
                    disposeListener(result);
                }
                GeneralPrefManager pref = GeneralPrefManager.getDefault(appContext);
                pref.getString(GeneralPrefManager.KEY_LAT).put(String.valueOf(location.getLatitude())).commit();
                pref.getString(GeneralPrefManager.KEY_LNG).put(String.valueOf(location.getLongitude())).commit();
                result.onLocationLoaded(location);
            }

            @Override
            public void onStatusChanged(String provider, int status, Bundle extras) {
            }

            @Override
            public void onProviderEnabled(String provider) {
            }

            @Override
            public void onProviderDisabled(String provider) {
            }
        };

        try {
            for (String provider : new String[]{LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER}) {
                if (mLocationManager.isProviderEnabled(provider)) {
                    mLocationManager.requestLocationUpdates(provider, 0, 0, listener, Looper.getMainLooper());
                    mListeners.put(result, listener);
                }
            }
        } catch (SecurityException e) {
            Timber.w(e, "no location permission");
            disposeListener(result);
        }
    }

    public synchronized void disposeListener(LocationResult result) {
        LocationListener listener = mListeners.remove(result);
        if (listener != null && mLocationManager != null) {
            mLocationManager.removeUpdates(listener);
        }
    }
}
