/*
 * Collects static location helpers. isEnableGPS checks that at least one location provider is on
 * and, if none is, shows a non-cancelable dialog that can open the system location settings. The
 * distance methods wrap Location.distanceBetween and round to whole meters. The geocoder methods
 * reverse-geocode one coordinate with a pt-BR Geocoder and return an empty string on IOException.
 * degToCompass maps a bearing to one of 16 compass points.
 */
package com.pellenex.eld.util;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.provider.Settings;

import com.google.android.gms.maps.model.LatLng;
import com.pellenex.eld.R;

import java.io.IOException;
import java.util.List;
import java.util.Locale;

import timber.log.Timber;

public class LocationUtils {

    /**
     * Returns false only when both the GPS and network providers are disabled, and shows the
     * dialog in that case. The context must be able to show a dialog.
     */
    public static boolean isEnableGPS(Context context) {
        final LocationManager manager = (LocationManager) context.getSystemService( Context.LOCATION_SERVICE );
        if (!manager.isProviderEnabled(LocationManager.GPS_PROVIDER) && !manager.isProviderEnabled(LocationManager.NETWORK_PROVIDER)) {
            buildAlertMessageNoGps(context);
            return false;
        }else{
            return true;
        }
    }

    /**
     * setCancelable(false) means back or outside taps cannot dismiss it; only Settings or Cancel
     * close it.
     */
    private static void buildAlertMessageNoGps(final Context context) {
        final AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle(R.string.title_unable_gps)
                .setMessage(R.string.message_activate_gps)
                .setCancelable(false)
                .setPositiveButton(R.string.button_settings, new DialogInterface.OnClickListener() {
                    public void onClick(final DialogInterface dialog, final int id) {
                        // Launch settings, allowing user to make a change
                        final Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                        context.startActivity(intent);
                    }
                })
                .setNegativeButton(R.string.button_cancel, new DialogInterface.OnClickListener() {
                    public void onClick(final DialogInterface dialog, final int id) {
                        // Cancel, close dialog
                        dialog.cancel();
                    }
                });
        final AlertDialog alert = builder.create();
        alert.show();
    }

    /**
     * Returns the distance in meters, rounded to the nearest whole meter.
     */
    public static long getDistanceBetween2Points(LatLng latLngFromCoordinate, LatLng latLngToCoordinate){
        float[] distanceM = new float[1];
        Location.distanceBetween(latLngFromCoordinate.latitude, latLngFromCoordinate.longitude,
                latLngToCoordinate.latitude, latLngToCoordinate.longitude, distanceM);
        return Math.round(distanceM[0]);
    }

    /**
     * Rounding happens before the float is returned, so results are whole meters such as 1234.0.
     */
    public static float getDistanceBetween(Location location1, Location location2){
        float[] distanceM = new float[1];
        Location.distanceBetween(location1.getLatitude(), location1.getLongitude(),
                location2.getLatitude(), location2.getLongitude(), distanceM);
        return Math.round(distanceM[0]);
    }

    /**
     * Takes the second address line of the first result and, when it contains " - ", returns the
     * part after the first separator; a line "A - B" gives "B". With no result or no such line,
     * the empty string is returned.
     */
    public static String getStateCode(Context context, double latitude, double longitude) {
        String stateName = "";
        Geocoder gcd = new Geocoder(context, new Locale("pt", "BR"));
        try {
            List<Address> addresses = gcd.getFromLocation(latitude, longitude, 1);
            if (addresses != null && addresses.size() > 0){
                String addressLine = addresses.get(0).getAddressLine(1);
                if (addressLine != null && !addressLine.equals("")) {
                    String[] split = addressLine.split(" - ");
                    stateName = split.length > 1 ? split[1] : addressLine;
                    System.out.println("city ::  " +stateName);
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return stateName;
    }

    public static String getAddressFromCoordinate(Context context, double latitude, double longitude){
        String addressLocation = "";
        Geocoder gcd = new Geocoder(context, new Locale("pt", "BR"));
        try {
            List<Address> addresses = gcd.getFromLocation(latitude, longitude, 1);
            if (addresses != null && addresses.size() > 0)
                addressLocation = addresses.get(0).getAddressLine(0);
        } catch (IOException e) {
            e.printStackTrace();
        }
        return addressLocation;
    }

    /**
     * Address.getThoroughfare can return null, so callers may receive null as well as the empty
     * string.
     */
    public static String getStreetFromCoordinate(Context context, double latitude, double longitude){
        String addressLocation = "";
        Geocoder gcd = new Geocoder(context, new Locale("pt", "BR"));
        try {
            List<Address> addresses = gcd.getFromLocation(latitude, longitude, 1);
            if (addresses != null && addresses.size() > 0)
                addressLocation = addresses.get(0).getThoroughfare();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return addressLocation;
    }

    /**
     * Each of the 16 points covers 22.5 degrees; adding .5 before floor rounds to the nearest
     * point. 100 gives 4.44 + .5 = 4.94, so index 4 "E". 350 gives 16.05, so 16 % 16 = 0 "N".
     * Negative sector numbers are wrapped around the circle so the index stays within 0..15.
     */
    public static String degToCompass(float num) {
        double val = Math.floor((num/22.5)+.5);
        String[] arr={"N","NNE","NE","ENE","E","ESE", "SE", "SSE","S","SSW","SW","WSW","W","WNW","NW","NNW"};
        Timber.d("Bearing degToCompass: " + num + " / val " + val);
        if (val < 0){
            val = val % 16 + 16;
        }
        return arr[(int)(val % 16)];
    }
}
