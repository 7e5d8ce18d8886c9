/*
 * Holds the latest vehicle readings from the ELD dongle and turns raw CAN and event values into
 * display and log figures. Incoming CanVar objects enter through setData, which routes each by
 * index to a setter. The setter stores the raw value, updates derived session strings and usually
 * emits the index on truckDataObservable; a VIN mismatch goes out on a second stream. Event
 * messages enter through updateDataWithEventAI, which reads the additional-information entries
 * through the static getAdditionalInformation helpers and overwrites the same cached strings.
 * Several conversions depend on the firmware numbers set by setDongleFirmwareVersion. Many methods
 * read state through the static instance created by init, so init must run first.
 */
package com.pellenex.eld.home.telemetry;

import android.content.Context;

import br.com.jalnotor.protocol.open.app.AdditionalInformation;
import br.com.jalnotor.protocol.open.app.CanVar;
import br.com.jalnotor.protocol.open.app.EventWithAIMessage;
import br.com.jalnotor.protocol.open.util.Converter;
import br.com.jalnotor.protocol.open.util.GpsData;

import com.pellenex.eld.util.StringUtils;
import com.pellenex.eld.webservice.dongle.EldBluetoothDevice;
import com.pellenex.eld.webservice.tracking.GpsInfoSource;
import com.pellenex.eld.webservice.user.User;
import com.pellenex.eld.webservice.vehicle.CanProtocol;
import com.pellenex.eld.webservice.vehicle.Vehicle;

import io.reactivex.Observable;
import io.reactivex.subjects.PublishSubject;

import java.io.UnsupportedEncodingException;
import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

import timber.log.Timber;

public class TruckData {

    /**
     * Firmware major and minor numbers that form the cut-off version compared in
     * isOldestSwVersion. Firmware below it selects the plain distance indexes and unscaled
     * distance values.
     */
    private static final int FW_VERSION_MAJOR_16 = 16;
    private static final int FW_VERSION_MINOR_13 = 13;
    /**
     * Pin value meaning none has been received; it is set at construction and restored by reset.
     */
    private static final int DEFAULT_PIN = -1;


    //Request Indexes
    public static final short REQUEST_PIN = 32;
    /**
     * Request indexes share the short index space used by notifyDataUpdated and setData, so
     * listeners on truckDataObservable can tell these updates apart from CanVar indexes.
     */
    public static final short REQUEST_FIRMWARE_VERSION = 33;
    /**
     * These two indexes are also matched in setData, so a CanVar carrying one of them is stored as
     * a malfunction accumulated time.
     */
    public static final short MALFUNCTION_ACCUMULATED_TIME_GPS = 36;
    public static final short MALFUNCTION_ACCUMULATED_TIME_CAN = 37;

    /**
     * Returns null until init has run. Many instance methods also read through this shared
     * instance instead of this, so init must come before their use.
     */
    public static TruckData getInstance() {
        return mTruckData;
    }

    /**
     * Replaces the shared instance, discarding all cached readings and firmware numbers held by
     * the previous one.
     */
    public static void init(Context context) {
        mTruckData = new TruckData(context);
    }

    /**
     * Shared instance set by init. It is package-visible, so other classes in the package can also
     * read or replace it.
     */
    static TruckData mTruckData;

    /**
     * Latest raw CanVar per signal. Each is replaced whole by its setter and cleared by reset, and
     * the getResolved methods convert these on each call rather than caching.
     */
    private CanVar protocol,
            vin, totalDistance, totalEngineHours, rpm, speed, fuelLevel, fuelEconomy, distanceSinceLastValidCoordinate,
            fuelRate, engineCoolantTemperature, ambientAirTemperature, currentGear, oilPressure, boostPressure,
            accumulatedDistance, elapsedEngineHours, gpsInfo,
            malfunctionAccumulatedTimeGps, malfunctionAccumulatedTimeCan;

    private Float odometerOfLastValidCoordinate = null;

    /**
     * Firmware numbers parsed by setDongleFirmwareVersion. Both stay 0 until then, which makes
     * isOldestSwVersion return true.
     */
    private int fwVersionMajorNumber = 0;
    private int fwVersionMinorNumber = 0;

    /**
     * A PublishSubject delivers each emitted index only to observers subscribed at that moment, so
     * late subscribers get no earlier updates. The subject stays private so only this class emits,
     * while callers subscribe through the Observable view.
     */
    private PublishSubject<Short> truckDataSubject = PublishSubject.create();
    public Observable<Short> truckDataObservable = truckDataSubject;

    /**
     * Emits true whenever setVin sees a valid VIN that differs from the current vehicle's VIN;
     * nothing is emitted when they match.
     */
    private PublishSubject<Boolean> truckVinOtherThanSelectedSubject = PublishSubject.create();
    public Observable<Boolean> truckVinOtherThanSelectedObservable = truckVinOtherThanSelectedSubject;

    Context context;

    /**
     * The last* values hold the newest converted totals. The first* values remember the first
     * total seen in the session, so the final figures can be computed as a difference when the
     * dongle's own partial counters are not used.
     */
    private String
            lastTotalEngineHours = null,
            lastTotalVehicleMiles = null,
            lastElapsedEngineHours = null,
            lastAccumulatedVehicleMiles = null,
            firstEngineHoursSession = null,
            firstVehicleMilesSession = null;

    /**
     * Distance since the last valid coordinate: the string holds whole miles clamped to 0–6 and
     * the int holds the raw reading. Both are written by the CanVar path and the event path.
     */
    private String resolvedDistanceSinceLastValidCoordinate = "0";
    private int rawResolvedDistanceSinceLastValidCoordinate = 0;

    private int resolvedSpeed = 0;
    /**
     * Last pin received, or DEFAULT_PIN.
     */
    private int pin = DEFAULT_PIN;
    /**
     * Last decoded position. It is left unchanged when a GPS CanVar fails to decode, but each
     * event overwrites it, possibly with null.
     */
    private GpsData gpsData = null;
    /**
     * Text built by setDongleFirmwareVersion in the form "HW: x.y | SW: x.y"; empty until then and
     * after reset.
     */
    String dongleFirmwareVersion = "";
    /**
     * The motion and power flags are only stored here; their setters are called from elsewhere and
     * do not notify observers.
     */
    boolean vehicleInMotion = false;
    boolean vehiclePowered = false;


    /**
     * Chooses which additional-information index holds the distance: the plain one for firmware
     * older than the cut-off, the extended one otherwise.
     */
    public byte getDistanceAiIndex() {

        return isOldestSwVersion() ? AdditionalInformation.AI_INDEX_CAN_DISTANCE : AdditionalInformation.AI_INDEX_CAN_EXT_DISTANCE;
    }

    /**
     * Same firmware choice for CanVar indexes; setData applies the matching rule when deciding
     * which distance CanVar to store.
     */
    public short getDistanceCanVarIndex() {

        return isOldestSwVersion() ? CanVar.CAN_VAR_INDEX_DISTANCE : CanVar.CAN_VAR_INDEX_EXT_DISTANCE;
    }

    /**
     * Only stores the context. Getters that go through mTruckData report the shared instance's
     * readings, not this object's.
     */
    public TruckData(Context context) {
        this.context = context;
    }

    public CanVar getVin() {
        return vin;
    }

    /**
     * Returns "-" when no VIN CanVar is held or it reports no data; otherwise returns the CanVar's
     * string form.
     */
    public String getResolvedVin() {
        return getVin() != null && getVin().getData() != null && getVin().isDataAvailable() ?
                getVin().stringValue() :
                "-";
    }

    public void setVin(CanVar vin) {
        this.vin = vin;
        // Observers are notified before the comparison, so they see the new VIN even when it is
        // then flagged as different.
        notifyDataUpdated(CanVar.CAN_VAR_INDEX_VEHICLE_ID);

        // The mismatch check runs only when a primary user and a current vehicle exist, and only
        // for a VIN that passes Vehicle.isVinValid. The "-" placeholder is excluded explicitly.
        if (User.getPrimaryUser() != null && Vehicle.getCurrentVehicle() != null) {
            String tmpVin = getResolvedVin();

            if (tmpVin != null && !tmpVin.isEmpty() && !tmpVin.equals("-") && Vehicle.isVinValid(tmpVin)) {
                Timber.d("VIN " + tmpVin);

                if (!Vehicle.getCurrentVehicle().getVin().equals(tmpVin)) {
                    notifyInvalidVin();
                }
            }
        }

    }

    /**
     * Maps any negative pin, including DEFAULT_PIN, to -1.
     */
    public int getResolvedPin() {
        return getPin() < 0 ? -1 : getPin();
    }


    public int getPin() {
        return pin;
    }

    public void setPin(int pin) {
        this.pin = pin;
        // Emits REQUEST_PIN so observers can tell pin updates from CanVar updates.
        notifyDataUpdated(REQUEST_PIN);

    }

    public CanVar getCurrentGear() {
        return currentGear;
    }

    public void setCurrentGear(CanVar currentGear) {
        this.currentGear = currentGear;
        notifyDataUpdated(CanVar.CAN_VAR_INDEX_CURRENT_GEAR);
    }

    public boolean isResolvedGearDataAvailable() {
        return mTruckData.getCurrentGear() != null && mTruckData.getCurrentGear().isDataAvailable();
    }

    /**
     * Raw gear values are offset by 0x7D (125). Raw 125 gives 0 and "N", 128 gives 3 and "3", 124
     * gives -1 and "R", and a result of 126 (raw 251) gives "P". Missing data or a failing read
     * also yields "N".
     */
    public String getResolvedGear() {
        long resolvedGear = 0L;
        if( mTruckData.getCurrentGear() != null && mTruckData.getCurrentGear().isDataAvailable() && mTruckData.getCurrentGear().getData() != null ){
            try{
                resolvedGear = mTruckData.getCurrentGear().getDataInt() - 0x7D;
            }
            catch (Exception e){ }
        }

        // The three assignments run in order, so the later checks override the first: negative
        // values become "R", and exactly 126 becomes "P".
        String mode = resolvedGear > 0 ? String.valueOf(resolvedGear) : "N";
        mode = (resolvedGear < 0 ) ? "R" : mode;
        mode = (resolvedGear == 126 ) ? "P" : mode;

        return mode;
    }

    public CanVar getSpeed() {
        return speed;

    }

    /**
     * Scales the raw integer by the unit of the CanVar's type. Returns 0 when no data is
     * available, which isVehicleInMotionBasedOnSpeed treats as stopped.
     */
    public float getResolvedSpeed() {
        float resolvedSpeed = 0;
        if( mTruckData.getSpeed() != null && mTruckData.getSpeed().isDataAvailable() ) {
            resolvedSpeed = mTruckData.getSpeed().getDataInt() * mTruckData.getSpeed().getType().getUnit();
        }

        return resolvedSpeed;
    }

    public void setSpeed(CanVar speed) {
        this.speed = speed;
        notifyDataUpdated(CanVar.CAN_VAR_INDEX_SPEED);
    }

    public CanVar getRpm() {
        return rpm;
    }

    public void setRpm(CanVar rpm) {
        this.rpm = rpm;
        notifyDataUpdated(CanVar.CAN_VAR_INDEX_RPM);
    }

    /**
     * Multiplies the raw value by 0.25 and caps the result at 3000: raw 8000 gives 2000, and raw
     * 16000 gives 4000, which is capped to 3000. Missing data gives 0.
     */
    public int getResolvedRpm() {
        if (getRpm() == null || !getRpm().isDataAvailable()) {
            return 0;
        }

        int tmpRpm = Math.round(rpm.getDataInt() * 0.25f);

        return tmpRpm > 3000 ? 3000 : tmpRpm;
    }

    /**
     * Derives the miles string by dividing the raw reading by 1000, rounding, then applying the
     * miles factor. Raw 3500 gives 3.5, rounded to 4; 4 times 0.6213712 is 2.49, rounded to 2 and
     * stored as "2". Results are clamped to 0–6.
     */
    public void setDistanceSinceLastValidCoordinate(CanVar distanceSinceLastValidCoordinate) {
        this.distanceSinceLastValidCoordinate = distanceSinceLastValidCoordinate;

        int tmpDistanceSinceLastValidCoordinate = 0;
        int tmpRawDistanceSinceLastValidCoordinate = 0;
        // With no data both derived values fall back to zero and no update is emitted; only the
        // available-data branch notifies observers.
        if (distanceSinceLastValidCoordinate == null || !distanceSinceLastValidCoordinate.isDataAvailable()) {
            setRawResolvedDistanceSinceLastValidCoordinate(0);
            setResolvedDistanceSinceLastValidCoordinate("0");
        } else {
            // If reading the raw value throws, both temporaries stay 0, so the stored values
            // become 0 and "0" but observers are still notified.
            try {
                float tmpFloat = distanceSinceLastValidCoordinate.getDataInt() / 1000.0f;   //to kilometers

                tmpDistanceSinceLastValidCoordinate = Math.round(tmpFloat);
                tmpRawDistanceSinceLastValidCoordinate = Math.round(distanceSinceLastValidCoordinate.getDataInt());
            } catch (Exception ignored) {
            }

            setRawResolvedDistanceSinceLastValidCoordinate(tmpRawDistanceSinceLastValidCoordinate);

            // Rounding to whole kilometres happens before this conversion, so small readings can
            // end at zero: raw 400 gives 0 km and 0 miles.
            tmpDistanceSinceLastValidCoordinate = Math.round(0.6213712f * tmpDistanceSinceLastValidCoordinate);     //to miles

            if (tmpDistanceSinceLastValidCoordinate < 0) {
                tmpDistanceSinceLastValidCoordinate = 0;
            }

            if (tmpDistanceSinceLastValidCoordinate > 6) {
                tmpDistanceSinceLastValidCoordinate = 6;
            }
            setResolvedDistanceSinceLastValidCoordinate(String.valueOf(tmpDistanceSinceLastValidCoordinate));
            notifyDataUpdated(CanVar.CAN_VAR_INDEX_DISTANCE_SINCE_LP);
        }
    }

    public CanVar getDistanceSinceLastValidCoordinate() {
        return distanceSinceLastValidCoordinate;
    }

    public String getResolvedDistanceSinceLastValidCoordinate() {
        return resolvedDistanceSinceLastValidCoordinate;
    }

    public void setResolvedDistanceSinceLastValidCoordinate(String resolvedDistanceSinceLastValidCoordinate) {
        this.resolvedDistanceSinceLastValidCoordinate = resolvedDistanceSinceLastValidCoordinate;

        Timber.d("4135  resolvedDistanceSinceLastValidCoordinate " + resolvedDistanceSinceLastValidCoordinate);

    }

    public void setRawResolvedDistanceSinceLastValidCoordinate(int rawResolvedDistanceSinceLastValidCoordinate) {
        this.rawResolvedDistanceSinceLastValidCoordinate = rawResolvedDistanceSinceLastValidCoordinate;

        Timber.d("4135  resolvedDistanceSinceLastValidCoordinate " + resolvedDistanceSinceLastValidCoordinate);

    }

    public int getRawResolvedDistanceSinceLastValidCoordinate() {
        return rawResolvedDistanceSinceLastValidCoordinate;
    }

    public String getLastAccumulatedVehicleMiles() {
        return lastAccumulatedVehicleMiles;
    }

    public void setLastAccumulatedVehicleMiles(String lastAccumulatedVehicleMiles) {
        this.lastAccumulatedVehicleMiles = lastAccumulatedVehicleMiles;
    }

    /**
     * Stores the odometer CanVar, then refreshes lastTotalVehicleMiles from
     * getResolvedTotalDistance in whole miles, so 1000 km becomes 621. When no value resolves, it
     * clears the miles string and returns without notifying observers.
     */
    public void setTotalDistance(CanVar totalDistance) {
        this.totalDistance = totalDistance;

        try{
            Long value = mTruckData.getResolvedTotalDistance();
            if( value == null ) {
                setLastTotalVehicleMiles(null);
                return;
            }
            // The long cast truncates the float product toward zero, and setLastTotalVehicleMiles
            // may also seed the session start value.
            setLastTotalVehicleMiles( String.valueOf( (long) ( value * 0.6213712f ) ) );
        }
        catch ( Exception ignored ){}

        notifyDataUpdated(CanVar.CAN_VAR_INDEX_DISTANCE);
    }

    public CanVar getTotalDistance() {
        return totalDistance;
    }

    /**
     * Reads the first four data bytes as an unsigned big-endian count and multiplies by 5 for
     * firmware at or above the cut-off. It then divides by 1000 with integer division: raw 200000
     * on newer firmware gives 1000000, then 1000. Returns null when no data is available, and 0
     * when decoding throws.
     */
    public Long getResolvedTotalDistance() {
        Long resolvedTotalDistance = null;

        if( mTruckData.getTotalDistance() != null && mTruckData.getTotalDistance().isDataAvailable() )
        {
            long resolvedValue = 0;
            try{
                long tmpLong = bufferDataToLong(mTruckData.getTotalDistance().getData());
                if( !mTruckData.isOldestSwVersion() )
                {
                    tmpLong = (long)(tmpLong * 5.0f);
                }
                resolvedValue = tmpLong / 1000;
            }
            catch ( Exception ignored ){}

            resolvedTotalDistance = resolvedValue;
        }

        return resolvedTotalDistance;
    }

    /**
     * Treats a missing odometer as 0, so this never returns null; 1000 km gives about 621.37.
     */
    public Float getResolvedTotalDistanceMph() {

        Long resolvedTotalDistanceKilometers = mTruckData.getResolvedTotalDistance();

        if( resolvedTotalDistanceKilometers == null )
            resolvedTotalDistanceKilometers = 0L;

        return resolvedTotalDistanceKilometers*0.6213712f;
    }

    /**
     * Same flow as setTotalDistance, for the partial distance. The resolved value is converted to
     * miles and truncated to an int string. A null value clears lastAccumulatedVehicleMiles
     * without notifying, and observers receive the same distance index as for the odometer.
     */
    public void setAccumulatedDistance(CanVar accumulatedDistance) {
        this.accumulatedDistance = accumulatedDistance;

        try{
            Float value = mTruckData.getResolvedAccumulatedDistance();
            if( value == null ) {
                setLastAccumulatedVehicleMiles(null);
                return;
            }
            setLastAccumulatedVehicleMiles( String.valueOf( (int) ( Float.valueOf( value * 0.6213712f ).floatValue() ) ) );
        }
        catch ( Exception ignored ){}

        notifyDataUpdated(CanVar.CAN_VAR_INDEX_DISTANCE);
    }

    public CanVar getAccumulatedDistance() {
        return accumulatedDistance;
    }

    /**
     * Decodes the first four bytes, divides by 1000 and rounds to a whole number, with no firmware
     * scaling: raw 1500 gives 1.5, then 2.0. Returns null without data and 0 if decoding throws.
     */
    public Float getResolvedAccumulatedDistance() {
        Float resolvedAccumulatedDistance = null;

        if( mTruckData.getAccumulatedDistance() != null && mTruckData.getAccumulatedDistance().isDataAvailable() )
        {
            float resolvedValue = 0;
            try{
                resolvedValue = (float)( Math.round( bufferDataToLong(mTruckData.getAccumulatedDistance().getData())/1000.0f ) );
            }
            catch ( Exception ignored ){}

            resolvedAccumulatedDistance = resolvedValue;
        }

        return resolvedAccumulatedDistance;
    }

    public String getLastTotalVehicleMiles() {
        return lastTotalVehicleMiles;
    }

    /**
     * A null argument also clears the session start, and a non-null argument seeds it only while
     * it is null or empty. After a null reading, the next non-null total becomes the new session
     * start.
     */
    public void setLastTotalVehicleMiles(String lastTotalVehicleMiles) {
        this.lastTotalVehicleMiles = lastTotalVehicleMiles;

        if (lastTotalVehicleMiles == null || firstVehicleMilesSession == null || firstVehicleMilesSession.equals("")) {
            setFirstVehicleMilesSession(lastTotalVehicleMiles);
        }
    }

    public String getFirstVehicleMilesSession() {
        return firstVehicleMilesSession;
    }

    public void setFirstVehicleMilesSession(String firstVehicleMilesSession) {
        this.firstVehicleMilesSession = firstVehicleMilesSession;
    }

    /**
     * True when the partial-distance miles exist, or when both the latest total and the
     * session-start total exist.
     */
    public boolean isValidAccumulatedVehicleMiles() {
        boolean accumulatedCondition = getLastAccumulatedVehicleMiles() != null,
                totalCondition = getLastTotalVehicleMiles() != null && getFirstVehicleMilesSession() != null;

        return accumulatedCondition || totalCondition;
    }

    /**
     * Prefers the dongle's partial-distance miles unless EldBluetoothDevice reports no dongle;
     * otherwise uses the latest total minus the session start, so 1250 − 1200 gives "50". A
     * difference of 0 or less yields null, and both strings must parse as longs.
     */
    public String getFinalAccumulatedVehicleMiles() {
        if (!isValidAccumulatedVehicleMiles()) {
            return null;
        }

        String finalValue = null;

        if (getLastAccumulatedVehicleMiles() != null && !EldBluetoothDevice.isNoDongle()) {
            finalValue = getLastAccumulatedVehicleMiles();
        } else if (getLastTotalVehicleMiles() != null && getFirstVehicleMilesSession() != null) {
            // This branch is reached only when both the total and session-start values are
            // present; otherwise the result stays null.
            long value = Long.parseLong(getLastTotalVehicleMiles()) - Long.parseLong(getFirstVehicleMilesSession());
            if (value < 0) {
                value = 0;
            }

            finalValue = value > 0 ? String.valueOf(value) : null;
        }

        return finalValue;
    }

    public String getLastElapsedEngineHours() {
        return lastElapsedEngineHours;
    }

    public void setLastElapsedEngineHours(String lastElapsedEngineHours) {
        this.lastElapsedEngineHours = lastElapsedEngineHours;
    }

    /**
     * Converts the engine-hours CanVar to a one-decimal string: 1234.56 becomes 12345.6, rounds to
     * 12346 and gives "1234.6". Unlike most setters, this one emits no update to observers.
     */
    public void setTotalEngineHours(CanVar totalEngineHours) {
        this.totalEngineHours = totalEngineHours;

        try{
            Float value = mTruckData.getResolvedTotalEngineHours();
            if( value == null )
                setLastTotalEngineHours(null);
            else
            {
                // String.valueOf on a float does not depend on locale, so the result uses a dot as
                // the decimal separator.
                String lastTotalEngineHours = String.valueOf( (float) Math.round( value * 10.0f ) /10.0f );
                if( lastTotalEngineHours != null && lastTotalEngineHours.contains(",") )
                {
                    lastTotalEngineHours.replace(",", ".");
                }
                setLastTotalEngineHours( lastTotalEngineHours );
            }
        }
        catch (Exception e){}
    }

    public CanVar getTotalEngineHours() {
        return totalEngineHours;
    }

    /**
     * Raw integer times the CanVar type's unit; null without data, 0 if reading throws.
     */
    public Float getResolvedTotalEngineHours() {
        Float resolvedTotalEngineHours = null;

        if( mTruckData.getTotalEngineHours() != null && mTruckData.getTotalEngineHours().isDataAvailable() )
        {
            float resolvedValue = 0;
            try{
                resolvedValue = mTruckData.getTotalEngineHours().getDataInt() * mTruckData.getTotalEngineHours().getType().getUnit();
            }
            catch ( Exception ignored ){}

            resolvedTotalEngineHours = resolvedValue;
        }

        return resolvedTotalEngineHours;
    }

    /**
     * Same conversion as setTotalEngineHours, writing lastElapsedEngineHours. No session start is
     * tracked and no update is emitted.
     */
    public void setElapsedEngineHours(CanVar elapsedEngineHours) {
        this.elapsedEngineHours = elapsedEngineHours;

        try{
            Float value = mTruckData.getResolvedElapsedEngineHours();
            if( value == null )
                setLastElapsedEngineHours( null );
            else
            {
                String lastTotalEngineHours = String.valueOf( (float) Math.round( value * 10.0f ) /10.0f );
                if( lastTotalEngineHours != null && lastTotalEngineHours.contains(",") )
                {
                    lastTotalEngineHours.replace(",", ".");
                }
                setLastElapsedEngineHours( lastTotalEngineHours );
            }
        }
        catch ( Exception ignored ){}
    }

    public CanVar getElapsedEngineHours() {
        return elapsedEngineHours;
    }

    /**
     * Same scaling as getResolvedTotalEngineHours; null without data, 0 if reading throws.
     */
    public Float getResolvedElapsedEngineHours() {
        Float resolvedElapsedEngineHours = null;

        if( mTruckData.getElapsedEngineHours() != null && mTruckData.getElapsedEngineHours().isDataAvailable() )
        {
            float resolvedValue = 0;
            try{
                resolvedValue = mTruckData.getElapsedEngineHours().getDataInt() * mTruckData.getElapsedEngineHours().getType().getUnit();
            }
            catch ( Exception ignored ){}

            resolvedElapsedEngineHours = resolvedValue;
        }

        return resolvedElapsedEngineHours;
    }

    public String getLastTotalEngineHours() {
        Timber.d("Engine Hours getLastTotalEngineHours "  + lastTotalEngineHours);
        return lastTotalEngineHours;
    }

    /**
     * The first non-null total seeds the session start, and later calls leave it unchanged. Unlike
     * the miles version, a null argument does not clear an existing session start.
     */
    public void setLastTotalEngineHours(String lastTotalEngineHours) {
        this.lastTotalEngineHours = lastTotalEngineHours;

        if (getFirstEngineHoursSession() == null) {
            setFirstEngineHoursSession(lastTotalEngineHours);
        }
    }

    public String getFirstEngineHoursSession() {
        return firstEngineHoursSession;
    }

    public void setFirstEngineHoursSession(String firstEngineHoursSession) {
        this.firstEngineHoursSession = firstEngineHoursSession;
    }

    /**
     * True when the dongle's elapsed hours exist, or when both the latest and session-start totals
     * exist.
     */
    public boolean isValidElapsedEngineHours() {
        boolean elapsedCondition = getLastElapsedEngineHours() != null,
                totalCondition = getLastTotalEngineHours() != null && getFirstEngineHoursSession() != null;

        Timber.d("isValidElapsedEngineHours: getLastElapsedEngineHours " + getLastElapsedEngineHours() + " / getLastTotalEngineHours " + getLastTotalEngineHours() + " / getFirstEngineHoursSession " + getFirstEngineHoursSession());

        return elapsedCondition || totalCondition;
    }

    /**
     * Prefers the dongle's elapsed hours unless no dongle is connected. Otherwise it subtracts the
     * session-start total from the latest one and rounds to one decimal, so "1234.7" − "1234.2"
     * gives "0.5". A difference of 0 or less yields null.
     */
    public String getFinalElapsedEngineHours() {
        if (!isValidElapsedEngineHours()) {
            return null;
        }

        String finalValue = null;

        if (getLastElapsedEngineHours() != null && !EldBluetoothDevice.isNoDongle()) {
            finalValue = getLastElapsedEngineHours();
        } else if (getLastTotalEngineHours() != null && getFirstEngineHoursSession() != null) {
            double diff = Double.parseDouble(getLastTotalEngineHours()) - Double.parseDouble(getFirstEngineHoursSession());

            // Math.round on a double returns a long, which is then divided by a float, so the
            // string is a float value with one decimal such as "0.5".
            finalValue = String.valueOf( Math.round( diff * 10.0d ) /10.0f );
            if( finalValue != null && finalValue.contains(",") )
            {
                finalValue.replace(",", ".");
            }
            if( diff <= 0 )
            {
                finalValue = null;
            }

            Timber.d("isValidElapsedEngineHours: getFinalElapsedEngineHours " + diff);
        }

        return finalValue;
    }

    public CanVar getFuelLevel() {
        return fuelLevel;
    }

    /**
     * Reads only the second data byte as an unsigned value and scales it by 0.4: byte 200 gives
     * 80.0, formatted with no decimals as "80%". Every character except digits and dots is then
     * stripped, leaving "80". A byte of 0xFF (-1 signed) produces "-", which strips to empty and
     * returns 0.
     */
    public int getResolvedFuelLevel() {
        int fuelLevel = 0;
        if( mTruckData.getFuelLevel() != null && mTruckData.getFuelLevel().isDataAvailable() )
        {
            byte[] data = mTruckData.getFuelLevel().getData();
            if( data != null && data.length !=0 ) {

                short fuel = (short) (data[1] & 0xff);

                // "%.00f" gives zero fraction digits, so no decimal separator reaches
                // Integer.parseInt.
                String fuelString = (data[1] == -1 ? "-" : String.format("%.00f", ( fuel*0.4f )) + "%")
                        .replaceAll("[^\\d.]", "");

                fuelLevel = Integer.parseInt(fuelString.isEmpty() ? "0" : fuelString);
            }
        }
        return fuelLevel;
    }

    public void setFuelLevel(CanVar fuelLevel) {
        this.fuelLevel = fuelLevel;
        notifyDataUpdated(CanVar.CAN_VAR_INDEX_FUEL_LEVEL);
    }

    public CanVar getFuelEconomy() {
        return fuelEconomy;
    }

    public void setFuelEconomy(CanVar fuelEconomy) {
        this.fuelEconomy = fuelEconomy;
        notifyDataUpdated(CanVar.CAN_VAR_INDEX_INSTANT_FUEL_ECO);
    }

    /**
     * Scales by 0.001953125 (1/512) and rounds to a whole number: raw 5120 gives 10.0. Missing
     * data gives 0.0.
     */
    public float getResolvedFuelEconomy() {
        float resolvedFuelEconomy = 0.0f;

        if( getFuelEconomy() != null && getFuelEconomy().isDataAvailable() )
        {
            resolvedFuelEconomy = Math.round( getFuelEconomy().getDataInt() * 0.001953125f );
        }

        return resolvedFuelEconomy;
    }

    public CanVar getFuelRate() {
        return fuelRate;
    }

    public void setFuelRate(CanVar fuelRate) {
        this.fuelRate = fuelRate;
        notifyDataUpdated(CanVar.CAN_VAR_INDEX_FUEL_RATE);
    }

    /**
     * Scales by 0.05 and rounds: raw 200 gives 10.0.
     */
    public float getResolvedFuelRate() {
        float resolvedFuelRate = 0.0f;

        if( getFuelRate() != null && getFuelRate().isDataAvailable() )
        {
            resolvedFuelRate = Math.round( getFuelRate().getDataInt() * 0.05f );
        }
        return resolvedFuelRate;
    }

    public CanVar getOilPressure() {
        return oilPressure;
    }

    public void setOilPressure(CanVar oilPressure) {
        this.oilPressure = oilPressure;
        notifyDataUpdated(CanVar.CAN_VAR_INDEX_ENGINE_OIL_PRESSURE);

    }

    /**
     * Scales by 4 and rounds: raw 25 gives 100.
     */
    public int getResolvedOilPressure() {
        int resolvedOilPressureValue = 0;

        if( getOilPressure() != null && getOilPressure().isDataAvailable() ) {
            resolvedOilPressureValue = Math.round(getOilPressure().getDataInt() * 4.0f);
        }

        return resolvedOilPressureValue;
    }

    public CanVar getBoostPressure() {
        return boostPressure;
    }

    public void setBoostPressure(CanVar boostPressure) {
        this.boostPressure = boostPressure;
        notifyDataUpdated(CanVar.CAN_VAR_INDEX_BOOST_PRESSURE);
    }

    /**
     * Scales by 2 and rounds: raw 50 gives 100.
     */
    public int getResolvedBoostPressure() {
        int resolvedBoostPressure = 0;

        if( getBoostPressure() != null && getBoostPressure().isDataAvailable() ) {
            resolvedBoostPressure = Math.round(getBoostPressure().getDataInt() * 2.0f);
        }

        return resolvedBoostPressure;
    }

    public CanVar getEngineCoolantTemperature() {
        return engineCoolantTemperature;
    }

    /**
     * Subtracts 40 from the raw value: raw 130 gives 90.0. Missing data gives 0.0.
     */
    public float getResolvedEngineCoolantTemperature() {
        float resolvedEngineCoolantTemperature = 0.0f;

        if( mTruckData.getEngineCoolantTemperature() != null && mTruckData.getEngineCoolantTemperature().isDataAvailable() ) {
            resolvedEngineCoolantTemperature = mTruckData.getEngineCoolantTemperature().getDataInt() - 40.0f;
        }

        return resolvedEngineCoolantTemperature;
    }

    public void setEngineCoolantTemperature(CanVar engineCoolantTemperature) {
        this.engineCoolantTemperature = engineCoolantTemperature;
        notifyDataUpdated(CanVar.CAN_VAR_INDEX_ENGINE_COOLANT_TEMP);

    }

    public CanVar getAmbientAirTemperature() {
        return ambientAirTemperature;
    }

    /**
     * Same offset as the coolant reading: raw 65 gives 25.0.
     */
    public float getResolvedAmbientAirTemperature() {
        float resolvedAmbientAirTemperature = 0.0f;

        if( mTruckData.getAmbientAirTemperature() != null && mTruckData.getAmbientAirTemperature().isDataAvailable() ) {
            resolvedAmbientAirTemperature = mTruckData.getAmbientAirTemperature().getDataInt() - 40.0f;
        }

        return resolvedAmbientAirTemperature;
    }

    public void setAmbientAirTemperature(CanVar ambientAirTemperature) {
        this.ambientAirTemperature = ambientAirTemperature;
        notifyDataUpdated(CanVar.CAN_VAR_INDEX_AMBIENT_AIR_TEMP);
    }

    /**
     * Accepts only protocol ids greater than 1.
     */
    public boolean isValidProtocol() {
        return getResolvedProtocol().id > 1;
    }

    /**
     * Falls back to CanProtocol.NOT_AVAILABLE when no data is held or the lookup throws.
     */
    public CanProtocol getResolvedProtocol() {
        CanProtocol resolvedCanProtocol;

        if( mTruckData.getProtocol() != null && mTruckData.getProtocol().isDataAvailable() ) {
            try{
                resolvedCanProtocol = CanProtocol.getById( (int) mTruckData.getProtocol().getDataInt() );
            }
            catch (Exception e){
                resolvedCanProtocol = CanProtocol.NOT_AVAILABLE;
            }
        }
        else{
            resolvedCanProtocol = CanProtocol.NOT_AVAILABLE;
        }

        return resolvedCanProtocol;
    }

    public CanVar getProtocol() {
        return protocol;
    }

    public void setProtocol(CanVar protocol) {
        this.protocol = protocol;
        notifyDataUpdated(CanVar.CAN_VAR_INDEX_PROTOCOL);
    }

    public CanVar getGpsInfo() {
        return gpsInfo;
    }

    public GpsData getGpsData() {
        return gpsData;
    }

    /**
     * Treats a null position, or a latitude or longitude of exactly 0, as invalid; both
     * coordinates must be non-zero.
     */
    public boolean isGpsValid(){

        Timber.d("SDS: getGpsData() " + getGpsData() + " - " + ( getGpsData() == null ? "" : getGpsData().getLatitude().toFloat() ) + "," + ( getGpsData() == null ? "" : getGpsData().getLongitude().toFloat() ));

        return getGpsData() != null && (getGpsData().getLatitude().toFloat() != 0 && getGpsData().getLongitude().toFloat() != 0);
    }

    public void setMalfunctionAccumulatedTimeGps(CanVar malfunctionAccumulatedTimeGps) {
        this.malfunctionAccumulatedTimeGps = malfunctionAccumulatedTimeGps;
        notifyDataUpdated(MALFUNCTION_ACCUMULATED_TIME_GPS);
    }

    public CanVar getMalfunctionAccumulatedTimeGps() {
        return malfunctionAccumulatedTimeGps;
    }

    /**
     * Raw integer times the type unit, truncated to an int; null without data or when reading
     * throws.
     */
    public Integer getResolvedMalfunctionAccumulatedTimeGps() {
        Integer resolvedMalfunctionAccumulatedTimeGps = null;

        if( mTruckData.getMalfunctionAccumulatedTimeGps() != null && mTruckData.getMalfunctionAccumulatedTimeGps().isDataAvailable() )
        {
            try{
                int resolvedValue = (int) ( mTruckData.getMalfunctionAccumulatedTimeGps().getDataInt() * mTruckData.getMalfunctionAccumulatedTimeGps().getType().getUnit() );
                resolvedMalfunctionAccumulatedTimeGps = resolvedValue;
            }
            catch ( Exception ignored ){}
        }

        return resolvedMalfunctionAccumulatedTimeGps;
    }

    public void setMalfunctionAccumulatedTimeCan(CanVar malfunctionAccumulatedTimeCan) {
        this.malfunctionAccumulatedTimeCan = malfunctionAccumulatedTimeCan;
        notifyDataUpdated(MALFUNCTION_ACCUMULATED_TIME_CAN);
    }

    public CanVar getMalfunctionAccumulatedTimeCan() {
        return malfunctionAccumulatedTimeCan;
    }

    /**
     * Same conversion as the GPS counterpart above.
     */
    public Integer getResolvedMalfunctionAccumulatedTimeCan() {
        Integer resolvedMalfunctionAccumulatedTimeCan = null;
        if( mTruckData.getMalfunctionAccumulatedTimeCan() != null && mTruckData.getMalfunctionAccumulatedTimeCan().isDataAvailable() )
        {
            try{
                int resolvedValue = (int) ( mTruckData.getMalfunctionAccumulatedTimeCan().getDataInt() * mTruckData.getMalfunctionAccumulatedTimeCan().getType().getUnit() );
                resolvedMalfunctionAccumulatedTimeCan = resolvedValue;

            }
            catch ( Exception ignored ){}
        }

        return resolvedMalfunctionAccumulatedTimeCan;
    }

    public boolean isVehiclePowered() {
        return vehiclePowered;
    }

    public void setVehiclePowered(boolean vehiclePowered) {
        this.vehiclePowered = vehiclePowered;
    }

    public boolean isVehicleInMotion() {
        return vehicleInMotion;
    }

    /**
     * Uses the CanVar speed only, not the vehicleInMotion flag; the threshold is strictly above 2
     * in the speed's resolved unit.
     */
    public boolean isVehicleInMotionBasedOnSpeed() {
        return getResolvedSpeed() > 2.0f;
    }

    public void setVehicleInMotion(boolean vehicleInMotion) {
        this.vehicleInMotion = vehicleInMotion;
    }

    public void setGpsInfo(CanVar gpsInfo) {
        this.gpsInfo = gpsInfo;

        // When no data is available, or it does not decode, gpsData keeps its previous value
        // instead of being cleared.
        if (gpsInfo != null && gpsInfo.isDataAvailable() && gpsInfo.getData() != null) {
            GpsData tmpGpsData = new GpsData();
            if (!tmpGpsData.decode(gpsInfo.getData())) {
                return;
            }
            Timber.d("CanVar: AI_INDEX_GPS_INFO " + tmpGpsData.toString());

            // Unlike the other CanVar setters, no index is emitted on truckDataObservable for GPS
            // data.
            setGpsData(tmpGpsData);
        }
    }

    public void setGpsData(GpsData gpsData) {
        this.gpsData = gpsData;
    }

    public String getDongleFirmwareVersion() {
        return dongleFirmwareVersion;
    }

    public void setFwVersionMajorNumber(int fwVersionMajorNumber) {
        this.fwVersionMajorNumber = fwVersionMajorNumber;
    }

    public int getFwVersionMajorNumber() {
        return fwVersionMajorNumber;
    }

    public void setFwVersionMinorNumber(int fwVersionMinorNumber) {
        this.fwVersionMinorNumber = fwVersionMinorNumber;
    }

    public int getFwVersionMinorNumber() {
        return fwVersionMinorNumber;
    }

    /**
     * Reads the converted string as hex digit pairs: characters 4–5 and 6–7 give the hardware
     * major and minor numbers, and 8–9 and 10–11 give the firmware ones. For example, "10" and
     * "0D" give 16 and 13. The string must have at least 12 characters or substring throws, and
     * characters 0–3 are not read.
     */
    public void setDongleFirmwareVersion(byte[] hexVersion) {
        String strVersion = Converter.bytesToCharSequence(hexVersion);

        String swMajorVersionHex = strVersion.substring(8, 10);
        String swMinorVersionHex = strVersion.substring(10, 12);

        int version = (int) Long.parseLong(swMajorVersionHex, 16);
        int version2 = (int) Long.parseLong(swMinorVersionHex, 16);

        String hwMajorVersionHex = strVersion.substring(4, 6);
        String hwMinorVersionHex = strVersion.substring(6, 8);

        int versionHW = (int) Long.parseLong(hwMajorVersionHex, 16);
        int versionHW2 = (int) Long.parseLong(hwMinorVersionHex, 16);

        // Storing the firmware numbers changes isOldestSwVersion, and with it the distance index
        // and scaling that all later readings use.
        setFwVersionMajorNumber(version);
        setFwVersionMinorNumber(version2);

        String formatVersion = "HW: " + StringUtils.leftPad(String.valueOf(versionHW), 2, "0") + "." + StringUtils.leftPad(String.valueOf(versionHW2), 2, "0") + " | " +
                "SW: " + getFormattedFwVersion();

        Timber.d("formatVersion : " + formatVersion);

        dongleFirmwareVersion = formatVersion;
    }

    /**
     * PublishSubject calls observers synchronously on the calling thread unless they switch
     * threads, so they run inside the setter that called this.
     */
    private void notifyDataUpdated(short index) {
        truckDataSubject.onNext(index);
    }

    private void notifyInvalidVin() {
        truckVinOtherThanSelectedSubject.onNext(true);
    }

    /**
     * Dispatches an incoming CanVar by its index and ignores indexes with no case. The distance
     * cases depend on the firmware numbers, so setDongleFirmwareVersion should run before odometer
     * data arrives.
     */
    public void setData(CanVar cv) {
        switch (cv.getIndex()) {
            case CanVar.CAN_VAR_INDEX_PROTOCOL:
                setProtocol(cv);
                break;

            case CanVar.CAN_VAR_INDEX_VEHICLE_ID:
                setVin(cv);
                break;

            // Only one of CAN_VAR_INDEX_DISTANCE and CAN_VAR_INDEX_EXT_DISTANCE feeds totalDistance.
            // Which one depends on the firmware level, so the two sources are never mixed.
            case CanVar.CAN_VAR_INDEX_DISTANCE:
                if( mTruckData.isOldestSwVersion() )
                {
                    setTotalDistance(cv);
                }
                break;

            case CanVar.CAN_VAR_INDEX_EXT_DISTANCE:
                if( !mTruckData.isOldestSwVersion() )
                {
                    setTotalDistance(cv);
                }
                break;

            case CanVar.CAN_VAR_INDEX_DISTANCE_SINCE_LP:
                setDistanceSinceLastValidCoordinate(cv);
                break;

            // The partial distance index feeds accumulatedDistance, which backs the dongle-side
            // miles in getFinalAccumulatedVehicleMiles.
            case CanVar.CAN_VAR_INDEX_PARTIAL_DISTANCE:
                setAccumulatedDistance(cv);
                break;

            case CanVar.CAN_VAR_INDEX_ENGINE_TOTAL_HOURS:
                setTotalEngineHours(cv);
                break;

            case CanVar.CAN_VAR_INDEX_ENGINE_ELAPSED_TIME:
                setElapsedEngineHours(cv);
                break;

            case CanVar.CAN_VAR_INDEX_CURRENT_GEAR:
                setCurrentGear(cv);
                break;

            case CanVar.CAN_VAR_INDEX_FUEL_LEVEL:
                setFuelLevel(cv);
                break;

            case CanVar.CAN_VAR_INDEX_INSTANT_FUEL_ECO:
                setFuelEconomy(cv);
                break;

            case CanVar.CAN_VAR_INDEX_FUEL_RATE:
                setFuelRate(cv);
                break;

            case CanVar.CAN_VAR_INDEX_SPEED:
                setSpeed(cv);
                break;

            case CanVar.CAN_VAR_INDEX_RPM:
                setRpm(cv);
                break;

            case CanVar.CAN_VAR_INDEX_ENGINE_OIL_PRESSURE:
                setOilPressure(cv);
                break;

            case CanVar.CAN_VAR_INDEX_BOOST_PRESSURE:
                setBoostPressure(cv);
                break;

            case CanVar.CAN_VAR_INDEX_ENGINE_COOLANT_TEMP:
                setEngineCoolantTemperature(cv);
                break;

            case CanVar.CAN_VAR_INDEX_AMBIENT_AIR_TEMP:
                setAmbientAirTemperature(cv);
                break;

            case CanVar.OPEN_VAR_INDEX_GPS_INFO:
                setGpsInfo(cv);
                break;

            // The class's own request constants are matched against the same index value as the
            // CanVar constants.
            case MALFUNCTION_ACCUMULATED_TIME_GPS:
                setMalfunctionAccumulatedTimeGps(cv);
                break;

            case MALFUNCTION_ACCUMULATED_TIME_CAN:
                setMalfunctionAccumulatedTimeCan(cv);
                break;

            default:
                break;
        }

    }

    /**
     * Event values overwrite the cached session values. The distance string from the event must be
     * numeric, or parseInt throws. A missing AI entry resolves to 0. The
     * distance is clamped to 0–6 in the same way as the CanVar path.
     */
    public void updateDataWithEventAI(EventWithAIMessage eventWithAIMessage) {
        // Each helper scans the event's AI list on its own. Absent entries give null, or 0 for the
        // int readings.
        String eventLastTotalEngineHours = getAdditionalInformationHours(eventWithAIMessage),
                eventLastElapsedEngineHours = getAdditionalInformationElapsedHours(eventWithAIMessage),
                eventFirstTotalVehicleMiles = getAdditionalInformationMiles(eventWithAIMessage),
                eventLastAccumulatedVehicleMiles = getAdditionalInformationAccumulatedMiles(eventWithAIMessage),
                eventDistanceSinceLastValidCoordinate = getAdditionalInformationDistanceSinceLastValidCoordinate(eventWithAIMessage);
        // The raw reading is stored unconverted, while the miles string comes from
        // getAdditionalInformationDistanceSinceLastValidCoordinate.
        int  eventDistanceSinceLastValidCoordinateInMeters = getAdditionalInformationDistanceSinceLastValidCoordinateInMeters(eventWithAIMessage);

        GpsData eventGps = getAdditionalInformationGps(eventWithAIMessage);

        // getAdditionalInformationSpeed has already divided by 256 and rounded, so multiplying
        // back gives a coarse raw-scale figure. It is used only in the log line below.
        int eventSpeed = getAdditionalInformationSpeed(eventWithAIMessage) * 256;

        setRawResolvedDistanceSinceLastValidCoordinate(eventDistanceSinceLastValidCoordinateInMeters);

        int resolvedDistanceSinceLastValidCoordinate = eventDistanceSinceLastValidCoordinate == null ? 0 : Integer.parseInt(eventDistanceSinceLastValidCoordinate);
        if (resolvedDistanceSinceLastValidCoordinate < 0) {
            resolvedDistanceSinceLastValidCoordinate = 0;
        }

        if (resolvedDistanceSinceLastValidCoordinate > 6) {
            resolvedDistanceSinceLastValidCoordinate = 6;
        }

        // A missing engine-hours entry passes null, which clears lastTotalEngineHours but keeps
        // any session start. A missing distance entry passes null to setLastTotalVehicleMiles,
        // which also clears the miles session start.
        setLastTotalEngineHours(eventLastTotalEngineHours);
        setLastElapsedEngineHours(eventLastElapsedEngineHours);
        setLastTotalVehicleMiles(eventFirstTotalVehicleMiles);
        setLastAccumulatedVehicleMiles(eventLastAccumulatedVehicleMiles);
        setResolvedDistanceSinceLastValidCoordinate(String.valueOf(resolvedDistanceSinceLastValidCoordinate));
        // Unlike setGpsInfo, this overwrites gpsData even with null when the event has no
        // decodable GPS entry, so isGpsValid then reports false.
        setGpsData(eventGps);

        Timber.d("Event Speed: " + eventSpeed + " / CanVar Speed: " + getResolvedSpeed() + " / message " + eventWithAIMessage.getEvent().getName());
    }

    /**
     * Formats the event time in UTC with no zone suffix; 0 ms gives "1970-01-01T00:00:00". A new
     * SimpleDateFormat is built on each call, since its instances hold mutable state.
     */
    public static String getAdditionalInformationDateTime(EventWithAIMessage eventWithAIMessage) {
        String resolvedTimeStamp;

        long timeStamp = eventWithAIMessage.getDateTimeEvent().getTimeInMillis();
        final SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");
        sdf.setTimeZone(TimeZone.getTimeZone("UTC"));
        Date resultDate = new Date();
        resultDate.setTime(timeStamp);

        resolvedTimeStamp = sdf.format(resultDate);

        return resolvedTimeStamp;
    }

    /**
     * If the GPS index appears more than once, the last matching entry wins, because this loop has
     * no break. The result is null when that entry does not decode.
     */
    public static GpsData getAdditionalInformationGps(EventWithAIMessage eventWithAIMessage) {
        GpsData gpsData = null;

        for (AdditionalInformation additionalInformation : eventWithAIMessage.getAiList()) {
            if (additionalInformation.getAii() == AdditionalInformation.AI_INDEX_GPS_INFO) {
                gpsData = new GpsData();
                // decode reports success as a boolean; a failed decode resets the result to null
                // rather than keeping an earlier matching entry.
                if (!gpsData.decode(additionalInformation.getAid())) {
                    gpsData = null;
                }
            }
        }

        return gpsData;
    }

    /**
     * Takes the first entry at the firmware-chosen distance index, scales it by 5 on newer
     * firmware, and applies 0.0006213712, the miles factor divided by 1000. Raw 2000000 on newer
     * firmware gives 10000000, then 6213. An entry with zero size, or no entry, gives null.
     */
    public static String getAdditionalInformationMiles(EventWithAIMessage eventWithAIMessage) {
        String resolvedDistance = null;

        // This static method reads the firmware level through mTruckData, so init must have run.
        byte distanceAiIndex = mTruckData.getDistanceAiIndex();

        for (AdditionalInformation additionalInformation : eventWithAIMessage.getAiList()) {
            if (additionalInformation.getAii() == distanceAiIndex) {
                // A getAis of 0 marks an entry without data. The loop still stops at the first
                // matching index, so a later entry with data is not consulted.
                if (additionalInformation.getAis() != 0) {
                    long data = bufferDataToLong(additionalInformation.getAid());

                    resolvedDistance = String.valueOf((long) ((mTruckData.isOldestSwVersion() ? data : data * 5) * 0.0006213712f));

                    Timber.d("Resolved Distance: " + resolvedDistance + " / Unit" + additionalInformation.getUnit());
                }
                break;
            }
        }

        return resolvedDistance;
    }

    /**
     * Same lookup as getAdditionalInformationMiles, but returns the firmware-scaled raw count
     * without the mile conversion.
     */
    public static String getAdditionalInformationMeters(EventWithAIMessage eventWithAIMessage) {
        String resolvedDistance = null;

        byte distanceAiIndex = mTruckData.getDistanceAiIndex();

        for (AdditionalInformation additionalInformation : eventWithAIMessage.getAiList()) {
            if (additionalInformation.getAii() == distanceAiIndex) {
                if (additionalInformation.getAis() != 0) {
                    long data = bufferDataToLong(additionalInformation.getAid());

                    resolvedDistance = String.valueOf(mTruckData.isOldestSwVersion() ? data : data * 5);

                    Timber.d("Resolved Distance: " + resolvedDistance + " / Unit" + additionalInformation.getUnit());
                }
                break;
            }
        }

        return resolvedDistance;
    }


    /**
     * Reads the partial distance entry with no firmware scaling and converts it with the same
     * per-thousand miles factor, truncating: raw 1000000 gives 621.
     */
    public static String getAdditionalInformationAccumulatedMiles(EventWithAIMessage eventWithAIMessage) {
        String resolvedDistance = null;

        for (AdditionalInformation additionalInformation : eventWithAIMessage.getAiList()) {
            if (additionalInformation.getAii() == AdditionalInformation.AI_INDEX_CAN_PARCIAL_DISTANCE) {
                if (additionalInformation.getAis() != 0) {
                    long data = bufferDataToLong(additionalInformation.getAid());

                    resolvedDistance = String.valueOf( (int) ( data * 0.0006213712f ) );

                    Timber.d("Resolved Partial Distance: " + resolvedDistance + " / Unit" + additionalInformation.getUnit());
                }
                break;
            }
        }

        return resolvedDistance;
    }

    /**
     * Multiplies the raw value by the entry's unit and rounds to one decimal, as in
     * setTotalEngineHours. Returns null when the entry is absent or has zero size.
     */
    public static String getAdditionalInformationHours(EventWithAIMessage eventWithAIMessage) {
        String resolvedHours = null;

        for (AdditionalInformation additionalInformation : eventWithAIMessage.getAiList()) {
            if (additionalInformation.getAii() == AdditionalInformation.AI_INDEX_CAN_ENGINE_TOTAL_HOURS) {
                if (additionalInformation.getAis() != 0) {
                    resolvedHours = String.valueOf(
                            (float) Math.round(additionalInformation.getDataInt() * additionalInformation.getUnit() * 10.0f) / 10.0f);

                    if (resolvedHours != null && resolvedHours.contains(",")) {
                        resolvedHours.replace(",", ".");
                    }

                    Timber.d("Resolved Hours: " + resolvedHours + " / Unit" + additionalInformation.getUnit() + " / " + additionalInformation.getDataInt());
                }
                break;
            }
        }

        return resolvedHours;
    }

    /**
     * True only when the driver-info entry exists, has data and holds a non-zero value.
     */
    public static boolean getAdditionalInformationIdentified(EventWithAIMessage eventWithAIMessage) {
        Boolean identified = false;

        for (AdditionalInformation additionalInformation : eventWithAIMessage.getAiList()) {
            if (additionalInformation.getAii() == AdditionalInformation.AI_INDEX_DRIVER_INFO) {
                if (additionalInformation.getAis() != 0) {
                    identified = additionalInformation.getDataInt() != 0;
                }
                break;
            }
        }

        return identified;
    }

    /**
     * Same conversion as getAdditionalInformationHours, for the partial-time entry.
     */
    public static String getAdditionalInformationElapsedHours(EventWithAIMessage eventWithAIMessage) {
        String resolvedHours = null;

        for (AdditionalInformation additionalInformation : eventWithAIMessage.getAiList()) {
            if (additionalInformation.getAii() == AdditionalInformation.AI_INDEX_CAN_PARCIAL_TIME) {
                if (additionalInformation.getAis() != 0) {
                    resolvedHours = String.valueOf(
                            (float) Math.round(additionalInformation.getDataInt() * additionalInformation.getUnit() * 10.0f) / 10.0f);

                    if (resolvedHours != null && resolvedHours.contains(",")) {
                        resolvedHours.replace(",", ".");
                    }

                    Timber.d("Resolved Elapsed Hours: " + resolvedHours + " / Unit" + additionalInformation.getUnit());
                }

                break;
            }
        }


        return resolvedHours;
    }

    /**
     * Decodes the VIN bytes as UTF-8. Every Java platform must support that charset, so the catch
     * branch is not expected to run.
     */
    public static String getAdditionalInformationVehicleId(EventWithAIMessage eventWithAIMessage) {
        String resolvedVehicleId = null;
        for (AdditionalInformation additionalInformation : eventWithAIMessage.getAiList()) {
            if (additionalInformation.getAii() == AdditionalInformation.AI_INDEX_CAN_VEHICLE_ID) {
                if (additionalInformation.getAis() != 0) {
                    try {
                        resolvedVehicleId = new String(additionalInformation.getAid(), "UTF-8");
                    } catch (UnsupportedEncodingException e) {
                        e.printStackTrace();
                    }

                    Timber.d("Resolved VIN: " + resolvedVehicleId);
                }

                break;
            }
        }


        return resolvedVehicleId;
    }

    /**
     * Converts the raw reading straight to miles and rounds, so 5000 gives 3.1 and "3". Unlike the
     * CanVar path it does not round to kilometres first, and it does not check the entry size.
     */
    public static String getAdditionalInformationDistanceSinceLastValidCoordinate(EventWithAIMessage eventWithAIMessage) {
        String resolvedValue = null;
        for (AdditionalInformation additionalInformation : eventWithAIMessage.getAiList()) {
            if (additionalInformation.getAii() == AdditionalInformation.AI_INDEX_CAN_DISTANCE_SINCE_LP) {
                resolvedValue = String.valueOf(
                        Math.round(additionalInformation.getDataInt() * 0.0006213712f)
                );

                Timber.d("Resolved Distance Since Last Point: " + resolvedValue + " / Unit" + additionalInformation.getUnit());

                break;
            }
        }

        return resolvedValue;
    }

    /**
     * Returns the raw reading rounded to an int, or 0 when the entry is absent.
     */
    public static int getAdditionalInformationDistanceSinceLastValidCoordinateInMeters(EventWithAIMessage eventWithAIMessage) {
        int resolvedValue = 0;
        for (AdditionalInformation additionalInformation : eventWithAIMessage.getAiList()) {
            if (additionalInformation.getAii() == AdditionalInformation.AI_INDEX_CAN_DISTANCE_SINCE_LP) {
                resolvedValue =
                        Math.round(additionalInformation.getDataInt());

                Timber.d("Resolved Distance Since Last Point: " + resolvedValue + " / Unit" + additionalInformation.getUnit());

                break;
            }
        }

        return resolvedValue;
    }

    /**
     * Maps the raw value to a GpsInfoSource by index; null when no entry exists.
     */
    public static GpsInfoSource getAdditionalInformationGpsInfoSource(EventWithAIMessage eventWithAIMessage) {
        GpsInfoSource resolvedValue = null;
        for (AdditionalInformation additionalInformation : eventWithAIMessage.getAiList()) {
            if (additionalInformation.getAii() == AdditionalInformation.AI_INDEX_GPS_INFO_SOURCE) {
                resolvedValue = GpsInfoSource.getByIndex((int) additionalInformation.getDataInt());
                break;
            }
        }

        return resolvedValue;
    }

    /**
     * Returns the raw value with no unit scaling, unlike getResolvedMalfunctionAccumulatedTimeGps;
     * null when absent.
     */
    public static Integer getAdditionalInformationMalfunctionAccumulatedTimeGPS(EventWithAIMessage eventWithAIMessage) {
        Integer resolvedValue = null;
        for (AdditionalInformation additionalInformation : eventWithAIMessage.getAiList()) {
            if (additionalInformation.getAii() == AdditionalInformation.AI_INDEX_ADTW_GPS) {
                resolvedValue = (int) additionalInformation.getDataInt();
                break;
            }
        }

        return resolvedValue;
    }

    /**
     * Raw value with no unit scaling, as in the GPS counterpart; null when absent.
     */
    public static Integer getAdditionalInformationMalfunctionAccumulatedTimeCan(EventWithAIMessage eventWithAIMessage) {
        Integer resolvedValue = null;
        for (AdditionalInformation additionalInformation : eventWithAIMessage.getAiList()) {
            if (additionalInformation.getAii() == AdditionalInformation.AI_INDEX_ADTW_ENGINE) {
                resolvedValue = (int) additionalInformation.getDataInt();
                break;
            }
        }

        return resolvedValue;
    }


    /**
     * Multiplies by 0.00390625 (1/256) and rounds: raw 15360 gives 60. A missing entry gives 0.
     */
    public static int getAdditionalInformationSpeed(EventWithAIMessage eventWithAIMessage) {
        int resolvedSpeed = 0;
        for (AdditionalInformation additionalInformation : eventWithAIMessage.getAiList()) {
            if (additionalInformation.getAii() == AdditionalInformation.AI_INDEX_CAN_SPEED) {
                resolvedSpeed = Math.round(additionalInformation.getDataInt() * 0.00390625f);

                Timber.d("Resolved Speed: " + resolvedSpeed + " / Unit" + additionalInformation.getUnit());

                break;
            }
        }

        return resolvedSpeed;
    }

    /**
     * Compares the formatted current version with the cut-off as strings, so the result follows
     * character order. With the default 0 and 0, the current version sorts first and counts as
     * oldest.
     */
    public boolean isOldestSwVersion() {
        String currentVersion = getFormattedFwVersion();
        String minimalVersionSupported = getFormattedCuttedFwVersion();

        Timber.d("isOldestSwVersion(): " + (currentVersion.compareTo(minimalVersionSupported) < 0) + "\nformattedVersion: " + currentVersion + "\nformattedCuttedVersion: " + minimalVersionSupported);
        return currentVersion.compareTo(minimalVersionSupported) < 0;
    }

    /**
     * Clears cached readings and session values without notifying observers. The firmware numbers
     * and the raw distance integer are kept, so isOldestSwVersion gives the same answer after
     * reset.
     */
    public void reset() {
        lastTotalEngineHours = null;
        lastTotalVehicleMiles = null;
        lastElapsedEngineHours = null;
        lastAccumulatedVehicleMiles = null;
        firstEngineHoursSession = null;
        firstVehicleMilesSession = null;
        resolvedDistanceSinceLastValidCoordinate = "0";
        odometerOfLastValidCoordinate = null;

        vin = null;
        speed = null;
        distanceSinceLastValidCoordinate = null;
        totalDistance = null;
        accumulatedDistance = null;
        totalEngineHours = null;
        elapsedEngineHours = null;
        fuelLevel = null;
        fuelEconomy = null;
        fuelRate = null;
        rpm = null;
        oilPressure = null;
        boostPressure = null;
        engineCoolantTemperature = null;
        ambientAirTemperature = null;
        currentGear = null;
        protocol = null;
        gpsInfo = null;
        pin = DEFAULT_PIN;
        gpsData = null;
        dongleFirmwareVersion = "";
        vehicleInMotion = false;
        vehiclePowered = false;

    }


    /**
     * Built from the stored numbers with StringUtils.leftPad and joined by a dot; used both in the
     * firmware text and in isOldestSwVersion.
     */
    public String getFormattedFwVersion() {
        String version = StringUtils.leftPad(String.valueOf(fwVersionMajorNumber), 2, "0");
        String version2 = StringUtils.leftPad(String.valueOf(fwVersionMinorNumber), 2, "0");

        return version + "." + version2;
    }

    public String getFormattedCuttedFwVersion() {
        String version = StringUtils.leftPad(String.valueOf(FW_VERSION_MAJOR_16), 2, "0");
        String version2 = StringUtils.leftPad(String.valueOf(FW_VERSION_MINOR_13), 2, "0");

        return version + "." + version2;
    }

    /**
     * Copies the first four bytes into the low half of an eight-byte array whose high half is
     * zero, then reads it big-endian. The result is the unsigned 32-bit value, so bytes 00 01 00
     * 00 give 65536. Bytes past the fourth are ignored, and fewer than four throw.
     */
    public static long bufferDataToLong(byte[] bytes) {
        byte[] tmpArray = new byte[8];

        // A new byte array is already zero-filled, so these assignments only make the zero high
        // half explicit.
        tmpArray[3] = 0;
        tmpArray[2] = 0;
        tmpArray[1] = 0;
        tmpArray[0] = 0;

        for (int i = 0; i < 4; i++) {
            tmpArray[4 + i] = bytes[i];
        }

        ByteBuffer bb = ByteBuffer.allocate(8);
        bb.put(tmpArray);
        ((Buffer) bb).flip();
        // getLong reads from position 0 after the flip. Without the flip the position would sit at
        // the end and getLong would throw.
        long value = bb.getLong();

        return value;
    }
}
