/*
 * Drives a Bluetooth dongle: it builds parameter reads, variable reads and commands, hands them to
 * OpenHandler, and reacts to connection callbacks from CommService. init must run once before
 * getInstance returns anything but null, and it registers the single instance as a CommService
 * listener. Two flags are shared across methods and decide what onConnect replays after a
 * reconnect (clock setup, event release, a delayed no-motion check and a pin request).
 * releaseEvents and requestPin set them, and stopEvents clears both. Periodic polling comes from
 * two RxJava pipelines: a fixed 30 s timer, and a timer whose period is switched through
 * telemetrySubject.
 */
package com.pellenex.eld.bluetooth.dongle;

import android.content.Context;
import android.os.Handler;
import android.os.SystemClock;

import br.com.jalnotor.pnd.commlib.CommController;
import br.com.jalnotor.protocol.open.app.CommandMessage;
import br.com.jalnotor.protocol.open.app.ParamReadMessage;
import br.com.jalnotor.protocol.open.app.VarReadRequestMessage;
import br.com.jalnotor.protocol.open.util.DateTimeEvent;

import com.pellenex.eld.bluetooth.classic.CommService;
import com.pellenex.eld.bluetooth.open.OpenHandler;
import com.pellenex.eld.events.rules.motion.NoMotionHelper;
import com.pellenex.eld.events.sds.SDSHelper;
import com.pellenex.eld.home.telemetry.TruckData;
import com.pellenex.eld.session.Session;
import com.pellenex.eld.util.DateUtils;
import com.pellenex.eld.util.LogUtils;
import com.pellenex.eld.webservice.user.User;

import io.reactivex.Observable;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;
import io.reactivex.subjects.PublishSubject;

import java.util.Calendar;
import java.util.Date;
import java.util.concurrent.TimeUnit;

import timber.log.Timber;

/**
 * This class manages communication tasks with the dongle, sending requests and commands to it
 * and reacting to changes of the bluetooth connection state
 */
public class DongleHelper implements CommService.CommListener {

    /**
     * Static and assigned only by the first init call; the connection callbacks pass it to Session
     * and NoMotionHelper.
     */
    private static Context mContext;
    protected static final String TAG = DongleHelper.class.getSimpleName();
    private static DongleHelper mInstance;
    /**
     * Captured once in init and shared by every request method for the isBtConnected checks and
     * the distance variable index.
     */
    static CommService mCommService;
    static TruckData mTruckData;

    /**
     * Periods in milliseconds, matching the TimeUnit.MILLISECONDS used by both interval pipelines.
     */
    public static final int TELEMETRY_NORMAL_INTERVAL = 911;
    public static final int TELEMETRY_REDUCED_INTERVAL = 5000;
    public static final int REQUEST_MALFUNCTION_TIME_INTERVAL = 30000;

    /**
     * A PublishSubject only delivers to current subscribers, so an interval pushed before
     * subscribeRequestVehicleDataAndEngineGauges subscribes is dropped, and polling stays idle
     * until the next value arrives.
     */
    private PublishSubject<Long> telemetrySubject = PublishSubject.create();

    /**
     * Read by onConnect and onDisconnect to decide whether to restore the session state after the
     * link changes.
     */
    boolean mUserAuthenticated = false; // keeps track if a user has authenticated by pin already within the session

    boolean mAbleToRequestPinAutomatically = false; // set when a pin is requested, cleared when events are stopped

    /**
     * The no-argument Handler binds to the Looper of the thread that constructs the instance, so
     * every postDelayed send below runs on that thread.
     */
    Handler mHandler = new Handler();

    /**
     * Only the first call has any effect; later calls keep the original context and services. The
     * listener is added after mInstance is assigned, so callbacks always reach a built object.
     */
    public static void init(Context context) {
        if (mInstance == null) {
            mContext = context;
            mCommService = CommService.getInstance();
            mTruckData = TruckData.getInstance();
            mInstance = new DongleHelper();
            mCommService.addListener(mInstance);
        }
    }

    /**
     * Returns null until init has been called.
     */
    public static DongleHelper getInstance() {
        return mInstance;
    }

    public boolean isUserAuthenticated() {
        return mUserAuthenticated;
    }

    public void setUserAuthenticated(boolean mUserAuthenticated) {
        this.mUserAuthenticated = mUserAuthenticated;
    }

    public boolean isAbleToRequestPinAutomatically() {
        return mAbleToRequestPinAutomatically;
    }

    public void setAbleToRequestPinAutomatically(boolean mAbleToRequestPinAutomatically) {
        this.mAbleToRequestPinAutomatically = mAbleToRequestPinAutomatically;
    }

    public void requestPin()
    {
        Timber.w("requestPin()");
        // Set before sending and regardless of the outcome, so the next onConnect repeats the pin
        // request even if this one fails.
        mAbleToRequestPinAutomatically = true;

        logAction("Dongle: requestPin()");

        ParamReadMessage pinRequestMessage = new ParamReadMessage();
        pinRequestMessage.setParamIndex((short) 0x0020);
        pinRequestMessage.addParamSubIndex((short) 0x0001);

        // The send is delayed 500 ms on mHandler and, unlike the other requests, does not check
        // isBtConnected first.
        mHandler.postDelayed(() -> OpenHandler.getInstance().sendMessage(pinRequestMessage, new OpenHandler.OpenSendCallback()
        {
            @Override
            public void onFailed()
            {
                Timber.d("> BT Connection: Request Pin Failed");
            }

            @Override
            public void onSuccess()
            {
                Timber.d("> BT Connection: Request Pin Success");
            }
        }, false), 500);
    }

    /**
     * Observable.interval waits one full period before its first tick, so the first read happens
     * 30 s after subscribing. Each tick calls requestMalfunctionAccumulatedTime, which does
     * nothing while disconnected. The caller owns the returned Disposable and must dispose it to
     * stop the timer.
     */
    public Disposable subscribeMalfunctionAccumulatedTime() {
        return Observable.interval(REQUEST_MALFUNCTION_TIME_INTERVAL, TimeUnit.MILLISECONDS)
                .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .doOnNext(interval -> {
                    Timber.d("doOnNext requestMalfunctionAccumulatedTime() at: %s / interval %s",
                            DateUtils.millisToDateString(
                                    Calendar.getInstance().getTimeInMillis(), "HH:mm:ss.SSS"), interval);
                    requestMalfunctionAccumulatedTime();
                }).subscribe(interval ->
                        Timber.d("subscribe requestMalfunctionAccumulatedTime() %s time %s",
                                interval, DateUtils.millisToDateString(
                                        Calendar.getInstance().getTimeInMillis(), "HH:mm:ss.SSS")));
    }

    public void requestMalfunctionAccumulatedTime()
    {
        // The connection is checked when the send is scheduled, not 500 ms later when it actually
        // runs.
        if (!mCommService.isBtConnected()) {
            return;
        }

        logAction("Dongle: requestMalfunctionAccumulatedTime()");

        VarReadRequestMessage varReadRequest = new VarReadRequestMessage();
        varReadRequest.addVri((short) 0x0024);
        varReadRequest.addVri((short) 0x0025);

        mHandler.postDelayed(() ->
                OpenHandler.getInstance().sendMessage(varReadRequest, new OpenHandler.OpenSendCallback() {
                    @Override
                    public void onFailed() {
                        Timber.w("> BT Connection: requestCanData failed");
                    }

                    @Override
                    public void onSuccess() {
                        Timber.w("> BT Connection: requestCanData success");
                    }
                }, false), 500);
    }

    /**
     * Splits the odometer into two 16-bit words and sends them high word first. For example, 70000
     * m = 0x11170 gives data0 = 0x1170 (4464) and data1 = 0x0001. Bits above 32 are dropped, and a
     * word of 0xFFFF becomes -1 as a short but keeps its bit pattern.
     */
    public void setOdomoter(long odometerInMeters)
    {
        Timber.w("setOdomoter() " + odometerInMeters);
        if (!mCommService.isBtConnected())
        {
            return;
        }

        logAction("Dongle: setOdomoter()");

        short data0 = (short) (odometerInMeters & 0xFFFF);
        long mask = 0xFFFF;
        long num = odometerInMeters >> 16;
        long res = num & mask;
        short data1 = (short) res;

        Timber.w("Writing Odometer in Dongle: odometerInMeters: " + odometerInMeters + " / data0: " + data1 + " / data1: " + data0);

        CommandMessage setOdometerCommand = new CommandMessage();
        // older dongle software versions use a different command type
        setOdometerCommand.setCommandType((short) (mTruckData.isOldestSwVersion() ? 0x43 : 0x47));
        // The high word goes first, so the order of arguments must not be swapped.
        setOdometerCommand.setCommandData(data1, data0);

        // Sent at once with the last flag true, as in releaseEvents and setupDongleClock; all the
        // read requests pass false.
        OpenHandler.getInstance().sendMessage(setOdometerCommand, new OpenHandler.OpenSendCallback() {
            @Override
            public void onFailed() {
                Timber.d("> onFailed");
            }

            @Override
            public void onSuccess() {
                Timber.d("> onSuccess");
            }
        }, true);

    }

    /**
     * Logs the currently known dongle firmware version and requests it from the dongle
     */
    public void requestFirmwareVersion(){
        // Logged before the connection check, so attempts made while disconnected are recorded
        // too.
        logAction("Dongle: requestFirmwareVersion() " + TruckData.getInstance().getDongleFirmwareVersion() +
                " / app version: 1.2.2-218" +
                " / isBtConnected " + mCommService.isBtConnected());

        if(!mCommService.isBtConnected())
            return;

        Timber.d("> BT Connection: requestFirmwareVersion");
        ParamReadMessage mFwVerRequest = new ParamReadMessage();
        mFwVerRequest.setParamIndex((short)0x0021);
        mFwVerRequest.addParamSubIndex((short)0x0001);
        // A null callback means neither success nor failure is logged for this read.
        OpenHandler.getInstance().sendMessage(mFwVerRequest,null,false);

    }

    /**
     * Method which sends a request to dongle in order to retrieve data from CAN.
     */
    public void requestCanData() {
        Timber.w( "requestCanData() isBtConnected: " + mCommService.isBtConnected());

        // Also logged when disconnected, because the early return comes after it.
        logAction("Dongle: requestCanData()");

        if (!mCommService.isBtConnected()) {
            return;
        }

        VarReadRequestMessage varReadRequest = new VarReadRequestMessage();
        varReadRequest.addVri((short) 0x101A);
        varReadRequest.addVri((short) 0x0014);
        varReadRequest.addVri((short) 0x0022);
        varReadRequest.addVri((short) 0x1027);
        // The distance index is read from TruckData on every call instead of being a constant like
        // the other indices.
        varReadRequest.addVri(mTruckData.getDistanceCanVarIndex());
        varReadRequest.addVri((short) 0x1005);
        varReadRequest.addVri((short) 0x1026);
        varReadRequest.addVri((short) 0x1025);
        varReadRequest.addVri((short) 0x1002);
        varReadRequest.addVri((short) 0x1000);
        varReadRequest.addVri((short) 0x0023);

        // Delayed 500 ms on mHandler; the connection check above is not repeated when the send
        // runs.
        mHandler.postDelayed(() -> OpenHandler.getInstance().sendMessage(varReadRequest, new OpenHandler.OpenSendCallback() {
            @Override
            public void onFailed() {
                Timber.w("> BT Connection: requestCanData failed");
            }

            @Override
            public void onSuccess() {
                Timber.w("> BT Connection: requestCanData success");
            }
        }, false), 500);
    }

    /**
     * Sets telemetry interval on the RxJava Subject
     */
    public void changeTelemetryInterval(long interval) {
        // Each value restarts the polling timer with the new period. For example, pushing 5000
        // while 911 is active cancels the 911 ms timer, and the next request comes 5000 ms later
        // with its counter reset to 0.
        telemetrySubject.onNext(interval);
    }

    /**
     * switchMap disposes the previous Observable.interval whenever telemetrySubject emits, so only
     * the latest period is ever active. Ticks run on Schedulers.single(), and each one is logged
     * to the daily file before requestVehicleDataAndEngineGauges is called. Disposing the returned
     * Disposable stops the timer and writes a dispose entry to the same file.
     */
    public Disposable subscribeRequestVehicleDataAndEngineGauges() {
        return telemetrySubject.switchMap(interval ->
                Observable.interval(interval, TimeUnit.MILLISECONDS).subscribeOn(Schedulers.single())
        ).doOnNext(interval -> {
            String fileName = "eld";
            String logFileName = DateUtils.getCurrentDateAsString("yyyyMMdd") + "_request_dongle_data";
            String message = "doOnNext requestVehicleDataAndEngineGauges() at: " +
                    DateUtils.millisToDateString(
                            Calendar.getInstance().getTimeInMillis(), "HH:mm:ss.SSS") + " / counter: " + interval + " / isBtConnected: " + mCommService.isBtConnected();
            Timber.d(message);
            LogUtils.appendLog(fileName,  logFileName, message);

            // Runs on the single-scheduler thread rather than mHandler, so the request is sent
            // immediately, without the 500 ms delay used elsewhere.
            requestVehicleDataAndEngineGauges();
        }).doOnDispose(() -> {
            String fileName = "eld";
            String logFileName = DateUtils.getCurrentDateAsString("yyyyMMdd") + "_request_dongle_data";
            String message = "onDispose() requestVehicleDataAndEngineGauges()";
            LogUtils.appendLog(fileName,  logFileName, message);
        }).subscribe(interval ->
                Timber.d("subscribe requestVehicleDataAndEngineGauges() %s time %s", interval, DateUtils.millisToDateString(
                        Calendar.getInstance().getTimeInMillis(), "HH:mm:ss.SSS"))
        );
    }

    /**
     * Method wrapper which sends request over bluetooth for data related to CAN
     */
    public void requestVehicleDataAndEngineGauges() {
        Timber.w("requestVehicleDataAndEngineGauges() isBtConnected: " + mCommService.isBtConnected());
        // Timer ticks keep firing while disconnected; this check turns each one into a no-op.
        if(!mCommService.isBtConnected()) {
            return;
        }
        Timber.w("> BT Connection: requestVehicleDataAndEngineGauges");

        VarReadRequestMessage varReadRequest = new VarReadRequestMessage();
        varReadRequest.addVri((short) 0x0014);
        varReadRequest.addVri((short) 0x0022);
        varReadRequest.addVri((short) 0x101A);
        varReadRequest.addVri((short) 0x1027);
        // Uses the same TruckData-supplied distance index as requestCanData and
        // updateGpsAndVehicleData.
        varReadRequest.addVri(mTruckData.getDistanceCanVarIndex());
        varReadRequest.addVri((short) 0x1005);
        varReadRequest.addVri((short) 0x1000);
        varReadRequest.addVri((short) 0x1022);
        varReadRequest.addVri((short) 0x1002);
        varReadRequest.addVri((short) 0x1003);
        varReadRequest.addVri((short) 0x1006);
        varReadRequest.addVri((short) 0x1007);
        varReadRequest.addVri((short) 0x1009);
        varReadRequest.addVri((short) 0x100A);
        varReadRequest.addVri((short) 0x100D);
        varReadRequest.addVri((short) 0x1026);
        varReadRequest.addVri((short) 0x1025);
        varReadRequest.addVri((short) 0x1023);
        varReadRequest.addVri((short) 0x1024);
        varReadRequest.addVri((short) 0x0023);

        OpenHandler.getInstance().sendMessage(varReadRequest, new OpenHandler.OpenSendCallback() {
            @Override
            public void onFailed() {
                Timber.d("Request Send Failed");
            }

            @Override
            public void onSuccess() {
                Timber.d("Request Send Success");
            }
        }, false);
    }

    /**
     * Method wrapper which sends request over bluetooth for GPS data and
     * vehicle data related to CAN
     */
    public void updateGpsAndVehicleData() {
        // Sends immediately, with a smaller set of variable indices than
        // requestVehicleDataAndEngineGauges.
        Timber.w("updateGpsAndVehicleData() isBtConnected: " + mCommService.isBtConnected());
        if(!mCommService.isBtConnected()) {
            return;
        }

        logAction("Dongle: updateGpsAndVehicleData()");

        Timber.w( "> BT Connection: updateGpsAndVehicleData");

        VarReadRequestMessage varReadRequest = new VarReadRequestMessage();
        varReadRequest.addVri((short) 0x0014);
        varReadRequest.addVri((short) 0x0022);
        varReadRequest.addVri((short) 0x101A);
        varReadRequest.addVri((short) 0x1027);
        varReadRequest.addVri(mTruckData.getDistanceCanVarIndex());
        varReadRequest.addVri((short) 0x1005);
        varReadRequest.addVri((short) 0x1026);
        varReadRequest.addVri((short) 0x1025);
        varReadRequest.addVri((short) 0x1000);
        varReadRequest.addVri((short) 0x0023);

        OpenHandler.getInstance().sendMessage(varReadRequest, new OpenHandler.OpenSendCallback() {
            @Override
            public void onFailed() {
                Timber.d("Request Send Failed");
            }

            @Override
            public void onSuccess() {
                Timber.d("Request Send Success");
            }
        }, false);
    }

    /**
     * Marks the user as authenticated and releases the events buffered in the dongle
     */
    public void releaseEvents() {
        // The authentication flag is set only when connected, and before the send, so the next
        // onConnect replays the release whether or not this send succeeds.
        Timber.d("releaseEvents() > isBtConnected: " + mCommService.isBtConnected() + " / mUserAuthenticated: " + mUserAuthenticated);

        if(!mCommService.isBtConnected()) {
            return;
        }

        logAction("Dongle: releaseEvents()");

        // From here on, onConnect also resets the clock and schedules the no-motion check after
        // each reconnect.
        mUserAuthenticated = true;
        Timber.d("Release Dongle Buffer Events");
        CommandMessage releaseCommand = new CommandMessage();
        releaseCommand.setCommandType(CommandMessage.CMT_ENABLE_BUFFER);
        releaseCommand.setCommandData(1, 0xFFFF);
        OpenHandler.getInstance().sendMessage(releaseCommand, new OpenHandler.OpenSendCallback() {
            @Override
            public void onFailed() {
                Timber.d("Release Events Failed");
            }

            @Override
            public void onSuccess() {
                Timber.d("Release Events Success");
            }
        }, true);


    }

    /**
     * Stops events and ends the bluetooth connection
     */
    public void finishConnection() {
        // stopEvents runs before endConnection. Any onDisconnect that follows therefore sees
        // mUserAuthenticated false and skips the speed reset and session timeout, and a later
        // onConnect replays nothing.
        Timber.d("finishConnection()");

        logAction("Dongle: finishConnection()");

        stopEvents();
        CommService.getInstance().endConnection();
    }

    /**
     * Clears the authentication and automatic pin request flags
     */
    public void stopEvents() {
        Timber.d("stopEvents()");

        logAction("Dongle: stopEvents()");

        // Clearing both flags stops onConnect from replaying the clock setup, event release and
        // pin request until they are set again.
        mUserAuthenticated = false;
        mAbleToRequestPinAutomatically = false;
    }

    /**
     * Sets the dongle clock to the current UTC time
     */
    public void setupDongleClock() {
        Timber.d("setupDongleClock()");

        logAction("Dongle: setupDongleClock()");

        CommandMessage setDateMessage = new CommandMessage();
        setDateMessage.setCommandType(CommandMessage.CMT_SET_CLOCK);

        Date when = new Date();
        when.setTime(SystemClock.currentThreadTimeMillis());

        DateTimeEvent datetimeevent = new DateTimeEvent();

        // Setting the calendar to UTC makes the fields read below UTC values; Calendar.MONTH is
        // zero-based (January is 0) and is passed on unchanged.
        Calendar calendar = Calendar.getInstance();
        DateUtils.setCalendarTimezone(calendar, "UTC");
        Timber.d("Time millis " + calendar.getTimeInMillis());

        datetimeevent.set(
                calendar.get(Calendar.YEAR),
                calendar.get(Calendar.MONTH),
                calendar.get(Calendar.DAY_OF_MONTH),
                calendar.get(Calendar.HOUR_OF_DAY),
                calendar.get(Calendar.MINUTE),
                calendar.get(Calendar.SECOND));
        // The date and time are packed into a single int, which is then sent as two 16-bit words.
        int data = datetimeevent.encode();

        // For example, data 0x12345678 gives msb 0x1234 and lsb 0x5678, sent high word first, as
        // in setOdomoter.
        short msb = (short)((data >> 16) & 0xffff);
        short lsb = (short)(data & 0xffff);

        setDateMessage.setCommandData(msb, lsb);
        OpenHandler.getInstance().sendMessage(setDateMessage, null, true);
    }

    @Override
    public void onDisconnect(CommController.CommType type) {
        Timber.d("onDisconnect()");

        logAction("Dongle: onDisconnect()");

        // SDSHelper is stopped on every disconnect, while the state below is reset only for an
        // authenticated session with a primary user.
        SDSHelper.getInstance().stop();

        if(mUserAuthenticated && User.getPrimaryUser() != null)
        {
            TruckData.getInstance().setSpeed(null);
            TruckData.getInstance().setProtocol(null);

            // Clears the no-motion on-duty schedule for the primary user, then starts the session
            // timeout, which onConnect cancels if the link comes back.
            NoMotionHelper.clearChangeToOnDutySchedulePref(mContext, User.getPrimaryUser());
            Session.scheduleSessionTimout(mContext);
        }
    }

    @Override
    public void onConnect(CommController.CommType type) {
        Timber.d("onConnect()");

        logAction("Dongle: onConnect()");

        // Cancelled first, so a reconnect stops the timeout that onDisconnect scheduled.
        Session.cancelSessionTimout(mContext);

        SDSHelper.getInstance().start();

        if(isUserAuthenticated()) {
            // The clock is set before the events are released, and both are queued back to back
            // with the last flag true.
            setupDongleClock();
            releaseEvents();
            // The no-motion check waits 10 s on mHandler, after the clock and release commands
            // have been queued.
            mHandler.postDelayed(() -> {
                logAction("Dongle: Calling NoMotionHelper.handleNoMotion() from DongleHelper.onConnect()");
                NoMotionHelper.handleNoMotion(mContext);
            }, 10000);
        }

        // Not exclusive with the block above, so an authenticated session that once requested a
        // pin does both.
        if(isAbleToRequestPinAutomatically()) {
            requestPin();
        }
    }

    /**
     * Only logs; both flags are left as they are, so the next successful onConnect still replays
     * the pending actions.
     */
    @Override
    public void onConnectFail(CommController.CommType type) {
        Timber.d("onConnectFail()");
        logAction("Dongle: onConnectFail()");
    }

    /**
     * Writes to the same daily file name as the telemetry pipeline, so action entries and polling
     * ticks interleave in one log, and the date is recomputed on each call.
     */
    private void logAction(String message) {
        LogUtils.appendLog("eld",  DateUtils.getCurrentDateAsString("yyyyMMdd") + "_request_dongle_data", message);
    }

}
