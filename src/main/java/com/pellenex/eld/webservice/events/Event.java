/*
 * Stores ELD log events in a Sugar ORM table and reads them back by day as duty-status views,
 * per-status totals and a one-byte check value for each record. Each event is keyed by a
 * dateTimeOccurrence string. makePrimaryKey extends that key with a hyphen followed by the status,
 * origin, type and code, so most readers strip everything after the last hyphen before parsing a
 * time. Day queries turn a local MMddyy day into UTC key bounds with getTimezoneOffset, merge
 * pending Patch records through handleListPatch, and then filter to duty-status and
 * special-condition events. The plot builders add a synthetic entry at each day's first moment.
 * calculateTotals and setupListHOSData then walk the sorted list, pairing each event with the next
 * one to get its span.
 */
package com.pellenex.eld.webservice.events;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Build;

import br.com.jalnotor.protocol.open.util.GpsData;

import com.crashlytics.android.answers.Answers;
import com.crashlytics.android.answers.CustomEvent;
import com.google.android.gms.maps.model.LatLng;
import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;
import com.orm.SugarRecord;
import com.orm.dsl.Ignore;
import com.orm.dsl.Table;
import com.orm.dsl.Unique;
import com.orm.query.Condition;
import com.orm.query.Select;
import com.pellenex.eld.R;
import com.pellenex.eld.bluetooth.classic.CommService;
import com.pellenex.eld.home.telemetry.TruckData;
import com.pellenex.eld.preferences.GeneralPrefManager;
import com.pellenex.eld.rules.ViolationData;
import com.pellenex.eld.util.DateUtils;
import com.pellenex.eld.util.LocationUtils;
import com.pellenex.eld.util.StringUtils;
import com.pellenex.eld.webservice.city.City;
import com.pellenex.eld.webservice.dongle.EldBluetoothDevice;
import com.pellenex.eld.webservice.events.enums.DutyStatus;
import com.pellenex.eld.webservice.events.enums.EventRecordOrigin;
import com.pellenex.eld.webservice.events.enums.EventRecordStatus;
import com.pellenex.eld.webservice.events.enums.EventType;
import com.pellenex.eld.webservice.events.fields.EventDataFields;
import com.pellenex.eld.webservice.events.patch.transaction.Patch;
import com.pellenex.eld.webservice.malfunction.Malfunction;
import com.pellenex.eld.webservice.terminal.HomeTerminal;
import com.pellenex.eld.webservice.user.User;
import com.pellenex.eld.webservice.user.account.Account;
import com.pellenex.eld.webservice.vehicle.LastValidCoordinates;
import com.pellenex.eld.webservice.vehicle.Vehicle;
import com.pellenex.eld.widget.hos.HOSData;

import java.io.Serializable;
import java.text.DecimalFormatSymbols;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;

import timber.log.Timber;

@Table
public class Event implements Comparable<Event>, Serializable{

    public static final String TAG = Event.class.getSimpleName();
    /**
     * Look-back span in days. fetchMostRecent and fetchLastDaysForPlot use it when searching for
     * the status in force before a given moment.
     */
    public static final int EVENT_LIFE_DAYS_MAX = 15;

    @Ignore
    @SerializedName("duration")
    String duration;

    /**
     * Nested copy that setupInfoEvent builds and Gson sends under "info". Sugar does not store it,
     * and the copy and Patch constructors never carry it over.
     */
    @Ignore
    @SerializedName("info")
    Event info;

    /**
     * Boxed so it can be null. getDriverId unboxes it and throws NullPointerException until a
     * value is set.
     */
    @SerializedName("driverId")
    Long driverId;
    /**
     * Row key. It holds a UTC time as yyyy-MM-dd'T'HH:mm:ss followed by a hyphen suffix: either
     * the codes from makePrimaryKey or the -0000 used in query bounds. Range queries compare these
     * keys as text, so they depend on this fixed-width layout sorting in time order. The column is
     * declared unique.
     */
    @SerializedName("dateTimeOccurrence")
    @Unique
    String dateTimeOccurrence;
    @SerializedName("sequenceId")
    String sequenceId;
    @SerializedName("recordStatus")
    String recordStatus;
    @SerializedName("recordOrigin")
    String recordOrigin;
    @SerializedName("eventType")
    String eventType;
    @SerializedName("eventCode")
    String eventCode;
    /**
     * Event day as six MMddyy digits. calculateEventDataCheckValue derives it from the key when it
     * is null.
     */
    @SerializedName("date")
    String date;
    @SerializedName("vehicleVin")
    String vehicleVin;
    @SerializedName("manualVin")
    Boolean manualVin;
    @SerializedName("powerUnitNumber")
    String powerUnitNumber;
    @SerializedName("eldUsername")
    String eldUsername;
    /**
     * Event time as six HHmmss digits. calculateEventDataCheckValue fills it when it is missing.
     */
    @SerializedName("time")
    String time;
    @SerializedName("vehicleMiles")
    String vehicleMiles;
    @SerializedName("engineHours")
    String engineHours;
    /**
     * Holds a rounded number from createBaseEvent or a single placeholder letter (X, M or E). The
     * check value treats digits and letters differently.
     */
    @SerializedName("latitude")
    String latitude;
    @SerializedName("longitude")
    String longitude;
    @SerializedName("distanceSinceLastValidCoordinates")
    String distanceSinceLastValidCoordinates;
    @SerializedName("certifiedDate")
    String certifiedDate;
    @SerializedName("malfunctionCode")
    String malfunctionCode;
    @SerializedName("malfunctionIndicatorStatus")
    String malfunctionIndicatorStatus;
    @SerializedName("dataDiagnosticEventIndicatorStatus")
    String dataDiagnosticEventIndicatorStatus;
    @SerializedName("commentAnnotation")
    String commentAnnotation;
    @SerializedName("driversLocationDescription")
    String driversLocationDescription;
    @SerializedName("automaticLocationDescription")
    String automaticLocationDescription;
    @SerializedName("timeZoneOffsetFromUTC")
    String timeZoneOffsetFromUTC;
    @SerializedName("eventTimezone")
    String eventTimezone;
    @SerializedName("dateOfTheCertifiedRecord")
    String dateOfTheCertifiedRecord;
    @SerializedName("eventDataCheckValue")
    String eventDataCheckValue;
    @SerializedName("driverLicenseState")
    String driverLicenseState;
    @SerializedName("driverLicenseNumber")
    String driverLicenseNumber;
    @SerializedName("motorCarrier")
    Long motorCarrier;
    @SerializedName("shippingDocument")
    String shippingDocument;
    @SerializedName("trailerNumber")
    String trailerNumber;
    @SerializedName("accountId")
    Long accountId;
    @SerializedName("coDriverId")
    Long coDriverId;
    @SerializedName("dateVersion")
    String dateVersion;

    /**
     * The Patch constructor sets this to the patch's own occurrence. The other constructors and
     * the info copy set it to null, so a non-null value marks an event rebuilt from a Patch.
     */
    @Ignore
    @SerializedName("patchId")
    String patchId = "";

    /**
     * App and device metadata. The no-arg constructor fills this group, and every copy path
     * carries it over.
     */
    @SerializedName("appVersion")
    public String appVersion = "";
    @SerializedName("eld_fwVersion")
    public String eld_fwVersion = "";
    @SerializedName("deviceId")
    public String deviceId = "";
    @SerializedName("canProtocol")
    public String canProtocol = "";
    @SerializedName("canBaudRate")
    public String canBaudRate = "";
    @SerializedName("realVin")
    public String realVin = "";
    @SerializedName("device_model")
    public String deviceModel = "";
    @SerializedName("systemVersion")
    public String systemVersion = "";
    /**
     * Copied by every copy path. Zeroed at construction unless a source event or patch supplies a
     * value.
     */
    @SerializedName("uIdSeq")
    public Integer uIdSeq = 0;

    /**
     * Stays null unless set. makeUid writes it into uId, where a null shows as the text null.
     */
    @SerializedName("rRecOrigin")
    public Integer rRecOrigin = null;
    @SerializedName("pin")
    public Integer pin;

    /**
     * Not stored in the table. compareTo uses it to order events whose keys are equal.
     */
    @Ignore
    @SerializedName("dateEdition")
    private String dateEdition;
    /**
     * Composite identifier built by makeUid from the unsuffixed key and the owner fields.
     */
    @SerializedName("uId")
    public String uId;

    /**
     * Captures device and connection state when the object is created. It reads the TruckData,
     * CommService and GeneralPrefManager singletons, so those must be ready before any Event is
     * built. That includes the synthetic entries the plot code creates.
     */
    public Event(){
        systemVersion = "Android " + Build.VERSION.RELEASE;

        uIdSeq = 0;
        rRecOrigin = null;

        patchId = null;

        appVersion = "Android - 1.2.2 (218)";
        // Without a dongle, the firmware field gets a fixed label and the pin is zero, instead of
        // being read from the truck data.
        if (!EldBluetoothDevice.isNoDongle()){
            eld_fwVersion = TruckData.getInstance().getDongleFirmwareVersion();
            pin = TruckData.getInstance().getPin();
        }
        else{
            eld_fwVersion = "No Device";
            pin = 0;
        }


        deviceId = GeneralPrefManager.getInstance().getString("key_device_key").getOr("");
        // The protocol field and the baud-rate field both receive the resolved protocol id. Both
        // are emptied again when no Bluetooth link is up, so an event built offline carries empty
        // strings.
        canProtocol = canBaudRate = String.valueOf(TruckData.getInstance().getResolvedProtocol().id);
        if (!CommService.getInstance().isBtConnected()){
            canProtocol = canBaudRate = "";
        }
        realVin = TruckData.getInstance().getResolvedVin();
        deviceModel = Build.MANUFACTURER + " - " + Build.MODEL;
    }

    /**
     * Copies every stored field plus dateEdition. duration and info are not copied, and patchId is
     * forced to null, so a copy never looks patch-derived. systemVersion is first set from the
     * running device and then overwritten with the source's value.
     */
    public Event(Event event){
        systemVersion = "Android " + Build.VERSION.RELEASE;
        uIdSeq = 0;
        rRecOrigin = null;

        driverId = event.driverId;
        dateTimeOccurrence = event.dateTimeOccurrence;
        dateEdition = event.dateEdition;
        sequenceId = event.sequenceId;
        recordStatus = event.recordStatus;
        recordOrigin = event.recordOrigin;
        eventType = event.eventType;
        eventCode = event.eventCode;
        date = event.date;
        vehicleVin = event.vehicleVin;
        manualVin = event.manualVin;
        powerUnitNumber = event.powerUnitNumber;
        eldUsername = event.eldUsername;
        time = event.time;
        vehicleMiles = event.vehicleMiles;
        engineHours = event.engineHours;
        latitude = event.latitude;
        longitude = event.longitude;
        distanceSinceLastValidCoordinates = event.distanceSinceLastValidCoordinates;
        certifiedDate = event.certifiedDate;
        malfunctionCode = event.malfunctionCode;
        malfunctionIndicatorStatus = event.malfunctionIndicatorStatus;
        dataDiagnosticEventIndicatorStatus = event.dataDiagnosticEventIndicatorStatus;
        commentAnnotation = event.commentAnnotation;
        driversLocationDescription = event.driversLocationDescription;
        automaticLocationDescription = event.automaticLocationDescription;
        timeZoneOffsetFromUTC = event.timeZoneOffsetFromUTC;
        eventTimezone = event.eventTimezone;
        dateOfTheCertifiedRecord = event.dateOfTheCertifiedRecord;
        eventDataCheckValue = event.eventDataCheckValue;
        driverLicenseState = event.driverLicenseState;
        driverLicenseNumber = event.driverLicenseNumber;
        motorCarrier = event.motorCarrier;
        shippingDocument = event.shippingDocument;
        trailerNumber = event.trailerNumber;
        accountId = event.accountId;
        coDriverId = event.coDriverId;
        dateVersion = event.dateVersion;
        appVersion = event.appVersion;
        eld_fwVersion = event.eld_fwVersion;
        pin = event.pin;
        deviceId = event.deviceId;
        canProtocol = event.canProtocol;
        canBaudRate = event.canBaudRate;
        realVin = event.realVin;
        deviceModel = event.deviceModel;
        systemVersion = event.systemVersion;
        rRecOrigin = event.rRecOrigin;
        uId = event.uId;
        uIdSeq = event.uIdSeq;

        patchId = null;
    }

    /**
     * Builds the event from the patch's current values, not its previous ones.
     */
    public Event(Patch patch){
        this(patch, false);
    }

    /**
     * With previousData true, driver, status, origin, type, code and occurrence come from the
     * patch's previous-value getters, and every other field from its current values. Either way,
     * makePrimaryKey gives the key a fresh suffix at the end, and patchId keeps the patch's own
     * occurrence.
     */
    public Event(Patch patch, boolean previousData){
        systemVersion = "Android " + Build.VERSION.RELEASE;
        uIdSeq = 0;
        rRecOrigin = null;

        // When previousData is true, getPreviousDriver() must return a driver. handleListPatch
        // checks for null before it asks for previous data.
        driverId = previousData ? patch.getPreviousDriver().getId() : patch.getDriver().getId();
        sequenceId = String.valueOf(patch.getSequenceId());
        recordStatus = previousData ? patch.getPreviousRecordStatus() : patch.getRecordStatus();
        recordOrigin = previousData ? patch.getPreviousRecordOrigin() : patch.getRecordOrigin();
        eventType = previousData ? patch.getPreviousEventType() : patch.getEventType();
        eventCode = previousData ? patch.getPreviousEventCode() : patch.getEventCode();
        dateTimeOccurrence = previousData ? patch.getPreviousDateTimeOccurrence() : patch.getDateTimeOccurrence();
        dateEdition = patch.getDateEdition();
        date = patch.getDate();
        // A patch without a vehicle yields an empty VIN instead of null. makeUid later writes the
        // VIN into uId.
        vehicleVin = patch.getVehicle() != null ? patch.getVehicle().getVin() : "";
        manualVin = patch.isManualVin();
        powerUnitNumber = patch.getPowerUnitNumber();
        eldUsername = patch.getEldUserLogin();
        time = patch.getTime();
        vehicleMiles = patch.getVehicleMiles();
        engineHours = patch.getEngineHours();
        latitude = patch.getLatitude();
        longitude = patch.getLongitude();
        distanceSinceLastValidCoordinates = patch.getDistanceSinceLastValidCoordinates();
        malfunctionIndicatorStatus = patch.getMalfunctionIndicatorStatus();
        dataDiagnosticEventIndicatorStatus = patch.getDataDiagnosticEventIndicatorStatus();
        commentAnnotation = patch.getCommentAnnotation();
        driversLocationDescription = patch.getDriversLocationDescription();
        automaticLocationDescription = patch.getAutomaticLocationDescription();
        timeZoneOffsetFromUTC = patch.getTimeZoneOffsetFromUTC();
        eventTimezone = patch.getEventTimezone();
        dateOfTheCertifiedRecord = patch.getDateOfTheCertifiedRecord();
        eventDataCheckValue = patch.getEventDataCheckValue();
        driverLicenseState = patch.getDriverLicenseState();
        driverLicenseNumber = patch.getDriverLicenseNumber();
        // The motor carrier arrives as text. Long.parseLong throws NumberFormatException on null
        // or non-numeric text, so a patch must carry a numeric carrier.
        motorCarrier = Long.parseLong(patch.getMotorCarrier());
        shippingDocument = patch.getShippingDocument();
        trailerNumber = patch.getTrailerNumber();
        // getAccount() is dereferenced without a null check, so the patch must carry an account.
        accountId = patch.getAccount().getId();
        appVersion = patch.appVersion;
        eld_fwVersion = patch.eld_fwVersion;
        pin = patch.pin;
        deviceId = patch.deviceId;
        canProtocol = patch.canProtocol;
        canBaudRate = patch.canBaudRate;
        realVin = patch.realVin;
        deviceModel = patch.deviceModel;
        systemVersion = patch.systemVersion;
        rRecOrigin = patch.rRecOrigin;
        uId = patch.uId;
        uIdSeq = patch.uIdSeq;

        // Without a co-driver on the patch, coDriverId keeps its null default.
        if (patch.getCoDriver() != null)
            coDriverId = patch.getCoDriver().getId();

        dateVersion = patch.getDateVersion();
        patchId = patch.getDateTimeOccurrence();

        // Must run last. makeUid reads the unsuffixed occurrence and the owner fields set above,
        // and only then is the suffix appended from status, origin, type and code.
        makePrimaryKey();
    }

    /**
     * Overwrites this event's payload with another event's. driverId, dateTimeOccurrence,
     * dateEdition, dateVersion, duration, info and patchId are left as they were, so the row key
     * and owner stay fixed.
     */
    public void setEventInfo(Event event){
        sequenceId = event.sequenceId;
        recordStatus = event.recordStatus;
        recordOrigin = event.recordOrigin;
        eventType = event.eventType;
        eventCode = event.eventCode;
        date = event.date;
        vehicleVin = event.vehicleVin;
        manualVin = event.manualVin;
        powerUnitNumber = event.powerUnitNumber;
        eldUsername = event.eldUsername;
        time = event.time;
        vehicleMiles = event.vehicleMiles;
        engineHours = event.engineHours;
        latitude = event.latitude;
        longitude = event.longitude;
        distanceSinceLastValidCoordinates = event.distanceSinceLastValidCoordinates;
        certifiedDate = event.certifiedDate;
        malfunctionCode = event.malfunctionCode;
        malfunctionIndicatorStatus = event.malfunctionIndicatorStatus;
        dataDiagnosticEventIndicatorStatus = event.dataDiagnosticEventIndicatorStatus;
        commentAnnotation = event.commentAnnotation;
        driversLocationDescription = event.driversLocationDescription;
        automaticLocationDescription = event.automaticLocationDescription;
        timeZoneOffsetFromUTC = event.timeZoneOffsetFromUTC;
        eventTimezone = event.eventTimezone;
        dateOfTheCertifiedRecord = event.dateOfTheCertifiedRecord;
        eventDataCheckValue = event.eventDataCheckValue;
        driverLicenseState = event.driverLicenseState;
        driverLicenseNumber = event.driverLicenseNumber;
        motorCarrier = event.motorCarrier;
        shippingDocument = event.shippingDocument;
        trailerNumber = event.trailerNumber;
        accountId = event.accountId;
        coDriverId = event.coDriverId;
        appVersion = event.appVersion;
        eld_fwVersion = event.eld_fwVersion;
        pin = event.pin;
        deviceId = event.deviceId;
        canProtocol = event.canProtocol;
        canBaudRate = event.canBaudRate;
        realVin = event.realVin;
        deviceModel = event.deviceModel;
        systemVersion = event.systemVersion;
        rRecOrigin = event.rRecOrigin;
        uId = event.uId;
        uIdSeq = event.uIdSeq;
    }

    /**
     * Nulls the payload but keeps driverId, dateTimeOccurrence, dateVersion and patchId. Unlike
     * setEventInfo, it also clears dateEdition. Until new values are set, getMotorCarrier,
     * getAccountId and isManualVin throw NullPointerException when they unbox.
     */
    public void clearEventInfo(){
        sequenceId = null;
        recordStatus = null;
        recordOrigin = null;
        eventType = null;
        eventCode = null;
        date = null;
        vehicleVin = null;
        manualVin = null;
        powerUnitNumber = null;
        eldUsername = null;
        time = null;
        vehicleMiles = null;
        engineHours = null;
        latitude = null;
        longitude = null;
        distanceSinceLastValidCoordinates = null;
        certifiedDate = null;
        malfunctionCode = null;
        malfunctionIndicatorStatus = null;
        dataDiagnosticEventIndicatorStatus = null;
        commentAnnotation = null;
        driversLocationDescription = null;
        automaticLocationDescription = null;
        timeZoneOffsetFromUTC = null;
        eventTimezone = null;
        dateOfTheCertifiedRecord = null;
        eventDataCheckValue = null;
        driverLicenseState = null;
        driverLicenseNumber = null;
        motorCarrier = null;
        shippingDocument = null;
        trailerNumber = null;
        accountId = null;
        coDriverId = null;
        appVersion = null;
        eld_fwVersion = null;
        pin = null;
        deviceId = null;
        canProtocol = null;
        canBaudRate = null;
        realVin = null;
        deviceModel = null;
        systemVersion = null;
        dateEdition = null;
        rRecOrigin = null;
        uId = null;
        uIdSeq = null;
    }

    /**
     * Builds the nested info copy sent with an upload. It starts from new Event(), so the device
     * singletons are read once more, but every device field is then overwritten from this event.
     * driverId, dateTimeOccurrence, dateVersion and dateEdition are not copied and keep the
     * defaults from the no-arg constructor.
     */
    public void setupInfoEvent(){
        info = new Event();
        info.sequenceId = sequenceId;
        info.recordStatus = recordStatus;
        info.recordOrigin = recordOrigin;
        info.eventType = eventType;
        info.eventCode = eventCode;
        info.date = date;
        info.vehicleVin = vehicleVin;
        info.manualVin = manualVin;
        info.powerUnitNumber = powerUnitNumber;
        info.eldUsername = eldUsername;
        info.time = time;
        info.vehicleMiles = vehicleMiles;
        info.engineHours = engineHours;
        info.latitude = latitude;
        info.longitude = longitude;
        info.distanceSinceLastValidCoordinates = distanceSinceLastValidCoordinates;
        info.certifiedDate = certifiedDate;
        info.malfunctionCode = malfunctionCode;
        info.malfunctionIndicatorStatus = malfunctionIndicatorStatus;
        info.dataDiagnosticEventIndicatorStatus = dataDiagnosticEventIndicatorStatus;
        info.commentAnnotation = commentAnnotation;
        info.driversLocationDescription = driversLocationDescription;
        info.automaticLocationDescription = automaticLocationDescription;
        info.timeZoneOffsetFromUTC = timeZoneOffsetFromUTC;
        info.eventTimezone = eventTimezone;
        info.dateOfTheCertifiedRecord = dateOfTheCertifiedRecord;
        info.eventDataCheckValue = eventDataCheckValue;
        info.driverLicenseState = driverLicenseState;
        info.driverLicenseNumber = driverLicenseNumber;
        info.motorCarrier = motorCarrier;
        info.shippingDocument = shippingDocument;
        info.trailerNumber = trailerNumber;
        info.accountId = accountId;
        info.coDriverId = coDriverId;
        info.appVersion = appVersion;
        info.eld_fwVersion = eld_fwVersion;
        info.pin = pin;
        info.deviceId = deviceId;
        info.canProtocol = canProtocol;
        info.canBaudRate = canBaudRate;
        info.realVin = realVin;
        info.deviceModel = deviceModel;
        info.systemVersion = systemVersion;
        info.rRecOrigin = rRecOrigin;
        info.uId = uId;
        info.uIdSeq = uIdSeq;

        // Cleared so that the nested copy never refers to a patch, even when this event came from
        // one.
        info.patchId = null;
    }

    ////////////////////////// Getters & Setters

    public String getDuration() {
        return duration;
    }

    public void setDuration(String duration) {
        this.duration = duration;
    }

    /**
     * Unboxes the stored Long. It throws NullPointerException for events that have no driver, such
     * as the synthetic plot entries.
     */
    public long getDriverId() {
        return driverId;
    }

    public void setDriverId(long driverId) {
        this.driverId = driverId;
    }

    public String getDateTimeOccurrence(){
        return dateTimeOccurrence;
    }

    public void setDateTimeOccurrence(String dateTimeOccurrence){
        this.dateTimeOccurrence = dateTimeOccurrence;
    }

    public String getSequenceId() {
        return sequenceId;
    }

    public void setSequenceId(String sequenceId) {
        this.sequenceId = sequenceId;
    }

    public String getRecordStatus() {
        return recordStatus;
    }

    public void setRecordStatus(String recordStatus) {
        this.recordStatus = recordStatus;
    }

    public String getRecordOrigin() {
        return recordOrigin;
    }

    public void setRecordOrigin(String recordOrigin) {
        this.recordOrigin = recordOrigin;
    }

    public String getEventType() {
        return eventType;
    }

    public void setEventType(String eventType) {
        this.eventType = eventType;
    }

    public String getEventCode() {
        return eventCode;
    }

    public void setEventCode(String eventCode) {
        this.eventCode = eventCode;
    }

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public String getVehicleVin() {
        return vehicleVin;
    }

    public void setVehicleVin(String vehicleVin) {
        this.vehicleVin = vehicleVin;
    }

    /**
     * Unboxes the Boolean and throws when it is null. getManualVin returns the raw value instead.
     */
    public boolean isManualVin() {
        return manualVin;
    }

    public void setManualVin(boolean manualVin) {
        this.manualVin = manualVin;
    }

    public String getPowerUnitNumber() {
        return powerUnitNumber;
    }

    public void setPowerUnitNumber(String powerUnitNumber) {
        this.powerUnitNumber = powerUnitNumber;
    }

    public String getEldUsername() {
        return eldUsername;
    }

    public void setEldUsername(String eldUsername) {
        this.eldUsername = eldUsername;
    }

    public void setInfo(Event info){
        this.info = info;
    }

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public String getVehicleMiles() {
        return vehicleMiles;
    }

    public void setVehicleMiles(String vehicleMiles) {
        this.vehicleMiles = vehicleMiles;
    }

    public String getEngineHours() {
        return engineHours;
    }

    public void setEngineHours(String engineHours) {
        this.engineHours = engineHours;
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

    public String getDistanceSinceLastValidCoordinates() {
        return distanceSinceLastValidCoordinates;
    }

    public void setDistanceSinceLastValidCoordinates(String distanceSinceLastValidCoordinates) {
        this.distanceSinceLastValidCoordinates = distanceSinceLastValidCoordinates;
    }

    public String getCertifiedDate() {
        return certifiedDate;
    }

    public void setCertifiedDate(String certifiedDate) {
        this.certifiedDate = certifiedDate;
    }

    public String getMalfunctionCode() {
        return malfunctionCode;
    }

    public void setMalfunctionCode(String malfunctionCode) {
        this.malfunctionCode = malfunctionCode;
    }

    public String getMalfunctionIndicatorStatus() {
        return malfunctionIndicatorStatus;
    }

    public void setMalfunctionIndicatorStatus(String malfunctionIndicatorStatus) {
        this.malfunctionIndicatorStatus = malfunctionIndicatorStatus;
    }

    public String getDataDiagnosticEventIndicatorStatus() {
        return dataDiagnosticEventIndicatorStatus;
    }

    public void setDataDiagnosticEventIndicatorStatus(String dataDiagnosticEventIndicatorStatus) {
        this.dataDiagnosticEventIndicatorStatus = dataDiagnosticEventIndicatorStatus;
    }

    public String getCommentAnnotation() {
        return commentAnnotation;
    }

    public void setCommentAnnotation(String commentAnnotation) {
        this.commentAnnotation = commentAnnotation;
    }

    public String getDriversLocationDescription() {
        return driversLocationDescription;
    }

    public void setDriversLocationDescription(String driversLocationDescription) {
        this.driversLocationDescription = driversLocationDescription;
    }

    public String getAutomaticLocationDescription() {
        return automaticLocationDescription;
    }

    public void setAutomaticLocationDescription(String automaticLocationDescription) {
        this.automaticLocationDescription = automaticLocationDescription;
    }

    public String getTimeZoneOffsetFromUTC() {
        return timeZoneOffsetFromUTC;
    }

    public void setTimeZoneOffsetFromUTC(String timeZoneOffsetFromUTC) {
        this.timeZoneOffsetFromUTC = timeZoneOffsetFromUTC;
    }

    public String getEventTimezone() {
        return eventTimezone;
    }

    public void setEventTimezone(String eventTimezone) {
        this.eventTimezone = eventTimezone;
    }

    public String getDateOfTheCertifiedRecord() {
        return dateOfTheCertifiedRecord;
    }

    public void setDateOfTheCertifiedRecord(String dateOfTheCertifiedRecord) {
        this.dateOfTheCertifiedRecord = dateOfTheCertifiedRecord;
    }

    public String getEventDataCheckValue() {
        return eventDataCheckValue;
    }

    public void setEventDataCheckValue(String eventDataCheckValue) {
        this.eventDataCheckValue = eventDataCheckValue;
    }

    public String getDriverLicenseState() {
        return driverLicenseState;
    }

    public void setDriverLicenseState(String driverLicenseState) {
        this.driverLicenseState = driverLicenseState;
    }

    public String getDriverLicenseNumber() {
        return driverLicenseNumber;
    }

    public void setDriverLicenseNumber(String driverLicenseNumber) {
        this.driverLicenseNumber = driverLicenseNumber;
    }

    /**
     * Unboxes the stored Long. It throws for synthetic entries and after clearEventInfo.
     */
    public long getMotorCarrier() {
        return motorCarrier;
    }

    public void setMotorCarrier(long motorCarrier) {
        this.motorCarrier = motorCarrier;
    }

    public String getShippingDocument() {
        return shippingDocument;
    }

    public void setShippingDocument(String shippingDocument) {
        this.shippingDocument = shippingDocument;
    }

    public String getTrailerNumber() {
        return trailerNumber;
    }

    public void setTrailerNumber(String trailerNumber) {
        this.trailerNumber = trailerNumber;
    }

    /**
     * Unboxes the stored Long. The same null rule as getMotorCarrier applies.
     */
    public long getAccountId() {
        return accountId;
    }

    public void setAccountId(long accountId) {
        this.accountId = accountId;
    }

    public Long getCoDriverId() {
        return coDriverId;
    }

    public void setCoDriverId(Long coDriverId) {
        this.coDriverId = coDriverId;
    }

    public String getDateVersion() {
        return dateVersion;
    }

    public void setDateVersion(String dateVersion) {
        this.dateVersion = dateVersion;
    }

    public Event getInfo() { return info;}

    public String getPatchId() {
        return patchId;
    }

    public void setPatchId(String patchId) {
        this.patchId = patchId;
    }

    /**
     * Returns the UTC offset in milliseconds with its sign flipped. It uses the primary user's
     * getTimezoneOffset for the calendar when a user exists, and otherwise the device zone's raw
     * offset, which leaves out daylight saving. Adding the result turns local wall time into UTC,
     * and subtracting it turns UTC into local time. Example: for a zone at UTC-5 the fallback
     * returns +18,000,000, so local 00:00 plus that value reads 05:00 UTC.
     */
    public static long getTimezoneOffset(Calendar calendar){
        User user = User.getPrimaryUser();
        if (user != null){
            return -(user.getTimezoneOffset(calendar));
        }
        else{
            return -(TimeZone.getDefault().getRawOffset());
        }
    }

    /**
     * These boxed overloads accept null, unlike the primitive setters above, which can never clear
     * a field.
     */
    public void setDriverId(Long driverId) {
        this.driverId = driverId;
    }

    public Boolean getManualVin() {
        return manualVin;
    }

    public void setManualVin(Boolean manualVin) {
        this.manualVin = manualVin;
    }

    public void setMotorCarrier(Long motorCarrier) {
        this.motorCarrier = motorCarrier;
    }

    public void setAccountId(Long accountId) {
        this.accountId = accountId;
    }

    public String getAppVersion() {
        return appVersion;
    }

    public void setAppVersion(String appVersion) {
        this.appVersion = appVersion;
    }

    public String getEld_fwVersion() {
        return eld_fwVersion;
    }

    public void setEld_fwVersion(String eld_fwVersion) {
        this.eld_fwVersion = eld_fwVersion;
    }

    public Integer getPin() {
        return pin;
    }

    public void setPin(Integer pin) {
        this.pin = pin;
    }

    public String getDeviceId() {
        return deviceId;
    }

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    public String getCanProtocol() {
        return canProtocol;
    }

    public void setCanProtocol(String canProtocol) {
        this.canProtocol = canProtocol;
    }

    public String getCanBaudRate() {
        return canBaudRate;
    }

    public void setCanBaudRate(String canBaudRate) {
        this.canBaudRate = canBaudRate;
    }

    public String getRealVin() {
        return realVin;
    }

    public void setRealVin(String realVin) {
        this.realVin = realVin;
    }

    public String getDateEdition() {
        return dateEdition;
    }

    public void setDateEdition(String dateEdition) {
        this.dateEdition = dateEdition;
    }

    public Integer getrRecOrigin() {
        return rRecOrigin;
    }

    public void setrRecOrigin(Integer rRecOrigin) {
        this.rRecOrigin = rRecOrigin;
    }

    public String getDeviceModel() {
        return deviceModel;
    }

    public void setDeviceModel(String deviceModel) {
        this.deviceModel = deviceModel;
    }

    public String getSystemVersion() {
        return systemVersion;
    }

    public void setSystemVersion(String systemVersion) {
        this.systemVersion = systemVersion;
    }

    public String getuId() {
        return uId;
    }

    public void setuId(String uId) {
        this.uId = uId;
    }

    public Integer getuIdSeq() {
        return uIdSeq;
    }

    public void setuIdSeq(Integer uIdSeq) {
        this.uIdSeq = uIdSeq;
    }

    /**
     * Formats the calendar's instant as the six-digit MMddyy day string. The date field, Patch day
     * queries and the keys of the plot maps all use this format.
     */
    public static String calendarToEventDate(Calendar cal){
        return DateUtils.millisToDateString(cal.getTimeInMillis(), "MMddyy");
    }

    /**
     * Parses MMddyy onto a Calendar for the current moment, replacing only month, day and year.
     * The time of day stays at now, so callers set it to midnight themselves. Month digits 01 to
     * 12 become Calendar's 0 to 11, and a two-digit year is read as 2000 plus its value.
     */
    public static Calendar eventDateToCalendar(String eventDate){
        Calendar cal = Calendar.getInstance();
        // All three parses run before any set call. So null, short or non-numeric input throws
        // before anything changes, the exception is swallowed, and the current date is returned.
        try{
            int mm = Integer.parseInt(eventDate.substring(0, 2));
            int dd = Integer.parseInt(eventDate.substring(2, 4));
            int yy = Integer.parseInt(eventDate.substring(4, 6));
            cal.set(Calendar.MONTH, mm - 1);
            cal.set(Calendar.DAY_OF_MONTH, dd);
            cal.set(Calendar.YEAR, yy + 2000);
        }
        catch (Exception e){
        }
        return cal;
    }

    /**
     * Takes today from the device's local calendar, unlike fetchByTodayForPlot, which derives it
     * from UTC and the user's offset.
     */
    public static List<Event> fetchByToday(long driverId){
        Calendar calendar = Calendar.getInstance();
        String dateStr = calendarToEventDate(calendar);
        Timber.d("fetch date : " + dateStr);
        return fetchByDate(dateStr, driverId);
    }

    /**
     * UTC now minus the flipped offset gives the user's local wall time. That time is then
     * formatted as the MMddyy key of the user's current day.
     */
    public static List<Event> fetchByTodayForPlot(long driverId) {
        Calendar calendar = DateUtils.getUtcCalendar();
        calendar.setTimeInMillis(calendar.getTimeInMillis() - getTimezoneOffset(calendar));
        String dateStr = calendarToEventDate(calendar);
        Timber.d("fetch date : " + dateStr);
        return fetchByDateForPlot(dateStr, driverId);
    }

    /**
     * Builds one day's plot list: the day's duty-status and special-condition events plus one
     * entry at the day's start holding the status in force then. SDS-none entries are removed, and
     * the list is sorted oldest first.
     */
    public static List<Event> fetchByDateForPlot(String date, long driverId){
        Calendar calendarYesterday = eventDateToCalendar(date);
        DateUtils.setToMidnight(calendarYesterday);
        // Midnight, plus 12 hours, plus the offset, minus 12 hours: the result is the UTC form of
        // local midnight. The offset is read while the calendar sits at noon instead of at
        // midnight.
        calendarYesterday.add(Calendar.HOUR_OF_DAY, 12); //12 PM
        calendarYesterday.setTimeInMillis(calendarYesterday.getTimeInMillis() + getTimezoneOffset(calendarYesterday));
        calendarYesterday.add(Calendar.HOUR_OF_DAY, -12);

        // The -0000 suffix matches the hyphenated key layout, so the same string serves as the
        // exclusive query bound and as the key of the start entry.
        String startDateTime = DateUtils.millisToDateString(calendarYesterday.getTimeInMillis(), "yyyy-MM-dd'T'HH:mm:ss") + "-0000";
        Timber.d("Start DateTime Event: " + startDateTime);
        List<Event> list = fetchByDate(date, driverId);

        // fetchMostRecent only considers keys strictly below startDateTime. The event it returns
        // is re-stamped to the day's start in memory only, and nothing here saves it.
        Event event = fetchMostRecent(driverId, startDateTime); //last status before the start of the day
        if (event != null){
            int eventTypeTemp = Integer.parseInt(event.getEventType());
            if (eventTypeTemp == EventType.EVENT_TYPE_CHANGE_IN_DRIVER_DUTY_STATUS.getId() ||
                    eventTypeTemp == EventType.EVENT_TYPE_CHANGE_DRIVER_INDICATION_AUTHORIZED_PU_YM.getId()){
                event.setDateTimeOccurrence(startDateTime);
                list.add(event);
            }
            else{
                // Any other type at the start of the day is shown as off duty, through a synthetic
                // entry.
                list.add(createFakeEvent(startDateTime));
            }
        }
        else{
            list.add(createFakeEvent(startDateTime));
        }

        // The index steps back after each removal so that the element shifted into slot i is
        // tested too.
        for (int i = 0; i < list.size(); i++){
            if (list.get(i).isSdsNone()){
                list.remove(i);
                i--;
            }
        }

        // Ascending key order is what calculateTotals and setupListHOSData walk through, each
        // event lasting until the next.
        Collections.sort(list);

        return list;
    }

    /**
     * Older plot builder that looks back exactly one calendar day instead of using
     * fetchMostRecent. fetchByDate returns its lists most recent first, so sorting and then
     * reversing yesterday's list restates that order before it is scanned.
     */
    public static List<Event> fetchByDateForPlotOld(String date, long driverId){
        List<Event> eventList = fetchByDate(date, driverId);
        Calendar calendarYesterday = eventDateToCalendar(date);
        calendarYesterday.add(Calendar.DAY_OF_MONTH, -1);
        List<Event> eventsFromYesterday = fetchByDate(calendarToEventDate(calendarYesterday), driverId);

        Collections.sort(eventsFromYesterday);
        Collections.reverse(eventsFromYesterday);

        // Only a day with no events of its own gets a start entry here. It uses the newest
        // duty-status or special-condition event from yesterday, or an off-duty synthetic entry
        // when yesterday is empty.
        if (eventList.isEmpty()){
            Calendar calendar = eventDateToCalendar(date);
            DateUtils.setToMidnight(calendar);
            String startDateTime = DateUtils.millisToDateString(calendar.getTimeInMillis() + getTimezoneOffset(calendar), "yyyy-MM-dd'T'HH:mm:ss") + "-0000";
            if (!eventsFromYesterday.isEmpty()) {
                for (Event e : eventsFromYesterday) {
                    int eventType = Integer.parseInt(e.getEventType());
                    if (eventType == EventType.EVENT_TYPE_CHANGE_IN_DRIVER_DUTY_STATUS.getId() ||
                            eventType == EventType.EVENT_TYPE_CHANGE_DRIVER_INDICATION_AUTHORIZED_PU_YM.getId()) {
                        // This re-stamps yesterday's event object itself, in memory only, before
                        // its code is copied into the synthetic entry.
                        e.setDateTimeOccurrence(startDateTime);
                        eventList.add(createFakeEvent(startDateTime, e));
                        break;
                    }
                }
            } else {
                eventList.add(createFakeEvent(startDateTime));
            }
        }

        Collections.sort(eventList);

        Event e = eventList.get(0);
        Calendar cal = eventDateToCalendar(date);
        DateUtils.setToMidnight(cal);
        cal.setTimeInMillis(cal.getTimeInMillis() + getTimezoneOffset(cal));

        Calendar calendarToCompare = Calendar.getInstance();
        calendarToCompare.setTimeInMillis(DateUtils.stringDate2Millis(e.getDateTimeOccurrence(), "yyyy-MM-dd'T'HH:mm:ss"));

        // Local midnight of the day in UTC key form, used for the entry that is forced to the
        // front of the list.
        String eventDateTime = DateUtils.millisToDateString(cal.getTimeInMillis(), "yyyy-MM-dd'T'HH:mm:ss") + "-0000"; // 00:00:00

        // The entry is inserted at index 0 after sorting and is not re-sorted, so the midnight
        // entry always leads the returned list. It carries the code of yesterday's newest entry,
        // or off duty when yesterday has none.
        if (eventsFromYesterday != null && !eventsFromYesterday.isEmpty()) {
            eventsFromYesterday.get(0).setDateTimeOccurrence(eventDateTime);
            eventList.add(0, createFakeEvent(eventDateTime, eventsFromYesterday.get(0)));
        } else {
            Timber.d("Adding extra event for plot");
            eventList.add(0, createFakeEvent(eventDateTime));
        }

        return eventList;
    }

    /**
     * Maps each of numberOfDays + 2 days, ending today, from its MMddyy key to that day's
     * duty-status and special-condition events. Each list is most recent first and ends with an
     * entry at the day's midnight. Example: numberOfDays 7 runs i from 0 to 8, giving nine keys
     * from eight days ago through today.
     */
    public static Map<String, List<Event>> fetchLastDaysForPlot(int numberOfDays, long driverId){
        Map<String, List<Event>> eventListMap = new HashMap<>();
        // allTypes true keeps type 3 special-condition events, so personal-use and yard-move spans
        // survive. Only SDS-none entries are removed below.
        List<Event> eventList = fetchLastDays(numberOfDays + 1, driverId, true);

        for (int i = 0; i < eventList.size(); i++) { //Remove Events set as SDS None
            if (eventList.get(i).isSdsNone()) {
                eventList.remove(i);
                i--;
            }
        }

        // Oldest-first order matters here: the starting-point scan below keeps overwriting its
        // candidate, so it ends on the latest qualifying event.
        Collections.sort(eventList); //Sort Events from oldest to most recent

        // Lower bound for the starting-point search. It is the first mapped day's midnight pushed
        // back EVENT_LIFE_DAYS_MAX days, and it advances one day per loop, so it always trails the
        // current day's midnight by 15 days.
        Calendar calendarStartDate = DateUtils.getUtcCalendar();
        calendarStartDate.setTimeInMillis(calendarStartDate.getTimeInMillis() - getTimezoneOffset(calendarStartDate));
        calendarStartDate.add(Calendar.DAY_OF_MONTH, -(numberOfDays + 1)); //covers wider range which includes all timezones
        DateUtils.setToMidnight(calendarStartDate);
        calendarStartDate.add(Calendar.DAY_OF_MONTH, -EVENT_LIFE_DAYS_MAX); //Go back the event life span

        // The first mapped day's local midnight, reached by shifting UTC now to the user's wall
        // time. This is the inclusive start of the day's window.
        Calendar calendarOfDay = DateUtils.getUtcCalendar();
        calendarOfDay.setTimeInMillis(calendarOfDay.getTimeInMillis() - getTimezoneOffset(calendarOfDay));
        calendarOfDay.add(Calendar.DAY_OF_MONTH, -(numberOfDays + 1)); //Date Limit to store events mapped
        DateUtils.setToMidnight(calendarOfDay); //00:00:00 of the day

        Calendar calendarOfDay2 = DateUtils.getUtcCalendar();
        calendarOfDay2.setTimeInMillis(calendarOfDay2.getTimeInMillis() - getTimezoneOffset(calendarOfDay2));
        calendarOfDay2.add(Calendar.DAY_OF_MONTH, -(numberOfDays + 1)); //Date Limit to store events mapped
        DateUtils.setToMidnight(calendarOfDay2);
        calendarOfDay2.add(Calendar.DAY_OF_MONTH, 1);
        // The second calendar marks the next midnight, the exclusive upper bound of the day's
        // window; stored keys carry a suffix, so an event at 23:59:59 still falls below it.

        for (int i = 0; i <= numberOfDays + 1; i++) { //Iterate for each day and map events for the day

            // The key is formatted from the local-time calendar, so it names the user's day. The
            // three bound strings below are those local midnights converted to UTC keys by adding
            // the offset.
            String key = calendarToEventDate(calendarOfDay);
            eventListMap.put(key, new ArrayList<>());

            String startDateTimeLimit = DateUtils.millisToDateString(calendarStartDate.getTimeInMillis() + getTimezoneOffset(calendarStartDate), "yyyy-MM-dd'T'HH:mm:ss") + "-0000";
            String currentDateTime = DateUtils.millisToDateString(calendarOfDay.getTimeInMillis() + getTimezoneOffset(calendarOfDay), "yyyy-MM-dd'T'HH:mm:ss") + "-0000";
            String currentDateTime2 = DateUtils.millisToDateString(calendarOfDay2.getTimeInMillis() + getTimezoneOffset(calendarOfDay2), "yyyy-MM-dd'T'HH:mm:ss") + "-0000";

            // Starting-point candidates are searched only among the events fetched above.
            Event eventForStartingPoint = null;
            for (Event event : eventList) {
                int eventType = Integer.parseInt(event.getEventType());

                if (eventType == EventType.EVENT_TYPE_CHANGE_IN_DRIVER_DUTY_STATUS.getId() ||
                        eventType == EventType.EVENT_TYPE_CHANGE_DRIVER_INDICATION_AUTHORIZED_PU_YM.getId()) {
                    // The start is inclusive here, unlike fetchByDate, which uses strict gt and
                    // lt.
                    if (event.getDateTimeOccurrence().compareTo(currentDateTime) >= 0 && event.getDateTimeOccurrence().compareTo(currentDateTime2) < 0) {
                        // Events from the half-open window up to the next midnight go into this
                        // day's list.
                        eventListMap.get(key).add(event); //add event that matches date
                    }

                    // Because the list is oldest first, the last match wins. That leaves the
                    // newest qualifying event inside the 15-day span before this day's midnight.
                    if (event.getDateTimeOccurrence().compareTo(startDateTimeLimit) >= 0 && event.getDateTimeOccurrence().compareTo(currentDateTime) < 0) {
                        eventForStartingPoint = event; //possible event to add as first event of the day
                    }
                }
            }

            // A start entry is added only when the day is empty or its earliest event's key sorts
            // after the midnight bound. The list is still oldest first here, so get(0) is the
            // earliest event.
            if (eventListMap.get(key).isEmpty() || eventListMap.get(key).get(0).getDateTimeOccurrence().compareTo(currentDateTime) > 0) { //Empty or first event doesn't match first moment of the day
                //Get last event from before the day
                if (eventForStartingPoint != null && eventForStartingPoint.getDateTimeOccurrence().compareTo(startDateTimeLimit) >= 0 && eventForStartingPoint.getDateTimeOccurrence().compareTo(currentDateTime) < 0) {
                    // The synthetic copy keeps only the carried event's code and is typed as a
                    // duty-status change. So a carried personal-use or yard-move entry starts the
                    // day as a duty-status entry with that code.
                    Event e = createFakeEvent(currentDateTime, eventForStartingPoint);

                    eventListMap.get(key).add(0, e); //add event to the map list
                } else {
                    Event e = createFakeEvent(currentDateTime);
                    eventListMap.get(key).add(0, e); //add event to the map list
                }
            }

            // Sorting and then reversing gives most-recent-first order. calculateTotals re-sorts
            // each list ascending before it sums.
            Collections.sort(eventListMap.get(key));
            Collections.reverse(eventListMap.get(key)); //Most recent first

            // All three calendars advance together so that the start limit, the day start and the
            // next midnight stay one day apart from each other.
            calendarStartDate.add(Calendar.DAY_OF_MONTH, 1);
            calendarOfDay.add(Calendar.DAY_OF_MONTH, 1); //increase one day to map next date on iteration
            calendarOfDay2.add(Calendar.DAY_OF_MONTH, 1);
        }

        return eventListMap;
    }

    /**
     * Index 4 of calculateTotals is on-duty plus driving time as HH:mm, so each day key maps to
     * worked time. calculateTotals sorts each map list in place, so the map from
     * fetchLastDaysForPlot ends up oldest first.
     */
    public static Map<String, String> calcTotalWorkedForLastDays(int numberOfDays, long driverId) {
        Map<String, List<Event>> eventListMap = fetchLastDaysForPlot(numberOfDays, driverId);
        Map<String, String> totalMap = new HashMap<>();
        for (Map.Entry entry: eventListMap.entrySet()) {
            String[] totalsA = calculateTotals((List<Event>)entry.getValue());
            String totalWorkedA = totalsA[4];
            Timber.d("map day key " + entry.getKey() + " / totalWorkedA " + totalWorkedA);
            totalMap.put((String) entry.getKey(), totalWorkedA);
        }
        return totalMap;
    }

    /**
     * Sorts the list in place, oldest first, and sums time per duty status, each event lasting
     * until the next event's time. The last event runs to the end of the first counted event's
     * day, or to now when that day is today. Returns six HH:mm strings: off duty, sleeper berth,
     * driving, on duty, on duty plus driving, and their overall sum, each capped at 24:00.
     */
    public static String[] calculateTotals(List<Event> eventList) {
        Collections.sort(eventList);

        long totalTimeTemp = 0;
        long totalDrivingTimeTemp = 0;
        long totalOnDutyTimeTemp = 0;
        long totalOffDutyTimeTemp = 0;
        long totalSBTimeTemp = 0;

        Calendar startTime = null;
        Calendar finishedTime = null;

        for (int i = 0; i < eventList.size(); i++) {
            Event e = eventList.get(i);
            Event eventNext = null;
            if (i + 1 < eventList.size()) {
                eventNext = eventList.get(i + 1);
            }
            // Integer.parseInt throws on a null or non-numeric code. The synthetic plot entries
            // always carry a numeric code.
            int eventCode = Integer.parseInt(e.getEventCode());

            // DEF entries add no time of their own. Their timestamp still ends the span of the
            // event before them, because eventNext is taken from the unfiltered list.
            if (eventCode != DutyStatus.DUTY_STATUS_DEF.getId()) {
                Calendar calendar = Calendar.getInstance();
                // The key suffix after the last hyphen is stripped before parsing. Subtracting the
                // flipped offset then gives the user's local wall time.
                long timeInMillis = DateUtils.stringDate2Millis(e.getDateTimeOccurrence().substring(0, e.getDateTimeOccurrence().lastIndexOf("-")), "yyyy-MM-dd'T'HH:mm:ss");
                calendar.setTimeInMillis(timeInMillis);
                long finalTimeInMillis = timeInMillis - getTimezoneOffset(calendar); //grab only the date from the UTC complete date

                // The first counted event fixes the reference day: its local midnight, and the end
                // point used for the last span.
                if (startTime == null) {
                    startTime = Calendar.getInstance();
                    finishedTime = Calendar.getInstance();

                    startTime.setTimeInMillis(finalTimeInMillis);
                    finishedTime.setTimeInMillis(finalTimeInMillis);
                    DateUtils.setToMidnight(startTime);
                    Calendar calendarCurrentDay = Calendar.getInstance();
                    calendarCurrentDay.setTimeInMillis(finalTimeInMillis);
                    if (DateUtils.isToday(calendarCurrentDay)) {
                        // For today, the end is now: the UTC clock string is parsed back and
                        // shifted by the same offset as the event times, so both ends of the
                        // subtraction are on the same local scale.
                        long nowTimetInMillis = DateUtils.stringDate2Millis(DateUtils.getCurrentDateAsString("yyyy-MM-dd'T'HH:mm:ss", "UTC"), "yyyy-MM-dd'T'HH:mm:ss") - getTimezoneOffset(calendar);
                        finishedTime.setTimeInMillis(nowTimetInMillis);
                    } else {
                        DateUtils.setToMidnight(finishedTime);
                        finishedTime.add(Calendar.DAY_OF_MONTH, 1); //End of day
                    }
                }

                long toBeAddedToTotal = 0;
                long finishTime = 0;
                if (eventNext != null) {
                    finishTime = DateUtils.stringDate2Millis(eventNext.getDateTimeOccurrence().substring(0, eventNext.getDateTimeOccurrence().lastIndexOf("-")), "yyyy-MM-dd'T'HH:mm:ss");
                    // The next event's time is shifted with the offset read for the current
                    // event's calendar, not with an offset read at its own moment.
                    finishTime = finishTime - getTimezoneOffset(calendar); //grab only the date from the UTC complete date
                } else {
                    finishTime = finishedTime.getTimeInMillis();
                }
                // Example: an event at 08:00 followed by one at 10:30 adds 9,000,000 ms (2h30m) to
                // its status's total.
                toBeAddedToTotal = finishTime - finalTimeInMillis;

                int eventCodeToUse;
                // Personal use always counts as off duty and yard moves as on duty, whatever the
                // stored code.
                if (e.isPersonalUse()) //if personal use show Off duty independently of record status
                    eventCodeToUse = DutyStatus.DUTY_STATUS_OFF.getId();
                else
                    eventCodeToUse = eventCode;


                if (e.isYardMoves()){
                    eventCodeToUse = DutyStatus.DUTY_STATUS_ON.getId();
                }

                // A status other than the four cases below adds nothing to any total.
                DutyStatus ds = DutyStatus.getById(eventCodeToUse);

                switch (ds) {
                    case DUTY_STATUS_D:
                        totalDrivingTimeTemp += toBeAddedToTotal;
                        break;
                    case DUTY_STATUS_ON:
                        totalOnDutyTimeTemp += toBeAddedToTotal;
                        break;
                    case DUTY_STATUS_OFF:
                        totalOffDutyTimeTemp += toBeAddedToTotal;
                        break;
                    case DUTY_STATUS_SB:
                        totalSBTimeTemp += toBeAddedToTotal;
                        break;
                }
            }
        }

        totalTimeTemp = totalOnDutyTimeTemp + totalDrivingTimeTemp + totalOffDutyTimeTemp + totalSBTimeTemp;

        // Each total is shown by adding it to today's local midnight and formatting HH:mm, so
        // 9h30m (34,200,000 ms) shows as 09:30. A full day or more would wrap around past
        // midnight, so such totals are replaced with 24:00.
        Calendar calendarTotalOffDuty = Calendar.getInstance();
        DateUtils.setToMidnight(calendarTotalOffDuty);
        calendarTotalOffDuty.setTimeInMillis(calendarTotalOffDuty.getTimeInMillis() + totalOffDutyTimeTemp);
        String totalOffDutyTimeString = DateUtils.millisToDateString(calendarTotalOffDuty.getTimeInMillis(), "HH:mm");

        if (totalOffDutyTimeTemp >= (1000 * 60 * 60 * 24)) {
            totalOffDutyTimeString = "24:00";
        }

        Calendar calendarTotalSBTime = Calendar.getInstance();
        DateUtils.setToMidnight(calendarTotalSBTime);
        calendarTotalSBTime.setTimeInMillis(calendarTotalSBTime.getTimeInMillis() + totalSBTimeTemp);
        String totalSBTimeString = DateUtils.millisToDateString(calendarTotalSBTime.getTimeInMillis(), "HH:mm");

        if (totalSBTimeTemp >= (1000 * 60 * 60 * 24)) {
            totalSBTimeString = "24:00";
        }

        Calendar calendarTotalDrivingTime = Calendar.getInstance();
        DateUtils.setToMidnight(calendarTotalDrivingTime);
        calendarTotalDrivingTime.setTimeInMillis(calendarTotalDrivingTime.getTimeInMillis() + totalDrivingTimeTemp);
        String totalDrivingTimeString = DateUtils.millisToDateString(calendarTotalDrivingTime.getTimeInMillis(), "HH:mm");

        if (totalDrivingTimeTemp >= (1000 * 60 * 60 * 24)) {
            totalDrivingTimeString = "24:00";
        }

        Calendar calendarTotalOnDutyTime = Calendar.getInstance();
        DateUtils.setToMidnight(calendarTotalOnDutyTime);
        calendarTotalOnDutyTime.setTimeInMillis(calendarTotalOnDutyTime.getTimeInMillis() + totalOnDutyTimeTemp);
        String totalOnDutyTimeString = DateUtils.millisToDateString(calendarTotalOnDutyTime.getTimeInMillis(), "HH:mm");

        if (totalOnDutyTimeTemp >= (1000 * 60 * 60 * 24)) {
            totalOnDutyTimeString = "24:00";
        }

        // Driving and on duty are added before formatting, so this sum gets its own 24:00 cap.
        Calendar calendarTotalOnPlusDrivingTime = Calendar.getInstance();
        DateUtils.setToMidnight(calendarTotalOnPlusDrivingTime);
        calendarTotalOnPlusDrivingTime.setTimeInMillis(calendarTotalOnPlusDrivingTime.getTimeInMillis() + totalOnDutyTimeTemp + totalDrivingTimeTemp);
        String totalOnPlusDrivingTimeString = DateUtils.millisToDateString(calendarTotalOnPlusDrivingTime.getTimeInMillis(), "HH:mm");

        if (totalOnDutyTimeTemp + totalDrivingTimeTemp >= (1000 * 60 * 60 * 24)) {
            totalOnPlusDrivingTimeString = "24:00";
        }

        // The sum of all four statuses. In practice it covers the span from the first counted
        // event to the end point.
        Calendar calendarTotalTime = Calendar.getInstance();
        DateUtils.setToMidnight(calendarTotalTime);
        calendarTotalTime.setTimeInMillis(calendarTotalTime.getTimeInMillis() + totalTimeTemp);
        String totalTimeString = DateUtils.millisToDateString(calendarTotalTime.getTimeInMillis(), "HH:mm");

        if (totalTimeTemp >= (1000 * 60 * 60 * 24)) {
            totalTimeString = "24:00";
        }

        // Fixed index order that callers read by position, as calcTotalWorkedForLastDays does with
        // index 4.
        String[] array = new String[6];
        array[0] = totalOffDutyTimeString;
        array[1] = totalSBTimeString;
        array[2] = totalDrivingTimeString;
        array[3] = totalOnDutyTimeString;
        array[4] = totalOnPlusDrivingTimeString;
        array[5] = totalTimeString;
        return array;

    }

    /**
     * Synthetic off-duty duty-status entry for plots, with zero miles and hours. Driver, status
     * and origin are left unset. It goes through new Event(), so it also reads the device
     * singletons. Its null recordStatus means handleListPatch's replacement pass never removes it.
     */
    public static Event createFakeEvent(String dateTimeStr){
        Event event = new Event();
        event.setEventCode(String.valueOf(DutyStatus.DUTY_STATUS_OFF.getId()));
        event.setEventType(String.valueOf(EventType.EVENT_TYPE_CHANGE_IN_DRIVER_DUTY_STATUS.getId()));
        event.setDateTimeOccurrence(dateTimeStr);
        event.setVehicleMiles("0");
        event.setEngineHours("0");
        return event;
    }

    /**
     * Copies only the source's event code. The type is always set to a duty-status change, and the
     * source's other fields are not taken.
     */
    public static Event createFakeEvent(String dateTimeStr, Event fromEvent){
        Event event = new Event();
        event.setEventCode(fromEvent.getEventCode());
        event.setEventType(String.valueOf(EventType.EVENT_TYPE_CHANGE_IN_DRIVER_DUTY_STATUS.getId()));
        event.setDateTimeOccurrence(dateTimeStr);
        event.setVehicleMiles("0");
        event.setEngineHours("0");
        return event;
    }

    /**
     * Uses the filtered types and skipReplacement true, so a replaced event is removed without its
     * patched version being added.
     */
    public static List<Event> fetchByDate(String date, long driverId) {
        return fetchByDate(date, driverId, false);
    }

    /**
     * Raw SQL over the whole table, filtered by neither driver nor event type. It returns each row
     * whose key equals the newest key of some malfunction_code group; rows with a NULL code form
     * their own group.
     */
    public static List<Event> fetchByEventTypeAndGroupByMalfunctionCode(){
        return SugarRecord.findWithQuery(Event.class, "SELECT * FROM EVENT WHERE date_time_occurrence in (SELECT MAX(date_time_occurrence) FROM EVENT GROUP BY malfunction_code)"); //group by malfunction code
    }

    /**
     * Returns the indicator as the text "1" or "0".
     */
    public static String fetchLastMalfunctionIndicatorStatus() {
        return hasMalfunction() ? "1" : "0";
    }

    public static String fetchLastDiagnosticIndicatorStatus(String eventDateOfTheCertifiedRecord) {
        return hasDiagnostic(eventDateOfTheCertifiedRecord) ? "1" : "0";
    }

    /**
     * True when a newest-per-code record has the event code equal to DUTY_STATUS_OFF's id and one
     * of the five codes kept by the count below. It is also true when any of the five in-memory
     * Malfunction flags is set.
     */
    public static boolean hasMalfunction() {
        return countByEventTypeAndCodeGroupByMalfunctionCode(null, String.valueOf(DutyStatus.DUTY_STATUS_OFF.getId()), false) > 0 ||
                Malfunction.powerComplianceMalfunctionActive ||
                Malfunction.engineSyncronizationComplianceMalfunctionActive ||
                Malfunction.timingComplianceMalfunctionActive ||
                Malfunction.positioningComplianceMalfunctionActive ||
                Malfunction.otherEldDetectedMalfunctionActive;
    }

    /**
     * Like hasMalfunction, but it matches the DUTY_STATUS_D id, can apply a lower bound on the
     * key, and checks only the two diagnostic flags.
     */
    public static boolean hasDiagnostic(String eventDateOfTheCertifiedRecord) {
        return countByEventTypeAndCodeGroupByMalfunctionCode(eventDateOfTheCertifiedRecord, String.valueOf(DutyStatus.DUTY_STATUS_D.getId()), false) > 0 ||
                Malfunction.powerDataDiagnosticEventActive ||
                Malfunction.engineSyncronizationDataDiagnosticEventActive;
    }

    /**
     * Returns the status whose id equals the code of this driver's newest data-transfer compliance
     * malfunction record. It falls back to DUTY_STATUS_SB when the driver has no such record.
     */
    public static DutyStatus getLastDataTransferMalfunctionCode(long driverId){
        List<Event> list = fetchLastDataDiagnosticDetection(null, Malfunction.DATA_TRANSFER_COMPLIANCE_MALFUNCTION.getCode(), driverId, 1);
        DutyStatus dutyStatus = DutyStatus.DUTY_STATUS_SB;
        if (!list.isEmpty())
            dutyStatus = DutyStatus.getById(Integer.parseInt(list.get(0).getEventCode()));
        return dutyStatus;
    }

    /**
     * Same lookup for the data-transfer diagnostic code. The bound is optional, and DUTY_STATUS_ON
     * is returned when nothing matches.
     */
    public static DutyStatus getLastDataTransferDiagnosticCode(String eventDateOfTheCertifiedRecord, long driverId){
        List<Event> list = fetchLastDataDiagnosticDetection(eventDateOfTheCertifiedRecord, Malfunction.DATA_TRANSFER_DATA_DIAGNOSTIC_EVENT.getCode(), driverId, 1);
        DutyStatus dutyStatus = DutyStatus.DUTY_STATUS_ON;
        if (!list.isEmpty())
            dutyStatus = DutyStatus.getById(Integer.parseInt(list.get(0).getEventCode()));
        return dutyStatus;
    }

    /**
     * Returns this driver's data-diagnostic records for one malfunction code, newest first, at
     * most limit of them. A non-null certified-record value adds a strict lower bound on the key,
     * compared as text.
     */
    public static List<Event> fetchLastDataDiagnosticDetection(String eventDateOfTheCertifiedRecord, String malfunctionCode, long driverId, int limit) {
        Select select = Select.from(Event.class)
                .where(Condition.prop("event_type").eq(String.valueOf(EventType.EVENT_TYPE_DATA_DIAGNOSTIC_DETECTION.getId())))
                .and(Condition.prop("malfunction_code").eq(malfunctionCode))
                .and(Condition.prop("driver_id").eq(driverId))
                .orderBy("date_time_occurrence DESC")
                .limit(String.valueOf(limit));

        if (eventDateOfTheCertifiedRecord != null)
            select.and(Condition.prop("date_time_occurrence").gt(eventDateOfTheCertifiedRecord));

        return select.list();
    }

    /**
     * Counts the newest-per-code records that match eventCode, carry a malfunction code and are
     * not older than the optional bound. Unless isExtendedMalfunctionAllowed is true, they must
     * also belong to one of the five codes below. Records are removed in place, and i steps back
     * so the element shifted into slot i is tested too.
     */
    public static long countByEventTypeAndCodeGroupByMalfunctionCode(String eventDateOfTheCertifiedRecord, String eventCode, boolean isExtendedMalfunctionAllowed){
        List<Event> eventList = fetchByEventTypeAndGroupByMalfunctionCode(); //group by malfunction code
        for (int i = 0; i < eventList.size(); i++){
            Event e = eventList.get(i);
            if (!eventCode.equals(e.getEventCode()) || e.getMalfunctionCode() == null){
                eventList.remove(i);
                i--;
                continue;
            }

            // This bound is inclusive: only keys that sort before it as text are dropped.
            if (eventDateOfTheCertifiedRecord != null && e.getDateTimeOccurrence().compareTo(eventDateOfTheCertifiedRecord) < 0){
                eventList.remove(i);
                i--;
                continue;
            }

            if (!isExtendedMalfunctionAllowed && !(
                        e.getMalfunctionCode().equals(Malfunction.DATA_TRANSFER_COMPLIANCE_MALFUNCTION.getCode())
                    ||  e.getMalfunctionCode().equals(Malfunction.MISSING_REQUIRED_DATA_ELEMENTS_DATA_DIAGNOSTIC_EVENT.getCode())
                    ||  e.getMalfunctionCode().equals(Malfunction.DATA_TRANSFER_DATA_DIAGNOSTIC_EVENT.getCode())
                    ||  e.getMalfunctionCode().equals(Malfunction.DATA_RECORD_COMPLIANCE_MALFUNCTION.getCode())
                    ||  e.getMalfunctionCode().equals(Malfunction.UNIDENTIFIED_DRIVING_RECORDS_DATA_DIAGNOSTIC_EVENT.getCode())
            )){
                eventList.remove(i);
                i--;
                continue;
            }
        }
        return eventList.size();
    }

    /**
     * Decides from the records of every driver, since neither query filters by driver. It returns
     * true only when the three newest data-transfer diagnostic records from the last three days
     * all carry the DUTY_STATUS_D id as their code. In addition, the newest compliance-malfunction
     * record must either not exist or carry the DUTY_STATUS_SB id.
     */
    public static boolean needToCreateDataTransferMalfunction(){
        String eventType = String.valueOf(EventType.EVENT_TYPE_DATA_DIAGNOSTIC_DETECTION.getId());
        String malfunctionCode = String.valueOf(Malfunction.DATA_TRANSFER_DATA_DIAGNOSTIC_EVENT.getCode());
        String malfunctionCodeActive = String.valueOf(Malfunction.DATA_TRANSFER_COMPLIANCE_MALFUNCTION.getCode());
        // The three-day cutoff is in device local time and has no hyphen suffix. It is compared as
        // text against the stored keys.
        String lastTimeDrivingOccurrence = DateUtils.getCurrentDateAsString("yyyy-MM-dd'T'HH:mm:ss");
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(DateUtils.stringDate2Millis(lastTimeDrivingOccurrence, "yyyy-MM-dd'T'HH:mm:ss"));
        calendar.add(Calendar.DAY_OF_MONTH, -3);
        String lastTimeDrivingOccurrenceLastDay = DateUtils.millisToDateString(calendar.getTimeInMillis(), "yyyy-MM-dd'T'HH:mm:ss");
        List<Event> eventList = Select.from(Event.class)
                .where(Condition.prop("event_type").eq(eventType))
                .and(Condition.prop("malfunction_code").eq(malfunctionCode))
                .and(Condition.prop("date_time_occurrence").gt(lastTimeDrivingOccurrenceLastDay))
                .orderBy("date_time_occurrence DESC")
                .limit("3")
                .list();

        Event lastEventDataTransferMalfOff = Select.from(Event.class)
                .where(Condition.prop("event_type").eq(eventType))
                .and(Condition.prop("malfunction_code").eq(malfunctionCodeActive))
                .orderBy("date_time_occurrence DESC")
                .first();

        // Counting stops at the first other code, newest first. Codes D, D, other stop at 2 and
        // the method returns false; D, D, D reach 3.
        int countDiagnostic = 0;
        for (Event e : eventList) {
            if (e.getEventCode().equals(String.valueOf(DutyStatus.DUTY_STATUS_D.getId()))) {
                countDiagnostic++;
            } else {
                break;
            }
        }

        if (countDiagnostic < 3){
            return false;
        } else if (lastEventDataTransferMalfOff != null &&  !lastEventDataTransferMalfOff.getEventCode().equals(String.valueOf(DutyStatus.DUTY_STATUS_SB.getId()))){
            return false;
        }

        return true;
    }

    /**
     * Both the code and the record origin are parsed, so a null origin throws
     * NumberFormatException.
     */
    public boolean isAutomaticDrivingEvent(){
        int eventCode = Integer.parseInt(this.getEventCode());
        int origin = Integer.parseInt(this.getRecordOrigin());
        return (eventCode == DutyStatus.DUTY_STATUS_D.getId() && origin == EventRecordOrigin.ORIGIN_AUTOMATICALLY_RECORDED_BY_ELD.getId());
    }

    /**
     * Applies only to duty-status events coded off or on duty. It returns true when the list holds
     * a special-condition event with a non-zero code in the same second.
     */
    public boolean isAssociatedToSDS(List<Event> events){
        int eventCodeTest = Integer.parseInt(this.getEventCode());

        int eventTypeTest = Integer.parseInt(this.getEventType());
        if (eventTypeTest != EventType.EVENT_TYPE_CHANGE_IN_DRIVER_DUTY_STATUS.getId())
            return false;

        if (eventCodeTest != DutyStatus.DUTY_STATUS_OFF.getId() && //Off duty
                eventCodeTest != DutyStatus.DUTY_STATUS_ON.getId()) //On duty
            return false;

        for (Event e: events){
            int eventType = Integer.parseInt(e.getEventType());
            int eventCode = Integer.parseInt(e.getEventCode());
            if (eventType == EventType.EVENT_TYPE_CHANGE_DRIVER_INDICATION_AUTHORIZED_PU_YM.getId()){
                if (eventCode != 0){
                    // The keys are compared up to their last hyphen, so two events match on the
                    // same timestamp whatever their code suffixes.
                    if (this.dateTimeOccurrence.substring(0, this.dateTimeOccurrence.lastIndexOf("-")).equals(e.dateTimeOccurrence.substring(0, e.dateTimeOccurrence.lastIndexOf("-")))){
                        return true;
                    }
                }
            }
        }

        return false;

    }

    /**
     * Looks at the newest data-diagnostic record for the code across all drivers. No record counts
     * as clear; otherwise the code is clear when that record carries the DUTY_STATUS_SB id.
     */
    public static boolean isMalfunctionClear(String code) {
        String eventType = String.valueOf(EventType.EVENT_TYPE_DATA_DIAGNOSTIC_DETECTION.getId());
        Event lastEventMalfunction = Select.from(Event.class)
                .where(Condition.prop("event_type").eq(eventType))
                .and(Condition.prop("malfunction_code").eq(code))
                .orderBy("date_time_occurrence DESC")
                .first();

        if (lastEventMalfunction == null)
            return true;

        return Integer.parseInt(lastEventMalfunction.getEventCode()) == DutyStatus.DUTY_STATUS_SB.getId();
    }

    /**
     * Same lookup as isMalfunctionClear, but here the diagnostic counts as clear when the newest
     * record carries the DUTY_STATUS_ON id.
     */
    public static boolean isDiagnosticClear(String code) {
        String eventType = String.valueOf(EventType.EVENT_TYPE_DATA_DIAGNOSTIC_DETECTION.getId());
        Event lastEventDiagnostic = Select.from(Event.class)
                .where(Condition.prop("event_type").eq(eventType))
                .and(Condition.prop("malfunction_code").eq(code))
                .orderBy("date_time_occurrence DESC")
                .first();

        if (lastEventDiagnostic == null)
            return true;

        return Integer.parseInt(lastEventDiagnostic.getEventCode()) == DutyStatus.DUTY_STATUS_ON.getId();
    }

    /**
     * Defaults skipReplacement to true, so replaced events drop out and their patched versions are
     * not added.
     */
    public static List<Event> fetchByDate(String date, long driverId, boolean allTypes){
        return fetchByDate(date, driverId, allTypes, true);
    }

    /**
     * The day window comes from the user's offset and uses strict bounds up to the next midnight;
     * stored keys carry a suffix, so events at 00:00:00 and 23:59:59 are returned. skipReplacement
     * true keeps replaced events out without adding the patched version.
     */
    public static List<Event> fetchByDate(String date, long driverId, boolean allTypes, boolean skipReplacement){
        Timber.d("@@@ Event fetchByDate " + date);
        Calendar calendarStartDate = eventDateToCalendar(date);
        Calendar calendarFinishDate = eventDateToCalendar(date);
        DateUtils.setToMidnight(calendarStartDate);
        DateUtils.setToMidnight(calendarFinishDate);

        calendarFinishDate.add(Calendar.DAY_OF_MONTH, 1); //next midnight

        // Both bounds are local midnights converted to UTC key strings with the user's offset.
        // They are queried with strict gt and lt as text.
        String startDateTime = DateUtils.millisToDateString(calendarStartDate.getTimeInMillis() + getTimezoneOffset(calendarStartDate), "yyyy-MM-dd'T'HH:mm:ss") + "-0000";
        String finishDateTime = DateUtils.millisToDateString(calendarFinishDate.getTimeInMillis() + getTimezoneOffset(calendarFinishDate), "yyyy-MM-dd'T'HH:mm:ss") + "-0000";

        Select select = Select.from(Event.class)
                .where(Condition.prop("date_time_occurrence").gt(startDateTime))
                .and(Condition.prop("date_time_occurrence").lt(finishDateTime))
                .and(Condition.prop("driver_id").eq(driverId));

        // The SQL filter compares against the same strings that are stored in event_type.
        if (!allTypes) {
            select
                    .and(Condition.prop("event_type").notEq("2")) //Intermediate Log
                    .and(Condition.prop("event_type").notEq("4")) //Certification Record
                    .and(Condition.prop("event_type").notEq("5")) //Authentication Activity
                    .and(Condition.prop("event_type").notEq("6")) //Engine Power Activity
                    .and(Condition.prop("event_type").notEq("7")) //Diagnostic Activity

            ;
        }

        List<Event> eventList = select.list();

        // Patches for the same MMddyy day are merged in next. makeReplacement is the inverse of
        // skipReplacement, and handleListPatch leaves the list most recent first.
        List<Patch> list = Patch.fetchByDate(date, driverId);
        Event.handleListPatch(eventList, list, driverId, !skipReplacement);

        // With allTypes, everything is returned after patching, including types the SQL filter
        // would otherwise have dropped.
        if (allTypes)
            return eventList;

        // Events built from patches bypass the SQL type filter, so the type is checked again here
        // for every entry.
        for (int i = 0; i < eventList.size(); i++){ //Keep only duty status and special condition events
            Event event = eventList.get(i);
            int eventType = Integer.parseInt(event.getEventType());
            if (eventType != EventType.EVENT_TYPE_CHANGE_IN_DRIVER_DUTY_STATUS.getId() &&
                    eventType != EventType.EVENT_TYPE_CHANGE_DRIVER_INDICATION_AUTHORIZED_PU_YM.getId() ){
                eventList.remove(i);
                i--;
            }
        }

        return eventList;
    }

    /**
     * Applies the patches to eventList in place, then sorts it most recent first. A replace patch
     * removes the first event whose key contains the patch's previous occurrence and whose status,
     * origin, code and type all equal the patch's previous values; it adds the patched event only
     * when makeReplacement is true. The two new-patch kinds add events built from the patch,
     * depending on the driver and the record status.
     */
    public static void handleListPatch(List<Event> eventList, List<Patch> list, long driverId, boolean makeReplacement) {
        for (Patch patch : list) {

            // A patch without a type is reported as an Answers custom event carrying its Gson
            // form, and is then skipped.
            if (patch.getType() == null) {
                CustomEvent customEvent = new CustomEvent("PatchType Null").putCustomAttribute("patch", new Gson().toJson(patch));
                Answers.getInstance().logCustom(customEvent);
                continue;
            }

            switch (patch.getType().getMnemonic()) {
                case "IDENTIFIED_LOG_BASE_REPLACE":
                    for (int i = 0; i < eventList.size(); i++) {
                        Event e = eventList.get(i);
                        // Events without a record status, such as the synthetic plot entries, are
                        // never matched for replacement.
                        if (e.getRecordStatus() != null) {
                            // The match uses contains because stored keys carry a hyphen suffix
                            // that the patch's previous occurrence may lack.
                            if (e.getDateTimeOccurrence().contains(patch.getPreviousDateTimeOccurrence())) {
                                if (e.getRecordStatus().equals(patch.getPreviousRecordStatus()) &&
                                        e.getRecordOrigin().equals(patch.getPreviousRecordOrigin()) &&
                                        e.getEventCode().equals(patch.getPreviousEventCode()) &&
                                        e.getEventType().equals(patch.getPreviousEventType())) {

                                    eventList.remove(i);
                                    if (makeReplacement){
                                        Event newEvent = new Event(patch);
                                        eventList.add(newEvent);
                                    }

                                    // Only the first matching event is removed for each replace
                                    // patch.
                                    break;
                                }
                            }
                        }
                    }
                    break;
                case "IDENTIFIED_LOG_PATCH_NEW":
                    // For this driver, an active new patch adds its current values. For the
                    // patch's previous driver, a rejected or requested change adds an event built
                    // from the previous values, so that driver still sees the original entry.
                    if (patch.getDriver().getId() == driverId && Integer.parseInt(patch.getRecordStatus()) == EventRecordStatus.EVENT_RECORD_ACTIVE.getId()) {
                        Timber.d(" MERGE EVENTS ----- Add Patch as Event: " + new Gson().toJson(patch));
                        Event e = new Event(patch);
                        eventList.add(e);
                    } else if (patch.getPreviousDriver() != null && patch.getPreviousDriver().getId() == driverId && Integer.parseInt(patch.getRecordStatus()) == EventRecordStatus.EVENT_RECORD_INACTIVE_CHANGE_REJECTED.getId()) {
                        Timber.d("Put back event rejected " + new Gson().toJson(patch));
                        Event e = new Event(patch, true);
                        eventList.add(e);
                    } else if (patch.getPreviousDriver() != null && patch.getPreviousDriver().getId() == driverId && Integer.parseInt(patch.getRecordStatus()) == EventRecordStatus.EVENT_RECORD_INACTIVE_CHANGE_REQUESTED.getId()) {
                        Timber.d("Put event requested " + new Gson().toJson(patch));
                        Event e = new Event(patch, true);
                        eventList.add(e);
                    }
                    break;
                case "UNIDENTIFIED_LOG_PATCH_NEW":
                    // An unidentified-log patch adds its current values only when it is active and
                    // this driver is its previous driver.
                    if (patch.getPreviousDriver() != null && patch.getPreviousDriver().getId() == driverId && Integer.parseInt(patch.getRecordStatus()) == EventRecordStatus.EVENT_RECORD_ACTIVE.getId()) {
                        Event e = new Event(patch);
                        eventList.add(e);
                    }
                    break;
            }
        }

        // Every caller receives the list most recent first. fetchLastDaysFrom re-sorts it
        // ascending afterwards.
        Collections.sort(eventList);

        Collections.reverse(eventList);
    }

    /**
     * With no bound, the search ends at the current UTC time.
     */
    public static Event fetchMostRecent(long driverId) {
        return fetchMostRecent(driverId, null);
    }

    /**
     * Finds the newest duty-status or special-condition event with a non-zero code in the 15 days
     * before maxDateTimeOccurrence, or before now when that is null or empty. Patches are merged
     * without adding replacements. Only the ten newest stored rows are read before the patches are
     * applied. Returns null when nothing qualifies.
     */
    public static Event fetchMostRecent(long driverId, String maxDateTimeOccurrence) {
        // A non-empty bound must end in a hyphen suffix such as -0000, because everything from the
        // last hyphen on is cut off before parsing.
        String maxDateTime = maxDateTimeOccurrence != null && !maxDateTimeOccurrence.isEmpty()
                ? maxDateTimeOccurrence.substring(0, maxDateTimeOccurrence.lastIndexOf("-"))
                : DateUtils.getCurrentDateAsString("yyyy-MM-dd'T'HH:mm:ss", "UTC");
        long timeInMillis = DateUtils.stringDate2Millis(maxDateTime, "yyyy-MM-dd'T'HH:mm:ss");

        Calendar calendar = Calendar.getInstance();

        calendar.setTimeInMillis(timeInMillis);
        // The first offset shift is used only to find the local midnight. Afterwards the offset is
        // added back to that midnight, giving its UTC value.
        calendar.setTimeInMillis(timeInMillis - getTimezoneOffset(calendar)); //calendar now with utc applied

        DateUtils.setToMidnight(calendar);

        calendar.setTimeInMillis(calendar.getTimeInMillis() + getTimezoneOffset(calendar)); //calendar now with utc applied

        // Example: for a bound in the afternoon of some day, the lower bound becomes that day's
        // local midnight in UTC, moved back 15 days.
        calendar.add(Calendar.DAY_OF_MONTH, -Event.EVENT_LIFE_DAYS_MAX); //Go 15 days before max date

        String minDateTimeOccurrence = DateUtils.millisToDateString(calendar.getTimeInMillis(), "yyyy-MM-dd'T'HH:mm:ss") + "-0000";

        Select select = Select.from(Event.class)
                .where(Condition.prop("driver_id").eq(driverId))
                .and(Condition.prop("event_type").notEq("2")) //Intermediate Log
                .and(Condition.prop("event_type").notEq("4")) //Certification Record
                .and(Condition.prop("event_type").notEq("5")) //Authentication Activity
                .and(Condition.prop("event_type").notEq("6")) //Engine Power Activity
                .and(Condition.prop("event_type").notEq("7")) //Diagnostic Activity
                .and(Condition.prop("event_code").notEq("0")) //Remove 0 event_code
                .and(Condition.prop("date_time_occurrence").gt(minDateTimeOccurrence))
                .orderBy("date_time_occurrence DESC")
                .limit("10")
                ;

        // The upper bound keeps its full text, suffix included, and is compared strictly as text.
        if (maxDateTimeOccurrence != null && !maxDateTimeOccurrence.isEmpty())
            select.and(Condition.prop("date_time_occurrence").lt(maxDateTimeOccurrence));

        Timber.d("@@@ Event fetchMostRecent minDateTimeOccurrence " + minDateTimeOccurrence + " / maxDateTimeOccurrence " + maxDateTimeOccurrence);

        List<Event> eventList = select.list();

        // The patches come from the same 15-day span ending at the same bound, which may be null
        // here.
        List<Patch> list = Patch.fetchLastDaysFrom(Event.EVENT_LIFE_DAYS_MAX, maxDateTimeOccurrence, driverId);
        Event.handleListPatch(eventList, list, driverId, false);


        for (int i = 0; i < eventList.size(); i++){ //Keep only duty status and special condition events
            if (!eventList.get(i).isDutyStatusOrSpecialCondition()){
                eventList.remove(i);
                i--;
            }
        }

        if (eventList.isEmpty()) return null;

        Collections.sort(eventList);
        Collections.reverse(eventList);

        Event e = eventList.get(0);
        return e;
    }

    /**
     * Returns false only when the given key lies between the driver's two newest authentication
     * records, both ends included, and the older record does not carry the DUTY_STATUS_SB id. It
     * returns true for an empty history, a null key, a single record, or an older record with that
     * id.
     */
    public static boolean hasLogoutBeforeLastLogin(long driverId, String dateTimeOccurrencePattern){
        List<Event> list = fetchMostRecentAuthActivity(driverId);
        if (!list.isEmpty()){
            if (dateTimeOccurrencePattern != null) {
                if (list.size() == 1){
                    return true;
                } else {
                    Event e1 = list.get(0); //get most recent auth activity
                    Event e2 = list.get(1); //get second most recent auth activity

                    if (Integer.parseInt(e2.getEventCode()) == DutyStatus.DUTY_STATUS_SB.getId()){ //second most recent auth activity is a logout
                        return true;
                    }

                    Timber.d("TimeControl lastSeen " + dateTimeOccurrencePattern + " / 1 " + e1.getDateTimeOccurrence() + " / 2 " + e2.getDateTimeOccurrence());

                    // Both comparisons are made on key text, with the same layout as the stored
                    // keys.
                    if (dateTimeOccurrencePattern.compareTo(e1.getDateTimeOccurrence()) <= 0 && dateTimeOccurrencePattern.compareTo(e2.getDateTimeOccurrence()) >= 0){
                        return false; //last time seen falls between the last two authentication events
                    }
                }
            }
        }

        return true;
    }

    /**
     * Returns at most the two newest type 5 authentication records for the driver, newest first.
     */
    public static List<Event> fetchMostRecentAuthActivity(long driverId) {
        Select select = Select.from(Event.class)
                .where(Condition.prop("driver_id").eq(driverId))
                .and(Condition.prop("event_type").eq("5")) //Authentication Activity
                .orderBy("date_time_occurrence DESC")
                .limit("2");

        List<Event> list = select.list();

        return list;
    }

    /**
     * Returns every row of the driver, of all types, unsorted, with no patches applied.
     */
    public static List<Event> fetchAll(long driverId) {
        Select select = Select.from(Event.class)
                .where(Condition.prop("driver_id").eq(driverId))
                ;

        List<Event> eventList = select.list();

        return eventList;
    }

    /**
     * Today's key comes from UTC now shifted to the user's wall time, as in fetchByTodayForPlot.
     */
    public static List<Event> fetchLastDays(int numberOfDays, long driverId, boolean allTypes) {
        Calendar calendar = DateUtils.getUtcCalendar();
        calendar.setTimeInMillis(calendar.getTimeInMillis() - getTimezoneOffset(calendar));
        String currentDateAsString = calendarToEventDate(calendar);
        return fetchLastDaysFrom(numberOfDays, currentDateAsString, driverId, allTypes);
    }

    /**
     * Returns events keyed after local midnight numberOfDays before eventDate, with no upper
     * bound. Types 2, 4, 5, 6 and 7 are excluded, and type 3 too when allTypes is false. Patches
     * are merged without replacements, and the result is re-sorted oldest first.
     */
    public static List<Event> fetchLastDaysFrom(int numberOfDays, String eventDate, long driverId, boolean allTypes) {
        Timber.d("@@@ Event fetchLastDaysFrom");
        Calendar calendarDate = eventDateToCalendar(eventDate);

        DateUtils.setToMidnight(calendarDate);

        // Example: numberOfDays 8 starts the window at local midnight eight days before eventDate;
        // the bound is strict, so a key equal to it is excluded.
        calendarDate.add(Calendar.DAY_OF_MONTH, -numberOfDays);

        String minDateTimeOccurrence = DateUtils.millisToDateString(calendarDate.getTimeInMillis() + getTimezoneOffset(calendarDate), "yyyy-MM-dd'T'HH:mm:ss") + "-0000"; //UTC dateTime

        Select select = Select.from(Event.class)
                .where(Condition.prop("date_time_occurrence").gt(minDateTimeOccurrence))
                .and(Condition.prop("driver_id").eq(driverId))
                .and(Condition.prop("event_type").notEq("2")) //Intermediate Log
                .and(Condition.prop("event_type").notEq("4")) //Certification Record
                .and(Condition.prop("event_type").notEq("5")) //Authentication Activity
                .and(Condition.prop("event_type").notEq("6")) //Engine Power Activity
                .and(Condition.prop("event_type").notEq("7")) //Diagnostic Activity
                ;

        if (!allTypes)
            select.and(Condition.prop("event_type").notEq("3")); //Driver indication based authorized personal use or yard move

        List<Event> eventList = select.list();

        // The patch lookup is given the day count and the driver, not eventDate.
        List<Patch> list = Patch.fetchLastDaysFrom(numberOfDays, driverId);
        Event.handleListPatch(eventList, list, driverId, false);

        Collections.sort(eventList);

        return eventList;
    }

    /**
     * Groups violations by the MMddyy day of their time shifted to the user's wall clock. One
     * Calendar is reused for every entry, and its time is set twice so that the offset is read at
     * the violation's own moment. Order within each day follows the input list.
     */
    public static Map<String, List<ViolationData>> getListViolationMappedByDate(List<ViolationData> violationDataList){
        Map<String, List<ViolationData>> map = new HashMap<>();

        Calendar calendar = Calendar.getInstance();

        for (ViolationData v : violationDataList){
            long timeInMillis = v.getDate().getTime();
            calendar.setTimeInMillis(timeInMillis);
            calendar.setTimeInMillis(timeInMillis - getTimezoneOffset(calendar)); //calendar now with utc applied

            String dateStr = calendarToEventDate(calendar);

            if (!map.containsKey(dateStr))
                map.put(dateStr, new ArrayList<>());

            map.get(dateStr).add(v);
        }

        return map;
    }

    /**
     * Orders by the full key text, suffix included, so events in the same second sort by their
     * status, origin, type and code suffix. Equal keys fall back to dateEdition: two nulls are
     * equal, a null edition sorts first, and otherwise the editions compare as text.
     */
    @Override
    public int compareTo(Event cmp) {
        int comp = getDateTimeOccurrence().compareTo(cmp.getDateTimeOccurrence());
        if (comp == 0) {
            String editionCompOrigin = getDateEdition();
            String editionCompCmp = cmp.getDateEdition();

            if (editionCompOrigin == null && editionCompCmp == null)
                return 0;

            if (editionCompCmp == null)
                return 1;

            if (editionCompOrigin == null)
                return -1;

            return getDateEdition().compareTo(cmp.getDateEdition());
        } else {
            return comp;
        }
    }

    /**
     * Sorts eventList in place, oldest first, and turns each event into one HOSData bar: a status
     * row, start and end hours, and 15-minute quarters in the user's local time. Personal use is
     * drawn on the off-duty row with a 25/15 dash, and yard moves on the on-duty row with an 8/8
     * dash. The colour is always green: Color.GREEN without a context, otherwise the green
     * resource.
     */
    public static List<HOSData> setupListHOSData(Context context, List<Event> eventList) {
        List<HOSData> list = new ArrayList<>();
        list.clear();
        Collections.sort(eventList);
        for (int i = 0; i < eventList.size(); i++) {
            int color = context == null ? Color.GREEN : context.getResources().getColor(R.color.green);
            Calendar calendarStart = Calendar.getInstance();
            Calendar calendarEnd = Calendar.getInstance();

            Event e = eventList.get(i);
            int eventCode = Integer.parseInt(e.getEventCode());
            int eventType = Integer.parseInt(e.getEventType());

            Event eventNext = null;
            if (i + 1 < eventList.size()) {
                eventNext = eventList.get(i + 1);
            }

            // Rows are zero-based, so the row index is the status id minus one.
            int statusIndex = DutyStatus.getById(eventCode).getId() - 1;

            float[] dashInterval = null;

            if (e.isPersonalUse()) {
                statusIndex = DutyStatus.DUTY_STATUS_OFF.getId() - 1; //Off duty
                dashInterval = new float[2];
                dashInterval[0] = 25;
                dashInterval[1] = 15;
            }
            else if (e.isYardMoves()) {
                statusIndex = DutyStatus.DUTY_STATUS_ON.getId() - 1; //On duty
                dashInterval = new float[2];
                dashInterval[0] = 8;
                dashInterval[1] = 8;
            }

            long timeInMillis = DateUtils.stringDate2Millis(e.getDateTimeOccurrence().substring(0, e.getDateTimeOccurrence().lastIndexOf("-")), "yyyy-MM-dd'T'HH:mm:ss");
            calendarStart.setTimeInMillis(timeInMillis);
            timeInMillis = timeInMillis - getTimezoneOffset(calendarStart); //grab only the date from the UTC complete date
            calendarStart.setTimeInMillis(timeInMillis);

            int startTime = calendarStart.get(Calendar.HOUR_OF_DAY);
            int finishTime;

            if (eventNext != null) {
                long timeInMillis2 = DateUtils.stringDate2Millis(eventNext.getDateTimeOccurrence().substring(0, eventNext.getDateTimeOccurrence().lastIndexOf("-")), "yyyy-MM-dd'T'HH:mm:ss");
                calendarEnd.setTimeInMillis(timeInMillis2);
                timeInMillis2 = timeInMillis2 - getTimezoneOffset(calendarEnd); //grab only the date from the UTC complete date
                calendarEnd.setTimeInMillis(timeInMillis2);
            } else {
                // For the last event on a past day, the bar ends at 23:59 on a UTC calendar built
                // from the already shifted time. For today, it ends at the user's current wall
                // time.
                if (!DateUtils.isToday(calendarStart)) {
                    DateUtils.setCalendarTimezone(calendarEnd, "UTC");
                    calendarEnd.setTimeInMillis(timeInMillis);
                    calendarEnd.set(Calendar.HOUR_OF_DAY, 23);
                    calendarEnd.set(Calendar.MINUTE, 59);
                } else {
                    calendarEnd = DateUtils.getUtcCalendar();
                    calendarEnd.setTimeInMillis(calendarEnd.getTimeInMillis() - getTimezoneOffset(calendarEnd));
                }
            }

            finishTime = calendarEnd.get(Calendar.HOUR_OF_DAY);

            // Quarters are the minute divided by 15, rounded down, so 08:47 gives quarter 3.
            int startCuarter = (int) Math.floor((double) calendarStart.get(Calendar.MINUTE) / 15.0);
            int finishCuarter = (int) Math.floor((double) calendarEnd.get(Calendar.MINUTE) / 15.0);

            // When a next event exists, its starting quarter is left to it. Example: a next event
            // at 10:15 gives finishTime 10 and finishCuarter 1 - 1 = 0, and one at 10:05 gives -1.
            finishCuarter = eventNext == null ? finishCuarter : finishCuarter - 1; //Last cuarter minute goes to next duty status

            HOSData hd = new HOSData(statusIndex, startTime, finishTime, startCuarter, finishCuarter, color, e.getDateTimeOccurrence());
            hd.setDashInterval(dashInterval);
            list.add(hd);
        }

        return list;
    }

    /**
     * A null event counts as old.
     */
    public static boolean isOldEvent(Event event) {
        if (event == null) return true;

        String dateTimeOccurrence = event.getDateTimeOccurrence();

        Calendar calendarCurrentEvent = Calendar.getInstance();
        long timeInMillis = DateUtils.stringDate2Millis(dateTimeOccurrence.substring(0, dateTimeOccurrence.lastIndexOf("-")), "yyyy-MM-dd'T'HH:mm:ss");
        calendarCurrentEvent.setTimeInMillis(timeInMillis);
        timeInMillis = timeInMillis - getTimezoneOffset(calendarCurrentEvent);
        calendarCurrentEvent.setTimeInMillis(timeInMillis); //calendar now with utc applied

        Calendar calendarCurrent = DateUtils.getUtcCalendar();
        calendarCurrent.add(Calendar.DAY_OF_MONTH, -1);
        calendarCurrent.setTimeInMillis(calendarCurrent.getTimeInMillis() - getTimezoneOffset(calendarCurrent));
        DateUtils.setToMidnight(calendarCurrent);

        return false;
    }

    /**
     * Computes a one-byte check value, stored as two uppercase hex digits. Each digit in a field
     * adds its value, and letters in latitude, longitude, power unit and username add their char
     * code minus 48. The total, including event type and code, is cut to its low eight bits,
     * passed through StringUtils.circularLeftShift by 3, XORed with 0b11000011 and masked to eight
     * bits.
     */
    public void calculateEventDataCheckValue() {
        // When date or time is missing, it is derived from the occurrence shifted by
        // getTimezoneOffset and then saved on this event.
        long timeInMillis = DateUtils.stringDate2Millis(getDateTimeOccurrence(), "yyyy-MM-dd'T'HH:mm:ss");
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(timeInMillis - getTimezoneOffset(calendar)); //utc time

        int eventTypeChar = Integer.valueOf(getEventType());
        int eventCodeChar = Integer.valueOf(getEventCode().toString());
        int dateDay = 0;
        int timeTime = 0;
        int vehicleMilesTime = 0;
        int engineHoursTime = 0;
        int latitudeLetter = 0;
        int longitudeLetter = 0;
        int eldUsernameLetter = 0;
        int powerUnitNumberLetter = 0;

        if (getDate() == null){
            setDate(DateUtils.millisToDateString(calendar.getTimeInMillis(), "MMddyy"));
        }
        // Every character of date and time must be a digit, because Integer.valueOf throws on
        // anything else. Example: time 083015 adds 0+8+3+0+1+5 = 17.
        for(int i = 0; i < getDate().length(); i++){
            dateDay = dateDay + Integer.valueOf(Character.toString(getDate().charAt(i)));
        }

        if (getTime() == null){
            setTime(DateUtils.millisToDateString(calendar.getTimeInMillis(), "HHmmss"));
        }
        for(int i = 0; i < getTime().length(); i++){
            timeTime = timeTime + Integer.valueOf(Character.toString(getTime().charAt(i)));
        }

        // Vehicle miles has no digit check, so it must hold digits only, like date and time.
        if (getVehicleMiles() != null){
            for(int i = 0; i < getVehicleMiles().toString().length(); i++){
                vehicleMilesTime = vehicleMilesTime + Integer.valueOf(Character.toString(getVehicleMiles().toString().charAt(i)));
            }
        }

        // Only digits count here, so engine hours 12.5 adds 1+2+5 = 8.
        if (getEngineHours() != null){
            for (int i = 0; i < getEngineHours().toString().length(); i++){
                if (StringUtils.isDigit(getEngineHours().charAt(i))) //only digits count, the decimal point is skipped
                    engineHoursTime = engineHoursTime + Integer.valueOf(Character.toString(getEngineHours().toString().charAt(i)));
            }
        }

        // Letters accepted by StringUtils.isLetter add their char code minus 48, so the
        // placeholders M, X and E add 29, 40 and 21. Characters that StringUtils treats as neither
        // a digit nor a letter add nothing.
        if (getLatitude() != null){
            for(int i = 0; i < getLatitude().length(); i++){
                if (StringUtils.isDigit(getLatitude().charAt(i)))
                    latitudeLetter = latitudeLetter + Integer.valueOf(Character.toString(getLatitude().charAt(i)));
                else if (StringUtils.isLetter(getLatitude().charAt(i)))
                    latitudeLetter = latitudeLetter + ((int) getLatitude().charAt(i) - 48);
            }
        }

        if (getLongitude() != null){
            for(int i = 0; i < getLongitude().length(); i++){
                if (StringUtils.isDigit(getLongitude().charAt(i)))
                    longitudeLetter = longitudeLetter + Integer.valueOf(Character.toString(getLongitude().charAt(i)));
                else if (StringUtils.isLetter(getLongitude().charAt(i)))
                    longitudeLetter = longitudeLetter + ((int) getLongitude().charAt(i) - 48);
            }
        }

        // Power unit number and username are read without a null check, so both must be set first.
        for(int i = 0; i < getPowerUnitNumber().length(); i++){
            if (StringUtils.isDigit(getPowerUnitNumber().charAt(i)))
                powerUnitNumberLetter = powerUnitNumberLetter + Integer.valueOf(Character.toString(getPowerUnitNumber().charAt(i)));
            else if (StringUtils.isLetter(getPowerUnitNumber().charAt(i)))
                powerUnitNumberLetter = powerUnitNumberLetter + ((int) getPowerUnitNumber().charAt(i) - 48);
        }

        for(int i = 0; i < getEldUsername().length(); i++){
            if (StringUtils.isDigit(getEldUsername().charAt(i)))
                eldUsernameLetter = eldUsernameLetter + Integer.valueOf(Character.toString(getEldUsername().charAt(i)));
            else if (StringUtils.isLetter(getEldUsername().charAt(i)))
                eldUsernameLetter = eldUsernameLetter + ((int) getEldUsername().charAt(i) - 48);
        }
        int sumValues = eventTypeChar + eventCodeChar + dateDay + timeTime + vehicleMilesTime + engineHoursTime + latitudeLetter + longitudeLetter + powerUnitNumberLetter + eldUsernameLetter;
        // Example: a sum of 300 is masked to 44 before the shift.
        sumValues = sumValues & 0b11111111;
        int cirValue3b = StringUtils.circularLeftShift(sumValues, 3);
        cirValue3b = cirValue3b ^ 0b11000011;
        cirValue3b = cirValue3b & 0b11111111;

        // The byte cast can give a negative value, but %02X formats a Byte as unsigned, so the
        // result is always exactly two hex digits; 0xC3 prints as C3.
        byte byte4b = (byte) cirValue3b;
        setEventDataCheckValue("" +  String.format("%02X", byte4b));
    }

    /**
     * Writes this row through Sugar. The unique key column governs how a second event with the
     * same key is handled.
     */
    public void save(){
        SugarRecord.save(this);
    }

    /**
     * Each call appends one more suffix to the key, and makeUid reads whatever key is current.
     * Calling it once on an unsuffixed key is the expected use.
     */
    public void makePrimaryKey(){
        makeUid();
        dateTimeOccurrence = dateTimeOccurrence + "-" + recordStatus + recordOrigin + eventType + eventCode;
    }

    public void makeUid(){
        // Strips hyphens and colons from the key and joins rRecOrigin, type plus code, account,
        // driver and VIN with underscores, so a time part T08:30:15 becomes T083015. Null parts
        // appear as the text null.
        uId = dateTimeOccurrence.replaceAll("-", "").replaceAll(":","") + "_" + rRecOrigin + "_" + eventType + eventCode + "_" + accountId + "_" + driverId + "_" + vehicleVin;
    }

    /**
     * Drops the hyphen suffix from the key before building info. It expects a suffixed key; a
     * second call would cut into the date itself.
     */
    public void prepareToUpload(){
        dateTimeOccurrence = dateTimeOccurrence.substring(0, dateTimeOccurrence.lastIndexOf("-"));
        setupInfoEvent();
    }

    /**
     * Tests whether now falls inside the event's MMddyy day, from local midnight to 23:59:59. Both
     * ends are moved to UTC with the user's offset and compared with the device clock's epoch
     * milliseconds.
     */
    public boolean isToday(){
        Calendar calendarStart = eventDateToCalendar(date);
        Calendar calendarEnd = eventDateToCalendar(date);
        DateUtils.setToMidnight(calendarStart);
        DateUtils.setToMidnight(calendarEnd);

        calendarEnd.add(Calendar.DAY_OF_MONTH, 1); //next midnight
        calendarEnd.add(Calendar.SECOND, -1); //23:59:59 of the day

        long calendarStartMillis = calendarStart.getTimeInMillis() + getTimezoneOffset(calendarStart);
        long calendarEndMillis = calendarEnd.getTimeInMillis() + getTimezoneOffset(calendarEnd);

        Calendar now = Calendar.getInstance();

        return calendarStartMillis <= now.getTimeInMillis() && calendarEndMillis >= now.getTimeInMillis();
    }

    /**
     * Fills the common fields of a new event for a driver from the current account, vehicle, GPS
     * fix and event data fields. Event type, code, origin, date, time and key are left unset here.
     * Returns null unless the user is a driver, an account id other than -1 is current and a
     * vehicle is current.
     */
    public static Event createBaseEvent(Context context, User user, GpsData gpsData, boolean isDoubleAccuracy, boolean isPrivacyActive, boolean isEmergencySpecialCondition){
        if (user != null && user.isDriver() && Account.getCurrentAccountId() != -1 && Vehicle.getCurrentVehicle() != null){

            Vehicle vehicle = Vehicle.getCurrentVehicle();

            DecimalFormatSymbols symbols = new DecimalFormatSymbols();
            symbols.setDecimalSeparator('.');

            LastValidCoordinates lvc = vehicle != null ? LastValidCoordinates.getById(vehicle.getId()) : null;

            String latitude = "X", longitude;
            // A fix counts as valid only when both latitude and longitude are non-zero. Rounding
            // keeps two decimals with isDoubleAccuracy and one otherwise, so 45.678 becomes 45.68
            // or 45.7.
            if (gpsData != null && gpsData.getLatitude().toFloat() != 0 && gpsData.getLongitude().toFloat() != 0){
                if (lvc != null){
                    float distanceInMeters = LocationUtils.getDistanceBetween2Points(new LatLng(lvc.getLat(), lvc.getLng()), new LatLng(gpsData.getLatitude().toFloat(), gpsData.getLongitude().toFloat()));
                    float distanceInMiles = distanceInMeters * 0.000621371192f;
                    String distanceInMilesStr = String.valueOf(distanceInMiles > 6 ?  6 : (int)distanceInMiles);
                }
                if (isDoubleAccuracy){
                    latitude = String.valueOf((double)(Math.round((double) gpsData.getLatitude().toFloat() * 100)) / 100.0d);
                    longitude = String.valueOf((double)(Math.round((double) gpsData.getLongitude().toFloat() * 100)) / 100.0d);
                } else {
                    latitude = String.valueOf((double)(Math.round((double) gpsData.getLatitude().toFloat() * 10)) / 10.0d);
                    longitude = String.valueOf((double)(Math.round((double) gpsData.getLongitude().toFloat() * 10)) / 10.0d);
                }
                // A valid fix is stored as the vehicle's last valid coordinates before any
                // emergency override below.
                if (vehicle != null)
                    LastValidCoordinates.addNewValidCoordinate(vehicle.getId(), gpsData);
            } else if (isPrivacyActive) {
                // With privacy on and no valid fix, both coordinates are X: the latitude keeps its
                // initial value.
                longitude = "X";
            } else {
                // Without a valid fix and without privacy, both coordinates are marked M.
                latitude = "M";
                longitude = "M";
            }

            // E replaces every other case, including a valid fix that has already been stored.
            if (isEmergencySpecialCondition){ //print E instead of coordinates in case it is in emergency
                latitude = "E";
                longitude = "E";
            }

            EventDataFields eventDataFields = EventDataFields.getCurrentEventDataFields();

            String locationDescription = City.getLocationDescription(context, gpsData, isDoubleAccuracy);

            User secondaryUser = User.getSecondaryUser();

            // The secondary user becomes the co-driver only when it differs from the event's own
            // user.
            if (secondaryUser != null && user.equals(secondaryUser))
                secondaryUser = null;

            Long coDriverId = secondaryUser != null ? secondaryUser.getDriverId() : null;

            long accountId = Account.getCurrentAccountId();
            long driverId = user.getDriverId();
            String vin = vehicle != null ? vehicle.getVin() : "";
            String licenseIssuingState = user.getPerson().getDriver().getLicenseIssuingState().getMnemonic();

            // The carrier number comes from the vehicle's account only when there is neither a
            // current account nor a partner, and is 0 without a vehicle. Otherwise it is the
            // current USDOT.
            long usdot = Account.getCurrentAccount() == null && Account.getCurrentPartner() == null ? (vehicle != null ?vehicle.getAccount().getUsdot() : 0) : Account.getCurrentUsDot();

            String utcOffset = user.getTimeZoneOffsetStr();

            Event baseEvent = new Event();
            String distanceSinceLastValidCoordinates = TruckData.getInstance().getResolvedDistanceSinceLastValidCoordinate();
            baseEvent.setLatitude(latitude);
            baseEvent.setLongitude(longitude);
            baseEvent.setDistanceSinceLastValidCoordinates(distanceSinceLastValidCoordinates);
            baseEvent.setAutomaticLocationDescription(locationDescription); //location desc
            baseEvent.setDriverLicenseNumber(user.getPerson().getDriver().getLicenseNumber());
            // The issuing-state description set here is overwritten further down by the state's
            // mnemonic.
            baseEvent.setDriverLicenseState(user.getPerson().getDriver().getLicenseIssuingState().getDescription());
            HomeTerminal homeTerminal = user.getHomeTerminal();
            if (homeTerminal != null)
                baseEvent.setEventTimezone(homeTerminal.getAvailableZone().getMnemonic());
            if (coDriverId != null) baseEvent.setCoDriverId(coDriverId);
            baseEvent.setManualVin(Vehicle.isManualVin());
            baseEvent.setAccountId(accountId);
            baseEvent.setDriverId(driverId);
            baseEvent.setRecordStatus(String.valueOf(EventRecordStatus.EVENT_RECORD_ACTIVE.getId()));
            baseEvent.setVehicleVin(vin); //vin
            baseEvent.setTimeZoneOffsetFromUTC(utcOffset);
            baseEvent.setDriverLicenseState(licenseIssuingState);
            baseEvent.setMotorCarrier(usdot); //motor carrier
            baseEvent.setShippingDocument(eventDataFields == null ? "" : eventDataFields.getShippingNumber());
            baseEvent.setTrailerNumber(eventDataFields == null ? "" : eventDataFields.getTrailerNumber());
            // Without event data fields, the power unit comes from the vehicle, which the guard
            // above has already confirmed.
            baseEvent.setPowerUnitNumber(eventDataFields == null ? vehicle.getPowerUnitNumber() : eventDataFields.getPowerUnitNumber());
            baseEvent.setEldUsername(user.getLogin()); //eld/user name

            return baseEvent;
        }

        return null;
    }

    /**
     * Maps each known type to a coloured circle drawable. It returns null for a type that no case
     * covers.
     */
    public static Drawable getEventColor(Context context, int eventTypeInt){
        Drawable drawable = null;
        EventType eventType = EventType.getById(eventTypeInt);

        switch (eventType){
            case EVENT_TYPE_CHANGE_IN_DRIVER_DUTY_STATUS:
                drawable = context.getResources().getDrawable(R.drawable.shape_circle_red5);
                break;
            case EVENT_TYPE_INTERMEDIATE_LOG:
                drawable = context.getResources().getDrawable(R.drawable.shape_circle_blue);
                break;
            case EVENT_TYPE_CHANGE_DRIVER_INDICATION_AUTHORIZED_PU_YM:
                drawable = context.getResources().getDrawable(R.drawable.shape_circle_beige);
                break;
            case EVENT_TYPE_DRIVER_CERTIFICATION_RECORD:
                drawable = context.getResources().getDrawable(R.drawable.shape_circle_purple);
                break;
            case EVENT_TYPE_DRIVER_AUTH_ACTIVITY:
                drawable = context.getResources().getDrawable(R.drawable.shape_circle_wine);
                break;
            case EVENT_TYPE_CMV_ENGINE_POWER_ACTIVITY:
                drawable = context.getResources().getDrawable(R.drawable.shape_circle_green);
                break;
            case EVENT_TYPE_DATA_DIAGNOSTIC_DETECTION:
                drawable = context.getResources().getDrawable(R.drawable.shape_circle_orange);
                break;
        }
        return drawable;
    }

    /**
     * Starts from the type's generic name and refines it by code: status names for duty changes,
     * PU, YM or none labels for special conditions, certification or recertification, login or
     * logout, and power-up or shut-down. For diagnostics it uses the malfunction's description
     * plus a logged or cleared suffix.
     */
    public static String getEventTypeDescription(Context context, int eventTypeInt, int eventCodeInt, String malfunctionCode) {
        EventType eventType = EventType.getById(eventTypeInt);
        String description = eventType != null ? context.getString(eventType.getResName()) : "";
        switch (eventType){
            case EVENT_TYPE_CHANGE_IN_DRIVER_DUTY_STATUS:
                description = context.getString(DutyStatus.getById(eventCodeInt).getResName());
                break;
            case EVENT_TYPE_CHANGE_DRIVER_INDICATION_AUTHORIZED_PU_YM:
                if (eventCodeInt == DutyStatus.DUTY_STATUS_OFF.getId()){ //Personal use
                    description = context.getString(R.string.status_sds_pu);
                } else if (eventCodeInt == DutyStatus.DUTY_STATUS_SB.getId()){ //Yard moves
                    description = context.getString(R.string.status_sds_m);
                } else if (eventCodeInt == DutyStatus.DUTY_STATUS_DEF.getId()) {
                    description = context.getString(R.string.status_sds_def);
                }
                break;
            case EVENT_TYPE_DRIVER_CERTIFICATION_RECORD:
                if (eventCodeInt == DutyStatus.DUTY_STATUS_OFF.getId()){ //Certification
                    description = context.getString(R.string.event_type_4_certification);
                } else { //Recertification
                    description = context.getString(R.string.event_type_4_recertification);
                }
                break;
            case EVENT_TYPE_DRIVER_AUTH_ACTIVITY:
                if (eventCodeInt == DutyStatus.DUTY_STATUS_OFF.getId()){ //login
                    description = context.getString(R.string.event_type_5_login);
                } else { //logout
                    description = context.getString(R.string.event_type_5_logout);
                }
                break;
            case EVENT_TYPE_CMV_ENGINE_POWER_ACTIVITY:
                if (eventCodeInt == DutyStatus.DUTY_STATUS_OFF.getId() || eventCodeInt == DutyStatus.DUTY_STATUS_SB.getId()){ //ENGINE POWER UP
                    description = context.getString(R.string.event_type_6_power_up);
                } else if (eventCodeInt == DutyStatus.DUTY_STATUS_D.getId() || eventCodeInt == DutyStatus.DUTY_STATUS_ON.getId()){ //ENGINE SHUT Down
                    description = context.getString(R.string.event_type_6_shut_down);
                }
                break;
            case EVENT_TYPE_DATA_DIAGNOSTIC_DETECTION:
                // Without a malfunction code, the diagnostic text is the type's generic name
                // followed by the logged or cleared suffix.
                if (malfunctionCode != null){
                    description = context.getString(Malfunction.getByCode(malfunctionCode).getDescription());
                }
                if (eventCodeInt == DutyStatus.DUTY_STATUS_OFF.getId() || eventCodeInt == DutyStatus.DUTY_STATUS_D.getId()){
                    description = description + " " + context.getString(R.string.malf_logged);
                } else if (eventCodeInt == DutyStatus.DUTY_STATUS_SB.getId() || eventCodeInt == DutyStatus.DUTY_STATUS_ON.getId()){
                    description = description + " " + context.getString(R.string.malf_clear);
                }
                break;
        }

        return description;
    }

    /**
     * Returns a short label per type. Duty changes use the status abbreviation, and diagnostics
     * split into malfunction and diagnostic labels by code; other codes leave the label empty.
     */
    public static String getEventInitials(Context context, int eventTypeInt, int eventCodeInt){
        String abreviated = "";
        EventType eventType = EventType.getById(eventTypeInt);
        switch (eventType){
            case EVENT_TYPE_CHANGE_IN_DRIVER_DUTY_STATUS:
                abreviated = context.getString(DutyStatus.getById(eventCodeInt).getResAbreviatted());
                break;
            case EVENT_TYPE_INTERMEDIATE_LOG:
                abreviated = context.getString(R.string.event_type_intermediate_log);
                break;
            case EVENT_TYPE_CHANGE_DRIVER_INDICATION_AUTHORIZED_PU_YM:
                abreviated = context.getString(R.string.event_type_indication_authorized_pu_ym);
                break;
            case EVENT_TYPE_DRIVER_CERTIFICATION_RECORD:
                abreviated = context.getString(R.string.event_type_certification_record);
                break;
            case EVENT_TYPE_DRIVER_AUTH_ACTIVITY:
                abreviated = context.getString(R.string.event_type_auth_activity);
                break;
            case EVENT_TYPE_CMV_ENGINE_POWER_ACTIVITY:
                abreviated = context.getString(R.string.event_type_engine_power_activity);
                break;
            case EVENT_TYPE_DATA_DIAGNOSTIC_DETECTION:
                if (eventCodeInt == DutyStatus.DUTY_STATUS_OFF.getId() || eventCodeInt == DutyStatus.DUTY_STATUS_SB.getId()){
                    abreviated = context.getString(R.string.event_type_malfunction);
                } else if (eventCodeInt == DutyStatus.DUTY_STATUS_D.getId() || eventCodeInt == DutyStatus.DUTY_STATUS_ON.getId()){
                    abreviated = context.getString(R.string.event_type_diagnostic_detection);
                }
                break;
        }
        return abreviated;
    }

    /**
     * Accumulates miles for one local day. Unlike fetchByDate, it keeps intermediate logs (type 2)
     * and includes special-condition events. Patches are merged without replacements.
     */
    public static long calculateAccumulatedVehicleMilesForDate(String date, long driverId){
        Timber.d("@@@ Event fetchByDate " + date);
        Calendar calendarStartDate = eventDateToCalendar(date);
        Calendar calendarFinishDate = eventDateToCalendar(date);
        DateUtils.setToMidnight(calendarStartDate);
        DateUtils.setToMidnight(calendarFinishDate);

        calendarFinishDate.add(Calendar.DAY_OF_MONTH, 1); //next midnight

        String startDateTime = DateUtils.millisToDateString(calendarStartDate.getTimeInMillis() + getTimezoneOffset(calendarStartDate), "yyyy-MM-dd'T'HH:mm:ss") + "-0000";
        String finishDateTime = DateUtils.millisToDateString(calendarFinishDate.getTimeInMillis() + getTimezoneOffset(calendarFinishDate), "yyyy-MM-dd'T'HH:mm:ss") + "-0000";

        List<Event> list = Select.from(Event.class)
                .where(Condition.prop("date_time_occurrence").gt(startDateTime))
                .and(Condition.prop("date_time_occurrence").lt(finishDateTime))
                .and(Condition.prop("driver_id").eq(driverId))
                .and(Condition.prop("event_type").notEq("4")) //Certification Record
                .and(Condition.prop("event_type").notEq("5")) //Authentication Activity
                .and(Condition.prop("event_type").notEq("6")) //Engine Power Activity
                .and(Condition.prop("event_type").notEq("7")) //Diagnostic Activity
                .list();

        List<Patch> patches = Patch.fetchByDate(date, driverId);
        Event.handleListPatch(list, patches, driverId, false);

        return getAccumulatedVehicleMiles(list);
    }

    /**
     * Walks the readings newest first and adds a reading whenever it is greater than the previous
     * reading in that walk, which starts at 0. Example: 120, 100, 130 adds 120, skips 100 and adds
     * 130, giving 250.
     */
    public static long getAccumulatedVehicleMiles(List<Event> list) {

        long accumulatedVehicleMiles = 0;
        long vehicleMilesTest = 0;
        // Lists with fewer than two events give 0.
        if (list != null && !list.isEmpty() && list.size() != 1){
            Collections.sort(list);
            Collections.reverse(list);
            for (int i = 0; i < list.size(); i++){
                // Null readings and the literal text "null" are skipped and do not reset the
                // previous reading.
                if (list.get(i).getVehicleMiles() != null && !list.get(i).getVehicleMiles().equals("null")){
                    // Integer.parseInt accepts only whole numbers, so a reading with a decimal
                    // point throws.
                    long vehicleMilesCurrentTest = Integer.parseInt(list.get(i).getVehicleMiles());
                    if (vehicleMilesCurrentTest > vehicleMilesTest){
                        accumulatedVehicleMiles = accumulatedVehicleMiles + vehicleMilesCurrentTest;
                    }
                    vehicleMilesTest = vehicleMilesCurrentTest;
                }
            }
        }

        return accumulatedVehicleMiles;
    }

    /**
     * True for duty-status changes and for special-condition events.
     */
    public boolean isDutyStatusOrSpecialCondition(){
        return isEventTypeDutyStatusOrSpecialCondition(getEventType());
    }

    /**
     * Integer.valueOf throws NumberFormatException on a null or non-numeric type.
     */
    public static boolean isEventTypeDutyStatusOrSpecialCondition(String eventType){
        int eventTypeInt = Integer.valueOf(eventType);

        return (eventTypeInt == EventType.EVENT_TYPE_CHANGE_IN_DRIVER_DUTY_STATUS.getId() ||
                eventTypeInt == EventType.EVENT_TYPE_CHANGE_DRIVER_INDICATION_AUTHORIZED_PU_YM.getId());
    }

    /**
     * Personal use is the special-condition type with the DUTY_STATUS_OFF id as its code.
     */
    public boolean isPersonalUse(){
        int code = Integer.valueOf(this.getEventCode());

        return (Integer.valueOf(this.getEventType()) == EventType.EVENT_TYPE_CHANGE_DRIVER_INDICATION_AUTHORIZED_PU_YM.getId() &&
                code == DutyStatus.DUTY_STATUS_OFF.getId()); //Personal use
    }

    /**
     * Yard moves is the special-condition type with the DUTY_STATUS_SB id as its code.
     */
    public boolean isYardMoves(){
        int code = Integer.valueOf(this.getEventCode());

        return (Integer.valueOf(this.getEventType()) == EventType.EVENT_TYPE_CHANGE_DRIVER_INDICATION_AUTHORIZED_PU_YM.getId() &&
                code == DutyStatus.DUTY_STATUS_SB.getId()); //YM
    }


    /**
     * SDS none is the special-condition type with the DUTY_STATUS_DEF id; the plot builders drop
     * these entries.
     */
    public boolean isSdsNone(){
        int eventCode = Integer.valueOf(this.getEventCode());
        return (Integer.valueOf(this.getEventType()) == EventType.EVENT_TYPE_CHANGE_DRIVER_INDICATION_AUTHORIZED_PU_YM.getId() &&
                eventCode == DutyStatus.DUTY_STATUS_DEF.getId()); //SDS None
    }

    /**
     * True only for a duty-status change coded as driving, not for yard moves.
     */
    public boolean isDriving(){
        int eventCode = Integer.valueOf(this.getEventCode());
        return (Integer.valueOf(this.getEventType()) == EventType.EVENT_TYPE_CHANGE_IN_DRIVER_DUTY_STATUS.getId() &&
                eventCode == DutyStatus.DUTY_STATUS_D.getId()); //Driving
    }

    /**
     * Like getEventTypeDescription, but it uses the short PU and M labels, and types other than
     * the two status types keep their generic name.
     */
    public String getDutyStatusDescription(Context context){
        int eventTypeInt =  Integer.parseInt(this.getEventType());
        int eventCodeInt =  Integer.parseInt(this.getEventCode().toString());
        EventType eventType = EventType.getById(eventTypeInt);
        String description = eventType != null ? context.getString(eventType.getResName()) : "";
        switch (eventType){
            case EVENT_TYPE_CHANGE_IN_DRIVER_DUTY_STATUS:
                description = context.getString(DutyStatus.getById(eventCodeInt).getResName());
                break;
            case EVENT_TYPE_CHANGE_DRIVER_INDICATION_AUTHORIZED_PU_YM:
                if (eventCodeInt == DutyStatus.DUTY_STATUS_OFF.getId()){ //Personal use
                    description = context.getString(R.string.status_pu);
                } else if (eventCodeInt == DutyStatus.DUTY_STATUS_SB.getId()){ //Yard moves
                    description = context.getString(R.string.status_m);
                } else if (eventCodeInt == DutyStatus.DUTY_STATUS_DEF.getId()) {
                description = context.getString(R.string.status_sds_def);
                }
                break;
        }

        return description;
    }

    /**
     * Compares the MMddyy string for the user's local today, derived from UTC and the offset, with
     * the given day string.
     */
    public static boolean eventDateIsToday(String dateOfEvent){
        Calendar calendarToday = DateUtils.getUtcCalendar();
        calendarToday.setTimeInMillis(calendarToday.getTimeInMillis() - getTimezoneOffset(calendarToday));

        String today = calendarToEventDate(calendarToday);

        Timber.d("eventDateIsToday() today: " + today + " / date: " + dateOfEvent);

        return today.equals(dateOfEvent);
    }

}
