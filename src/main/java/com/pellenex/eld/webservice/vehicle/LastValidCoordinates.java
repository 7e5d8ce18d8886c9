/*
 * Stores the last valid GPS position for an id as a Sugar ORM row that Gson can also map.
 * addNewValidCoordinate turns a GpsData fix into a row stamped with the current UTC time and saves
 * it, and getById reads a row back by the same id.
 */
package com.pellenex.eld.webservice.vehicle;

import br.com.jalnotor.protocol.open.util.GpsData;

import com.google.gson.annotations.SerializedName;
import com.orm.SugarRecord;
import com.orm.dsl.Table;
import com.orm.dsl.Unique;
import com.orm.query.Condition;
import com.orm.query.Select;
import com.pellenex.eld.util.DateUtils;

import java.io.Serializable;

@Table
public class LastValidCoordinates implements Serializable {

    @SerializedName("id")
    @Unique
    long id;

    @SerializedName("lat")
    double lat;

    @SerializedName("lng")
    double lng;

    @SerializedName("dateTimeOccurrence")
    String dateTimeOccurrence;

    public LastValidCoordinates() {
    }

    public LastValidCoordinates(long id, double lat, double lng, String dateTimeOccurrence) {
        this.id = id;
        this.lat = lat;
        this.lng = lng;
        this.dateTimeOccurrence = dateTimeOccurrence;
    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public double getLat() {
        return lat;
    }

    public void setLat(double lat) {
        this.lat = lat;
    }

    public double getLng() {
        return lng;
    }

    public void setLng(double lng) {
        this.lng = lng;
    }

    public String getDateTimeOccurrence() {
        return dateTimeOccurrence;
    }

    public void setDateTimeOccurrence(String dateTimeOccurrence) {
        this.dateTimeOccurrence = dateTimeOccurrence;
    }

    public static void addNewValidCoordinate(long id, GpsData coordinate) {
        // The pattern carries no zone suffix, so the stored text does not say it is UTC; the zone
        // is passed separately on the next line.
        final String PATTERN = "yyyy-MM-dd'T'HH:mm:ss";
        String formatDate = DateUtils.getCurrentDateAsString(PATTERN, "UTC");

        // Latitude and longitude are converted through toFloat before they fill the double fields.
        LastValidCoordinates lastValidCoordinates = new LastValidCoordinates(
                id,
                coordinate.getLatitude().toFloat(),
                coordinate.getLongitude().toFloat(),
                formatDate);

        lastValidCoordinates.save();
    }

    /**
     * get last valid coordinates by id
     *
     * @return the matching LastValidCoordinates, or null if none
     */
    public static LastValidCoordinates getById(long id) {
        return Select.from(LastValidCoordinates.class).where(Condition.prop("id").eq(id)).first();
    }

    /**
     * The class does not extend SugarRecord and so inherits no save; this passes the instance to
     * the static SugarRecord.save instead.
     */
    public void save() {
        SugarRecord.save(this);
    }
}
