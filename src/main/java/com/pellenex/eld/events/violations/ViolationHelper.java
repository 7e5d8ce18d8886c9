/*
 * Holds the latest US and Canadian hours-of-service results (violations, restart data and
 * deadline) and runs their periodic recalculation. processEventsEvaluation re-arms a one-minute
 * loop on mHandler. When a context is set and the app is in the foreground, it also asks
 * LocationGPS for a fix. ViolationProcessor then evaluates either with the location delivered to
 * onLocationLoaded or, if none arrives in time, with null from locationTimeoutRunnable. The result
 * lists and deadlines are replaced through the setters, and getViolationsByDate narrows one list
 * down to a single calendar day.
 */
package com.pellenex.eld.events.violations;

import android.content.Context;
import android.location.Location;
import android.os.Handler;

import com.pellenex.eld.ELDApplication;
import com.pellenex.eld.hos.rules.ca.CaDeadline;
import com.pellenex.eld.location.utils.LocationGPS;
import com.pellenex.eld.rules.Deadline;
import com.pellenex.eld.rules.RestartData;
import com.pellenex.eld.rules.ViolationData;
import com.pellenex.eld.util.DateUtils;
import com.pellenex.eld.util.LogUtils;
import com.pellenex.eld.webservice.events.Event;
import com.pellenex.eld.webservice.user.HosRule;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import timber.log.Timber;

public class ViolationHelper implements LocationGPS.LocationResult {

    public static final String TAG = ViolationHelper.class.getSimpleName();
    /**
     * Interval between scheduled evaluations: 60,000 ms.
     */
    private static final int PROCESS_INTERVAL = 60000; // 1 min
    /**
     * Wait of 10,000 ms for a location before evaluating without one; applied only once a deadline
     * exists.
     */
    private static final long MAX_TIME_TO_GET_LOCATION = 10000; // 10 secs

    static ViolationHelper instance;

    Handler mHandler = new Handler();

    List<ViolationData> mViolations = new ArrayList<>();
    List<RestartData> mRestartData = new ArrayList<>();
    Deadline mDeadline;

    List<ViolationData> mCaViolations = new ArrayList<>();
    List<RestartData> mCaRestartData = new ArrayList<>();
    CaDeadline mCaDeadline;


    Context mContext;

    /**
     * A separate handler lets the location timeout be cleared without touching the periodic loop.
     */
    Handler mLocationTimeoutHandler = new Handler();

    Runnable mRunnableProcess = () -> {
        logAction( "ViolationProcessor: calling processEventsEvaluation() from Schedule");
        processEventsEvaluation();
    };

    /**
     * Timeout path: stops listening for a location and evaluates with a null location.
     */
    Runnable locationTimeoutRunnable = () -> {
        Timber.d("deliveryLocation not reached");
        logAction( "ViolationProcessor: location was not loaded / starting process.. ");
        LocationGPS.getInstance().disposeListener(ViolationHelper.this);
        ViolationProcessor.processEventsEvaluation(null);
    };

    public static void init(final Context context) {
        // Each call replaces the instance, so values set on an earlier instance are not carried
        // over.
        instance = new ViolationHelper();
        instance.mContext = context;
    }

    public static ViolationHelper getInstance() {
        return instance;
    }

    public List<ViolationData> getViolations() {
        return mViolations;
    }

    public void setViolations(List<ViolationData> violations) {
        mViolations = violations;
    }

    public List<RestartData> getRestartData() {
        return mRestartData;
    }

    public void setRestartData(List<RestartData> restartData) {
        mRestartData = restartData;
    }

    public Deadline getDeadline() {
        return mDeadline;
    }

    public void setDeadline(Deadline deadline) {
        mDeadline = deadline;
    }

    public List<ViolationData> getCaViolations() {
        return mCaViolations;
    }

    public void setCaViolations(List<ViolationData> caViolations) {
        mCaViolations = caViolations;
    }

    public List<RestartData> getCaRestartData() {
        return mCaRestartData;
    }

    public void setCaRestartData(List<RestartData> caRestartData) {
        mCaRestartData = caRestartData;
    }

    public CaDeadline getCaDeadline() {
        return mCaDeadline;
    }

    public void setCaDeadline(CaDeadline caDeadline) {
        mCaDeadline = caDeadline;
    }

    public boolean isDataInitialized() {
        // True once either rule set has a deadline; startEvaluation uses it to choose the location
        // timeout.
        return mDeadline != null || mCaDeadline != null;
    }

    public void processEventsEvaluation() {
        logAction( "ViolationProcessor: processEventsEvaluation() mAppInBackground: " + ELDApplication.mAppInBackground + " / context: " + mContext);
        // Removing first keeps a single pending run, so each call restarts the one-minute
        // countdown instead of stacking parallel loops.
        mHandler.removeCallbacks(mRunnableProcess);
        mHandler.postDelayed(mRunnableProcess, PROCESS_INTERVAL);

        // The reschedule above happens before this check, so the loop keeps ticking in the
        // background or without a context and just skips the work.
        if (mContext == null || ELDApplication.mAppInBackground) return;

        logAction( "ViolationProcessor:  Starting ViolationService..");
        startEvaluation();
    }

    private void startEvaluation() {
        logAction( "ViolationProcessor: Service Was Started / Trying to get location.. ");
        LocationGPS.getInstance().getLocation(mContext, this);
        // Before any deadline exists the timeout is 0 and fires on the next handler turn, so
        // evaluation does not wait for a location; once a deadline is set the wait is 10000 ms.
        mLocationTimeoutHandler.postDelayed(locationTimeoutRunnable, isDataInitialized() ? MAX_TIME_TO_GET_LOCATION : 0);
    }

    public void stopEvaluation() {
        logAction( "ViolationProcessor: stopEvaluation()");
        // Stops the loop and any pending timeout and detaches the location listener; nothing runs
        // again until processEventsEvaluation is called.
        mHandler.removeCallbacks(mRunnableProcess);
        mLocationTimeoutHandler.removeCallbacks(locationTimeoutRunnable);
        LocationGPS.getInstance().disposeListener(this);
    }


    @Override
    public void onLocationLoaded(final Location location) {
        logAction( "ViolationProcessor: onLocationLoaded() " + location.getLatitude() + "," + location.getLongitude() + " / starting process..");
        // Clears the pending timeout, and anything else queued on that handler, so the evaluation
        // does not also run with a null location.
        mLocationTimeoutHandler.removeCallbacksAndMessages(null);
        ViolationProcessor.processEventsEvaluation(location);
    }


    public static void logAction(final String msg) {
        final String format = "yyyyMMdd";
        LogUtils.appendLog("eld",   DateUtils.getCurrentDateAsString(format)+ "_request_dongle_data", msg);

    }

    public List<ViolationData> getViolationsByDate(final Calendar day, final HosRule hosRule) {
        // The caller's Calendar is moved to midnight in place.
        DateUtils.setToMidnight(day);
        final String currentEventDateForHOSgrid = Event.calendarToEventDate(day);
        final Calendar tmpCal = Calendar.getInstance();

        final List<ViolationData> test;
        // HOS_US selects the US list; every other rule uses the Canadian list.
        if(hosRule == HosRule.HOS_US){
            test = mViolations;
        }else{
            test = mCaViolations;

        }

        final List<ViolationData> filter = new ArrayList<>();
        for (final ViolationData v : test) {
            final long timeStamp = v.getDate().getTime();
            tmpCal.setTimeInMillis(timeStamp);
            // Each violation time is shifted by the offset Event.getTimezoneOffset returns for
            // that instant and formatted like the requested day. It is kept only when the two date
            // strings match, and an empty list is returned when none do.
            final long timeRelativeToGMT = Event.getTimezoneOffset(tmpCal);
            tmpCal.setTimeInMillis(timeStamp - timeRelativeToGMT);
            final String violationEventDateForHOSgrid = Event.calendarToEventDate(tmpCal);
            if (!currentEventDateForHOSgrid.equals(violationEventDateForHOSgrid)) continue;
            filter.add(v);

        }
        return filter;


    }


    public boolean hasViolationsForDate(final Calendar day, final HosRule hosRule) {
            // True when at least one violation falls on the day; this also moves day to midnight
            // through getViolationsByDate.
            return !getViolationsByDate(day, hosRule).isEmpty();
    }

}
