/*
 * Stores one unidentified-driving event both as a Sugar ORM table row and as the Gson shape sent
 * upstream, and provides the static queries over those rows. createBaseUnidentifiedEvent fills in
 * location, vehicle and account data from GPS and the current vehicle. The no-argument constructor
 * adds device and CAN details from TruckData and preferences. makePrimaryKey appends a
 * status/origin/type/code suffix to dateTimeOccurrence, which is the unique column. Queries
 * compare that string against local-midnight bounds shifted to UTC, then handleListPatch drops
 * rows replaced by active patches and orders the rest newest-first; prepareToUpload strips the
 * suffix and copies the fields into the nested info object.
 */
package com.pellenex.eld.webservice.events.unidentified;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Build;

import br.com.jalnotor.protocol.open.app.EventWithAIMessage;
import br.com.jalnotor.protocol.open.util.DateTimeEvent;
import br.com.jalnotor.protocol.open.util.GpsData;

import com.google.android.gms.maps.model.LatLng;
import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;
import com.orm.SugarRecord;
import com.orm.dsl.Ignore;
import com.orm.dsl.Table;
import com.orm.dsl.Unique;
import com.orm.query.Condition;
import com.orm.query.Select;
import com.pellenex.eld.bluetooth.classic.CommService;
import com.pellenex.eld.home.telemetry.TruckData;
import com.pellenex.eld.preferences.GeneralPrefManager;
import com.pellenex.eld.util.DateUtils;
import com.pellenex.eld.util.LocationUtils;
import com.pellenex.eld.util.StringUtils;
import com.pellenex.eld.webservice.city.City;
import com.pellenex.eld.webservice.dongle.EldBluetoothDevice;
import com.pellenex.eld.webservice.events.Event;
import com.pellenex.eld.webservice.events.enums.DutyStatus;
import com.pellenex.eld.webservice.events.enums.EventRecordStatus;
import com.pellenex.eld.webservice.events.enums.EventType;
import com.pellenex.eld.webservice.events.enums.RealRecordOrigin;
import com.pellenex.eld.webservice.events.patch.transaction.Patch;
import com.pellenex.eld.webservice.user.User;
import com.pellenex.eld.webservice.user.account.Account;
import com.pellenex.eld.webservice.vehicle.LastValidCoordinates;
import com.pellenex.eld.webservice.vehicle.Vehicle;

import java.io.Serializable;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import timber.log.Timber;

/**
 * Sugar maps this class to the unidentified_event table used by the raw SQL below; the natural
 * order is the dateTimeOccurrence string.
 */
@Table
public class UnidentifiedEvent implements Comparable<UnidentifiedEvent>, Serializable
{
	public static final String TAG = UnidentifiedEvent.class.getSimpleName();

	/**
	 * Fixed driver id written into every uId by makeUid.
	 */
	private static final int DEFAULT_DRIVER_ID = 1;
	
	/**
	 * Stays 0 unless set elsewhere; with no dongle the constructor copies it into pin.
	 */
	@SerializedName("uIdSeq")			public Integer uIdSeq = 0;
	/**
	 * Defaults to automatic recording by the ELD and becomes part of uId.
	 */
	@SerializedName("rRecOrigin")		public Integer rRecOrigin = RealRecordOrigin.ORIGIN_AUTOMATICALLY_RECORDED_BY_ELD.getId();
	@SerializedName("appVersion")		public String appVersion = "Android - 1.2.2 (218)";
    @SerializedName("eld_fwVersion")	public String eld_fwVersion = "";
	@SerializedName("pin")				public Integer pin;
	@SerializedName("deviceId")			public String deviceId = "";
	@SerializedName("canProtocol")		public String canProtocol = "";
	@SerializedName("canBaudRate")		public String canBaudRate = "";
	@SerializedName("realVin")			public String realVin = "";
    @SerializedName("device_model")		public String deviceModel = "";
    @SerializedName("systemVersion")	public String systemVersion =  "Android " + Build.VERSION.RELEASE;

    @SerializedName("info") @Ignore		UnidentifiedEvent info;

	/**
	 * Process-wide, in-memory list shared by all callers; fetchAllToAccept hides any event
	 * matching an entry. Nothing here persists it, so it starts empty again in a new process.
	 */
	static List<UnidentifiedEvent> mListRejected = new ArrayList<>();

	@SerializedName("sequenceId")				String sequenceId;
	@SerializedName("dateTimeOccurrence")		@Unique String dateTimeOccurrence;
	@SerializedName("recordStatus")				String recordStatus;
	@SerializedName("recordOrigin")				String recordOrigin;
	@SerializedName("eventType")				String eventType;
	@SerializedName("eventCode")				String eventCode;
	@SerializedName("date")						String date;
	@SerializedName("vehicleVin")				String vehicleVin;
	@SerializedName("manualVin")				boolean manualVin;
	@SerializedName("powerUnitNumber")			String powerUnitNumber;
	@SerializedName("time")						String time;
	@SerializedName("vehicleMiles")				String vehicleMiles;
	@SerializedName("engineHours")				String engineHours;
	@SerializedName("latitude")					String latitude;
	@SerializedName("longitude")				String longitude;
	@SerializedName("distanceSinceLastValidCoordinates")			String distanceSinceLastValidCoordinates;
	@SerializedName("malfunctionIndicatorStatus")					String malfunctionIndicatorStatus;
	@SerializedName("dataDiagnosticEventIndicatorStatus")			String dataDiagnosticEventIndicatorStatus;
	@SerializedName("commentAnnotation")		String commentAnnotation;
	@SerializedName("automaticLocationDescription")					String automaticLocationDescription;
	/**
	 * Two uppercase hex digits set by calculateEventDataCheckValue.
	 */
	@SerializedName("eventDataCheckValue")		String eventDataCheckValue;
	@SerializedName("motorCarrier")				long motorCarrier;
	@SerializedName("accountId")				long accountId;
	@SerializedName("dateVersion")				String dateVersion;
	@SerializedName("malfunctionCode")			String malfunctionCode;
	/**
	 * Built by makeUid from the time, origin, codes, account, driver id and VIN.
	 */
	@SerializedName("uId")						public String uId;

	/**
	 * Copies every payload field from event except dateTimeOccurrence, vehicleVin and dateVersion,
	 * so this row keeps its own key, vehicle and version; info is not touched.
	 */
	public void setEventInfo(UnidentifiedEvent event)
	{
		this.sequenceId = event.sequenceId;
		this.recordStatus = event.recordStatus;
		this.recordOrigin = event.recordOrigin;
		this.eventType = event.eventType;
		this.eventCode = event.eventCode;
		this.date = event.date;
		this.manualVin = event.manualVin;
		this.powerUnitNumber = event.powerUnitNumber;
		this.time = event.time;
		this.vehicleMiles = event.vehicleMiles;
		this.engineHours = event.engineHours;
		this.latitude = event.latitude;
		this.longitude = event.longitude;
		this.distanceSinceLastValidCoordinates = event.distanceSinceLastValidCoordinates;
		this.malfunctionIndicatorStatus = event.malfunctionIndicatorStatus;
		this.dataDiagnosticEventIndicatorStatus = event.dataDiagnosticEventIndicatorStatus;
		this.commentAnnotation = event.commentAnnotation;
		this.automaticLocationDescription = event.automaticLocationDescription;
		this.eventDataCheckValue = event.eventDataCheckValue;
		this.motorCarrier = event.motorCarrier;
		this.accountId = event.accountId;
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
		this.malfunctionCode = event.malfunctionCode;
	}

	/**
	 * Builds info with the same field set as setEventInfo, leaving out dateTimeOccurrence,
	 * vehicleVin and dateVersion. Because it goes through the no-argument constructor, TruckData,
	 * CommService and preferences are read and then overwritten by the copies. The nested object's
	 * own info stays null.
	 */
	public void setupInfoEvent()
	{
		info = new UnidentifiedEvent();
		info.sequenceId = this.sequenceId;
		info.recordStatus = this.recordStatus;
		info.recordOrigin = this.recordOrigin;
		info.eventType = this.eventType;
		info.eventCode = this.eventCode;
		info.date = this.date;
		info.manualVin = this.manualVin;
		info.powerUnitNumber = this.powerUnitNumber;
		info.time = this.time;
		info.vehicleMiles = this.vehicleMiles;
		info.engineHours = this.engineHours;
		info.latitude = this.latitude;
		info.longitude = this.longitude;
		info.distanceSinceLastValidCoordinates = this.distanceSinceLastValidCoordinates;
		info.malfunctionIndicatorStatus = this.malfunctionIndicatorStatus;
		info.dataDiagnosticEventIndicatorStatus = this.dataDiagnosticEventIndicatorStatus;
		info.commentAnnotation = this.commentAnnotation;
		info.automaticLocationDescription = this.automaticLocationDescription;
		info.eventDataCheckValue = this.eventDataCheckValue;
		info.motorCarrier = this.motorCarrier;
		info.accountId = this.accountId;
		info.malfunctionCode = this.malfunctionCode;
		info.appVersion = this.appVersion;
        info.eld_fwVersion = this.eld_fwVersion;
		info.pin = this.pin;
		info.deviceId = this.deviceId;
		info.canProtocol = this.canProtocol;
		info.canBaudRate = this.canBaudRate;
		info.realVin = this.realVin;
        info.deviceModel = this.deviceModel;
        info.systemVersion = this.systemVersion;
		info.rRecOrigin = this.rRecOrigin;
        info.uId = this.uId;
        info.uIdSeq = this.uIdSeq;
	}

	/**
	 * Snapshots device state at creation: dongle firmware and PIN, the stored device key, the
	 * resolved CAN protocol and VIN from TruckData, and the phone maker and model. Field
	 * initializers run before this body, so the defaults above are already in place.
	 */
	public UnidentifiedEvent()
	{
		super();

		String dongleFirmware;

		// Without a dongle there is no firmware version or PIN to read
		if (!EldBluetoothDevice.isNoDongle()) {
			dongleFirmware = TruckData.getInstance().getDongleFirmwareVersion();
			this.eld_fwVersion = dongleFirmware;
			this.pin = TruckData.getInstance().getPin();
		} else {
			this.eld_fwVersion = "No Device";
			// uIdSeq still holds its initializer value here, so pin becomes 0.
			this.pin = this.uIdSeq;
		}

		this.deviceId = GeneralPrefManager.getInstance().getString("key_device_key").getOr("");
		this.canProtocol = String.valueOf(TruckData.getInstance().getResolvedProtocol().id);
		// canBaudRate carries the same protocol id string as canProtocol.
		this.canBaudRate = this.canProtocol;

		// Without a live Bluetooth link the protocol read above is not reported, so both fields
		// are blanked to empty strings.
		if (!CommService.getInstance().isBtConnected())
		{
			this.canProtocol  = "";
			this.canBaudRate = "";
		}

		this.realVin = TruckData.getInstance().getResolvedVin();
        this.deviceModel = Build.MANUFACTURER + " - " + Build.MODEL;
	}

	/**
	 * Full field copy, including dateTimeOccurrence, vehicleVin and dateVersion, which
	 * setEventInfo leaves out. It does not run the no-argument constructor, so no singletons are
	 * read; info is not copied and stays null.
	 */
	public UnidentifiedEvent(UnidentifiedEvent event)
	{
		super();

		this.sequenceId = event.sequenceId;
		this.dateTimeOccurrence = event.dateTimeOccurrence;
		this.recordStatus = event.recordStatus;
		this.recordOrigin = event.recordOrigin;
		this.eventType = event.eventType;
		this.eventCode = event.eventCode;
		this.date = event.date;
		this.vehicleVin = event.vehicleVin;
		this.manualVin = event.manualVin;
		this.powerUnitNumber = event.powerUnitNumber;
		this.time = event.time;
		this.vehicleMiles = event.vehicleMiles;
		this.engineHours = event.engineHours;
		this.latitude = event.latitude;
		this.longitude = event.longitude;
		this.distanceSinceLastValidCoordinates = event.distanceSinceLastValidCoordinates;
		this.malfunctionIndicatorStatus = event.malfunctionIndicatorStatus;
		this.dataDiagnosticEventIndicatorStatus = event.dataDiagnosticEventIndicatorStatus;
		this.commentAnnotation = event.commentAnnotation;
		this.automaticLocationDescription = event.automaticLocationDescription;
		this.eventDataCheckValue = event.eventDataCheckValue;
		this.motorCarrier = event.motorCarrier;
		this.accountId = event.accountId;
		this.dateVersion = event.dateVersion;
		this.malfunctionCode = event.malfunctionCode;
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

	}

    public String getDateTimeOccurrence()
    {
        return dateTimeOccurrence;
    }

    public void setDateTimeOccurrence(String dateTimeOccurrence)
    {
        this.dateTimeOccurrence = dateTimeOccurrence;
    }

    public String getSequenceId()
    {
        return sequenceId;
    }

    public void setSequenceId(String sequenceId)
    {
        this.sequenceId = sequenceId;
    }

    /**
     * Concatenates the four code strings with no separator: status "1", origin "2", type "1" and
     * code "3" give "1213". A null field appears as the text "null". This is the same text
     * makePrimaryKey appends after its '-'.
     */
    public void makeSequenceId()
    {
        this.sequenceId = String.valueOf(this.recordStatus + this.recordOrigin + this.eventType + this.eventCode);
    }

    public String getRecordStatus()
    {
        return recordStatus;
    }

    public void setRecordStatus(String recordStatus)
    {
        this.recordStatus = recordStatus;
    }

    public String getRecordOrigin()
    {
        return recordOrigin;
    }

    public void setRecordOrigin(String recordOrigin)
    {
        this.recordOrigin = recordOrigin;
    }

    public String getEventType()
    {
        return eventType;
    }

    public void setEventType(String eventType)
    {
        this.eventType = eventType;
    }

    public String getEventCode()
    {
        return eventCode;
    }

    public void setEventCode(String eventCode)
    {
        this.eventCode = eventCode;
    }

    public String getDate()
    {
        return date;
    }

    public void setDate(String date)
    {
        this.date = date;
    }

    public String getVehicleVin() {
        return vehicleVin;
    }

	public void setVehicleVin(String vehicleVin) {
		this.vehicleVin = vehicleVin;
	}

	public boolean isManualVin() {
		return manualVin;
	}

	public void setManualVin(boolean manualVin) {
		this.manualVin = manualVin;
	}

    public String getPowerUnitNumber()
    {
        return powerUnitNumber;
    }

    public void setPowerUnitNumber(String powerUnitNumber)
    {
        this.powerUnitNumber = powerUnitNumber;
    }

    public void setInfo(UnidentifiedEvent info) {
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

    public String getAutomaticLocationDescription() {
        return automaticLocationDescription;
    }

    public void setAutomaticLocationDescription(String automaticLocationDescription) {
        this.automaticLocationDescription = automaticLocationDescription;
    }

    public String getEventDataCheckValue() {
        return eventDataCheckValue;
    }

    public void setEventDataCheckValue(String eventDataCheckValue) {
        this.eventDataCheckValue = eventDataCheckValue;
    }

	public String getMalfunctionCode() {
		return malfunctionCode;
	}

	public void setMalfunctionCode(String malfunctionCode) {
		this.malfunctionCode = malfunctionCode;
	}

    public long getMotorCarrier() {
        return motorCarrier;
    }

    public void setMotorCarrier(long motorCarrier) {
        this.motorCarrier = motorCarrier;
    }

    public long getAccountId() {
        return accountId;
    }

    public void setAccountId(long accountId) {
        this.accountId = accountId;
    }

    public String getDateVersion() {
        return dateVersion;
    }

    public void setDateVersion(String dateVersion) {
        this.dateVersion = dateVersion;
    }

    public Integer getrRecOrigin() {
        return rRecOrigin;
    }

    public void setrRecOrigin(Integer rRecOrigin) {
        this.rRecOrigin = rRecOrigin;
    }

    public UnidentifiedEvent getInfo() {
        return info;
    }

    /**
     * Parses an "MMddyy" event date into a Calendar that keeps the current time of day. The
     * two-digit year is read as 2000 plus its value. All three numbers are parsed before any field
     * is set, so a null, short or non-numeric string returns the current date and time unchanged.
     */
    public static Calendar eventDateToCalendar(String date)
    {
        Calendar calendar = Calendar.getInstance();

        try
        {
            int month = Integer.parseInt(date.substring(0, 2));
            int day = Integer.parseInt(date.substring(2, 4));
            int year = Integer.parseInt(date.substring(4, 6));

            // Calendar months are zero-based, hence month - 1.
            calendar.set(Calendar.MONTH, month - 1);
            calendar.set(Calendar.DAY_OF_MONTH, day);
            calendar.set(Calendar.YEAR, year + 2000);
        }
        catch (Exception e)
        {
        }

        return calendar;

    }

    /**
     * Uses the device's current local date, so the day fetched changes at local midnight.
     */
    public static List<UnidentifiedEvent> fetchByToday(final long accountId, final String vehicleVin)
    {
        String date = Event.calendarToEventDate(Calendar.getInstance());
        Timber.d("fetch date : " + date);
        return fetchByDate(date, accountId, vehicleVin);

    }

    public static List<UnidentifiedEvent> fetchByTodayForPlot(final long accountId, final String vehicleVin)
    {
        String date = Event.calendarToEventDate(Calendar.getInstance());
        Timber.d("fetch date : " + date);
        return fetchByDateForPlot(date, accountId, vehicleVin);

    }

    /**
     * Returns the day's events newest-first and makes sure a plot has a state at the start of the
     * day. The latest event of the previous day is appended, relabelled to midnight of date, when
     * the day is empty or when its earliest event falls after midnight. Only the in-memory
     * object's dateTimeOccurrence changes; nothing here saves it.
     */
    public static List<UnidentifiedEvent> fetchByDateForPlot(String date, final long accountId, final String vehicleVin)
    {
        List<UnidentifiedEvent> result = fetchByDate(date, accountId, vehicleVin);

        if (result == null || result.isEmpty())
        {
 			// Steps back one calendar day from the parsed date, so month and year boundaries roll
 			// over.
 			Calendar calendarRange = eventDateToCalendar(date);
            calendarRange.add(Calendar.DAY_OF_MONTH, -1);

			List<UnidentifiedEvent> resultM1 = fetchByDate(Event.calendarToEventDate(calendarRange), accountId, vehicleVin);
			// Ascending then reversed, so index 0 is the latest event of the previous day.
			Collections.sort(resultM1);
			Collections.reverse(resultM1);

            calendarRange = eventDateToCalendar(date);
            DateUtils.setToMidnight(calendarRange);
            long range = calendarRange.getTimeInMillis() + Event.getTimezoneOffset(calendarRange);
            // Midnight of date as a UTC string with the "-0000" marker, the same form as the query
            // bounds.
            String rangeDateTime = DateUtils.millisToDateString(range, "yyyy-MM-dd'T'HH:mm:ss") + "-0000";

            if (resultM1 != null && !resultM1.isEmpty())
			{
                resultM1.get(0).setDateTimeOccurrence(rangeDateTime);
				result.add(resultM1.get(0));
			}
			else
			{
				resultM1 = new ArrayList<>();
			}

        }

        // Both this day and the day before may be empty.
        if (result.isEmpty())
        {
            return result;
        }

        UnidentifiedEvent firstEventOnDay = result.get(result.size() - 1);

        // Both sides of the comparison below are millis: midnight shifted by the offset, against
        // the parsed stored time of the earliest event.
        Calendar calendarRange = eventDateToCalendar(date);
        DateUtils.setToMidnight(calendarRange);
        long range = calendarRange.getTimeInMillis() + Event.getTimezoneOffset(calendarRange);
        calendarRange.setTimeInMillis(range);
        Calendar calendarEvent = Calendar.getInstance();
        calendarEvent.setTimeInMillis(DateUtils.stringDate2Millis(firstEventOnDay.getDateTimeOccurrence(),
                "yyyy-MM-dd'T'HH:mm:ss"));

        String rangeDateTime = DateUtils.millisToDateString(range, "yyyy-MM-dd'T'HH:mm:ss") + "-0000";

        // If the day's first event is after midnight, yesterday's last event is again added at
        // midnight to fill the gap. result is newest-first, so its last entry is the earliest
        // event of the day.
        if (calendarEvent.getTimeInMillis() > calendarRange.getTimeInMillis())
        {
            calendarRange = eventDateToCalendar(date);
            calendarRange.add(Calendar.DAY_OF_MONTH, -1);

            List<UnidentifiedEvent> resultM1 = fetchByDate(Event.calendarToEventDate(calendarRange), accountId, vehicleVin);
            Collections.sort(resultM1);
            Collections.reverse(resultM1);

			if (resultM1 != null && !resultM1.isEmpty())
			{
                resultM1.get(0).setDateTimeOccurrence(rangeDateTime);
				result.add(resultM1.get(0));
			}
			else
			{
				resultM1 = new ArrayList<>();
			}
        }

        return result;
    }

    /**
     * Returns one local day's events for an account and vehicle, minus those replaced by active
     * patches, newest-first. The date is an "MMddyy" string read by eventDateToCalendar.
     */
    public static List<UnidentifiedEvent> fetchByDate(String date, final long accountId, final String vehicleVin)
    {
        Calendar calendarFrom = eventDateToCalendar(date);
        Calendar calendarTo = eventDateToCalendar(date);

        DateUtils.setToMidnight(calendarFrom);
        DateUtils.setToMidnight(calendarTo);

        calendarTo.add(Calendar.DAY_OF_MONTH, 1);

        // Local midnight is shifted by the timezone offset so that the bounds are compared as the
        // UTC strings stored with a "-0000" marker. The day ends at the next midnight. Both bounds
        // are strict; stored values carry the key suffix, so an event at 00:00:00 sorts above the
        // lower bound and one at the next midnight sorts above the upper bound.
        long from = calendarFrom.getTimeInMillis() + Event.getTimezoneOffset(calendarFrom);
        long to = calendarTo.getTimeInMillis() + Event.getTimezoneOffset(calendarTo);

        String fromDateTime = DateUtils.millisToDateString(from, "yyyy-MM-dd'T'HH:mm:ss") + "-0000";
        String toDateTime = DateUtils.millisToDateString(to, "yyyy-MM-dd'T'HH:mm:ss") + "-0000";

        Timber.d("calendar range tz " + fromDateTime + " / " + toDateTime);

        List<UnidentifiedEvent> eventList = Select.from(UnidentifiedEvent.class)
                .where(new Condition("date_time_occurrence").gt(fromDateTime))
                .and(new Condition("date_time_occurrence").lt(toDateTime))
                .and(new Condition("account_id").eq(accountId))
                .and(new Condition("vehicle_vin").eq(vehicleVin))
                .list();

        // Patches of type UNIDENTIFIED_LOG_PATCH_NEW for the same account and vehicle decide which
        // rows are hidden; see handleListPatch.
        List<Patch> patchList = Patch.fetchByType("UNIDENTIFIED_LOG_PATCH_NEW", accountId, vehicleVin);
        handleListPatch(eventList, patchList);

        return eventList;
    }

    /**
     * Same as the four-argument form, with no event type filter.
     */
    public static List<UnidentifiedEvent> fetchAllGreaterThanDays(int days, final long accountId, final String vehicleVin)
    {
        return fetchAllGreaterThanDays(days, accountId, vehicleVin, null);

    }

    /**
     * Returns every event since local midnight, days days back, with no upper bound. With days 0
     * the range starts at today's midnight; with 7 it starts seven midnights back. eventType, when
     * not null, must equal the stored type string exactly. Rows are patched and ordered
     * newest-first like fetchByDate.
     */
    public static List<UnidentifiedEvent> fetchAllGreaterThanDays(int days, final long accountId, final String vehicleVin, final String eventType)
    {
        Calendar calendarFrom = Calendar.getInstance();
        calendarFrom.add(Calendar.DAY_OF_MONTH, -days);

        DateUtils.setToMidnight(calendarFrom);
        long from = calendarFrom.getTimeInMillis() + Event.getTimezoneOffset(calendarFrom);

        String fromDateTime = DateUtils.millisToDateString(from, "yyyy-MM-dd'T'HH:mm:ss") + "-0000";

        Timber.d("calendar range tz " + fromDateTime);

        Select select = Select.from(UnidentifiedEvent.class)
                .where(new Condition("date_time_occurrence").gt(fromDateTime));

        select.and(new Condition("account_id").eq(accountId))
                .and(new Condition("vehicle_vin").eq(vehicleVin));

        if (eventType != null)
        {
            select.and(new Condition("event_type").eq(eventType));
        }

        List<UnidentifiedEvent> eventList = select.list();

        List<Patch> patchList = Patch.fetchByType("UNIDENTIFIED_LOG_PATCH_NEW", accountId, vehicleVin);
        handleListPatch(eventList, patchList);

        return eventList;
    }

    /**
     * groupBy vehicle_vin returns one row per VIN among the account's events. Each VIN is matched
     * against the account's vehicles, and the matching vehicle's id, not its VIN, is added as a
     * string. VINs with no matching vehicle are left out, and the order follows the grouped rows.
     */
    public static String[] fetchVehiclesWithUnidentifiedEvents(long accountId)
    {
        List<UnidentifiedEvent> listUnidentifiedEvents = Select.from(UnidentifiedEvent.class)
                .where(new Condition("account_id").eq(accountId))
                .groupBy("vehicle_vin")
                .list();

        List<Vehicle> listVehicles = Vehicle.getListVehicle(accountId);

        List<String> listVehicleVinWithUnidentifiedEvents = new ArrayList<>();

        for(UnidentifiedEvent unidentifiedEvent : listUnidentifiedEvents)
        {
            boolean found = false;

            if(!listVehicleVinWithUnidentifiedEvents.contains(unidentifiedEvent.getVehicleVin()))
            {
                for (Vehicle vehicle : listVehicles)
                {
                    if (vehicle.getVin().equals(unidentifiedEvent.getVehicleVin()))
                    {
                        if (!listVehicleVinWithUnidentifiedEvents.contains(vehicle.getVin()))
                        {
                            listVehicleVinWithUnidentifiedEvents.add(String.valueOf(vehicle.getId()));
                        }

                        found = true;
                    }

                    if (found) {
                        break;
                    }
                }
            }
        }

        String[] results = new String[listVehicleVinWithUnidentifiedEvents.size()];
        results = listVehicleVinWithUnidentifiedEvents.toArray(results);

        return results;
    }

    /**
     * Returns all of the account's events for one VIN, with patched rows removed, newest-first.
     */
    public static List<UnidentifiedEvent> fetchAll(final String vehicleVin, final long accountId)
    {
        List<UnidentifiedEvent> eventList = Select.from(UnidentifiedEvent.class)
                .where(new Condition("account_id").eq(accountId))
                .and(new Condition("vehicle_vin").eq(vehicleVin))
                .list();

        List<Patch> patchList = Patch.fetchByType("UNIDENTIFIED_LOG_PATCH_NEW", accountId, vehicleVin);
        handleListPatch(eventList, patchList);

        return eventList;
    }

	/**
	 * Filters fetchAll against the in-memory rejected list. A match needs equal status, origin,
	 * type and code, and the stored dateTimeOccurrence must contain the rejected one. A rejected
	 * entry whose suffix was stripped therefore still matches the stored row that has it. The
	 * output stays newest-first.
	 */
	public static List<UnidentifiedEvent> fetchAllToAccept(final String vehicleVin, final long accountId)
	{
		List<UnidentifiedEvent> result = new ArrayList<>();

		for (UnidentifiedEvent event : fetchAll(vehicleVin, accountId))
		{
			boolean rejected = false;

			for (UnidentifiedEvent e : getListRejected())
			{
				if (event.getDateTimeOccurrence().contains(e.getDateTimeOccurrence()) &&
						event.getRecordStatus().equals(e.getRecordStatus()) &&
						event.getRecordOrigin().equals(e.getRecordOrigin()) &&
						event.getEventType().equals(e.getEventType()) &&
						event.getEventCode().equals(e.getEventCode()))
				{
					rejected = true;
					break;
				}
			}

			if (!rejected)
			{
				result.add(event);
			}

		}

		return result;
	}

    /**
     * Applies only patches whose own record status equals the active status. Each such patch
     * removes at most the first event whose dateTimeOccurrence contains the patch's previous
     * date-time and whose status, origin, type and code equal the patch's previous values. The
     * list changes in place and is then sorted newest-first, even with no patches. A non-numeric
     * patch status throws NumberFormatException.
     */
    public static void handleListPatch(List<UnidentifiedEvent> listEvents, List<Patch> listPatch)
    {
        for (Patch patch : listPatch)
        {
            if (Integer.parseInt(patch.getRecordStatus()) != EventRecordStatus.EVENT_RECORD_ACTIVE.getId())
            {
                continue;
            }

            for (int i = 0; i < listEvents.size(); i++)
            {
                UnidentifiedEvent event = listEvents.get(i);

                if (event.getDateTimeOccurrence().contains(patch.getPreviousDateTimeOccurrence()) &&
                        event.getRecordStatus().equals(patch.getPreviousRecordStatus()) &&
                        event.getRecordOrigin().equals(patch.getPreviousRecordOrigin()) &&
                        event.getEventType().equals(patch.getPreviousEventType()) &&
                        event.getEventCode().equals(patch.getPreviousEventCode()))
                {
					Timber.d(" MERGE UNIDENTIFIED EVENTS" + " ----- \n\n" +
							"Removing item event :" + " \n\n" + new Gson().toJson(event) + "\n\n" +
							new Gson().toJson(patch) + "\n\n");
					// The loop breaks right after the removal, so the shifted indices are never
					// read.
					listEvents.remove(i);
                    break;
                }
            }
        }

        // Sorting ascending by dateTimeOccurrence and then reversing gives newest-first, the order
        // fetchByDateForPlot relies on.
        Collections.sort(listEvents);
		Collections.reverse(listEvents);
    }

    /**
     * Counts back from today's local date.
     */
    public static List<UnidentifiedEvent> fetchLastDays(int days, long accountId)
    {
        return fetchLastDaysFrom(days, Event.calendarToEventDate(Calendar.getInstance()), accountId);
    }

    /**
     * Builds one '?' for each day, counting back from date, and the last argument is the account
     * id. The SQL reads this entity's own table filtered by account_id.
     */
    public static List<UnidentifiedEvent> fetchLastDaysFrom(int days, String date, long accountId)
    {
        // For days 3 from date D, the placeholders are "?,?,?" and datesArg is {D, D-1, D-2,
        // accountId}, matching the order of the '?' marks in the SQL.
        StringBuilder dates = new StringBuilder();
        String[] datesArg = new String[days + 1];

        for (int i = 0; i < days; i++)
        {
            dates.append(dates.length() == 0 ? "" : ",");
            dates.append("?");

            // Parsed again on each pass because add changes the calendar in place.
            Calendar range = eventDateToCalendar(date);
            range.add(Calendar.DAY_OF_MONTH, -i);
            datesArg[i] = Event.calendarToEventDate(range);
        }

        datesArg[datesArg.length - 1] = String.valueOf(accountId);

        Timber.d("fetchLastDays query: " + dates.toString() + " / " + Arrays.toString(datesArg));

        String sql = "SELECT * FROM unidentified_event WHERE date in (" + dates.toString() + ") and account_id = ?";
        List<UnidentifiedEvent> listEvents = SugarRecord.findWithQuery(UnidentifiedEvent.class, sql, datesArg);
        // Oldest-first here, unlike the patched fetches, and no patches are applied.
        Collections.sort(listEvents);
        return listEvents;
    }

    /**
     * Groups events by their local "MMddyy" day. Each list keeps the input order, but the HashMap
     * keeps no key order. Every dateTimeOccurrence needs a '-' after its date-time part, such as
     * the "-0000" marker or the key suffix, or the substring cuts into the date.
     */
    public static Map<String, List<UnidentifiedEvent>> getListMappedByDate(List<UnidentifiedEvent> listEvents)
    {
        Map<String, List<UnidentifiedEvent>> result = new HashMap<>();
        Calendar calendar = Calendar.getInstance();

        for (UnidentifiedEvent event : listEvents)
        {
            // Drops the text after the last '-' (the "-0000" zone marker or the key suffix) before
            // parsing. The offset is subtracted to turn the stored UTC time into a local day key.
            long millis = DateUtils.stringDate2Millis(event.getDateTimeOccurrence().substring(0,
                    event.getDateTimeOccurrence().lastIndexOf("-")), "yyyy-MM-dd'T'HH:mm:ss");
            calendar.setTimeInMillis(millis);
            calendar.setTimeInMillis(millis - Event.getTimezoneOffset(calendar));

            String key = Event.calendarToEventDate(calendar);

            if (!result.containsKey(key))
            {
                result.put(key, new ArrayList<UnidentifiedEvent>());
            }

            result.get(key).add(event);
        }

        return result;
    }

    @Override
    public int compareTo(UnidentifiedEvent event)
    {
        return this.getDateTimeOccurrence().compareTo(event.getDateTimeOccurrence());
    }

    /**
     * An event is old unless its local time is at or after local midnight of yesterday; null
     * counts as old. An event from late yesterday is not old, while one from the day before is. As
     * in getListMappedByDate, the string must end in a '-' suffix, which is dropped before
     * parsing.
     */
    public static boolean isOldEvent(UnidentifiedEvent event)
    {
		if (event == null)
		{
			return true;
		}

		String expectedDate = event.getDateTimeOccurrence();
		Calendar calendar = Calendar.getInstance();
		long millis = DateUtils.stringDate2Millis(expectedDate.substring(0, expectedDate.lastIndexOf(
				"-")), "yyyy-MM-dd'T'HH:mm:ss");
		calendar.setTimeInMillis(millis);
		calendar.setTimeInMillis(millis - Event.getTimezoneOffset(calendar));

		Calendar current = DateUtils.getUtcCalendar();
		// The current time gets the same offset subtraction as the event, so both sides are
		// compared in the same shifted frame before the step back to yesterday's midnight.
		current.setTimeInMillis(current.getTimeInMillis() - Event.getTimezoneOffset(current));
		current.add(Calendar.DAY_OF_MONTH, -1);
		DateUtils.setToMidnight(current);

		boolean result = true;

		if (calendar.getTimeInMillis() >= current.getTimeInMillis())
		{
			result = false;
		}

        return result;
    }

    /**
     * Sums the digits of date, time, vehicle miles, engine hours, latitude, longitude and power
     * unit number, then adds the numeric event type and code. The low byte of the total is rotated
     * left by three with StringUtils.circularLeftShift, XORed with 0xC3 and stored as two hex
     * digits. A missing date or time is first filled from dateTimeOccurrence and kept on the
     * object.
     */
    public void calculateEventDataCheckValue()
	{
	 	// dateTimeOccurrence is parsed as it stands, then shifted by the timezone offset; the
	 	// result is used only for the date and time fallbacks.
	 	long eventDateMillis = DateUtils.stringDate2Millis(getDateTimeOccurrence(), "yyyy-MM-dd'T'HH:mm:ss");
	    Calendar calendar = Calendar.getInstance();
	    calendar.setTimeInMillis(eventDateMillis - Event.getTimezoneOffset(calendar));

        int sum = 0;
        int calculatedCheckValue = 0;
		// Type and code must be numeric strings, or Integer.valueOf throws NumberFormatException.
		int type = Integer.valueOf(getEventType());
		int code = Integer.valueOf(getEventCode().toString());

		if (getDate() == null)
		{
			setDate(DateUtils.millisToDateString(calendar.getTimeInMillis(), "MMddyy"));
		}

	   // Each character of date, time and vehicle miles goes through Integer.valueOf, so these
	   // must be digits only; a '.' would throw. Engine hours skips non-digits.
	   for (int i = 0; i < getDate().length(); i++)
	   {
		   sum += Integer.valueOf(Character.toString(getDate().charAt(i)));
	   }

		if (getTime() == null)
		{
			setTime(DateUtils.millisToDateString(calendar.getTimeInMillis(), "HHmmss"));
		}

	   for (int i = 0; i < getTime().length(); i++)
	   {
		   sum += Integer.valueOf(Character.toString(getTime().charAt(i)));
	   }

	   if (getVehicleMiles() != null)
	   {
		   for (int i = 0; i < getVehicleMiles().toString().length(); i++)
		   {
			   sum += Integer.valueOf(Character.toString(getVehicleMiles().toString().charAt(i)));
		   }
	   }

	   if (getEngineHours() != null)
	   {
		   for (int i = 0; i < getEngineHours().toString().length(); i++)
		   {
			   if (StringUtils.isDigit(getEngineHours().charAt(i)))
			   {
				   sum += Integer.valueOf(Character.toString(getEngineHours().toString().charAt(i)));
			   }
		   }
	   }

	   // A character StringUtils.isLetter accepts adds its code minus '0', so a default "X"
	   // coordinate adds 88 − 48 = 40. Characters that are neither digits nor letters add nothing.
	   if (getLatitude() != null)
	   {
		   for (int i = 0; i < getLatitude().length(); i++)
		   {
			   if (StringUtils.isDigit(getLatitude().charAt(i)))
			   {
				   sum += Integer.valueOf(Character.toString(getLatitude().charAt(i)));
			   }
			   else if (StringUtils.isLetter(getLatitude().charAt(i)))
			   {
				   sum += getLatitude().charAt(i) - '0';
			   }
		   }
	   }

	   if (getLongitude() != null)
	   {
		   for (int i = 0; i < getLongitude().length(); i++)
		   {
			   if (StringUtils.isDigit(getLongitude().charAt(i)))
			   {
				   sum += Integer.valueOf(Character.toString(getLongitude().charAt(i)));
			   }
			   else if (StringUtils.isLetter(getLongitude().charAt(i)))
			   {
				   sum += getLongitude().charAt(i) - '0';
			   }
		   }
	   }

	   // A null power unit number, as for an event built with no current vehicle, adds nothing.
	   if (getPowerUnitNumber() != null)
	   for (int i = 0; i < getPowerUnitNumber().length(); i++)
	   {
		   if (StringUtils.isDigit(getPowerUnitNumber().charAt(i)))
		   {
			   sum += Integer.valueOf(Character.toString(getPowerUnitNumber().charAt(i)));
		   }
		   else if (StringUtils.isLetter(getPowerUnitNumber().charAt(i)))
		   {
			   sum += getPowerUnitNumber().charAt(i) - '0';
		   }
	   }

		// With a digit sum of 250, type 1 and code 3, the total is 254, and sum & 0xFF keeps 254;
		// a total of 300 would keep 44.
		sum += type + code + calculatedCheckValue;

		calculatedCheckValue = StringUtils.circularLeftShift(sum & 0xFF, 3) ^ 0xC3;
		// Casting to byte and formatting with %02X always gives two uppercase hex digits; 0x0A
		// becomes "0A".
		setEventDataCheckValue(String.format("%02X", (byte) (calculatedCheckValue & 0xFF)));

	}

	/**
	 * Returns the shared static list itself, so entries added through it are seen by every later
	 * fetchAllToAccept.
	 */
	public static List<UnidentifiedEvent> getListRejected()
	{
		return mListRejected;
	}

	/**
	 * makeUid runs first, so uId is built from dateTimeOccurrence before the suffix is added. A
	 * time "T08:30:00" with status 1, origin 2, type 1 and code 3 becomes "T08:30:00-1213".
	 * Calling this twice appends a second suffix.
	 */
	public void makePrimaryKey()
	{
		makeUid();
		this.dateTimeOccurrence += "-" + recordStatus + recordOrigin + eventType + eventCode;

	}

	/**
	 * Strips every '-' and ':' from dateTimeOccurrence, then joins rRecOrigin, type plus code,
	 * account id, the fixed driver id and the VIN with '_'. With time "T08:30:00", origin 1, type
	 * 1, code 3, account 7 and VIN V, the uid ends in "T083000_1_13_7_1_V".
	 */
	public void makeUid()
	{
		User.getPrimaryUser();
		uId = dateTimeOccurrence.replaceAll("-", "").replaceAll(":", "") + '_' + rRecOrigin + '_' + eventType +
				eventCode + '_' + accountId + '_' + DEFAULT_DRIVER_ID + '_' + vehicleVin;
	}

	/**
	 * Drops everything from the last '-' on, so a value ending in the key suffix returns to the
	 * bare date-time, then fills info from the fields. Without a suffix, the cut falls inside the
	 * date part.
	 */
	public void prepareToUpload()
	{
		this.dateTimeOccurrence = this.dateTimeOccurrence.substring(0, this.dateTimeOccurrence.lastIndexOf("-"));
		setupInfoEvent();
	}

	/**
	 * Goes through SugarRecord's static save, since this class does not extend SugarRecord.
	 */
	public void save()
	{
		SugarRecord.save(this);
	}

    /**
     * Builds an active event at the message's time, with rounded GPS, the current vehicle's VIN
     * and power unit number, the account's USDOT number as motor carrier, the account id, and a
     * city description. Event type, code, date, time, miles and engine hours are left for the
     * caller. With no current vehicle, the VIN is "", the power unit number is null, and motor
     * carrier and account id keep 0.
     */
    public static UnidentifiedEvent createBaseUnidentifiedEvent(Context context, EventWithAIMessage eventWithAIMsg, GpsData gpsData)
    {
		// Stays "X" when there is no GPS data or either coordinate is exactly 0.
		String latitude = "X";
		String longitude = "X";
		Vehicle currentVehicle;
		String vehicleVin = "";
		String locationDescription;
		String distanceSinceLastValidCoords = "0";
		float distanceMiles;

		DateTimeEvent dateTimeEvent = eventWithAIMsg.getDateTimeEvent();
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(dateTimeEvent.getTimeInMillis());
        DateUtils.setCalendarTimezone(calendar, "UTC");

        // The string carries no "-0000" marker and no key suffix yet.
        String dateTimeString = DateUtils.millisToDateString(calendar.getTimeInMillis(), "yyyy-MM-dd'T'HH:mm:ss");

        DecimalFormatSymbols formatSymbols = new DecimalFormatSymbols();
        formatSymbols.setDecimalSeparator('.');
        new DecimalFormat(".2", formatSymbols);

		locationDescription = City.getLocationDescription(context, gpsData, true);

		currentVehicle = Vehicle.getCurrentVehicle();
		if (currentVehicle != null)
		{
			vehicleVin = currentVehicle.getVin();
		}

		Account account = null;
		Long expectedMotorCarrier = null;

		if (currentVehicle != null)
        {
            account = currentVehicle.getAccount();
        }

        if (account != null)
        {
            expectedMotorCarrier = account.getUsdot();
        }

        LastValidCoordinates lastValidCoordinates = null;

		if (currentVehicle != null)
        {
            lastValidCoordinates = LastValidCoordinates.getById(currentVehicle.getId());
        }

        // Zero on either axis counts as no fix, so the distance stays "0" and the stored last
        // coordinate is left alone.
        if (gpsData != null && gpsData.getLatitude().toFloat() != 0 && gpsData.getLongitude().toFloat() != 0)
        {
            if (lastValidCoordinates != null)
            {
                LatLng newCoords = new LatLng(gpsData.getLatitude().toFloat(), gpsData.getLongitude().toFloat());
                LatLng coords = new LatLng(lastValidCoordinates.getLat(), lastValidCoordinates.getLng());

                // Measured against the coordinate stored before this event; the new fix is stored
                // only further down.
                distanceMiles = LocationUtils.getDistanceBetween2Points(coords, newCoords);
                // convert meters to miles
                distanceMiles *= 0.0006213712F;

                // Capped at 6 and truncated: 5000 m is about 3.11 miles and gives "3", while 20000
                // m is about 12.4 miles and gives "6".
                if (distanceMiles > 6) {
					distanceMiles = 6;
				}

                distanceSinceLastValidCoords = String.valueOf((int) distanceMiles);
            }

            // Rounds to two decimals: 41.23456 times 100 rounds to 4123 and prints as "41.23".
            latitude = String.valueOf(Math.round((double) gpsData.getLatitude().toFloat() * 100.0) / 100.0);
            longitude = String.valueOf(Math.round((double) gpsData.getLongitude().toFloat() * 100.0) / 100.0);

            if (currentVehicle != null)
            {
                // Only a valid fix with a known vehicle updates the stored last coordinate.
                LastValidCoordinates.addNewValidCoordinate(currentVehicle.getId(), gpsData);
            }
        }

		// The constructor adds device, firmware and CAN details at this point.
		UnidentifiedEvent unidentifiedEvent = new UnidentifiedEvent();
		unidentifiedEvent.setManualVin(Vehicle.isManualVin());
		unidentifiedEvent.setPowerUnitNumber(currentVehicle != null ? currentVehicle.getPowerUnitNumber() : null);
        unidentifiedEvent.setLatitude(latitude);
        unidentifiedEvent.setLongitude(longitude);
        unidentifiedEvent.setDateTimeOccurrence(dateTimeString);
		unidentifiedEvent.setRecordStatus(String.valueOf(EventRecordStatus.EVENT_RECORD_ACTIVE.getId()));
		unidentifiedEvent.setVehicleVin(vehicleVin);

        if (expectedMotorCarrier != null) {
			unidentifiedEvent.setMotorCarrier(expectedMotorCarrier);
		}

		unidentifiedEvent.setAutomaticLocationDescription(locationDescription);
		unidentifiedEvent.setDistanceSinceLastValidCoordinates(distanceSinceLastValidCoords);
		unidentifiedEvent.setMalfunctionIndicatorStatus("0");
		unidentifiedEvent.setDataDiagnosticEventIndicatorStatus("0");
		unidentifiedEvent.setCommentAnnotation(null);

		if (account != null)
		{
			unidentifiedEvent.setAccountId(account.getId());
		}
		return unidentifiedEvent;
    }

	/**
	 * Runs fetchAll on an AsyncTask worker thread and delivers the row count, after patch removal,
	 * to the listener on the main thread; a null listener drops the result.
	 */
	public static void countUnidentifiedEventAsync(final long accountId, final String vehicleVin,
                                                   final OnCountDoneListener listener)
    {
		new AsyncTask<Void, Void, Integer>() {

			@Override
			protected Integer doInBackground(Void... params)
			{
				List<UnidentifiedEvent> list = UnidentifiedEvent.fetchAll(vehicleVin, accountId);
				return list.size();
			}

			@Override
			protected void onPostExecute(Integer count)
			{
				super.onPostExecute(count);

				if (listener != null)
				{
					listener.onCountDone(count);
				}
			}

		}.execute();

	}

	/**
	 * Same pattern for fetchAllGreaterThanDays with no type filter; the list arrives newest-first.
	 */
	public static void fetchUnidentifiedEventAsyncFromLastDays(final int days, final long accountId,
			final String vehicleVin, final OnFetchDoneListener listener)
    {
		new AsyncTask<Void, Void, List<UnidentifiedEvent>>() {

			@Override
			protected List<UnidentifiedEvent> doInBackground(Void... params)
            {
				return UnidentifiedEvent.fetchAllGreaterThanDays(days, accountId, vehicleVin);
			}

			@Override
			protected void onPostExecute(List<UnidentifiedEvent> list)
			{
				super.onPostExecute(list);

				if (listener != null)
				{
					listener.onFetchDone(list);
				}
			}

		}.execute();

	}

	/**
	 * Loads only duty-status-change events from the last days, totals their engine hours off the
	 * main thread and reports on the main thread. Unlike the two methods above, the listener is
	 * called without a null check, so callers must pass one.
	 */
	public static void calculateElapsedEngineHoursFromLastDaysAsync(final int days, final long accountId,
			final String vehicleVin, final OnCalculateElapsedEngineHoursListener listener)
	{
		new AsyncTask<Void, Void, Float>() {

			@Override
			protected Float doInBackground(Void... params)
			{
				List<UnidentifiedEvent> list = UnidentifiedEvent.fetchAllGreaterThanDays(days, accountId, vehicleVin,
						String.valueOf(EventType.EVENT_TYPE_CHANGE_IN_DRIVER_DUTY_STATUS.getId()));

				return getElapsedEngineHours(list);
			}

			@Override
			protected void onPostExecute(Float elapsedEngineHours)
			{
				super.onPostExecute(elapsedEngineHours);

				listener.onCalculateElapsedEngineHoursDone(elapsedEngineHours);

			}
		}.execute();

	}

	/**
	 * Sorts the given list in place oldest-first and keeps only duty-status events coded ON or D
	 * that carry engine hours. Readings that never fall form a run; a drop ends the run, adding
	 * its highest value to the max total and the new lower reading to the min total. The result is
	 * max minus min, floored at 0. For 100, 105, 110, 2, 8 the max is 110 + 8 and the min is 100 +
	 * 2, giving 118 − 102 = 16, which is 10 + 6 hours.
	 */
	public static float getElapsedEngineHours(List<UnidentifiedEvent> list)
	{
		// Fewer than two events give 0 without sorting.
		if (list == null || list.isEmpty() || list.size() == 1)
		{
			return 0;
		}

		Collections.sort(list);

		float higherValueOnCycle = 0;
		float maxElapsedEngineHours = 0;
		float minElapsedEngineHours = -1;
		float elapsedEngineHours;
		float cyclesOnLine = 0;
		boolean lastIsReset = false;

		for (int i = 0; i < list.size(); i++)
		{
			UnidentifiedEvent currentUnidentifiedEvent = list.get(i);
			int eventType = Integer.parseInt(currentUnidentifiedEvent.getEventType());
			int eventCode = Integer.parseInt(currentUnidentifiedEvent.getEventCode());

			if (eventType != EventType.EVENT_TYPE_CHANGE_IN_DRIVER_DUTY_STATUS.getId() ||
					(eventCode != DutyStatus.DUTY_STATUS_ON.getId() &&
							eventCode != DutyStatus.DUTY_STATUS_D.getId()))
			{
				continue;
			}

			Timber.d("Unidentified event : eventType " +  eventType + " / eventCode " + eventCode +
					" / DTO " + currentUnidentifiedEvent.getDateTimeOccurrence() + " / eng hours " + currentUnidentifiedEvent.getEngineHours());

			// Engine hours stored as the text "null" are skipped like a real null; other
			// non-numeric text throws in parseFloat.
			if (currentUnidentifiedEvent.getEngineHours() == null || currentUnidentifiedEvent.getEngineHours().equals("null"))
			{
				continue;
			}

			float engineHours = Float.parseFloat(currentUnidentifiedEvent.getEngineHours());

			// -1 means no reading has been seen yet; the first kept reading starts the min total.
			if (minElapsedEngineHours == -1)
			{
				minElapsedEngineHours = engineHours;
			}

            if (engineHours >= higherValueOnCycle)
            {
                higherValueOnCycle = engineHours;
                lastIsReset = false;
                cyclesOnLine++;
            }
            else
            {
                Timber.d("Unidentified event : eventType " + eventType + " / eventCode " + eventCode +
                        " / engineHours " + engineHours + " / higherValueOnCycle " + higherValueOnCycle +
                        " / minElapsedEngineHours " + minElapsedEngineHours + " / elapsedEngineHours " + 0f);

                maxElapsedEngineHours += higherValueOnCycle;

                // A drop right after another drop leaves min alone, because the run it ends has no
                // readings.
                if (cyclesOnLine > 0)
                {
                    minElapsedEngineHours += engineHours;
                }
                higherValueOnCycle = engineHours;
                lastIsReset = true;
                cyclesOnLine = 0;
            }

		}

        // The open run's high is added only if the last reading did not drop; after a final drop,
        // that value is left out.
        if (!lastIsReset)
        {
            maxElapsedEngineHours += higherValueOnCycle;
        }

		elapsedEngineHours = maxElapsedEngineHours - (minElapsedEngineHours == -1 ? 0 : minElapsedEngineHours);

        if (elapsedEngineHours < 0)
        {
            elapsedEngineHours = 0;
        }

		Timber.d("Unidentified event : elapsedEngineHours " +  elapsedEngineHours + " / maXElapsedEngineHours " +
				maxElapsedEngineHours + " / minElapsedEngineHours " + minElapsedEngineHours);

		return elapsedEngineHours;
	}

	/**
	 * Receives the row count from countUnidentifiedEventAsync on the main thread; the int count is
	 * widened to long.
	 */
	public interface OnCountDoneListener
    {
		void onCountDone(long count);
	}

	/**
	 * Receives the newest-first list from fetchUnidentifiedEventAsyncFromLastDays on the main
	 * thread.
	 */
	public interface OnFetchDoneListener
	{
		void onFetchDone(List<UnidentifiedEvent> list);
	}

	/**
	 * Receives the total from calculateElapsedEngineHoursFromLastDaysAsync on the main thread,
	 * never below 0.
	 */
	public interface OnCalculateElapsedEngineHoursListener
	{
		void onCalculateElapsedEngineHoursDone(float elapsedEngineHours);
	}

}
