/*
 * Stores reference cities in a Sugar ORM table and turns a GPS position into a short text made of
 * distance, compass direction, state code and city name. `getLocationDescription` truncates the
 * coordinates, asks `fetchNearestCity` for a match, then measures distance and bearing from that
 * city to the truncated point. `fetchNearestCity` narrows the table with a latitude/longitude box
 * built by `calculateDerivedPosition`, fills each candidate's unsaved `dist`, and sorts with
 * `compareTo` to pick the closest. The static `radius` sets the box size for every lookup.
 */
package com.pellenex.eld.webservice.city;

import android.content.Context;
import android.graphics.PointF;
import android.location.Location;

import br.com.jalnotor.protocol.open.util.GpsData;

import com.google.android.gms.maps.model.LatLng;
import com.google.gson.annotations.SerializedName;
import com.orm.SugarRecord;
import com.orm.dsl.Ignore;
import com.orm.dsl.Table;
import com.orm.dsl.Unique;
import com.orm.query.Condition;
import com.orm.query.Select;
import com.pellenex.eld.R;
import com.pellenex.eld.util.LocationUtils;
import com.pellenex.eld.webservice.UnitHelper;

import java.io.Serializable;
import java.util.Collections;
import java.util.List;

import timber.log.Timber;

@Table
public class City implements Serializable, Comparable<City> {

    @SerializedName("id")
    @Unique
    long id;

    @SerializedName("name")
    private String name;

    @SerializedName("state_code")
    private String stateCode;

    @SerializedName("state")
    private String state;

    @SerializedName("latitude")
    private double latitude;

    @SerializedName("longitude")
    private double longitude;

    @SerializedName("country")
    private String country;

    // Search radius in meters
    @Ignore
    static double radius = 318000;

    public City() {
        // empty
    }

    public String getName() {
        return name;
    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getStateCode() {
        return stateCode;
    }

    public void setStateCode(String stateCode) {
        this.stateCode = stateCode;
    }

    public String getState() {
        return state;
    }

    public void setState(String state) {
        this.state = state;
    }

    public double getLatitude() {
        return latitude;
    }

    public void setLatitude(double latitude) {
        this.latitude = latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public void setLongitude(double longitude) {
        this.longitude = longitude;
    }

    public static double getRadius() {
        return radius;
    }

    /**
     * The field is static, so this changes the box half-width, in meters, for all later
     * `fetchNearestCity` calls.
     */
    public static void setRadius(double radius) {
        City.radius = radius;
    }

    public long getDist() {
        return dist;
    }

    public String getCountry() {
        return country;
    }

    public void setDist(long dist) {
        this.dist = dist;
    }

    /**
     * Distance from the last query point, set by `fetchNearestCity` and read by `compareTo`; it is
     * not stored, so rows loaded from the table start at 0.
     */
    @SerializedName("dist")
    @Ignore
    private long dist;

    /**
     * Returns the city with the smallest `dist` among those inside the box, or null when no stored
     * city falls inside it. With the default 318000 m radius, the box reaches about 2.86 degrees
     * of latitude either side of the point.
     */
    public static City fetchNearestCity(double latitude, double longitude) {
        City nearestCity;

        // `PointF` holds latitude in x and longitude in y; bearings 0, 90, 180 and 270 give the
        // north, east, south and west edges.
        PointF upBound = City.calculateDerivedPosition(new PointF((float) latitude, (float) longitude), City.getRadius() * 1, 0);
        PointF rigBound = City.calculateDerivedPosition(new PointF((float) latitude, (float) longitude), City.getRadius() * 1, 90.0);
        PointF dwnBound = City.calculateDerivedPosition(new PointF((float) latitude, (float) longitude), City.getRadius() * 1, 180.0);
        PointF lefBound = City.calculateDerivedPosition(new PointF((float) latitude, (float) longitude), City.getRadius() * 1, 270.0);

        // Bounds are passed as strings and compared with strict gt/lt, so a city lying exactly on
        // an edge is left out.
        List<City> aux = Select.from(City.class).
                where(new Condition("latitude").gt(String.valueOf(dwnBound.x))).
                where(new Condition("latitude").lt(String.valueOf(upBound.x))).
                where(new Condition("longitude").gt(String.valueOf(lefBound.y))).
                where(new Condition("longitude").lt(String.valueOf(rigBound.y))).
                list();

        LatLng centerLocationMap = new LatLng(latitude, longitude);

        for (City city : aux) {
            city.setDist(LocationUtils.getDistanceBetween2Points(centerLocationMap, new LatLng(city.getLatitude(), city.getLongitude())));
        }

        // Sorts ascending by `dist` through `compareTo`, so index 0 is the nearest;
        // `Collections.sort` is stable, so ties keep their query order.
        Collections.sort(aux);

        nearestCity = !aux.isEmpty() ? aux.get(0) : null;
        Timber.d("Nearest city is: " + (nearestCity != null ? (nearestCity.getName() + " / " + nearestCity.getState()) : "null"));

        return nearestCity;
    }

    /**
     * Moves a point `range` meters along a bearing given in degrees, on a sphere of radius 6371000
     * m, using the great-circle destination formulas. Input and output both hold latitude in x and
     * longitude in y, in degrees, and the result is narrowed to float.
     */
    public static PointF calculateDerivedPosition(PointF point, double range, double bearing) {

        final double EarthRadius = 6371000;

        double latA = Math.toRadians(point.x);
        double lonA = Math.toRadians(point.y);
        // Angular distance in radians; e.g. 318000 / 6371000 ≈ 0.0499, about 2.86 degrees of arc.
        double angularDistance = range / EarthRadius;
        double trueCourse = Math.toRadians(bearing);

        double lat = Math.asin(
                Math.sin(latA) * Math.cos(angularDistance) +
                        Math.cos(latA) * Math.sin(angularDistance)
                                * Math.cos(trueCourse));

        double dlon = Math.atan2(
                Math.sin(trueCourse) * Math.sin(angularDistance)
                        * Math.cos(latA),
                Math.cos(angularDistance) - Math.sin(latA) * Math.sin(lat));

        // Shifts by π, takes the remainder of a full turn and shifts back, so a sum past 180° east
        // wraps to west; e.g. 3.2 rad becomes about -3.083 rad.
        double lon = ((lonA + dlon + Math.PI) % (Math.PI * 2)) - Math.PI;

        lat = Math.toDegrees(lat);
        lon = Math.toDegrees(lon);

        PointF newPoint = new PointF((float) lat, (float) lon);

        return newPoint;
    }

    public static final long count() {
        return SugarRecord.count(City.class);
    }

    /**
     * Orders by `dist` alone, ascending; names and coordinates play no part, so two cities at
     * equal distance compare as 0.
     */
    @Override
    public int compareTo(City city) {
        if (this.dist < city.getDist()) {
            return -1;
        } else if (this.dist > city.getDist()) {
            return 1;
        }

        return 0;
    }

    /**
     * A null `gpsData`, or a latitude or longitude of exactly 0, is treated as no fix and yields
     * the "location not found" string.
     */
    public static String getLocationDescription(Context context, GpsData gpsData, boolean gpsOptionsEnabledOnBriefScreen) {
        if (gpsData != null && gpsData.getLatitude().toFloat() != 0.0f && gpsData.getLongitude().toFloat() != 0.0f) {
            return getLocationDescription(context, gpsData.getLatitude().toFloat(), gpsData.getLongitude().toFloat(), gpsOptionsEnabledOnBriefScreen);
        }
        return context.getString(R.string.gps_location_not_found);
    }

    /**
     * Falls back to the "location not found" string when either coordinate is 0, or when no city
     * lies inside the search box.
     */
    public static String getLocationDescription(Context context, double d1, double d2, boolean gpsOptionsEnabledOnBriefScreen) {
        String addressFromLocation = context.getString(R.string.gps_location_not_found);

        if (d1 != 0.0 && d2 != 0.0) {

            double lat;
            double lng;

            // `Math.floor` rounds toward negative infinity, so negative coordinates move away from
            // zero: -97.746 becomes -97.75 in this branch and -97.8 in the other.
            if (gpsOptionsEnabledOnBriefScreen) {
                // 2 decimal value precision. i.e: 3.245 will be 3.24
                lat = Math.floor(d1 * 100) / 100;
                lng = Math.floor(d2 * 100) / 100;
            } else {
                // 1 decimal value precision. i.e: 3.245 will be 3.2
                lat = Math.floor(d1 * 10) / 10;
                lng = Math.floor(d2 * 10) / 10;
            }

            City nearestCity = City.fetchNearestCity(lat, lng);

            if (nearestCity != null) {

                float distance = 0.0f;
                float bearing = 0.0f;
                float[] results = new float[3];

                // Measures from the city to the truncated point, so the bearing gives the
                // direction of the position as seen from the city; `results[0]` is in meters and
                // `results[1]` is the initial bearing in degrees.
                Location.distanceBetween(nearestCity.getLatitude(), nearestCity.getLongitude(), lat, lng, results);

                distance = results[0];
                bearing = results[1];

                // E.g. 16093 m / 1000 × 0.6213712 ≈ 10.0 mi.
                distance = distance / 1000 * UnitHelper.KMS_2_MILES; // convert to miles

                // Bearing is a value between -180 and 180
                // Converting it to a value between 0 and 360
                if (bearing < 0) {
                    // E.g. a bearing of -45 becomes 315.
                    bearing = 360 + bearing;
                }

                // Convert the bearing value into a Compass Cardinal reading, like SW, NE, etc.
                String bearingCompass = LocationUtils.degToCompass(bearing);

                // Put a limit of 99 miles for any value over it. To make the string value the same size.
                if (distance > 99) {
                    distance = 99;
                }

                // The cap comes before rounding, so the most shown is "99mi". Under one mile only
                // the state code and name appear; otherwise e.g. 12.6 mi gives "13mi" followed by
                // the compass text, state code and name.
                if (distance >= 1) {
                    addressFromLocation = (Math.round(distance) + "mi " + bearingCompass + " " + nearestCity.getStateCode() + " " + nearestCity.getName());
                } else {
                    addressFromLocation = (nearestCity.getStateCode() + " " + nearestCity.getName());
                }
                Timber.d("Location Description: " + addressFromLocation);
            }
        }
        return addressFromLocation;
    }
}
