// Stand-in for com.google.android.gms.location.places.GeoDataApi (the Places SDK is not served). It
// answers from the city table that the app loads from its cities.json asset (the Sugar model
// com.pellenex.eld.webservice.city.City, looked up by name so that this library stand-in builds
// on its own): typed text matches the start of a city name or of a word in it, or a state;
// "City, State" narrows to that state. Suggestions nearest the centre of the given bounds come
// first, at most five. A place id is the city row's id.
package com.google.android.gms.location.places;

import android.database.Cursor;
import android.location.Location;

import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.orm.SugarRecord;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import timber.log.Timber;

/**
 * Unlike the Places SDK, which asks Google's servers, this stub searches the app's local city
 * table on the calling thread. It ignores the client and filter arguments and hands back results
 * that are already computed.
 */
public class GeoDataApi {

    private static final String CITY_CLASS = "com.pellenex.eld.webservice.city.City";
    private static final int MAX_PREDICTIONS = 5;

    public PendingResult<AutocompletePredictionBuffer> getAutocompletePredictions(
            GoogleApiClient client, String query, LatLngBounds bounds, AutocompleteFilter filter) {
        String[] parts = query.split(",", 2);
        String name = parts[0].trim();
        String state = parts.length > 1 ? parts[1].trim() : "";
        List<AutocompletePrediction> predictions = new ArrayList<>();
        if (name.isEmpty()) {
            return new ReadyResult<>(new AutocompletePredictionBuffer(Status.RESULT_SUCCESS, predictions));
        }
        List<Place> places;
        // These database reads run on whichever thread calls the method, so a caller on the main
        // thread blocks until the query ends.
        try {
            places = state.isEmpty()
                    ? cities("NAME LIKE ? OR NAME LIKE ? OR STATE LIKE ?", name + "%", "% " + name + "%", name + "%")
                    : cities("(NAME LIKE ? OR NAME LIKE ?) AND (STATE LIKE ? OR STATE_CODE LIKE ?)",
                            name + "%", "% " + name + "%", state + "%", state);
        } catch (RuntimeException e) {
            return new ReadyResult<>(new AutocompletePredictionBuffer(failure(e), predictions));
        }
        if (bounds != null) {
            final double lat = (bounds.southwest.latitude + bounds.northeast.latitude) / 2;
            final double lng = (bounds.southwest.longitude + bounds.northeast.longitude) / 2;
            Collections.sort(places, new Comparator<Place>() {
                @Override
                public int compare(Place a, Place b) {
                    return Float.compare(distance(a, lat, lng), distance(b, lat, lng));
                }
            });
        }
        for (Place place : places.subList(0, Math.min(MAX_PREDICTIONS, places.size()))) {
            predictions.add(new AutocompletePrediction(place.getId(), place.getName().toString(), place.region, name));
        }
        return new ReadyResult<>(new AutocompletePredictionBuffer(Status.RESULT_SUCCESS, predictions));
    }

    public PendingResult<PlaceBuffer> getPlaceById(GoogleApiClient client, String... placeIds) {
        List<Place> places;
        try {
            StringBuilder in = new StringBuilder();
            for (int i = 0; i < placeIds.length; i++) {
                in.append(i == 0 ? "?" : ",?");
            }
            places = cities("ID IN (" + in + ")", placeIds);
        } catch (RuntimeException e) {
            return new ReadyResult<>(new PlaceBuffer(failure(e), new ArrayList<Place>()));
        }
        Status status = places.isEmpty()
                ? new Status(CommonStatusCodes.ERROR, "No place for " + Arrays.toString(placeIds)) : Status.RESULT_SUCCESS;
        return new ReadyResult<>(new PlaceBuffer(status, places));
    }

    private static List<Place> cities(String where, String... args) {
        Cursor cursor;
        try {
            cursor = SugarRecord.getCursor(Class.forName(CITY_CLASS), where, args, null, null, null);
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
        List<Place> places = new ArrayList<>();
        try {
            while (cursor.moveToNext()) {
                String state = cursor.getString(cursor.getColumnIndexOrThrow("STATE"));
                String country = cursor.getString(cursor.getColumnIndexOrThrow("COUNTRY"));
                places.add(new Place(cursor.getString(cursor.getColumnIndexOrThrow("ID")),
                        cursor.getString(cursor.getColumnIndexOrThrow("NAME")),
                        new LatLng(cursor.getDouble(cursor.getColumnIndexOrThrow("LATITUDE")),
                                cursor.getDouble(cursor.getColumnIndexOrThrow("LONGITUDE"))),
                        country == null ? state : state + ", " + country));
            }
        } finally {
            cursor.close();
        }
        return places;
    }

    private static float distance(Place place, double lat, double lng) {
        float[] result = new float[1];
        Location.distanceBetween(lat, lng, place.getLatLng().latitude, place.getLatLng().longitude, result);
        return result[0];
    }

    private static Status failure(RuntimeException e) {
        Timber.w(e, "Places stand-in: city table not readable");
        return new Status(CommonStatusCodes.ERROR, String.valueOf(e.getMessage()));
    }
}
