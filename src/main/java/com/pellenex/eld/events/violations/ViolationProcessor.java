/*
 * Recomputes hours-of-service deadlines, violations and restart data for the logged-in driver and
 * publishes them. processEventsEvaluation takes the driver's duty-status change events from the
 * last 31 days and turns them into time-ordered records. It runs both the US and the Canadian
 * evaluation of HoursOfService on those records, up to a finish time just past now. The Canadian
 * run also needs a north-of-60 flag, taken from the given location or, failing that, from a recent
 * event's position found by tryToGetLocationFromEvent. Results go into the ViolationHelper
 * singleton, and EldObservables is notified after a success and after an evaluation failure.
 */
package com.pellenex.eld.events.violations;

import android.location.Location;

import com.crashlytics.android.Crashlytics;
import com.google.gson.Gson;
import com.pellenex.eld.home.EldObservables;
import com.pellenex.eld.hos.rules.HoursOfService;
import com.pellenex.eld.hos.rules.ca.CaDeadline;
import com.pellenex.eld.rules.Deadline;
import com.pellenex.eld.rules.DutyStatus;
import com.pellenex.eld.rules.Record;
import com.pellenex.eld.rules.RestartData;
import com.pellenex.eld.rules.ViolationData;
import com.pellenex.eld.util.DateUtils;
import com.pellenex.eld.util.LogUtils;
import com.pellenex.eld.webservice.events.Event;
import com.pellenex.eld.webservice.events.enums.EventType;
import com.pellenex.eld.webservice.terminal.HomeTerminal;
import com.pellenex.eld.webservice.user.User;
import com.pellenex.eld.webservice.user.account.Account;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.List;

import timber.log.Timber;

public class ViolationProcessor {

    public static final String TAG = ViolationProcessor.class.getSimpleName();
    /**
     * Added to the current UTC time to form the evaluation end point, so the window reaches 30 000
     * ms past now.
     */
    private final static long FINISH_DATE_THRESHOLD = 30000L; // Milliseconds (30 seconds)
    /**
     * Only a latitude strictly above this value sets the north-of-60 flag; exactly 60.0 leaves it
     * false.
     */
    private static final double LAT60 = 60.0d;

    /**
     * The location may be null. Returns early, without touching ViolationHelper or notifying
     * observers, when there is no logged-in driver, the current account id is -1, or the home
     * terminal lacks a carrier type or cycle rule.
     */
    public static void processEventsEvaluation(Location location) {
        logAction("ViolationProcessor processEventsEvaluation with location: " + ((location == null) ? "-" : (location.getLatitude() + "," + location.getLongitude())));

        User user = null;
        if(User.hasUserLogged()){
            user = User.getPrimaryUser();
        }
        if (user == null || !user.isDriver() || Account.getCurrentAccountId() == -1) {
            logAction("ViolationProcessor: abort processEventsEvaluation because user is null");
            return;
        }

        HomeTerminal homeTerminal = user.getHomeTerminal();
        Timber.d("ViolationProcessor: >>> processEventsEvaluation homeTerminal " + new Gson().toJson(homeTerminal));
        if (homeTerminal == null || homeTerminal.getCarrierType() == null || homeTerminal.getCycleRule() == null) {
            logAction("ViolationProcessor: abort processEventsEvaluation because HomeTerminal is null");
            return;
        }
        logAction("ViolationProcessor: >>> processEventsEvaluation homeTerminal " + new Gson().toJson(homeTerminal));

        /**
         * Responsible for getting all Status Change Events
         */
        List<Event> list = Event.fetchLastDays(31, user.getDriverId(), false);
        // Removes non-status events in place; after a removal x steps back so the element that
        // slid into slot x is checked too. Example: with [status, other, status], x=1 removes the
        // second element, x drops to 0 and then rises to 1, so the last status event is checked.
        for (int x = 0; x < list.size(); x++) {
            if (Integer.parseInt(list.get(x).getEventType()) != EventType.EVENT_TYPE_CHANGE_IN_DRIVER_DUTY_STATUS.getId()) {
                list.remove(x);
                x--;
            }
        }

        // Must run before records are built, because records are added in list order and the last
        // record is logged as the latest one.
        Collections.sort(list); // List needs to be ascending

        logAction("ViolationProcessor: processEventsEvaluation list size " + list.size());
        // Instantiate rules
        HoursOfService hosRules = HoursOfService.getInstance(homeTerminal.getCycleRule(), homeTerminal.getCycleRuleCanada() == null ? "CA_C70H7DAYS" : homeTerminal.getCycleRuleCanada(), homeTerminal.getStartingTimeInSeconds());

        List<Record> records = new ArrayList<>();
        StringBuilder sb = new StringBuilder();
        sb.append("=====> ViolationProcessor: Records");
        for (Event event : list) {
            // Maps the numeric event code to the events-enum DutyStatus, then to the rules
            // DutyStatus by raw name; valueOf throws if no rules constant has that name.
            DutyStatus evtDutyStatus = DutyStatus.valueOf(com.pellenex.eld.webservice.events.enums.DutyStatus.getById(Integer.parseInt(event.getEventCode())).getRawName());
            // Cuts the string at its last '-', which drops a trailing offset such as "-0500"
            // before parsing with the pattern.
            long timestamp = DateUtils.stringDate2Millis(event.getDateTimeOccurrence().substring(0, event.getDateTimeOccurrence().lastIndexOf("-")), "yyyy-MM-dd'T'HH:mm:ss");
            Date d = new Date(timestamp);

            Record record = new Record(d, evtDutyStatus);
            sb.append("\n" + DateUtils.millisToDateString(timestamp, "yyyy-MM-dd'T'HH:mm:ss") + "|" + evtDutyStatus.toString());
            records.add(record);
        }
        sb.append("\n------------------- records size: " + records.size());
        logAction(sb.toString());

        // Example: if now is 12:00:00.000 UTC, the evaluations run to 12:00:30.000.
        Date finishDate = DateUtils.getUtcCalendar().getTime();
        long newDate = finishDate.getTime() + FINISH_DATE_THRESHOLD;
        finishDate.setTime(newDate);

        // The fallback lookup runs only when no location was passed and at least one status event
        // exists.
        Location locationToUse = location;
        if (locationToUse == null && !list.isEmpty()) {
            locationToUse = tryToGetLocationFromEvent(list);
        }

        // Stays false when no position is available at all.
        boolean _60LanN = false;
        if (locationToUse != null)
            _60LanN = locationToUse.getLatitude() > LAT60;
        Timber.d("_60LanN: " + _60LanN);

        ArrayList<ViolationData> usViolations = new ArrayList<>();
        ArrayList<ViolationData> caViolations = new ArrayList<>();
        ArrayList<RestartData> usRestartData = new ArrayList<>();
        ArrayList<RestartData> caRestartData = new ArrayList<>();
        logAction("ViolationProcessor: HosRule execute evaluation last record timestamp: " + (records.isEmpty() ? "-" : records.get(records.size() - 1).getDatetimeOccurrence()) + " / finishDate: " + finishDate + " / _60LanN: " + _60LanN);

        Deadline usCurrentDeadline;
        CaDeadline caCurrentDeadline;
        // An exception from either evaluation aborts the whole update; the US result is discarded
        // even if that evaluation succeeded.
        try {
            // Processing US rules
            usCurrentDeadline = hosRules.executeEvaluation(records, finishDate, usViolations, usRestartData);

            // Processing CA rules
            boolean hasCoDriver = User.getSecondaryUser() != null;
            // A co-driver counts as present whenever a secondary user exists; both evaluations get
            // the same records and finish date.
            caCurrentDeadline = hosRules.executeCAEvaluation(records, finishDate, caViolations, caRestartData, _60LanN, hasCoDriver, null);
        } catch (Exception e) {
            logAction("ViolationProcessor: Exception on process HosRules: last event timestamp: " + (records.isEmpty() ? "-" : records.get(records.size() - 1).getDatetimeOccurrence()) + " / finishDate: " + finishDate + " / _60LanN: " + _60LanN);
            logAction(e.getMessage());
            Crashlytics.logException(e);
            // Observers are still notified, but ViolationHelper keeps the values it held before
            // this run.
            EldObservables.getInstance().violationsUpdated();
            return;
        }

        logAction("ViolationProcessor: evaluation success done: " +
                "\nUS deadline DrivingLimit: " + usCurrentDeadline.getDrivingLimit().getHHMMStr() +
                "\nUS deadline BreakRequiredLimit: " + usCurrentDeadline.getBreakRequiredLimit().getHHMMStr() +
                "\nUS deadline WorkShiftLimit: " + usCurrentDeadline.getWorkShiftLimit().getHHMMStr() +
                "\nUS deadline CycleRuleLimit: " + usCurrentDeadline.getCycleRuleLimit().getHHMMStr() +
                "\n----" +
                "\nCA deadline DrivingLimit: " + caCurrentDeadline.getDrivingLimit().getHHMMStr() +
                "\nCA deadline BreakRequiredLimit: " + caCurrentDeadline.getBreakRequiredLimit().getHHMMStr() +
                "\nCA deadline WorkShiftLimit: " + caCurrentDeadline.getWorkShiftLimit().getHHMMStr() +
                "\nCA deadline CycleRuleLimit: " + caCurrentDeadline.getCycleRuleLimit().getHHMMStr() +
                "\n----"
        );

        // Stored only after both evaluations finish, so the helper never mixes results from a
        // failed run.
        ViolationHelper.getInstance().setDeadline(usCurrentDeadline);
        ViolationHelper.getInstance().setViolations(usViolations);
        ViolationHelper.getInstance().setRestartData(usRestartData);
        ViolationHelper.getInstance().setCaDeadline(caCurrentDeadline);
        ViolationHelper.getInstance().setCaViolations(caViolations);
        ViolationHelper.getInstance().setCaRestartData(caRestartData);

        // Sent after all six values are stored, so subscribers read a complete set.
        EldObservables.getInstance().violationsUpdated();
    }

    /**
     * Returns the position of the newest event that has numeric coordinates and occurred within
     * the last 48 hours, or null if none qualifies. The walk starts at the end of the list, which
     * holds the newest event after the ascending sort.
     */
    private static Location tryToGetLocationFromEvent(List<Event> eventList) {
        Calendar calendarUtcNow = DateUtils.getUtcCalendar();
        // Adjusts now by Event.getTimezoneOffset, steps back 48 hours, and appends "-0000" so the
        // cutoff has the same shape as event occurrence strings.
        calendarUtcNow.setTimeInMillis(calendarUtcNow.getTimeInMillis() - Event.getTimezoneOffset(calendarUtcNow));
        calendarUtcNow.add(Calendar.HOUR_OF_DAY, -48);
        String dateTimeNow48h = DateUtils.millisToDateString(calendarUtcNow.getTimeInMillis(), "yyyy-MM-dd'T'HH:mm:ss") + "-0000";

        Location location = null;
        Timber.d("tryToGetLocationFromEvent() list event size: " + eventList.size());
        for (int i = eventList.size() - 1; i >= 0; i--) {
            Event event = eventList.get(i);
            double lat;
            double lng;
            try {
                Timber.d("tryToGetLocationFromEvent() event => index: " + i + ", lat: " + event.getLatitude() + ", lng: " + event.getLongitude());
                // Parse failures, including null coordinates, are caught so the event is skipped
                // and the search goes on.
                lat = Double.parseDouble(event.getLatitude());
                lng = Double.parseDouble(event.getLongitude());
            } catch (Exception e) {
                // skip events without a valid position
                continue;
            }
            // A plain string comparison; both sides start with the yyyy-MM-dd'T'HH:mm:ss layout,
            // so character order matches time order there.
            if (event.getDateTimeOccurrence().compareTo(dateTimeNow48h) >= 0) {
                // "fused" is only the provider name on the new Location; just latitude and
                // longitude are filled in.
                location = new Location("fused");
                location.setLatitude(lat);
                location.setLongitude(lng);
                break;
            } else {
                Timber.d("Event is old to get location: " + event.getDateTimeOccurrence() + " / now-48: " + dateTimeNow48h);
            }
        }

        Timber.d("Getting location from list event: " + location);
        return location;
    }

    private static void logAction(String text) {
        // Entries go to an "eld" log whose name begins with today's yyyyMMdd date, giving one log
        // per day.
        LogUtils.appendLog("eld", DateUtils.getCurrentDateAsString("yyyyMMdd") + "_request_dongle_data", text);
    }
}
