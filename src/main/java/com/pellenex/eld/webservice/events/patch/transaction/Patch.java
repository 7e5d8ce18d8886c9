/*
 * Holds one edit to a logged event as a row stored with Sugar ORM and serialised with Gson. Each
 * row pairs the event's earlier values (the previous* fields) with its new values and a snapshot
 * of app, phone and dongle details. The no-argument constructor fills that snapshot from
 * TruckData, GeneralPrefManager, CommService and Build, while the PatchItem constructor copies
 * values from an item instead. prepareToSave must run before a save so that the unique key in
 * localDateTimeOccurrence exists. The static fetch methods read rows back by patch type, by key,
 * by one day or by a span of days, and the date queries match a driver against either driver or
 * previous_driver.
 */
package com.pellenex.eld.webservice.events.patch.transaction;

import android.os.Build;

import com.google.gson.annotations.SerializedName;
import com.orm.SugarRecord;
import com.orm.dsl.Table;
import com.orm.dsl.Unique;
import com.orm.query.Condition;
import com.orm.query.Select;
import com.pellenex.eld.bluetooth.classic.CommService;
import com.pellenex.eld.home.telemetry.TruckData;
import com.pellenex.eld.preferences.GeneralPrefManager;
import com.pellenex.eld.util.DateUtils;
import com.pellenex.eld.webservice.dongle.EldBluetoothDevice;
import com.pellenex.eld.webservice.events.Event;
import com.pellenex.eld.webservice.events.enums.EventRecordStatus;
import com.pellenex.eld.webservice.events.patch.PatchType;
import com.pellenex.eld.webservice.events.patch.create.PatchItem;
import com.pellenex.eld.webservice.user.Driver;
import com.pellenex.eld.webservice.user.account.Account;
import com.pellenex.eld.webservice.vehicle.Vehicle;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import timber.log.Timber;

/**
 * Sugar ORM maps this class to the PATCH table that the raw queries below read, and each camelCase
 * field becomes a snake_case column, such as previousDateTimeOccurrence to
 * previous_date_time_occurrence.
 */
@Table
public class Patch {

    /**
     * Together with systemVersion, pin, rRecOrigin, uId and uIdSeq, the fields from appVersion to
     * deviceModel form the public device snapshot. The no-argument constructor fills several of
     * them, and the PatchItem constructor copies all of them from the item.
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

    /**
     * Evaluated for every new Patch before either constructor body runs. The no-argument
     * constructor keeps this value, while the PatchItem constructor replaces it with the item's
     * value.
     */
    @SerializedName("systemVersion")
    public String systemVersion = "Android " + Build.VERSION.RELEASE;

    /**
     * Stays null unless copied from a PatchItem, because the no-argument constructor never sets
     * it.
     */
    @SerializedName("uIdSeq")
    public Integer uIdSeq = null;

    /**
     * pin retrieved from the dongle itself
     */
    @SerializedName("pin")
    public Integer pin;

    /**
     * Unique column whose value means nothing until prepareToSave joins the vehicle id, previous
     * driver id, previous occurrence, sequence code, type id and edition date into it.
     */
    @Unique
    @SerializedName("localDateTimeOccurrence")
    private String localDateTimeOccurrence;

    public String getLocalDateTimeOccurrence() {
        return localDateTimeOccurrence;
    }

    public void setLocalDateTimeOccurrence(String localDateTimeOccurrence) {
        this.localDateTimeOccurrence = localDateTimeOccurrence;
    }

    /**
     * The previous* fields identify the existing event. hasInactivePatchForEvent matches them
     * against an Event's driver, status, origin, type, code and occurrence, and prepareToSave
     * builds the key from several of them.
     */
    @SerializedName("previousDriver")
    private Driver previousDriver;

    public Driver getPreviousDriver() {
        return previousDriver;
    }

    public void setPreviousDriver(Driver driverId) {
        this.previousDriver = driverId;
    }

    /**
     * The date queries compare this as text, and prepareToSave checks whether it already contains
     * the sequence code before appending that code to the key.
     */
    @SerializedName("previousDateTimeOccurrence")
    private String previousDateTimeOccurrence;

    public String getPreviousDateTimeOccurrence() {
        return previousDateTimeOccurrence;
    }

    public void setPreviousDateTimeOccurrence(String previousDateTimeOccurrence) {
        this.previousDateTimeOccurrence = previousDateTimeOccurrence;
    }

    /**
     * Together with previousRecordOrigin, previousEventType and previousEventCode, this is one of
     * the four values that buildSequenceCode joins into the key's sequence code.
     */
    @SerializedName("previousRecordStatus")
    private String previousRecordStatus;

    public String getPreviousRecordStatus() {
        return previousRecordStatus;
    }

    public void setPreviousRecordStatus(String previousRecordStatus) {
        this.previousRecordStatus = previousRecordStatus;
    }

    @SerializedName("previousRecordOrigin")
    private String previousRecordOrigin;

    public String getPreviousRecordOrigin() {
        return previousRecordOrigin;
    }

    public void setPreviousRecordOrigin(String previousRecordOrigin) {
        this.previousRecordOrigin = previousRecordOrigin;
    }

    @SerializedName("previousEventType")
    private String previousEventType;

    public String getPreviousEventType() {
        return previousEventType;
    }

    public void setPreviousEventType(String previousEventType) {
        this.previousEventType = previousEventType;
    }

    @SerializedName("previousEventCode")
    private String previousEventCode;

    public String getPreviousEventCode() {
        return previousEventCode;
    }

    public void setPreviousEventCode(String previousEventCode) {
        this.previousEventCode = previousEventCode;
    }

    /**
     * Last part of the key, and the sort order of all three date queries.
     */
    @SerializedName("dateEdition")
    private String dateEdition;

    public String getDateEdition() {
        return dateEdition;
    }

    public void setDateEdition(String dateEdition) {
        this.dateEdition = dateEdition;
    }

    /**
     * Stored as the PatchType's id. fetchByType and hasInactivePatchForEvent filter on it, and
     * prepareToSave writes type.getId() into the key.
     */
    @SerializedName("type")
    private PatchType type;

    /**
     * prepareToSave replaces a null value with an empty Vehicle, since this id opens the key.
     */
    @SerializedName("vehicle")
    private Vehicle vehicle;

    public Vehicle getVehicle() {
        return vehicle;
    }

    public void setVehicle(Vehicle vehicle) {
        this.vehicle = vehicle;
    }

    @SerializedName("eldUserLogin")
    private String eldUserLogin;

    public String getEldUserLogin() {
        return eldUserLogin;
    }

    public void setEldUserLogin(String eldUserLogin) {
        this.eldUserLogin = eldUserLogin;
    }

    @SerializedName("eldUsername")
    private String eldUsername;

    public String getEldUsername() {
        return eldUsername;
    }

    public void setEldUsername(String eldUsername) {
        this.eldUsername = eldUsername;
    }

    @SerializedName("dateVersion")
    private String dateVersion;

    public String getDateVersion() {
        return dateVersion;
    }

    public void setDateVersion(String dateVersion) {
        this.dateVersion = dateVersion;
    }

    /**
     * The date queries match a driver id against this column or against previous_driver, so a
     * patch is found for the new driver as well as the old one.
     */
    @SerializedName("driver")
    private Driver driver;

    public Driver getDriver() {
        return driver;
    }

    public void setDriver(Driver driverId) {
        this.driver = driverId;
    }

    @SerializedName("dateTimeOccurrence")
    private String dateTimeOccurrence;

    public String getDateTimeOccurrence() {
        return dateTimeOccurrence;
    }

    public void setDateTimeOccurrence(String dateTimeOccurrence) {
        this.dateTimeOccurrence = dateTimeOccurrence;
    }

    @SerializedName("recordStatus")
    private String recordStatus;

    public String getRecordStatus() {
        return recordStatus;
    }

    public void setRecordStatus(String recordStatus) {
        this.recordStatus = recordStatus;
    }

    @SerializedName("recordOrigin")
    private String recordOrigin;

    public String getRecordOrigin() {
        return recordOrigin;
    }

    public void setRecordOrigin(String recordOrigin) {
        this.recordOrigin = recordOrigin;
    }

    @SerializedName("eventType")
    private String eventType;

    public String getEventType() {
        return eventType;
    }

    public void setEventType(String eventType) {
        this.eventType = eventType;
    }

    @SerializedName("eventCode")
    private String eventCode;

    public String getEventCode() {
        return eventCode;
    }

    public void setEventCode(String eventCode) {
        this.eventCode = eventCode;
    }

    @SerializedName("sequenceId")
    private long sequenceId;

    public long getSequenceId() {
        return sequenceId;
    }

    public void setSequenceId(long sequenceId) {
        this.sequenceId = sequenceId;
    }

    @SerializedName("powerUnitNumber")
    private String powerUnitNumber;

    public String getPowerUnitNumber() {
        return powerUnitNumber;
    }

    public void setPowerUnitNumber(String powerUnitNumber) {
        this.powerUnitNumber = powerUnitNumber;
    }

    @SerializedName("date")
    private String date;

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    @SerializedName("time")
    private String time;

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }

    @SerializedName("vehicleMiles")
    private String vehicleMiles;

    public String getVehicleMiles() {
        return vehicleMiles;
    }

    public void setVehicleMiles(String vehicleMiles) {
        this.vehicleMiles = vehicleMiles;
    }

    @SerializedName("engineHours")
    private String engineHours;

    public String getEngineHours() {
        return engineHours;
    }

    public void setEngineHours(String engineHours) {
        this.engineHours = engineHours;
    }

    @SerializedName("latitude")
    private String latitude;

    public String getLatitude() {
        return latitude;
    }

    public void setLatitude(String latitude) {
        this.latitude = latitude;
    }

    @SerializedName("longitude")
    private String longitude;

    public String getLongitude() {
        return longitude;
    }

    public void setLongitude(String longitude) {
        this.longitude = longitude;
    }

    @SerializedName("automaticLocationDescription")
    private String automaticLocationDescription;

    public String getAutomaticLocationDescription() {
        return automaticLocationDescription;
    }

    public void setAutomaticLocationDescription(String automaticLocationDescription) {
        this.automaticLocationDescription = automaticLocationDescription;
    }

    @SerializedName("distanceSinceLastValidCoordinates")
    private String distanceSinceLastValidCoordinates;

    public String getDistanceSinceLastValidCoordinates() {
        return distanceSinceLastValidCoordinates;
    }

    public void setDistanceSinceLastValidCoordinates(String distanceSinceLastValidCoordinates) {
        this.distanceSinceLastValidCoordinates = distanceSinceLastValidCoordinates;
    }

    @SerializedName("malfunctionIndicatorStatus")
    private String malfunctionIndicatorStatus;

    public String getMalfunctionIndicatorStatus() {
        return malfunctionIndicatorStatus;
    }

    public void setMalfunctionIndicatorStatus(String malfunctionIndicatorStatus) {
        this.malfunctionIndicatorStatus = malfunctionIndicatorStatus;
    }

    @SerializedName("malfunctionCode")
    private String malfunctionCode;

    public String getMalfunctionCode() {
        return malfunctionCode;
    }

    public void setMalfunctionCode(String malfunctionCode) {
        this.malfunctionCode = malfunctionCode;
    }

    @SerializedName("dataDiagnosticEventIndicatorStatus")
    private String dataDiagnosticEventIndicatorStatus;

    public String getDataDiagnosticEventIndicatorStatus() {
        return dataDiagnosticEventIndicatorStatus;
    }

    public void setDataDiagnosticEventIndicatorStatus(String dataDiagnosticEventIndicatorStatus) {
        this.dataDiagnosticEventIndicatorStatus = dataDiagnosticEventIndicatorStatus;
    }

    @SerializedName("commentAnnotation")
    private String commentAnnotation;

    public String getCommentAnnotation() {
        return commentAnnotation;
    }

    public void setCommentAnnotation(String commentAnnotation) {
        this.commentAnnotation = commentAnnotation;
    }

    @SerializedName("driversLocationDescription")
    private String driversLocationDescription;

    public String getDriversLocationDescription() {
        return driversLocationDescription;
    }

    public void setDriversLocationDescription(String driversLocationDescription) {
        this.driversLocationDescription = driversLocationDescription;
    }

    @SerializedName("timeZoneOffsetFromUTC")
    private String timeZoneOffsetFromUTC;

    public String getTimeZoneOffsetFromUTC() {
        return timeZoneOffsetFromUTC;
    }

    public void setTimeZoneOffsetFromUTC(String timeZoneOffsetFromUTC) {
        this.timeZoneOffsetFromUTC = timeZoneOffsetFromUTC;
    }

    @SerializedName("eventTimezone")
    private String eventTimezone;

    public String getEventTimezone() {
        return eventTimezone;
    }

    public void setEventTimezone(String eventTimezone) {
        this.eventTimezone = eventTimezone;
    }

    @SerializedName("dateOfTheCertifiedRecord")
    private String dateOfTheCertifiedRecord;

    public String getDateOfTheCertifiedRecord() {
        return dateOfTheCertifiedRecord;
    }

    public void setDateOfTheCertifiedRecord(String dateOfTheCertifiedRecord) {
        this.dateOfTheCertifiedRecord = dateOfTheCertifiedRecord;
    }

    @SerializedName("eventDataCheckValue")
    private String eventDataCheckValue;

    public String getEventDataCheckValue() {
        return eventDataCheckValue;
    }

    public void setEventDataCheckValue(String eventDataCheckValue) {
        this.eventDataCheckValue = eventDataCheckValue;
    }

    @SerializedName("driverLicenseNumber")
    private String driverLicenseNumber;

    public String getDriverLicenseNumber() {
        return driverLicenseNumber;
    }

    public void setDriverLicenseNumber(String driverLicenseNumber) {
        this.driverLicenseNumber = driverLicenseNumber;
    }

    /**
     * fetchByType compares this column with its deviceId argument.
     */
    @SerializedName("vehicleVin")
    private String vehicleVin;

    public String getVehicleVin() {
        return vehicleVin;
    }

    public void setVehicleVin(String vehicleVin) {
        this.vehicleVin = vehicleVin;
    }

    @SerializedName("motorCarrier")
    private String motorCarrier;

    public String getMotorCarrier() {
        return motorCarrier;
    }

    public void setMotorCarrier(String motorCarrier) {
        this.motorCarrier = motorCarrier;
    }

    @SerializedName("shippingDocument")
    private String shippingDocument;

    public String getShippingDocument() {
        return shippingDocument;
    }

    public void setShippingDocument(String shippingDocument) {
        this.shippingDocument = shippingDocument;
    }

    /**
     * The PatchItem constructor leaves this null, and prepareToSave then stores an empty Driver in
     * its place.
     */
    @SerializedName("coDriver")
    private Driver coDriver;

    public Driver getCoDriver() {
        return coDriver;
    }

    public void setCoDriver(Driver coDriverId) {
        this.coDriver = coDriverId;
    }

    /**
     * fetchByType filters this column by account id.
     */
    @SerializedName("account")
    private Account account;

    public Account getAccount() {
        return account;
    }

    public void setAccount(Account account) {
        this.account = account;
    }

    @SerializedName("driverLicenseState")
    private String driverLicenseState;

    public String getDriverLicenseState() {
        return driverLicenseState;
    }

    public void setDriverLicenseState(String driverLicenseState) {
        this.driverLicenseState = driverLicenseState;
    }

    public PatchType getType() {
        return type;
    }

    public void setType(PatchType type) {
        this.type = type;
    }


    @SerializedName("trailerNumber")
    private String trailerNumber;

    public String getTrailerNumber() {
        return trailerNumber;
    }

    public void setTrailerNumber(String trailerNumber) {
        this.trailerNumber = trailerNumber;
    }

    @SerializedName("manualVin")
    private boolean manualVin;

    public boolean isManualVin() {
        return manualVin;
    }

    public void setManualVin(boolean manualVin) {
        this.manualVin = manualVin;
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

    public Integer getrRecOrigin() {
        return rRecOrigin;
    }

    public void setrRecOrigin(Integer rRecOrigin) {
        this.rRecOrigin = rRecOrigin;
    }


    /**
     * No default, so it stays null until it is set or copied from a PatchItem.
     */
    @SerializedName("rRecOrigin")
    public Integer rRecOrigin;

    /**
     * No default, so it stays null until it is set or copied from a PatchItem.
     */
    @SerializedName("uId")
    public String uId;


    /**
     * Reads app, dongle and connection state once, at creation time. Later changes to the dongle
     * or the Bluetooth link do not reach a Patch that already exists.
     */
    public Patch() {
        // Replaces the empty field initializer with a fixed version text.
        appVersion = "Android - 1.2.2 (218)";

        // With no dongle, fixed placeholders replace the firmware text and pin, so pin becomes 0
        // rather than whatever TruckData holds.
        if (!EldBluetoothDevice.isNoDongle()) {
            eld_fwVersion = TruckData.getInstance().getDongleFirmwareVersion();
            pin = TruckData.getInstance().getPin();
        } else {
            eld_fwVersion = "No Device";
            pin = 0;
        }

        // Falls back to an empty string through getOr("") when the preference holds no value.
        deviceId = GeneralPrefManager.getInstance().getString("key_device_key").getOr("");

        // Both CAN fields start as the resolved protocol id in text form. For example, id 6 gives
        // "6" for each, because canBaudRate gets no separate value here.
        canProtocol = String.valueOf(TruckData.getInstance().getResolvedProtocol().id);
        canBaudRate = canProtocol;

        // The protocol lookup above has already run by this point. When classic Bluetooth is not
        // connected, both CAN fields are then cleared to empty text.
        if (!CommService.getInstance().isBtConnected()) {
            canProtocol = "";
            canBaudRate = "";
        }

        realVin = TruckData.getInstance().getResolvedVin();

        String manufacturer = Build.MANUFACTURER;
        String model = Build.MODEL;
        // For example, manufacturer X and model Y give "X - Y".
        deviceModel = manufacturer + " - " + model;
    }

    /**
     * Does not call the no-argument constructor, so it reads no TruckData, preference or Bluetooth
     * state. Only the field initializers run before the item's values replace them.
     */
    public Patch(PatchItem item) {

        this.previousDriver = item.getPreviousDriverEntity();
        this.previousDateTimeOccurrence = item.getPreviousDateTimeOccurrence();
        this.previousRecordStatus = item.getPreviousRecordStatus();
        this.previousRecordOrigin = item.getPreviousRecordOrigin();
        this.previousEventType = item.getPreviousEventType();
        this.previousEventCode = item.getPreviousEventCode();
        this.dateEdition = item.getDateEdition();
        this.type = item.getTypeEntity();
        this.vehicle = item.getVehicleEntity();
        this.eldUserLogin = item.getEldUserLogin();
        this.eldUsername = item.getEldUsername();
        // dateVersion, date, time and coDriver are set to null whatever the item holds.
        // prepareToSave later turns the null coDriver into an empty Driver.
        this.dateVersion = null;
        this.driver = item.getDriverEntity();
        this.dateTimeOccurrence = item.getDateTimeOccurrence();
        this.recordStatus = item.getRecordStatus();
        this.recordOrigin = item.getRecordOrigin();
        this.eventType = item.getEventType();
        this.eventCode = item.getEventCode();
        this.sequenceId = item.getSequenceId();
        this.powerUnitNumber = item.getPowerUnitNumber();
        this.date = null;
        this.time = null;
        this.vehicleMiles = item.getVehicleMiles();
        this.engineHours = item.getEngineHours();
        this.latitude = item.getLatitude();
        this.longitude = item.getLongitude();
        this.automaticLocationDescription = item.getAutomaticLocationDescription();
        this.distanceSinceLastValidCoordinates = item.getDistanceSinceLastValidCoordinates();
        this.malfunctionIndicatorStatus = item.getMalfunctionIndicatorStatus();
        this.malfunctionCode = item.getMalfunctionCode();
        this.dataDiagnosticEventIndicatorStatus = item.getDataDiagnosticEventIndicatorStatus();
        this.commentAnnotation = item.getCommentAnnotation();
        this.driversLocationDescription = item.getDriversLocationDescription();
        this.timeZoneOffsetFromUTC = item.getTimeZoneOffsetFromUTC();
        this.eventTimezone = item.getEventTimezone();
        this.dateOfTheCertifiedRecord = item.getDateOfTheCertifiedRecord();
        this.eventDataCheckValue = item.getEventDataCheckValue();
        this.driverLicenseNumber = item.getDriverLicenseNumber();
        this.vehicleVin = item.getVehicleVin();
        // Converted with String.valueOf, because this field is text whatever type the item
        // returns.
        this.motorCarrier = String.valueOf(item.getMotorCarrier());
        this.shippingDocument = item.getShippingDocument();
        this.coDriver = null;
        this.account = item.getAccountEntity();
        this.driverLicenseState = item.getDriverLicenseState();
        this.trailerNumber = item.getTrailerNumber();
        this.manualVin = item.isManualVin();

        // The snapshot fields are taken from the item as they are, so the patch carries the item's
        // device details rather than the current ones.
        this.appVersion = item.appVersion;
        this.eld_fwVersion = item.eld_fwVersion;
        this.pin = item.pin;
        this.deviceId = item.deviceId;
        this.canProtocol = item.canProtocol;
        this.canBaudRate = item.canBaudRate;
        this.realVin = item.realVin;
        this.deviceModel = item.deviceModel;
        this.systemVersion = item.systemVersion;
        this.rRecOrigin = item.rRecOrigin;
        this.uId = item.uId;
        this.uIdSeq = item.uIdSeq;
    }


    /**
     * Builds the unique key stored in localDateTimeOccurrence, which getListPatchById later
     * matches on. previousDriver, previousDateTimeOccurrence and type must all be non-null here
     * or a NullPointerException is thrown before the key is set.
     */
    public void prepareToSave() {
        // Sugar 1.5 fails on a null reference to another table; a driver or vehicle without id is stored as 0.
        if (coDriver == null) coDriver = new Driver();
        if (driver == null) driver = new Driver(); // an unidentified record's base item has no driver
        if (vehicle == null) vehicle = new Vehicle(); // no vehicle matched the VIN
        // Cleared first, so that if building the key throws, the field is left empty instead of
        // holding an older key.
        localDateTimeOccurrence = "";
        String sequenceCode = buildSequenceCode();

        // The parts are joined without separators. Example: vehicle id 5, previous driver id 12,
        // occurrence O not containing the code "-1213", type id 4 and edition E give "512" + O +
        // "-1213" + "4" + E. When O already contains the code, the code is not added a second
        // time. A null id or a null dateEdition is written as the text "null".
        localDateTimeOccurrence = vehicle.getId() +
                "" + previousDriver.getId() +
                "" + previousDateTimeOccurrence +
                ("" + (previousDateTimeOccurrence.contains(sequenceCode) ? "" : sequenceCode)) +
                "" + type.getId() +
                "" + dateEdition;

        Timber.d("PK " + localDateTimeOccurrence);
    }

    /**
     * Joins the four previous event fields after a dash. For example, status "1", origin "2", type
     * "1" and code "3" give "-1213", and any null field appears as "null".
     */
    public String buildSequenceCode() {
        return "-"
                + previousRecordStatus
                + previousRecordOrigin
                + previousEventType
                + previousEventCode;
    }

    /**
     * Returns every stored patch, with no filter.
     */
    public static List<Patch> getList() {
        return Select.from(Patch.class)
                .list();
    }

    /**
     * Same as the four-argument form, with no event type filter.
     */
    public static List<Patch> fetchByType(String mnemotecnic, long accountId, String deviceId) {
        return fetchByType(mnemotecnic, accountId, deviceId, null);
    }

    /**
     * An unknown mnemonic gives an empty list without running any query. Otherwise rows must match
     * the type's id, the account id and a vehicle_vin equal to deviceId, and a non-null eventType
     * adds a fourth condition.
     */
    public static List<Patch> fetchByType(String mnemotecnic, long accountId, String deviceId, String eventType) {
        PatchType type = PatchType.getPatchTypeByMnemonic(mnemotecnic);
        if (type == null) {
            return new ArrayList<>();
        }

        Select select = Select.from(Patch.class)
                .where(
                        new Condition("type").eq(type.getId())
                )
                .and(new Condition("account").eq(accountId))
                .and(new Condition("vehicle_vin").eq(deviceId));

        if (eventType != null) {
            select.and(new Condition("event_type").eq(eventType));
        }

        return select.list();
    }

    public static List<Patch> fetchByDate(String selectedDate, long driverId) {
        Timber.d("$$$ Patch fetchByDate");
        // Both calendars are parsed from the same text so each can be moved on its own: from stays
        // at the day's start while to is pushed one day ahead.
        Calendar from = Event.eventDateToCalendar(selectedDate);
        Calendar to = Event.eventDateToCalendar(selectedDate);

        // Both ends start at local midnight of the selected day. Adding one day moves the upper
        // end to the next midnight.
        DateUtils.setToMidnight(from);
        DateUtils.setToMidnight(to);
        to.add(Calendar.DAY_OF_MONTH, 1);

        // The offset from Event is added before formatting, and a fixed "-0000" suffix is
        // appended. The fixed-width yyyy-MM-dd'T'HH:mm:ss part means that the text comparison in
        // the query follows time order.
        String fromString = DateUtils.millisToDateString(from.getTimeInMillis() + Event.getTimezoneOffset(from), "yyyy-MM-dd'T'HH:mm:ss") + "-0000";
        String toString = DateUtils.millisToDateString(to.getTimeInMillis() + Event.getTimezoneOffset(to), "yyyy-MM-dd'T'HH:mm:ss") + "-0000";

        // The driver id is passed twice, once for each side of the driver OR previous_driver test.
        // A patch therefore appears for a driver who is either its driver or its previous driver.
        Timber.d("calendar range tz " + fromString + " / " + toString);
        // The lower bound is inclusive and the upper bound is the next midnight, exclusive, so
        // occurrences at 00:00:00 and 23:59:59 are returned, with or without the key suffix.
        return SugarRecord.findWithQuery(Patch.class,
                "SELECT * " +
                        "FROM PATCH " +
                        "WHERE (previous_date_time_occurrence >= ? AND previous_date_time_occurrence < ?) " +
                        "AND (driver = ? OR previous_driver = ?) " +
                        "ORDER BY date_edition",
                fromString, toString, String.valueOf(driverId), String.valueOf(driverId));
    }

    /**
     * Same as the three-argument form with no pivot, so the window has a lower bound only.
     */
    public static List<Patch> fetchLastDaysFrom(int days, long driverId) {
        return fetchLastDaysFrom(days, null, driverId);
    }

    /**
     * Returns patches whose previous occurrence falls after midnight, a given number of days
     * before the pivot's day, and before the pivot itself when a pivot is given. Example: with
     * days 7 and a pivot P, the range is from midnight seven days before P's day up to P. With no
     * pivot, only the lower bound applies.
     */
    public static List<Patch> fetchLastDaysFrom(int days, String pivotDate, long driverId) {
        Timber.d("$$$ Patch fetchLastDaysFrom");

        // Pivot date without its trailing zone suffix, or the current UTC time when no pivot is given
        String pivotDateWithoutZone;
        if (pivotDate == null || pivotDate.isEmpty()) {
            pivotDateWithoutZone = DateUtils.getCurrentDateAsString("yyyy-MM-dd'T'HH:mm:ss", "UTC");
        } else {
            // Cuts at the last '-', which drops a trailing "-hhmm" zone. A pivot with no '-' makes
            // lastIndexOf return -1, and then substring throws.
            pivotDateWithoutZone = pivotDate.substring(0, pivotDate.lastIndexOf("-"));
        }

        long currentTimeInMillis = DateUtils.stringDate2Millis(pivotDateWithoutZone, "yyyy-MM-dd'T'HH:mm:ss");
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(currentTimeInMillis);
        // Because the offset is taken off before truncating, setToMidnight works on the day
        // reached after the shift, not on the parsed instant's own day.
        calendar.setTimeInMillis(calendar.getTimeInMillis() - Event.getTimezoneOffset(calendar));
        DateUtils.setToMidnight(calendar);
        // The offset is added back to the midnight-truncated value. The day subtraction below
        // therefore works from that instant.
        calendar.setTimeInMillis(calendar.getTimeInMillis() + Event.getTimezoneOffset(calendar));

        // Steps back whole days from the re-offset midnight. With days set to 0, that midnight
        // itself becomes the lower bound.
        calendar.add(Calendar.DAY_OF_MONTH, -days);
        String fromString = DateUtils.millisToDateString(calendar.getTimeInMillis(), "yyyy-MM-dd'T'HH:mm:ss") + "-0000";
        // The argument list must match the placeholders: four when the pivot adds its upper-bound
        // clause, three otherwise. Unlike the stripped copy used above, the pivot goes in with its
        // zone suffix.
        String[] args = pivotDate != null && !pivotDate.isEmpty() ?
                new String[]{fromString, pivotDate, String.valueOf(driverId), String.valueOf(driverId)} :
                new String[]{fromString, String.valueOf(driverId), String.valueOf(driverId)};

        // Both bounds are strict, so a patch exactly at the computed start, or exactly at the
        // pivot, is left out.
        return SugarRecord.findWithQuery(Patch.class,
                "SELECT * " +
                        "FROM PATCH " +
                        "WHERE (previous_date_time_occurrence > ?) " +
                        ((pivotDate != null && !pivotDate.isEmpty()) ? "AND (previous_date_time_occurrence < ?) " : "") +
                        "AND (driver = ? OR previous_driver = ?) " +
                        "ORDER BY date_edition",
                args);
    }

    /**
     * Works like fetchLastDaysFrom without a pivot, but counts days back from the device's current
     * local time and truncates to midnight before any offset is applied.
     */
    public static List<Patch> fetchLastDaysOld(int days, long driverId) {
        Timber.d("$$$ Patch fetchLastDaysFrom");
        Calendar calendar = Calendar.getInstance();
        calendar.add(Calendar.DAY_OF_MONTH, -days);
        DateUtils.setToMidnight(calendar);

        // The offset is added only while formatting, after midnight has been set. This is the
        // reverse of the order used in fetchLastDaysFrom.
        String fromString = DateUtils.millisToDateString(calendar.getTimeInMillis() + Event.getTimezoneOffset(calendar), "yyyy-MM-dd'T'HH:mm:ss") + "-0000";

        return SugarRecord.findWithQuery(Patch.class,
                "SELECT * " +
                        "FROM PATCH " +
                        "WHERE (previous_date_time_occurrence > ?) " +
                        "AND (driver = ? OR previous_driver = ?) " +
                        "ORDER BY date_edition",
                fromString, String.valueOf(driverId), String.valueOf(driverId));
    }

    /**
     * Ids are localDateTimeOccurrence keys from prepareToSave and are matched exactly. Using one
     * placeholder per id keeps the values out of the SQL text, and a null array throws when its
     * length is read.
     */
    public static List<Patch> getListPatchById(String[] patchIds) {
        StringBuilder questionMarks = new StringBuilder();
        for (int i = 0; i < patchIds.length; i++) {
            // Puts a comma before every placeholder except the first, so three ids give "?,?,?".
            questionMarks.append(questionMarks.length() == 0 ? "" : ",");
            questionMarks.append("?");
        }

        String questionMarksString = questionMarks.toString();

        String query = "SELECT * FROM patch WHERE local_date_time_occurrence in (" + questionMarksString + ")";

        return SugarRecord.findWithQuery(Patch.class, query, patchIds);
    }

    /**
     * Reports whether a stored IDENTIFIED_LOG_BASE_REPLACE patch already names this event as its
     * previous record. The patch must also have a record status other than active or
     * inactive-change-rejected.
     */
    public static boolean hasInactivePatchForEvent(Event event) {
        // This lookup must resolve, because a null result makes activePatchType.getId() below
        // throw.
        PatchType activePatchType = PatchType.getPatchTypeByMnemonic("IDENTIFIED_LOG_BASE_REPLACE");
        // Drops everything from the last '-' of the event's occurrence before the match against
        // the stored previous occurrence. An occurrence with no '-' throws here.
        String shortDate = event.getDateTimeOccurrence().substring(0, event.getDateTimeOccurrence().lastIndexOf("-"));

        // Every condition must hold. The two notEq tests exclude the active and rejected statuses,
        // and the six previous_* tests tie the patch to this exact event. first() returns null
        // when no row matches.
        Patch patch = Select.from(Patch.class)
                .where(
                        new Condition("previous_driver").eq(event.getDriverId())
                )
                .and(new Condition("record_status").notEq(String.valueOf(EventRecordStatus.EVENT_RECORD_ACTIVE.getId())))
                .and(new Condition("record_status").notEq(String.valueOf(EventRecordStatus.EVENT_RECORD_INACTIVE_CHANGE_REJECTED.getId())))
                .and(new Condition("type").eq(String.valueOf(activePatchType.getId())))
                .and(new Condition("previous_record_status").eq(event.getRecordStatus()))
                .and(new Condition("previous_record_origin").eq(event.getRecordOrigin()))
                .and(new Condition("previous_event_type").eq(event.getEventType()))
                .and(new Condition("previous_event_code").eq(event.getEventCode()))
                .and(new Condition("previous_date_time_occurrence").eq(shortDate))
                .first();

        Timber.d("@@@ Patch hasInactivePatchForEvent " + (patch != null));

        return patch != null;
    }
}
