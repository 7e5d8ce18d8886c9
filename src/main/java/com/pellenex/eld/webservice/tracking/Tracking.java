/*
 * Models one vehicle tracking sample with its VIN, time of occurrence, account and driver ids, GPS
 * and ignition state, position, speed, odometer, mobile in and out times and malfunction timers;
 * most numeric readings are kept as text. The same object serves as a Gson JSON shape and as a
 * Sugar table row. New samples start pending, and getListPendingTracking reads back the newest
 * pending rows. A list of samples is the body that TrackingAPI.createTracking posts, and save()
 * writes a sample through Sugar's static save.
 */
package com.pellenex.eld.webservice.tracking;

import com.google.gson.annotations.SerializedName;
import com.orm.SugarRecord;
import com.orm.dsl.Table;
import com.orm.query.Condition;
import com.orm.query.Select;

import java.io.Serializable;
import java.util.List;

@Table
public class Tracking implements Serializable {
    @SerializedName("vehicleVin")
    private String vehicleVin;

    @SerializedName("datetimeOccurrence")
    private String datetimeOccurrence;

    /**
     * Ids are boxed Longs, so each may stay null, while the primitive gps and ignition flags below
     * default to false.
     */
    @SerializedName("accountId")
    private Long accountId;

    @SerializedName("driverId")
    private Long driverId;

    @SerializedName("coDriverId")
    private Long coDriverId;

    @SerializedName("gps")
    private boolean gps;

    @SerializedName("ignition")
    private boolean ignition;

    /**
     * Position, heading, speed and odometer are Strings, so they are stored and sent as text
     * exactly as set.
     */
    @SerializedName("latitude")
    private String latitude;

    @SerializedName("longitude")
    private String longitude;

    @SerializedName("altitude")
    private String altitude;

    @SerializedName("heading")
    private String heading;

    @SerializedName("speed")
    private String speed;

    @SerializedName("odometer")
    private String odometer;

    @SerializedName("datetimeMobileIn")
    private String datetimeMobileIn;

    @SerializedName("datetimeMobileOut")
    private String datetimeMobileOut;

    /**
     * Boxed and true by default, so a newly built sample is pending, and is matched by
     * getListPendingTracking, until setPending(false) is called.
     */
    @SerializedName("pending")
    private Boolean pending = true;

    /**
     * Public as well as exposed through getPin and setPin, so it can also be changed directly.
     */
    @SerializedName("pin")
    public Integer pin;

    @SerializedName("trackingType")
    private String trackingType;

    @SerializedName("addInfo")
    private String addInfo;

    /**
     * Travels under the short JSON key dslvp, not the field name; renaming the field is harmless,
     * but changing the key changes the wire format.
     */
    @SerializedName("dslvp")
    private Integer distanceSinceLastValidCoordinates;

    @SerializedName("gpsSource")
    private String gpsSource;

    /**
     * Like dslvp, this field and the next use the keys mfGpsTime and mfCanTime, which differ from
     * their Java names.
     */
    @SerializedName("mfGpsTime")
    private Integer malfunctionGpsTime;

    @SerializedName("mfCanTime")
    private Integer malfunctionCanTime;

    @SerializedName("accEngHours")
    private String accEngHours;

    public String getVehicleVin() {
        return vehicleVin;
    }

    public void setVehicleVin(String vehicleVin) {
        this.vehicleVin = vehicleVin;
    }

    public String getDatetimeOccurrence() {
        return datetimeOccurrence;
    }

    public void setDatetimeOccurrence(String datetimeOccurrence) {
        this.datetimeOccurrence = datetimeOccurrence;
    }

    public Long getAccountId() {
        return accountId;
    }

    public void setAccountId(Long accountId) {
        this.accountId = accountId;
    }

    public Long getDriverId() {
        return driverId;
    }

    public void setDriverId(Long driverId) {
        this.driverId = driverId;
    }

    public Long getCoDriverId() {
        return coDriverId;
    }

    public void setCoDriverId(Long coDriverId) {
        this.coDriverId = coDriverId;
    }

    public boolean getGps() {
        return gps;
    }

    public void setGps(boolean gps) {
        this.gps = gps;
    }

    public boolean isIgnition() {
        return ignition;
    }

    public void setIgnition(boolean ignition) {
        this.ignition = ignition;
    }

    public String getLatitude() {
        return latitude;
    }

    public void setLatitude(String latitude) {
        this.latitude = latitude;
    }

    public String getLongitude() {
        return longitude;
    }

    public void setLongitude(String longitude) {
        this.longitude = longitude;
    }

    public String getAltitude() {
        return altitude;
    }

    public void setAltitude(String altitude) {
        this.altitude = altitude;
    }

    public String getHeading() {
        return heading;
    }

    public void setHeading(String heading) {
        this.heading = heading;
    }

    public String getSpeed() {
        return speed;
    }

    public void setSpeed(String speed) {
        this.speed = speed;
    }

    public String getOdometer() {
        return odometer;
    }

    public void setOdometer(String odometer) {
        this.odometer = odometer;
    }

    public String getDatetimeMobileIn() {
        return datetimeMobileIn;
    }

    public void setDatetimeMobileIn(String datetimeMobileIn) {
        this.datetimeMobileIn = datetimeMobileIn;
    }

    public String getDatetimeMobileOut() {
        return datetimeMobileOut;
    }

    public void setDatetimeMobileOut(String datetimeMobileOut) {
        this.datetimeMobileOut = datetimeMobileOut;
    }

    public Boolean getPending() {
        return pending;
    }

    public void setPending(Boolean pending) {
        this.pending = pending;
    }

    /**
     * Reads the same field as getGps; both accessors return identical values.
     */
    public boolean isGps() {
        return gps;
    }

    public Integer getPin() {
        return pin;
    }

    public void setPin(Integer pin) {
        this.pin = pin;
    }

    public String getTrackingType() {
        return trackingType;
    }

    public void setTrackingType(String trackingType) {
        this.trackingType = trackingType;
    }

    public String getAddInfo() {
        return addInfo;
    }

    public void setAddInfo(String addInfo) {
        this.addInfo = addInfo;
    }

    public Integer getDistanceSinceLastValidCoordinates() {
        return distanceSinceLastValidCoordinates;
    }

    public void setDistanceSinceLastValidCoordinates(Integer distanceSinceLastValidCoordinates) {
        this.distanceSinceLastValidCoordinates = distanceSinceLastValidCoordinates;
    }

    public String getGpsSource() {
        return gpsSource;
    }

    public void setGpsSource(String gpsSource) {
        this.gpsSource = gpsSource;
    }

    public Integer getMalfunctionGpsTime() {
        return malfunctionGpsTime;
    }

    public void setMalfunctionGpsTime(Integer malfunctionGpsTime) {
        this.malfunctionGpsTime = malfunctionGpsTime;
    }

    public Integer getMalfunctionCanTime() {
        return malfunctionCanTime;
    }

    public void setMalfunctionCanTime(Integer malfunctionCanTime) {
        this.malfunctionCanTime = malfunctionCanTime;
    }

    public String getAccEngHours() {
        return accEngHours;
    }

    public void setAccEngHours(String accEngHours) {
        this.accEngHours = accEngHours;
    }

    /**
     * Picks rows whose pending column is 1, the stored form of true, orders them by the
     * datetime_occurrence column descending and caps the result at 100. Example: with 250 pending
     * rows, the 100 with the greatest occurrence strings come back and the other 150 are left out
     * of this call. Because the value is a String, the sort is text order, which matches time
     * order only for a fixed-width format with the largest unit first.
     */
    public static List<Tracking> getListPendingTracking() {
        return Select.from(Tracking.class)
                .and(Condition.prop("pending").eq(1))
                .orderBy("datetime_occurrence DESC")
                .limit("100")
                .list();
    }

    /**
     * Tracking does not extend SugarRecord, so it persists itself through SugarRecord's static
     * save.
     */
    public void save() {
        SugarRecord.save(this);
    }
}
