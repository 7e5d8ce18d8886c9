/*
 * Holds one edit of a log event, serialized with Gson and stored through the @Table annotation. It
 * keeps the event's values twice: once in the previous* fields and once in the matching editable
 * fields. It also records the app, dongle and phone details that apply to the edit. The
 * no-argument constructor reads those details from TruckData, the device-key preference, the
 * Bluetooth link and android.os.Build. The Patch constructor copies a stored patch, and setEvent
 * or setUnidentifiedEvent fill both copies from an event and then call fillUidIfNeed to derive the
 * uId key and counter. calculateEventDataCheckValue separately reduces the current fields to a
 * two-hex-digit check value.
 */
package com.pellenex.eld.webservice.events.patch.create;

import android.os.Build;

import com.google.gson.annotations.SerializedName;
import com.orm.dsl.Table;
import com.pellenex.eld.bluetooth.classic.CommService;
import com.pellenex.eld.home.telemetry.TruckData;
import com.pellenex.eld.preferences.GeneralPrefManager;
import com.pellenex.eld.util.DateUtils;
import com.pellenex.eld.util.StringUtils;
import com.pellenex.eld.webservice.dongle.EldBluetoothDevice;
import com.pellenex.eld.webservice.events.Event;
import com.pellenex.eld.webservice.events.enums.RealRecordOrigin;
import com.pellenex.eld.webservice.events.patch.PatchType;
import com.pellenex.eld.webservice.events.patch.transaction.Patch;
import com.pellenex.eld.webservice.events.unidentified.UnidentifiedEvent;
import com.pellenex.eld.webservice.terminal.HomeTerminal;
import com.pellenex.eld.webservice.user.Driver;
import com.pellenex.eld.webservice.user.User;
import com.pellenex.eld.webservice.user.account.Account;
import com.pellenex.eld.webservice.vehicle.Vehicle;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Calendar;

import timber.log.Timber;

@Table
public class PatchItem {
    /**
     * Driver the event belonged to before the edit, held only as an id. setEvent always takes it
     * from the event's driver id, even when the edit targets the co-driver. The Patch constructor
     * and setUnidentifiedEvent use id 1 when no driver is available.
     */
    @SerializedName("previousDriver")
    private PatchRelation previousDriver;
    /**
     * The previous* fields are filled from the same event, in the same call, as their current
     * counterparts. Right after setEvent or setUnidentifiedEvent they therefore hold equal values
     * until a setter changes the current side.
     */
    @SerializedName("previousDateTimeOccurrence")
    private String previousDateTimeOccurrence;
    @SerializedName("previousRecordStatus")
    private String previousRecordStatus;
    @SerializedName("previousRecordOrigin")
    private String previousRecordOrigin;
    /**
     * Comes from the event in setEvent, or from the user's login in setUnidentifiedEvent.
     * calculateEventDataCheckValue folds its characters into the check value.
     */
    @SerializedName("eldUsername")
    private String eldUsername;
    @SerializedName("manualVin")
    private boolean manualVin;
    @SerializedName("powerUnitNumber")
    private String powerUnitNumber;
    @SerializedName("previousEventType")
    private String previousEventType;
    @SerializedName("previousEventCode")
    private String previousEventCode;
    /**
     * Set to the current UTC time as "yyyy-MM-dd'T'HH:mm:ss" each time setEvent or
     * setUnidentifiedEvent runs. It is not refreshed on later setter calls.
     */
    @SerializedName("dateEdition")
    private String dateEdition;
    /**
     * Set only by the two-argument constructor, the Patch copy or the setter. setEvent uses it as
     * the eldUsername when the event has none and the edit is not for the co-driver.
     */
    @SerializedName("eldUserLogin")
    private String eldUserLogin;
    /**
     * Must be non-null before setEvent or setUnidentifiedEvent, because fillUidIfNeed reads its
     * mnemonic to decide whether uIdSeq is incremented.
     */
    @SerializedName("type")
    private SimplePatchType type;
    @SerializedName("driver")
    private PatchRelation driver;
    @SerializedName("vehicle")
    private PatchRelation vehicle;
    @SerializedName("dateTimeOccurrence")
    private String dateTimeOccurrence;
    @SerializedName("recordStatus")
    private String recordStatus;
    @SerializedName("recordOrigin")
    private String recordOrigin;
    @SerializedName("eventType")
    private String eventType;
    @SerializedName("eventCode")
    private String eventCode;
    /**
     * Not touched by setEvent or setUnidentifiedEvent; only the Patch constructor and the setter
     * assign it, so otherwise it stays 0.
     */
    @SerializedName("sequenceId")
    private long sequenceId;
    /**
     * Summed digit by digit in calculateEventDataCheckValue with no digit check, so every
     * character must parse with Integer.valueOf or that call throws NumberFormatException.
     */
    @SerializedName("vehicleMiles")
    private String vehicleMiles;
    /**
     * setUnidentifiedEvent rewrites a whole number here to two decimals;
     * calculateEventDataCheckValue sums only its digit characters.
     */
    @SerializedName("engineHours")
    private String engineHours;
    @SerializedName("latitude")
    private String latitude;
    @SerializedName("longitude")
    private String longitude;
    @SerializedName("automaticLocationDescription")
    private String automaticLocationDescription;
    @SerializedName("distanceSinceLastValidCoordinates")
    private String distanceSinceLastValidCoordinates;
    @SerializedName("malfunctionIndicatorStatus")
    private String malfunctionIndicatorStatus;
    @SerializedName("malfunctionCode")
    private String malfunctionCode;
    @SerializedName("dataDiagnosticEventIndicatorStatus")
    private String dataDiagnosticEventIndicatorStatus;
    @SerializedName("commentAnnotation")
    private String commentAnnotation;
    @SerializedName("driversLocationDescription")
    private String driversLocationDescription;
    @SerializedName("timeZoneOffsetFromUTC")
    private String timeZoneOffsetFromUTC;
    /**
     * setUnidentifiedEvent assigns this only when the user has a home terminal; otherwise it keeps
     * whatever value it already held.
     */
    @SerializedName("eventTimezone")
    private String eventTimezone;
    @SerializedName("dateOfTheCertifiedRecord")
    private String dateOfTheCertifiedRecord;
    /**
     * calculateEventDataCheckValue writes two uppercase hex digits here. setEvent and
     * setUnidentifiedEvent copy the event's value instead of recomputing it.
     */
    @SerializedName("eventDataCheckValue")
    private String eventDataCheckValue;
    @SerializedName("driverLicenseNumber")
    private String driverLicenseNumber;
    @SerializedName("vehicleVin")
    private String vehicleVin;
    /**
     * Kept as a number here, while the Patch constructor reads it from the patch as text and
     * parses it.
     */
    @SerializedName("motorCarrier")
    private long motorCarrier;
    @SerializedName("shippingDocument")
    private String shippingDocument;
    @SerializedName("trailerNumber")
    private String trailerNumber;
    @SerializedName("account")
    private PatchRelation account;
    @SerializedName("driverLicenseState")
    private String driverLicenseState;
    /**
     * The fields from here down describe the app, dongle and phone. They start as empty strings or
     * null and are filled either by the no-argument constructor or by copying from a Patch or an
     * event.
     */
    @SerializedName("appVersion")
    public String appVersion = "";
    @SerializedName("eld_fwVersion")
    public String eld_fwVersion = "";
    /**
     * Stays null with the two-argument constructor; otherwise it is the dongle's pin, 0 without a
     * dongle, or the copied value.
     */
    @SerializedName("pin")
    public Integer pin;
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
     * Initialized for every constructor from android.os.Build.VERSION.RELEASE. The Patch
     * constructor and setEvent or setUnidentifiedEvent then overwrite it with the copied value.
     */
    @SerializedName("systemVersion")
    public String systemVersion = "Android " + android.os.Build.VERSION.RELEASE;
    /**
     * Numeric origin id used in the uId. When null, fillUidIfNeed derives it from recordOrigin
     * through RealRecordOrigin.
     */
    @SerializedName("rRecOrigin")
    public Integer rRecOrigin;
    /**
     * Composite key built by makeUid from the occurrence time, origin, event type and code,
     * account, driver and VIN. A value copied from an event is kept as is.
     */
    @SerializedName("uId")
    public String uId;
    /**
     * Counter next to uId. fillUidIfNeed turns null into 0 and raises it by one for the two *_NEW
     * patch types.
     */
    @SerializedName("uIdSeq")
    public Integer uIdSeq = null;

    /**
     * Field initializers run before this body, so systemVersion and the empty-string defaults are
     * already set when the values below replace them.
     */
    public PatchItem() {
        appVersion = "Android - 1.2.2 (218)";

        // With a dongle, firmware and pin come from the shared TruckData instance. Without one,
        // they are set to "No Device" and 0 so neither is left empty or null.
        if (!EldBluetoothDevice.isNoDongle()) {
            eld_fwVersion = TruckData.getInstance().getDongleFirmwareVersion();
            pin = TruckData.getInstance().getPin();
        } else {
            eld_fwVersion = "No Device";
            pin = 0;
        }

        // Reads the stored device key, falling back to an empty string when the preference is
        // absent.
        deviceId = GeneralPrefManager.getInstance().getString("key_device_key").getOr("");

        // Both fields receive the same text, the id of the protocol TruckData resolved. For
        // example, a protocol id of 5 makes both "5".
        canProtocol = canBaudRate = String.valueOf(TruckData.getInstance().getResolvedProtocol().id);

        // When Bluetooth is not connected, both are cleared back to empty strings, so a stale
        // resolved protocol is not reported.
        if (!CommService.getInstance().isBtConnected()) {
            canProtocol = canBaudRate = "";
        }

        realVin = TruckData.getInstance().getResolvedVin();

        String btName = Build.MODEL;

        // Joins manufacturer and model with " - ". For example, manufacturer "Maker" and model
        // "M1" give "Maker - M1".
        deviceModel = Build.MANUFACTURER + " - " + btName;

    }

    /**
     * Skips the device capture done by the no-argument constructor, so metadata keeps its defaults
     * until setEvent or setUnidentifiedEvent copies it from the event.
     */
    public PatchItem(SimplePatchType type, String eldUserLogin) {
        this.eldUserLogin = eldUserLogin;
        this.type = type;
    }

    /**
     * Rebuilds the serializable form from a stored Patch, turning related entities into id-only
     * PatchRelation objects. The patch's type, vehicle and account must be non-null, since their
     * getters are called without checks.
     */
    public PatchItem(Patch patch) {
        // A patch with no previous driver is given relation id 1 rather than a null relation.
        if (patch.getPreviousDriver() == null) {
            this.previousDriver = new PatchRelation(1);
        } else {
            this.previousDriver = new PatchRelation(patch.getPreviousDriver().getId());
        }
        this.previousDateTimeOccurrence = patch.getPreviousDateTimeOccurrence();
        this.previousRecordStatus = patch.getPreviousRecordStatus();
        this.previousRecordOrigin = patch.getPreviousRecordOrigin();
        this.eldUsername = patch.getEldUsername();
        this.manualVin = patch.isManualVin();
        this.powerUnitNumber = patch.getPowerUnitNumber();
        this.previousEventType = patch.getPreviousEventType();
        this.previousEventCode = patch.getPreviousEventCode();
        this.dateEdition = patch.getDateEdition();
        this.eldUserLogin = patch.getEldUserLogin();
        // Only the mnemonic of the patch type is carried into a new SimplePatchType.
        this.type = new SimplePatchType(patch.getType().getMnemonic());
        // Same fallback as the previous driver: a null driver becomes relation id 1.
        if (patch.getDriver() == null) {
            this.driver = new PatchRelation(1);
        } else {
            this.driver = new PatchRelation(patch.getDriver().getId());
        }
        this.vehicle = new PatchRelation(patch.getVehicle().getId());
        this.dateTimeOccurrence = patch.getDateTimeOccurrence();
        this.recordStatus = patch.getRecordStatus();
        this.recordOrigin = patch.getRecordOrigin();
        this.eventType = patch.getEventType();
        this.eventCode = patch.getEventCode();
        this.sequenceId = patch.getSequenceId();
        this.vehicleMiles = patch.getVehicleMiles();
        this.engineHours = patch.getEngineHours();
        this.latitude = patch.getLatitude();
        this.longitude = patch.getLongitude();
        this.automaticLocationDescription = patch.getAutomaticLocationDescription();
        this.distanceSinceLastValidCoordinates = patch.getDistanceSinceLastValidCoordinates();
        this.malfunctionIndicatorStatus = patch.getMalfunctionIndicatorStatus();
        this.malfunctionCode = patch.getMalfunctionCode();
        this.dataDiagnosticEventIndicatorStatus = patch.getDataDiagnosticEventIndicatorStatus();
        this.commentAnnotation = patch.getCommentAnnotation();
        this.driversLocationDescription = patch.getDriversLocationDescription();
        this.timeZoneOffsetFromUTC = patch.getTimeZoneOffsetFromUTC();
        this.eventTimezone = patch.getEventTimezone();
        this.dateOfTheCertifiedRecord = patch.getDateOfTheCertifiedRecord();
        this.eventDataCheckValue = patch.getEventDataCheckValue();
        this.driverLicenseNumber = patch.getDriverLicenseNumber();
        this.vehicleVin = patch.getVehicleVin();
        // The patch stores the carrier as text. A null or non-numeric value makes Long.parseLong
        // throw NumberFormatException.
        this.motorCarrier = Long.parseLong(patch.getMotorCarrier());
        this.shippingDocument = patch.getShippingDocument();
        this.trailerNumber = patch.getTrailerNumber();
        this.account = new PatchRelation(patch.getAccount().getId());
        this.driverLicenseState = patch.getDriverLicenseState();
        // Metadata is copied from the patch instead of being read from the current device, so a
        // reloaded patch keeps the values recorded when it was made.
        this.appVersion = patch.appVersion;
        this.eld_fwVersion = patch.eld_fwVersion;
        this.pin = patch.pin;
        this.deviceId = patch.deviceId;
        this.canProtocol = patch.canProtocol;
        this.canBaudRate = patch.canBaudRate;
        this.realVin = patch.realVin;
        this.deviceModel = patch.deviceModel;
        this.systemVersion = patch.systemVersion;
        this.rRecOrigin = patch.rRecOrigin;
        this.uId = patch.uId;
        this.uIdSeq = patch.uIdSeq;
    }

    /**
     * Fills both copies of the event's values from an identified Event and then derives the uId
     * fields. Set type first, and eldUserLogin too when a fallback username is wanted. With
     * codriver true, the edit is attributed to the event's co-driver while previousDriver stays
     * the event's driver.
     */
    public void setEvent(Event event, boolean codriver) {
        // The vehicle is looked up by VIN within the event's account.
        Vehicle vehicle = Vehicle.getVehicleByVinAndAccount(event.getVehicleVin(), event.getAccountId());

        this.previousDriver = new PatchRelation(event.getDriverId());
        this.previousDateTimeOccurrence = event.getDateTimeOccurrence();
        this.previousRecordStatus = event.getRecordStatus();
        this.previousRecordOrigin = event.getRecordOrigin();
        this.previousEventType = event.getEventType();
        this.previousEventCode = event.getEventCode();
        this.eldUsername = event.getEldUsername();
        // A missing username is filled from eldUserLogin only for the primary driver. A co-driver
        // edit with no username leaves it null, which then adds nothing to the check value.
        if (eldUsername == null) {
            if (!codriver) {
                this.eldUsername = eldUserLogin;
            }
        }
        this.manualVin = event.isManualVin();
        this.powerUnitNumber = event.getPowerUnitNumber();
        this.dateEdition = DateUtils.getCurrentDateAsString("yyyy-MM-dd'T'HH:mm:ss", "UTC");
        if (codriver) {
            this.driver = new PatchRelation(event.getCoDriverId());
        } else {
            this.driver = new PatchRelation(event.getDriverId());
        }

        // When no vehicle matches, the vehicle relation is left as it was, which is null on a
        // freshly built instance.
        if (vehicle != null) {
            this.vehicle = new PatchRelation(vehicle.getId());
        }

        this.dateTimeOccurrence = event.getDateTimeOccurrence();
        this.recordStatus = event.getRecordStatus();
        this.recordOrigin = event.getRecordOrigin();
        this.eventType = event.getEventType();
        this.eventCode = event.getEventCode();

        this.vehicleMiles = event.getVehicleMiles();
        this.engineHours = event.getEngineHours();
        this.latitude = event.getLatitude();
        this.longitude = event.getLongitude();
        this.automaticLocationDescription = event.getAutomaticLocationDescription();
        this.distanceSinceLastValidCoordinates = event.getDistanceSinceLastValidCoordinates();
        this.malfunctionIndicatorStatus = event.getMalfunctionIndicatorStatus();
        this.malfunctionCode = event.getMalfunctionCode();
        this.dataDiagnosticEventIndicatorStatus = event.getDataDiagnosticEventIndicatorStatus();
        this.commentAnnotation = event.getCommentAnnotation();
        this.driversLocationDescription = event.getDriversLocationDescription();
        this.timeZoneOffsetFromUTC = event.getTimeZoneOffsetFromUTC();
        this.eventTimezone = event.getEventTimezone();
        this.dateOfTheCertifiedRecord = event.getDateOfTheCertifiedRecord();
        this.eventDataCheckValue = event.getEventDataCheckValue();
        this.driverLicenseNumber = event.getDriverLicenseNumber();
        this.vehicleVin = event.getVehicleVin();
        this.motorCarrier = event.getMotorCarrier();
        this.shippingDocument = event.getShippingDocument();
        this.trailerNumber = event.getTrailerNumber();
        this.account = new PatchRelation(event.getAccountId());
        this.driverLicenseState = event.getDriverLicenseState();

        // These copies replace any details the no-argument constructor captured, so the edit
        // carries the event's own app and device data.
        this.appVersion = event.appVersion;
        this.eld_fwVersion = event.eld_fwVersion;
        this.pin = event.pin;
        this.deviceId = event.deviceId;
        this.canProtocol = event.canProtocol;
        this.canBaudRate = event.canBaudRate;
        this.realVin = event.realVin;
        this.deviceModel = event.deviceModel;
        this.systemVersion = event.systemVersion;
        this.rRecOrigin = event.rRecOrigin;
        this.uId = event.uId;
        this.uIdSeq = event.uIdSeq;

        // Must come after every field above, because makeUid reads dateTimeOccurrence, eventType,
        // eventCode, account, driver and vehicleVin.
        fillUidIfNeed();
    }

    /**
     * Fills an edit from an event recorded without a driver and assigns it to the given user. With
     * a null user, the driver relations fall back to id 1, and username and licence fields are
     * null. A non-null user must have a person with a driver, because licence number and state are
     * read without checks.
     */
    public void setUnidentifiedEvent(UnidentifiedEvent event, User user) {
        Vehicle vehicle = Vehicle.getVehicleByVinAndAccount(event.getVehicleVin(), event.getAccountId());

        this.previousDriver = new PatchRelation(user == null ? 1 : user.getDriverId());
        this.previousDateTimeOccurrence = event.getDateTimeOccurrence();
        this.previousRecordStatus = event.getRecordStatus();
        this.previousRecordOrigin = event.getRecordOrigin();
        this.previousEventType = event.getEventType();
        this.previousEventCode = event.getEventCode();
        // The event has no username of its own, so the assigned user's login is used.
        this.eldUsername = user == null ? null : user.getLogin();

        this.manualVin = event.isManualVin();
        // A VIN with no matching vehicle leaves the power unit number null.
        this.powerUnitNumber = vehicle == null ? null : vehicle.getPowerUnitNumber();
        this.dateEdition = DateUtils.getCurrentDateAsString("yyyy-MM-dd'T'HH:mm:ss", "UTC");
        // The new driver is the assigned user, the same id already placed in previousDriver.
        this.driver = new PatchRelation(user != null ? user.getDriverId() : 1);
        Timber.d("Vehicle " + vehicle);

        if (vehicle != null) {
            this.vehicle = new PatchRelation(vehicle.getId());
        }

        this.dateTimeOccurrence = event.getDateTimeOccurrence();
        this.recordStatus = event.getRecordStatus();
        this.recordOrigin = event.getRecordOrigin();
        this.eventType = event.getEventType();
        this.eventCode = event.getEventCode();

        this.vehicleMiles = event.getVehicleMiles();
        this.engineHours = event.getEngineHours();

        // A whole-hours value such as "1234" becomes "1234.00", while "12.5" is left alone. The
        // symbols force a '.' separator, so a locale that writes decimals with a comma still
        // yields a dot. A non-numeric value without a dot makes parseDouble throw
        // NumberFormatException.
        if (engineHours != null && !engineHours.contains(".")) {
            double engineHoursDouble = Double.parseDouble(engineHours);
            DecimalFormatSymbols symbols = new DecimalFormatSymbols();
            symbols.setDecimalSeparator('.');
            DecimalFormat df = new DecimalFormat("0.00", symbols);
            engineHours = df.format(engineHoursDouble);
        }
        String timeZoneOffst;
        // The UTC offset comes from the assigned user, or from the primary user when none is
        // given. In that case User.getPrimaryUser must return a user.
        if (user != null) {
            timeZoneOffst = user.getTimeZoneOffsetStr();

            HomeTerminal homeTerminal = user.getHomeTerminal();
            if (homeTerminal != null) {
                eventTimezone = homeTerminal.getAvailableZone().getMnemonic();
            }
        } else {
            timeZoneOffst = User.getPrimaryUser().getTimeZoneOffsetStr();
        }

        this.latitude = event.getLatitude();
        this.longitude = event.getLongitude();
        this.automaticLocationDescription = event.getAutomaticLocationDescription();
        this.distanceSinceLastValidCoordinates = event.getDistanceSinceLastValidCoordinates();
        this.malfunctionIndicatorStatus = event.getMalfunctionIndicatorStatus();
        this.malfunctionCode = event.getMalfunctionCode();
        this.dataDiagnosticEventIndicatorStatus = event.getDataDiagnosticEventIndicatorStatus();
        this.commentAnnotation = event.getCommentAnnotation();
        // Fields that are not carried over from the unidentified event are cleared to null, not
        // copied.
        this.driversLocationDescription = null;
        this.timeZoneOffsetFromUTC = timeZoneOffst;

        this.dateOfTheCertifiedRecord = null;
        this.eventDataCheckValue = event.getEventDataCheckValue();
        this.driverLicenseNumber = user == null ? null : user.getPerson().getDriver().getLicenseNumber();
        this.vehicleVin = event.getVehicleVin();
        this.motorCarrier = event.getMotorCarrier();
        this.shippingDocument = null;
        this.trailerNumber = null;
        this.account = new PatchRelation(event.getAccountId());
        this.driverLicenseState = user == null ? null : user.getPerson().getDriver().getLicenseIssuingState().getMnemonic();

        this.appVersion = event.appVersion;
        this.eld_fwVersion = event.eld_fwVersion;
        this.pin = event.pin;
        this.deviceId = event.deviceId;
        this.canProtocol = event.canProtocol;
        this.canBaudRate = event.canBaudRate;
        this.realVin = event.realVin;
        this.deviceModel = event.deviceModel;
        this.systemVersion = event.systemVersion;
        this.rRecOrigin = event.rRecOrigin;
        this.uId = event.uId;
        this.uIdSeq = event.uIdSeq;

        fillUidIfNeed();
    }

    /**
     * Each step fills only a missing value, so values copied from the event survive a second call.
     * The increment, however, runs on every call for the two *_NEW types.
     */
    private void fillUidIfNeed() {
        // recordOrigin is set before this call, so the origin id is derived from the event's own
        // origin.
        if (rRecOrigin == null)
            rRecOrigin = RealRecordOrigin.getFromEventRecordOrigin(recordOrigin).getId();

        if (uId == null)
            makeUid();

        if (uIdSeq == null)
            uIdSeq = 0;

        // For the *_NEW types the counter moves past the copied value: a null uIdSeq ends at 1,
        // and a copied 2 ends at 3. Other types keep the value unchanged, and a null type or
        // mnemonic throws NullPointerException here.
        if (type.getMnemonic().equals("IDENTIFIED_LOG_PATCH_NEW") ||
                type.getMnemonic().equals("UNIDENTIFIED_LOG_PATCH_NEW")) {

            uIdSeq++;
        }
    }

    /**
     * Strips '-' and ':' from the occurrence, so "yyyy-MM-dd'T'HH:mm:ss" becomes
     * "yyyyMMdd'T'HHmmss". Event type and code are joined without a separator. With rRecOrigin 1,
     * type "1", code "3", account 7, driver 42 and VIN "V", the key is "<stamp>_1_13_7_42_V".
     * Called directly before fillUidIfNeed, a null rRecOrigin shows up as the text "null".
     */
    public void makeUid() {
        uId = dateTimeOccurrence.replaceAll("-", "").replaceAll(":", "") + "_" + rRecOrigin + "_" + eventType + eventCode + "_"
                + account.getId() + "_" + driver.getId() + "_" + vehicleVin;
    }

    public PatchRelation getPreviousDriver() {
        return previousDriver;
    }

    public void setPreviousDriver(PatchRelation previousDriver) {
        this.previousDriver = previousDriver;
    }

    public String getPreviousDateTimeOccurrence() {
        return previousDateTimeOccurrence;
    }

    public void setPreviousDateTimeOccurrence(String previousDateTimeOccurrence) {
        this.previousDateTimeOccurrence = previousDateTimeOccurrence;
    }

    public String getPreviousRecordStatus() {
        return previousRecordStatus;
    }

    public void setPreviousRecordStatus(String previousRecordStatus) {
        this.previousRecordStatus = previousRecordStatus;
    }

    public String getPreviousRecordOrigin() {
        return previousRecordOrigin;
    }

    public void setPreviousRecordOrigin(String previousRecordOrigin) {
        this.previousRecordOrigin = previousRecordOrigin;
    }

    public String getEldUsername() {
        return eldUsername;
    }

    public void setEldUsername(String eldUsername) {
        this.eldUsername = eldUsername;
    }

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

    public String getPreviousEventType() {
        return previousEventType;
    }

    public void setPreviousEventType(String previousEventType) {
        this.previousEventType = previousEventType;
    }

    public String getPreviousEventCode() {
        return previousEventCode;
    }

    public void setPreviousEventCode(String previousEventCode) {
        this.previousEventCode = previousEventCode;
    }

    public String getDateEdition() {
        return dateEdition;
    }

    public void setDateEdition(String dateEdition) {
        this.dateEdition = dateEdition;
    }

    public String getEldUserLogin() {
        return eldUserLogin;
    }

    public void setEldUserLogin(String eldUserLogin) {
        this.eldUserLogin = eldUserLogin;
    }

    public SimplePatchType getType() {
        return type;
    }

    /**
     * Resolves the stored mnemonic back to a PatchType entity by lookup.
     */
    public PatchType getTypeEntity() {
        return PatchType.getPatchTypeByMnemonic(getType().getMnemonic());
    }

    public void setType(SimplePatchType type) {
        this.type = type;
    }

    public PatchRelation getDriver() {
        return driver;
    }

    /**
     * Returns null when no user has this driver id.
     */
    public Driver getDriverEntity() {
        User user = User.getByDriverId(driver.getId());
        if (user != null)
            return user.getPerson().getDriver();
        else
            return null;
    }

    /**
     * Never returns null: with no matching user, it returns a new Driver that carries only the
     * relation's id.
     */
    public Driver getPreviousDriverEntity() {
        User user = User.getByDriverId(previousDriver.getId());
        if (user == null) {
            Driver empty = new Driver();
            empty.setId(previousDriver.getId());
            return empty;
        } else
            return user.getPerson().getDriver();
    }

    public void setDriver(PatchRelation driver) {
        this.driver = driver;
    }

    public PatchRelation getVehicle() {
        return vehicle;
    }

    /**
     * Unlike the account lookup, this tolerates an unset vehicle relation and returns null.
     */
    public Vehicle getVehicleEntity() {
        return vehicle == null ? null : Vehicle.getVehicleById(vehicle.getId());
    }

    public void setVehicle(PatchRelation vehicle) {
        this.vehicle = vehicle;
    }

    public String getDateTimeOccurrence() {
        return dateTimeOccurrence;
    }

    public void setDateTimeOccurrence(String dateTimeOccurrence) {
        this.dateTimeOccurrence = dateTimeOccurrence;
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

    public long getSequenceId() {
        return sequenceId;
    }

    public void setSequenceId(long sequenceId) {
        this.sequenceId = sequenceId;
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

    public String getAutomaticLocationDescription() {
        return automaticLocationDescription;
    }

    public void setAutomaticLocationDescription(String automaticLocationDescription) {
        this.automaticLocationDescription = automaticLocationDescription;
    }

    public String getDistanceSinceLastValidCoordinates() {
        return distanceSinceLastValidCoordinates;
    }

    public void setDistanceSinceLastValidCoordinates(String distanceSinceLastValidCoordinates) {
        this.distanceSinceLastValidCoordinates = distanceSinceLastValidCoordinates;
    }

    public String getMalfunctionIndicatorStatus() {
        return malfunctionIndicatorStatus;
    }

    public void setMalfunctionIndicatorStatus(String malfunctionIndicatorStatus) {
        this.malfunctionIndicatorStatus = malfunctionIndicatorStatus;
    }

    public String getMalfunctionCode() {
        return malfunctionCode;
    }

    public void setMalfunctionCode(String malfunctionCode) {
        this.malfunctionCode = malfunctionCode;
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

    public String getDriverLicenseNumber() {
        return driverLicenseNumber;
    }

    public void setDriverLicenseNumber(String driverLicenseNumber) {
        this.driverLicenseNumber = driverLicenseNumber;
    }

    public String getVehicleVin() {
        return vehicleVin;
    }

    public void setVehicleVin(String vehicleVin) {
        this.vehicleVin = vehicleVin;
    }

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

    public PatchRelation getAccount() {
        return account;
    }

    /**
     * The account relation must be set, because its id is read without a null check.
     */
    public Account getAccountEntity() {
        return Account.getAccountById(account.getId());
    }

    public void setAccount(PatchRelation account) {
        this.account = account;
    }

    public String getDriverLicenseState() {
        return driverLicenseState;
    }

    public void setDriverLicenseState(String driverLicenseState) {
        this.driverLicenseState = driverLicenseState;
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

    public Integer getuIdSeq() {
        return uIdSeq;
    }

    public void setuIdSeq(Integer uIdSeq) {
        this.uIdSeq = uIdSeq;
    }

    /**
     * Builds the check value from a sum of the event's parts. Event type and code are added as
     * whole numbers; the date, time and text fields add their digits. The low byte of the total is
     * then mixed as the existing comment describes and stored as two hex digits. Each numeric text
     * field must parse, or Integer.valueOf throws NumberFormatException.
     */
    public void calculateEventDataCheckValue() {
        long lEventDate;

        // dateTimeOccurrence must use the "yyyy-MM-dd'T'HH:mm:ss" pattern that setEvent and
        // setUnidentifiedEvent also use for dateEdition.
        lEventDate = DateUtils.stringDate2Millis(getDateTimeOccurrence(),"yyyy-MM-dd'T'HH:mm:ss");
        final Calendar lReportEventTime = Calendar.getInstance();
        // The occurrence is shifted by the offset Event.getTimezoneOffset returns for this
        // calendar before the date and time digits are taken.
        lReportEventTime.setTimeInMillis(lEventDate - Event.getTimezoneOffset(lReportEventTime));

        // Type and code count at their full value: type "1" and code "3" add 4 to the sum.
        int eventType = Integer.valueOf(getEventType());
        int eventCode = Integer.valueOf(getEventCode().toString());
        int date = 0;
        // Only the digits of the "MMddyy" form count, so a formatted "123456" would add
        // 1+2+3+4+5+6 = 21.
        String fd = DateUtils.millisToDateString(lReportEventTime.getTimeInMillis(), "MMddyy");
        for (int j = 0; j < fd.length(); j++) {
            date += Integer.valueOf(Character.toString(fd.charAt(j)));
        }
        int time = 0;
        // The time digits are summed the same way: "134502" adds 1+3+4+5+0+2 = 15.
        String time1 = DateUtils.millisToDateString(lReportEventTime.getTimeInMillis(), "HHmmss");
        for (int j = 0; j < time1.length(); j++) {
            time += Integer.valueOf(Character.toString(time1.charAt(j)));
        }

        int milage = 0;
        if (getVehicleMiles() != null)
            for (int j = 0; j < getVehicleMiles().toString().length(); j++) {
                milage += Integer.valueOf(Character.toString(getVehicleMiles().toString().charAt(j)));
            }

        int hours = 0;
        if (getEngineHours() != null) {
            for (int j = 0; j < getEngineHours().toString().length(); j++) {
                // Only digits count, so "1234.00" adds 1+2+3+4+0+0 = 10.
                if (StringUtils.isDigit(getEngineHours().charAt(j))) {
                    hours += Integer.valueOf(Character.toString(getEngineHours().toString().charAt(j)));
                }
            }
        }

        int latitude = 0;
        int longitude = 0;
        if (getLatitude() != null) {
            for (int j = 0; j < getLatitude().length(); j++) {
                // A digit adds its value. A character accepted by StringUtils.isLetter adds its
                // char code minus that of '0', so 'A' adds 65 - 48 = 17. Anything else adds
                // nothing.
                if (StringUtils.isDigit(getLatitude().charAt(j))) {
                    latitude += Integer.valueOf(Character.toString(getLatitude().charAt(j)));
                } else if (StringUtils.isLetter(getLatitude().charAt(j))) {
                    latitude += getLatitude().charAt(j) - '0';
                }
            }
        }
        // Longitude uses the same digit and letter rules as latitude.
        if (getLongitude() != null) {
            for (int j = 0; j < getLongitude().length(); j++) {
                if (StringUtils.isDigit(getLongitude().charAt(j))) {
                    longitude += Integer.valueOf(Character.toString(getLongitude().charAt(j)));
                } else if (StringUtils.isLetter(getLongitude().charAt(j))) {
                    longitude += getLongitude().charAt(j) - '0';
                }
            }

        }
        // Sums the power unit number with the digit and letter rules used for latitude.
        int vinNumberInt = 0;
        // A null power unit number, as for an unidentified event whose VIN matches no vehicle, adds nothing.
        if (getPowerUnitNumber() != null) {
            for (int j = 0; j < getPowerUnitNumber().length(); j++) {
                if (StringUtils.isDigit(getPowerUnitNumber().charAt(j))) {
                    vinNumberInt += Integer.valueOf(Character.toString(getPowerUnitNumber().charAt(j)));
                } else if (StringUtils.isLetter(getPowerUnitNumber().charAt(j))) {
                    vinNumberInt += getPowerUnitNumber().charAt(j) - '0';
                }
            }
        }
        // The username is summed with the same rules, so the letter 'a' adds 97 - 48 = 49.
        int userId = 0;
        if (getEldUsername() != null) {
            for (int j = 0; j < getEldUsername().length(); j++) {
                if (StringUtils.isDigit(getEldUsername().charAt(j))) {
                    userId += Integer.valueOf(Character.toString(getEldUsername().charAt(j)));
                } else if (StringUtils.isLetter(getEldUsername().charAt(j))) {
                    userId += getEldUsername().charAt(j) - '0';
                }
            }
        }
        // Low byte of the sum, rotated left by 3 and xored with 0xC3
        int eventData = (eventType + eventCode + date + time + milage + hours + latitude + longitude + vinNumberInt + userId) & 0xff;
        // Only the low byte enters the rotation: a total of 300 becomes 300 & 0xff = 44 before
        // shifting.
        eventData = StringUtils.circularLeftShift(eventData, 3);
        // The final mask limits the result to 0..255, whatever width circularLeftShift returns.
        eventData = (eventData ^ 0xc3) & 0xff;
        // The byte cast makes values above 127 negative, but %02X prints a negative byte as its
        // unsigned value, so 200 becomes (byte) -56 and prints "C8". The result is always two
        // uppercase hex digits.
        setEventDataCheckValue(String.format("%02X", (byte) eventData));
    }
}
