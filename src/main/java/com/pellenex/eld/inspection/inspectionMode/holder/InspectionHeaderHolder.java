/*
 * Fills a header row with driver, carrier, vehicle, location and log-status details for one day's
 * log. Each bind reads the primary and secondary users, the home terminal, the current vehicle,
 * the current event data fields and the account through static accessors. It takes the
 * day-specific values (date, odometer, engine hours, status flags) from the DriverLog passed in.
 * Location comes from live GPS when available, otherwise from the last saved coordinates, but only
 * when the log is for today. Text that depends on units follows the HOS rule read from preferences
 * at bind time.
 */
package com.pellenex.eld.inspection.inspectionMode.holder;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import br.com.jalnotor.protocol.open.util.GpsData;

import com.pellenex.eld.R;
import com.pellenex.eld.base.LineItem;
import com.pellenex.eld.home.telemetry.TruckData;
import com.pellenex.eld.preferences.GeneralPrefManager;
import com.pellenex.eld.util.DateUtils;
import com.pellenex.eld.util.callbacks.OnItemClickListener;
import com.pellenex.eld.webservice.UnitHelper;
import com.pellenex.eld.webservice.city.City;
import com.pellenex.eld.webservice.events.Event;
import com.pellenex.eld.webservice.events.fields.EventDataFields;
import com.pellenex.eld.webservice.terminal.HomeTerminal;
import com.pellenex.eld.webservice.user.HosRule;
import com.pellenex.eld.webservice.user.User;
import com.pellenex.eld.webservice.user.account.Account;
import com.pellenex.eld.webservice.user.simple.SimpleUser;
import com.pellenex.eld.webservice.vehicle.Vehicle;

import java.text.DecimalFormat;
import java.util.Calendar;

public class InspectionHeaderHolder extends RecyclerView.ViewHolder {

    Context mContext;
    View mContainer;
    OnItemClickListener mListener;
    GeneralPrefManager prefs;

    TextView mSubtitle;
    TextView mDate;
    TextView mDriver;
    TextView mDriverId;
    TextView mTimeZone;
    TextView mPeriodStartingTime;
    TextView mCarrier;
    TextView mUsDot;
    TextView mCurrentLocation;
    TextView mDriverLicenseNumber;
    TextView mDriverLicenseStates;
    TextView mCoDriverName;
    TextView mCoDriverId;
    TextView mOdometer;
    TextView mOdometerLabel;
    TextView mEngHours;
    TextView mShippingId;
    TextView mTrailerNumbers;
    TextView mEldManufacturer;
    TextView mEldId;
    TextView mTruckTractorId;
    TextView mTruckTractorVin;
    TextView mUnidentifiedDrivingRecords;
    TextView mExemptDriverStatus;
    TextView mDataDiagnostic;
    TextView mEldMalfunction;

    /**
     * All view lookups happen once here. Each id must exist in the inflated layout, otherwise
     * findViewById returns null and bindItem fails when it sets that field's text.
     */
    public InspectionHeaderHolder(final Context context, View itemView, final OnItemClickListener listener) {
        super(itemView);

        mContext = context;
        mContainer = itemView;
        mListener = listener;

        // This cached manager is used only for the cycle-rule choice in bindItem; unit checks and
        // saved coordinates go through GeneralPrefManager.getInstance() directly.
        prefs = GeneralPrefManager.getInstance();

        mSubtitle = (TextView) itemView.findViewById(R.id.subtitle);
        mDate = (TextView) itemView.findViewById(R.id.date);
        mDriver = (TextView) itemView.findViewById(R.id.driver);
        mDriverId = (TextView) itemView.findViewById(R.id.driver_id);
        mTimeZone = (TextView) itemView.findViewById(R.id.time_zone);
        mPeriodStartingTime = (TextView) itemView.findViewById(R.id.period_starting_time);
        mCarrier = (TextView) itemView.findViewById(R.id.carrier);
        mUsDot = (TextView) itemView.findViewById(R.id.usdot);
        mCurrentLocation = (TextView) itemView.findViewById(R.id.current_location);
        mDriverLicenseNumber = (TextView) itemView.findViewById(R.id.driver_license_number);
        mDriverLicenseStates = (TextView) itemView.findViewById(R.id.driver_license_states);
        mCoDriverName = (TextView) itemView.findViewById(R.id.co_driver);
        mCoDriverId = (TextView) itemView.findViewById(R.id.co_driver_id);
        mOdometer = (TextView) itemView.findViewById(R.id.odometer);
        mOdometerLabel = (TextView) itemView.findViewById(R.id.odometer_label);
        mEngHours = (TextView) itemView.findViewById(R.id.eng_hours);
        mShippingId = (TextView) itemView.findViewById(R.id.shipping_id);
        mTrailerNumbers = (TextView) itemView.findViewById(R.id.trailer_numbers);
        mEldManufacturer = (TextView) itemView.findViewById(R.id.eld_manufacturer);
        mEldId = (TextView) itemView.findViewById(R.id.eld_id);
        mTruckTractorId = (TextView) itemView.findViewById(R.id.truck_tractor_id);
        mTruckTractorVin = (TextView) itemView.findViewById(R.id.truck_tractor_vin);
        mUnidentifiedDrivingRecords = (TextView) itemView.findViewById(R.id.unidentified_driving_records);
        mExemptDriverStatus = (TextView) itemView.findViewById(R.id.exempt_driver_status);
        mDataDiagnostic = (TextView) itemView.findViewById(R.id.data_diagnostic);
        mEldMalfunction = (TextView) itemView.findViewById(R.id.eld_malfunction);
    }

    /**
     * The primary user with its person, driver record and home terminal, the current vehicle and
     * the current event data fields must all exist, since each is dereferenced without a check.
     * Only the secondary user may be null. log must have a non-empty dateDriverLog.
     */
    public void bindItem(final int position, final LineItem item, DriverLog log) {
        User user = User.getPrimaryUser();
        User user2 = User.getSecondaryUser();
        HomeTerminal terminal = user.getHomeTerminal();
        Vehicle vehicle = Vehicle.getCurrentVehicle();
        EventDataFields eventDataFields = EventDataFields.getCurrentEventDataFields();
        String fullName = user.getPerson().getFirstName()+" "+user.getPerson().getLastName();
        String driverId = user.getLogin();
        String logDate = log.getDateDriverLog();
        // Upper-cases only the first character and keeps the rest as is, so "abc def" becomes "Abc
        // def"; an empty string would throw at charAt(0).
        logDate = Character.toString(logDate.charAt(0)).toUpperCase() + logDate.substring(1);
        String subtitle = terminal.getCycleRule();

        // Under the Canadian rule the subtitle uses the terminal's Canadian cycle-rule text
        // instead of the default one.
        if (prefs.getHosRule() == HosRule.HOS_CA) {
            subtitle = terminal.getCycleRuleCanada();

        }

        mSubtitle.setText(subtitle);
        mDate.setText(logDate);
        mDriver.setText(fullName);
        mDriverId.setText(driverId);
        mTimeZone.setText(terminal.getAvailableZone().toString());
        mPeriodStartingTime.setText(terminal.getStartingTime());
        mCarrier.setText(Account.getCurrentName());
        mUsDot.setText(String.valueOf(Account.getCurrentUsDot()));
        mDriverLicenseNumber.setText(user.getPerson().getDriver().getLicenseNumber());
        mDriverLicenseStates.setText(user.getPerson().getDriver().getLicenseIssuingState().getDescription());

        // A live fix from the truck data takes priority. Without one, the saved coordinates are
        // used only when the log shown is for today; for any other day this bind does not set the
        // location field.
        GpsData gpsData = TruckData.getInstance().getGpsData();
        if (gpsData != null) {
            String locationDescription = City.getLocationDescription(mContext, gpsData, true);
            mCurrentLocation.setText(locationDescription);
        } else {
            // Today's date is found by shifting the current UTC time by the event timezone offset
            // and formatting it as MMddyy, so log.date must use that same six-digit form for the
            // equals check to match.
            Calendar calendar = DateUtils.getUtcCalendar();
            calendar.setTimeInMillis(calendar.getTimeInMillis()-Event.getTimezoneOffset(calendar));
            String currDate = DateUtils.millisToDateString(calendar.getTimeInMillis(), "MMddyy");
            if (currDate.equals(log.date)) {
                // Missing coordinates default to "0", which leads to a location lookup at 0,0. A
                // stored value that is not a number makes parseDouble throw.
                String latString = GeneralPrefManager.getInstance().getString("lat").getOr("0");
                String lngString = GeneralPrefManager.getInstance().getString("lng").getOr("0");
                double lat = Double.parseDouble(latString);
                double lng = Double.parseDouble(lngString);
                String locationDescription = City.getLocationDescription(mContext, lat, lng, true);
                mCurrentLocation.setText(locationDescription);
            }
        }

        // Without a secondary user, both co-driver fields show the "none" string.
        if (user2 != null) {
            String fullName2 = user2.getPerson().getFirstName()+" "+user2.getPerson().getLastName();
            String driverId2 = user2.getLogin();
            mCoDriverName.setText(fullName2);
            mCoDriverId.setText(driverId2);
        } else {
            mCoDriverName.setText(R.string.none);
            mCoDriverId.setText(R.string.none);
        }

        // log.odometer is passed as a string and parsed in setOdometer; engine hours are shown
        // exactly as given.
        setOdometer(log.odometer);
        mEngHours.setText(log.engineHours);

        // A null, empty or whitespace-only value shows "none"; any other value is shown untrimmed.
        // The trailer number below follows the same rule.
        String shippingId = eventDataFields.getShippingNumber();
        if (shippingId != null && !shippingId.trim().isEmpty()) mShippingId.setText(shippingId);
        else mShippingId.setText(R.string.none);

        String trailerNumber = eventDataFields.getTrailerNumber();
        if (trailerNumber != null && !trailerNumber.trim().isEmpty()) mTrailerNumbers.setText(trailerNumber);
        else mTrailerNumbers.setText(R.string.none);

        // These two fields are fixed resource strings that do not depend on the user or the log.
        mEldManufacturer.setText(R.string.pellenex);
        mEldId.setText(R.string.eld_registration_id);
        mTruckTractorId.setText(eventDataFields.getPowerUnitNumber());
        mTruckTractorVin.setText(vehicle.getVin());
        // Each of the four log flags maps to the yes or no string.
        mUnidentifiedDrivingRecords.setText(log.hasUnidentifiedEvents ? R.string.yes : R.string.no);
        mExemptDriverStatus.setText(log.isInExempt ? R.string.yes : R.string.no);
        mDataDiagnostic.setText(log.hasDataDiagnostic ? R.string.yes : R.string.no);
        mEldMalfunction.setText(log.hasMalfunction ? R.string.yes : R.string.no);
    }

    private String getName(long driverId) {
        SimpleUser simpleUser = SimpleUser.getByDriverId(driverId);
        User user = User.getByDriverId(driverId);
        return simpleUser != null ? simpleUser.getLogin() : user != null ? user.getLogin() : null;
    }

    /**
     * The label is set first and regardless of the input, so the unit wording is correct even when
     * the value is blank. A non-empty string must parse as a float, read as miles, and under a
     * non-imperial rule it is converted to kilometres before formatting. Null or empty input
     * leaves the value blank.
     */
    private void setOdometer(String odometer) {
        mOdometerLabel.setText(mContext.getString(getHosRule().isImperialUnit() ? R.string.total_vehicle_miles : R.string.total_vehicle_km));

        if (odometer != null && !odometer.isEmpty()) {
            HosRule hosRule = getHosRule();
            float odomValue = Float.parseFloat(odometer);
            if (!hosRule.isImperialUnit()) odomValue = UnitHelper.mile2Km(odomValue);
            DecimalFormat decimalFormat = UnitHelper.getDecimalFormat(hosRule, "#,###,###,###.##");
            mOdometer.setText(decimalFormat.format(odomValue));
        } else {
            mOdometer.setText("");
        }
    }

    /**
     * Reads the rule from the preference singleton on every call instead of caching it, so a unit
     * change takes effect at the next bind.
     */
    private HosRule getHosRule() {
        return GeneralPrefManager.getInstance().getHosRule();
    }

    /**
     * Holds the per-day values the header shows. dateDriverLog is display text whose first letter
     * gets capitalized, date is compared against today's MMddyy string, odometer is a numeric
     * string in miles, and engineHours is shown verbatim. The four flags become yes or no text and
     * stay false unless set, as with the no-argument constructor.
     */
    public static class DriverLog {

        public DriverLog() {}

        public DriverLog(String dateDriverLog, String date, String odometer, String engineHours, boolean hasUnidentifiedEvents, boolean isInExempt, boolean hasDataDiagnostic, boolean hasMalfunction) {
            this.dateDriverLog = dateDriverLog;
            this.date = date;
            this.odometer = odometer;
            this.engineHours = engineHours;
            this.hasUnidentifiedEvents = hasUnidentifiedEvents;
            this.isInExempt = isInExempt;
            this.hasDataDiagnostic = hasDataDiagnostic;
            this.hasMalfunction = hasMalfunction;
        }

        public String getDateDriverLog() {
            return dateDriverLog;
        }

        public void setDateDriverLog(String dateDriverLog) {
            this.dateDriverLog = dateDriverLog;
        }

        public String getDate() {
            return date;
        }

        public void setDate(String date) {
            this.date = date;
        }

        public String getOdometer() {
            return odometer;
        }

        public void setOdometer(String odometer) {
            this.odometer = odometer;
        }

        public String getEngineHours() {
            return engineHours;
        }

        public void setEngineHours(String engineHours) {
            this.engineHours = engineHours;
        }

        public boolean isHasUnidentifiedEvents() {
            return hasUnidentifiedEvents;
        }

        public void setHasUnidentifiedEvents(boolean hasUnidentifiedEvents) {
            this.hasUnidentifiedEvents = hasUnidentifiedEvents;
        }

        public boolean isInExempt() {
            return isInExempt;
        }

        public void setInExempt(boolean inExempt) {
            isInExempt = inExempt;
        }

        public boolean isHasDataDiagnostic() {
            return hasDataDiagnostic;
        }

        public void setHasDataDiagnostic(boolean hasDataDiagnostic) {
            this.hasDataDiagnostic = hasDataDiagnostic;
        }

        public boolean isHasMalfunction() {
            return hasMalfunction;
        }

        public void setHasMalfunction(boolean hasMalfunction) {
            this.hasMalfunction = hasMalfunction;
        }

        String dateDriverLog;
        String date;
        String odometer;
        String engineHours;
        boolean hasUnidentifiedEvents = false;
        boolean isInExempt = false;
        boolean hasDataDiagnostic = false;
        boolean hasMalfunction = false;
    }
}
