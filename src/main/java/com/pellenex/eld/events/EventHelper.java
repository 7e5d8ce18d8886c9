/*
 * Turns decoded ELD dongle messages and driver actions into ELD event records, and keeps a
 * recurring timer for intermediate logs. Dongle messages arrive through a listener registered with
 * OpenHandler. Parameter and variable responses update the shared TruckData. Events with
 * additional information go to RuleHelper and then to the registered listeners. The builder
 * methods fill an Event or UnidentifiedEvent with type, code, origin, miles, hours and indicator
 * statuses; every identified event passes through createEvent, which numbers it, sends it through
 * the interactor and then checks it for missing data. Results return through the OnEventListener
 * callbacks this class implements, where some successes re-arm the intermediate timer, update
 * malfunction state and most recent events, and are passed on to the registered listeners.
 */
package com.pellenex.eld.events;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.support.v4.content.LocalBroadcastManager;

import br.com.jalnotor.protocol.open.OpenIamMessage;
import br.com.jalnotor.protocol.open.app.AckMessage;
import br.com.jalnotor.protocol.open.app.CanVar;
import br.com.jalnotor.protocol.open.app.EventWithAIMessage;
import br.com.jalnotor.protocol.open.app.ParamReadMessage;
import br.com.jalnotor.protocol.open.app.ParamReadResponseMessage;
import br.com.jalnotor.protocol.open.app.ParameterData;
import br.com.jalnotor.protocol.open.app.VarReadRequestMessage;
import br.com.jalnotor.protocol.open.app.VarReadResponseMessage;
import br.com.jalnotor.protocol.open.exception.OpenDecodeException;
import br.com.jalnotor.protocol.open.util.Converter;
import br.com.jalnotor.protocol.open.util.DateTimeEvent;
import br.com.jalnotor.protocol.open.util.GpsData;

import com.google.gson.Gson;
import com.pellenex.eld.BuildConfig;
import com.pellenex.eld.R;
import com.pellenex.eld.bluetooth.open.OpenHandler;
import com.pellenex.eld.bluetooth.open.OpenMessageListener;
import com.pellenex.eld.events.rules.RuleHelper;
import com.pellenex.eld.events.rules.motion.NoMotionHelper;
import com.pellenex.eld.home.telemetry.TruckData;
import com.pellenex.eld.notification.NotificationService;
import com.pellenex.eld.preferences.GeneralPrefManager;
import com.pellenex.eld.util.DateUtils;
import com.pellenex.eld.util.LogUtils;
import com.pellenex.eld.webservice.city.City;
import com.pellenex.eld.webservice.dongle.EldBluetoothDevice;
import com.pellenex.eld.webservice.events.Event;
import com.pellenex.eld.webservice.events.certificate.Certification;
import com.pellenex.eld.webservice.events.enums.DutyStatus;
import com.pellenex.eld.webservice.events.enums.EventRecordOrigin;
import com.pellenex.eld.webservice.events.enums.EventType;
import com.pellenex.eld.webservice.events.enums.RealRecordOrigin;
import com.pellenex.eld.webservice.events.patch.create.NewTransaction;
import com.pellenex.eld.webservice.events.patch.transaction.Patch;
import com.pellenex.eld.webservice.events.patch.transaction.PatchTransaction;
import com.pellenex.eld.webservice.events.patch.transaction.RequestConfirmedOrRejected;
import com.pellenex.eld.webservice.events.unidentified.UnidentifiedEvent;
import com.pellenex.eld.webservice.malfunction.Malfunction;
import com.pellenex.eld.webservice.user.User;
import com.pellenex.eld.webservice.user.account.Account;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import timber.log.Timber;

import static br.com.jalnotor.protocol.open.app.Event.EVENT_INDEX_IGNITION_OFF;
import static br.com.jalnotor.protocol.open.app.Event.EVENT_INDEX_IGNITION_ON;

/**
 * Acts both as the source of events and as the OnEventListener that receives the interactor's
 * results for them, because it passes itself as the callback in every create call.
 */
public class EventHelper implements OnEventListener {

    public static final String TAG = EventHelper.class.getName();
    /**
     * Delay before the intermediate-log runnable fires once the timer is armed: 180000 ms, three
     * minutes, in developer builds, otherwise 1 * 60 * 60 * 1000 = 3600000 ms, one hour.
     */
    public static final long INTERMEDIATE_EVENT_INTERVAL = BuildConfig.DEVELOPER_MODE ? 180000 : 1 * 60 * 60 * 1000;
    /**
     * Singleton set only by init; it stays null until init has run, so a getInstance call made
     * before then returns null.
     */
    public static EventHelper mEventHelper;
    TruckData mTruckData;
    RuleHelper mRuleHelper;
    GeneralPrefManager mGeneralPrefManager;
    Context mContext;
    /**
     * Handler used only for the intermediate-log runnable. The no-argument Handler constructor
     * binds it to the Looper of the thread that builds this helper.
     */
    Handler mHandlerIntermediateEvent;
    Handler mHandler;
    List<OnEventListener> mListeners;
    /**
     * Sends the actual create requests. Each call passes this helper as the callback, so every
     * result lands in the OnEventListener methods further down.
     */
    EventInteractor mInteractor = new EventInteractorImpl();
    /**
     * Built by initMsgListener and registered with OpenHandler in the constructor.
     */
    OpenMessageListener mMsgListener;

    /**
     * Creates the singleton only once. Later calls, even with another Context, keep the first
     * instance and its Context.
     */
    public static void init(Context context) {
        if (mEventHelper == null)
            mEventHelper = new EventHelper(context);
    }

    /**
     * Removing any pending run before posting leaves at most one run queued. Each call therefore
     * restarts the full interval instead of adding a second timer.
     */
    public void scheduleIntermediateEventTask() {
        mHandlerIntermediateEvent.removeCallbacks(mRunnableIntermediateEvent);
        mHandlerIntermediateEvent.postDelayed(mRunnableIntermediateEvent, INTERMEDIATE_EVENT_INTERVAL);
    }

    /**
     * Order matters here. RuleHelper is initialised with this helper before its instance is
     * fetched, and the message listener is built before it is registered with OpenHandler. Both
     * Handlers take the current thread's Looper, so construction must happen on a thread that has
     * one, such as the main thread.
     */
    public EventHelper(Context context) {

        mContext = context;
        mListeners = new ArrayList<>();
        RuleHelper.init(context, this);

        mTruckData = TruckData.getInstance();
        mRuleHelper = RuleHelper.getInstance();
        mGeneralPrefManager = GeneralPrefManager.getDefault(mContext);

        mHandlerIntermediateEvent = new Handler();

        mHandler = new Handler();

        initMsgListener();
        OpenHandler.getInstance().addListener(mMsgListener);
    }

    /**
     * Returns null until init has been called.
     */
    public static EventHelper getInstance() {
        return mEventHelper;
    }

    /**
     * contains uses equals to reject duplicates, so adding the same listener twice still delivers
     * each callback to it once.
     */
    public void addEventListener(OnEventListener listener) {
        if (!mListeners.contains(listener))
            mListeners.add(listener);
    }

    /**
     * Removing a listener that was never added has no effect.
     */
    public void removeEventListener(OnEventListener listener) {
        mListeners.remove(listener);
    }

    /**
     * Each incoming message is dispatched on its application message type. Each branch decodes the
     * application data into a typed message and stores a readable form in parser for the final
     * debug line. A decode failure only prints the stack trace, so that message changes no state.
     */
    private void initMsgListener() {
        mMsgListener = new OpenMessageListener() {
            @Override
            public void messageReceived(OpenIamMessage openIamMessage) {
                Timber.d("Message type: " + openIamMessage.getAppMessage().getMessageType());
                // Both the application payload and the whole raw message are logged as character
                // sequences before any parsing.
                Timber.d("Message Data: \n" + Converter.bytesToCharSequence(openIamMessage.getAppMessage().getApplicationData()) + "\n" + Converter.bytesToCharSequence(openIamMessage.getBytes()));
                // Stays empty if a branch fails before assigning it, as the event branch does when
                // decoding throws.
                String parser = "";
                switch (openIamMessage.getAppMessage().getMessageType()) {
                    case AckMessage.MTP_ACK:
                        AckMessage ack = new AckMessage();
                        try {
                            ack.decode(openIamMessage.getAppMessage().getApplicationData());
                        } catch (OpenDecodeException e) {
                            e.printStackTrace();
                        }
                        parser = ack.toString();
                        break;
                    case ParamReadMessage.MTP_PRD:
                        ParamReadMessage paramReadMessage = new ParamReadMessage();
                        try {
                            paramReadMessage.decode(openIamMessage.getAppMessage().getApplicationData());
                        } catch (OpenDecodeException e) {
                            e.printStackTrace();
                        }
                        parser = paramReadMessage.toString();
                        break;
                    case ParamReadResponseMessage.MTP_PRR:
                        ParamReadResponseMessage paramReadResponseMessage = new ParamReadResponseMessage();
                        try {
                            paramReadResponseMessage.decode(openIamMessage.getAppMessage().getApplicationData());

                            List<ParameterData> paramData = paramReadResponseMessage.getParamData();
                            // Parameter index REQUEST_PIN holds the PIN and REQUEST_FIRMWARE_VERSION
                            // the firmware version, read from the first parameter entry.
                            if (paramReadResponseMessage.getParamIndex() == TruckData.REQUEST_PIN) {
                                // bytesToInt turns the first entry's bytes into the PIN, which is
                                // later printed in every event log line.
                                int pin = Converter.bytesToInt(paramData.get(0).getData());
                                Timber.d("Response from REQUEST_PIN read: " + pin);
                                TruckData.getInstance().setPin(pin);
                            } else if (paramReadResponseMessage.getParamIndex() == TruckData.REQUEST_FIRMWARE_VERSION) {
                                Timber.d("Response from REQUEST_FIRMWARE_VERSION read: " + paramData.get(0).getData());
                                // The firmware version is stored as the raw data of the first
                                // entry, without conversion.
                                TruckData.getInstance().setDongleFirmwareVersion(paramData.get(0).getData());
                            }
                        } catch (OpenDecodeException e) {
                            e.printStackTrace();
                        }

                        parser = paramReadResponseMessage.toString();
                        break;
                    case VarReadRequestMessage.MTP_VRD:
                        VarReadRequestMessage varReadRequestMessage = new VarReadRequestMessage();
                        try {
                            varReadRequestMessage.decode(openIamMessage.getAppMessage().getApplicationData());
                        } catch (OpenDecodeException e) {
                            e.printStackTrace();
                        }
                        parser = varReadRequestMessage.toString();
                        break;
                    case VarReadResponseMessage.MTP_VRR: {
                        VarReadResponseMessage varReadResponseMessage = new VarReadResponseMessage();
                        try {
                            varReadResponseMessage.decode(openIamMessage.getAppMessage().getApplicationData());

                            // Every CanVar is written to the shared TruckData first. Only the
                            // malfunction-status variable also updates the dongle malfunction
                            // state.
                            List<CanVar> varList = varReadResponseMessage.getCanVarList();
                            for (CanVar canVar : varList) {
                                mTruckData.setData(canVar);
                                if (canVar.getType() == CanVar.Type.OPEN_VAR_MALFUNCTION_STATUS)
                                    Malfunction.updateDongleMalfunctionStatus(mContext, canVar);
                            }
                            // One log file per day: the name begins with the current yyyyMMdd
                            // date, so all responses from the same day append to the same file.
                            String FILE_NAME = DateUtils.getCurrentDateAsString("yyyyMMdd") + "_var_read_response_message";

                            String longAsDateString = DateUtils.millisToDateString(Calendar.getInstance().getTimeInMillis(), "HH:mm:ss.SSS");
                            // The values are read back from TruckData after every variable of this
                            // response has been applied, so the line reflects this response.
                            String message = "receive VarReadResponseMessage at: " + longAsDateString + " / TotalDistanceMph "
                                    + mTruckData.getResolvedTotalDistanceMph()
                                    + " / AccumulatedDistance "
                                    + mTruckData.getResolvedAccumulatedDistance()
                                    + " / Speed "
                                    + mTruckData.getResolvedSpeed()
                                    + " / Rpm "
                                    + mTruckData.getResolvedRpm()
                                    + " / ProtocolName "
                                    + mTruckData.getResolvedProtocol()
                                    + " / Vin "
                                    + mTruckData.getResolvedVin();
                            Timber.d(message);
                            LogUtils.appendLog("eld", FILE_NAME, message);
                        } catch (OpenDecodeException e) {
                            e.printStackTrace();
                        }
                        // toString is guarded on its own. If it throws, parser stays empty and the
                        // message still counts as handled.
                        try{
                            parser = varReadResponseMessage.toString();
                        }catch (Exception e){

                        }
                        break;
                    }
                    case EventWithAIMessage.MTP_EAD: {
                        EventWithAIMessage eventWithAIMessage = new EventWithAIMessage();
                        try {
                            eventWithAIMessage.decode(openIamMessage.getAppMessage().getApplicationData());

                            // parser is set only after a successful decode, so a failed decode
                            // leaves it empty.
                            parser = eventWithAIMessage.toString();


                            String timestamp = TruckData.getAdditionalInformationDateTime(eventWithAIMessage);
                            String distance = TruckData.getAdditionalInformationDistanceSinceLastValidCoordinate(eventWithAIMessage);
                            String hours = TruckData.getAdditionalInformationHours(eventWithAIMessage);
                            String elapsedHours = TruckData.getAdditionalInformationElapsedHours(eventWithAIMessage);
                            String miles = TruckData.getAdditionalInformationMiles(eventWithAIMessage);
                            // The sequence comes from the transport-level application message, not
                            // from the decoded event.
                            String sequence = String.valueOf(openIamMessage.getAppMessage().getSequence());
                            String accumulatedMiles = TruckData.getAdditionalInformationAccumulatedMiles(eventWithAIMessage);
                            boolean isIdentified = TruckData.getAdditionalInformationIdentified(eventWithAIMessage);
                            GpsData gpsData = TruckData.getAdditionalInformationGps(eventWithAIMessage);
                            // The location is looked up from the event's own GPS data. The log
                            // line below prints a dash when gpsData is null.
                            String locationDescription = City.getLocationDescription(mContext, gpsData, true);

                            String FILE_NAME = DateUtils.getCurrentDateAsString("yyyyMMdd") + "_eld_log";
                            StringBuilder sb = new StringBuilder();
                            sb.append(" -> EventTimestamp: ")
                                .append(timestamp)
                                .append(" - EventIndex: ")
                                .append(eventWithAIMessage.getEvent().getEventIndex())
                                .append(" ")
                                .append(eventWithAIMessage.getEvent().getName())
                                .append("; identified: ").append(isIdentified ? "T" : "F")
                                .append("; sequence: ").append(sequence)
                                .append("; pin: ").append(TruckData.getInstance().getPin())
                                .append("; distance: ").append(distance)
                                .append("; hours: ").append(hours)
                                .append("; elapsedHours: ").append(elapsedHours)
                                .append("; miles: ").append(miles)
                                .append("; accumulatedMiles: ").append(accumulatedMiles)
                                .append("; gps: ").append(gpsData != null ? gpsData.toString() : "-")
                                .append("; location description: ").append(locationDescription);
                            String message = sb.toString();
                            LogUtils.appendLog("eld", FILE_NAME, message);
                            Timber.d("EventWithAIMessage = " + message);

                            // Only a successfully decoded event reaches the rules and listeners; a
                            // decode failure stops at the catch below.
                            handleDongleMessage(eventWithAIMessage);

                        } catch (OpenDecodeException e) {
                            e.printStackTrace();
                        }
                        break;
                    }
                    default:
                        // Unknown message types are only logged.
                        parser = "Parser fail!";
                }
                Timber.d("Parser Message: " + parser);
            }
        };
    }

    /**
     * RuleHelper processes the event first; the listeners are called afterwards, in the order they
     * were added.
     */
    public void handleDongleMessage(EventWithAIMessage eventWithAIMessage) {
        mRuleHelper.processEvent(eventWithAIMessage);
        for (OnEventListener listener : mListeners) {
            listener.onDongleNewEvent(eventWithAIMessage);
        }
    }

    /**
     * Builds an engine power record for the driving user when the dongle's event time is at or
     * after the stored last login. With no driving user, no last login, or an earlier event time,
     * it records an unidentified event instead. The two times are compared as strings, which gives
     * time order only while both use the same yyyy-MM-dd'T'HH:mm:ss layout, because the fields run
     * from the largest unit to the smallest.
     */
    public void createIdentifiedEngineActivityLog(EventWithAIMessage eventWithAIMessage){
        User drivingUser = User.getDrivingUser();

        DateTimeEvent dateTimeEvent = eventWithAIMessage.getDateTimeEvent();
        Calendar dateTimeEventCalendar = Calendar.getInstance();
        dateTimeEventCalendar.setTimeInMillis(dateTimeEvent.getTimeInMillis());
        DateUtils.setCalendarTimezone(dateTimeEventCalendar, "UTC");
        String dateTimeOccurrence = DateUtils.millisToDateString(dateTimeEventCalendar.getTimeInMillis(), "yyyy-MM-dd'T'HH:mm:ss");
        String lastLogin = mGeneralPrefManager.getString("key_last_login").getOr("");
        Timber.d("%%% dateTimeOccurrence " + dateTimeOccurrence + " / lastLogin " + lastLogin + " / compareTo " + dateTimeOccurrence.compareTo(lastLogin));

        //only when it has a driver and lastLogin is set and dateTime is not before lastLogin
        if (drivingUser != null && !lastLogin.isEmpty() && dateTimeOccurrence.compareTo(lastLogin) >= 0) {

            //update the truck data from the event's additional information
            mTruckData.updateDataWithEventAI(eventWithAIMessage);

            String lastAccess = mGeneralPrefManager.getString("key_last_access").getOr("");
            String malfunctionIndicatorStatus = Event.fetchLastMalfunctionIndicatorStatus();
            String dataDiagnosticEventIndicatorStatus = Event.fetchLastDiagnosticIndicatorStatus(lastAccess);
            boolean inPersonalUse = drivingUser.isInPersonalUse();
            GpsData gpsData = TruckData.getAdditionalInformationGps(eventWithAIMessage);

            // A null base event ends the method without creating anything and without falling back
            // to an unidentified record.
            Event engineEvent = Event.createBaseEvent(mContext, drivingUser, gpsData, !inPersonalUse, true, Malfunction.positioningComplianceMalfunctionActive);
            if (engineEvent == null)
                return;

            engineEvent.setDateTimeOccurrence(dateTimeOccurrence);
            engineEvent.setRecordOrigin(String.valueOf(EventRecordOrigin.ORIGIN_AUTOMATICALLY_RECORDED_BY_ELD.getId()));
            // Both the protocol record origin and the separate real record origin say automatic by
            // ELD here. Certification differs: there the real origin is manual.
            engineEvent.setrRecOrigin(RealRecordOrigin.ORIGIN_AUTOMATICALLY_RECORDED_BY_ELD.getId());

            // Hours and miles come from the event's additional information, not from the live
            // TruckData totals.
            String hours = TruckData.getAdditionalInformationHours(eventWithAIMessage);
            String miles = TruckData.getAdditionalInformationMiles(eventWithAIMessage);

            engineEvent.setVehicleMiles(miles);
            engineEvent.setEngineHours(hours);

            engineEvent.setMalfunctionIndicatorStatus(malfunctionIndicatorStatus);
            engineEvent.setDataDiagnosticEventIndicatorStatus(dataDiagnosticEventIndicatorStatus);
            engineEvent.setEventType(String.valueOf(EventType.EVENT_TYPE_CMV_ENGINE_POWER_ACTIVITY.getId()));

            // EVENT_INDEX_IGNITION_OFF maps to D, or to ON in personal use. EVENT_INDEX_IGNITION_ON
            // maps to OFF, or to SB in personal use. Any other index leaves the event code unset.
            switch (eventWithAIMessage.getEvent().getEventIndex()) {
                case EVENT_INDEX_IGNITION_OFF:

                    engineEvent.setEventCode(String.valueOf((inPersonalUse ? DutyStatus.DUTY_STATUS_ON : DutyStatus.DUTY_STATUS_D).getId()));
                    break;

                case EVENT_INDEX_IGNITION_ON:
                    engineEvent.setEventCode(String.valueOf((inPersonalUse ? DutyStatus.DUTY_STATUS_SB : DutyStatus.DUTY_STATUS_OFF).getId()));
                    break;
            }
            // createEvent numbers and sends the event, then runs the missing-data check on it.
            createEvent(drivingUser, engineEvent);
        } else {
            createAutomaticUnidentifiedEngineActivityLog(eventWithAIMessage);
        }
    }

    /**
     * Unidentified path. The stored install token is passed as the driver id. Personal use is not
     * consulted, so ignition off always gives the D code and ignition on always gives OFF.
     */
    private void createAutomaticUnidentifiedEngineActivityLog(EventWithAIMessage eventWithAIMessage){
        String driverId = mGeneralPrefManager.getString("key_install_token").getOr("");
        String hours = TruckData.getAdditionalInformationHours(eventWithAIMessage);
        String miles = TruckData.getAdditionalInformationMiles(eventWithAIMessage);

        GpsData gpsData = TruckData.getAdditionalInformationGps(eventWithAIMessage);

        UnidentifiedEvent unidentifiedEngineEvent = UnidentifiedEvent.createBaseUnidentifiedEvent(mContext,eventWithAIMessage, gpsData);

        unidentifiedEngineEvent.setRecordOrigin(String.valueOf(EventRecordOrigin.ORIGIN_AUTOMATICALLY_RECORDED_BY_ELD.getId()));

        unidentifiedEngineEvent.setVehicleMiles(miles);
        unidentifiedEngineEvent.setEngineHours(hours);
        unidentifiedEngineEvent.setEventType(String.valueOf(EventType.EVENT_TYPE_CMV_ENGINE_POWER_ACTIVITY.getId()));

        switch (eventWithAIMessage.getEvent().getEventIndex()) {
            case EVENT_INDEX_IGNITION_OFF:
                unidentifiedEngineEvent.setEventCode(String.valueOf(DutyStatus.DUTY_STATUS_D.getId()));
                break;

            case EVENT_INDEX_IGNITION_ON:
                unidentifiedEngineEvent.setEventCode(String.valueOf(DutyStatus.DUTY_STATUS_OFF.getId()));
                break;
        }

        // Unidentified records get their sequence number, check value and info in the same order
        // as createEvent, but skip the missing-data check.
        unidentifiedEngineEvent.setSequenceId(String.valueOf(Sequencer.getNewSeqNumber(mContext)));
        unidentifiedEngineEvent.calculateEventDataCheckValue();
        unidentifiedEngineEvent.setupInfoEvent();
        mInteractor.createUnidentifiedEvent(mContext, unidentifiedEngineEvent, driverId, this);
    }

    /**
     * Writes a driver certification record stamped with the current UTC time. Its event code is
     * the error count.
     */
    public void logCertification(User drivingUser, int errorsCount, GpsData gpsData, String certifiedDate) {

        String dateTime = DateUtils.getCurrentDateAsString("yyyy-MM-dd'T'HH:mm:ss", "UTC");

        String lastAccess = mGeneralPrefManager.getString("key_last_access").getOr("");

        String malfunctionIndicatorStatus = Event.fetchLastMalfunctionIndicatorStatus();
        String dataDiagnosticEventIndicatorStatus = Event.fetchLastDiagnosticIndicatorStatus(lastAccess);

        boolean inPersonalUse = drivingUser.isInPersonalUse();

        Event certificationEvent = Event.createBaseEvent(mContext, drivingUser, gpsData, !inPersonalUse, true, Malfunction.positioningComplianceMalfunctionActive);
        if (certificationEvent == null)
            return;

        certificationEvent.setDateTimeOccurrence(dateTime);
        certificationEvent.setRecordOrigin(String.valueOf(EventRecordOrigin.ORIGIN_AUTOMATICALLY_RECORDED_BY_ELD.getId()));
        // Logged as ELD-recorded in the protocol origin but as manual in the real origin.
        certificationEvent.setrRecOrigin(RealRecordOrigin.ORIGIN_MANUALLY_RECORDED_BY_USER.getId());

        // Caps the code at one digit. Example: 12 errors become code 9 and 3 errors stay 3; a
        // negative count passes through unchanged.
        if (errorsCount > 9)
            errorsCount = 9;

        String eventCode = String.valueOf(errorsCount);

        certificationEvent.setEventType(String.valueOf(EventType.EVENT_TYPE_DRIVER_CERTIFICATION_RECORD.getId()));
        certificationEvent.setEventCode(eventCode);

        // A null certifiedDate leaves the field as the base event has it.
        if (certifiedDate != null)
            certificationEvent.setCertifiedDate(certifiedDate);

        // Miles and hours are cleared. The missing-data check exempts certification records from
        // both, so this does not raise a diagnostic.
        certificationEvent.setVehicleMiles(null);
        certificationEvent.setEngineHours(null);

        certificationEvent.setMalfunctionIndicatorStatus(malfunctionIndicatorStatus);
        certificationEvent.setDataDiagnosticEventIndicatorStatus(dataDiagnosticEventIndicatorStatus);

        createEvent(drivingUser, certificationEvent);
    }

    /*Intermediate Logs*/
    //creates the log only while the most recent event is driving or personal use in motion, otherwise re-schedules
    Runnable mRunnableIntermediateEvent = new Runnable() {
        // Every early exit below re-arms the timer itself. The success path does not, because the
        // next run is scheduled from onCreateEventSuccess once the intermediate log has been
        // created.
        @Override
        public void run() {

            String FILE_NAME = DateUtils.getCurrentDateAsString("yyyyMMdd") + "_intermediate_event";

            String dateTime = DateUtils.getCurrentDateAsString("yyyy-MM-dd'T'HH:mm:ss");

            User drivingUser = User.getDrivingUser();

            if (drivingUser == null) {
                LogUtils.appendLog("eld", FILE_NAME, dateTime + " Intermediate Event Trigger but has no Driving user - re-scheduling");
                scheduleIntermediateEventTask();
                return;
            }
            Event mostRecentEvent = drivingUser.getMostRecentEvent();
            // Counts as driving only when there is a most recent event, Event.isOldEvent does not
            // reject it, and it is driving or personal use. For personal use the vehicle must also
            // be moving by speed, checked just below.
            boolean isDriving = mostRecentEvent != null && !Event.isOldEvent(mostRecentEvent) && (mostRecentEvent.isDriving() || mostRecentEvent.isPersonalUse());
            if (isDriving) {
                if (mostRecentEvent.isPersonalUse() && !TruckData.getInstance().isVehicleInMotionBasedOnSpeed()) {
                    LogUtils.appendLog("eld", FILE_NAME, dateTime + " Intermediate Event Trigger while is in PC with vehicle is not in Motion - re-scheduling");
                    scheduleIntermediateEventTask();
                    return;
                }
            } else {
                LogUtils.appendLog("eld", FILE_NAME, dateTime + " Intermediate Event Trigger but most recent event is not Driving - re-scheduling");
                scheduleIntermediateEventTask();
                return;
            }

            Timber.d("Intermediate:: RunnableIntermediateEvent " + DateUtils.getCurrentDateAsString("yyyy-MM-dd'T'HH:mm:ss"));
            // Logs are created separately for the primary and the secondary user, each with the
            // same current TruckData position. Either user may be absent.
            User primaryUser = User.getPrimaryUser();
            User secondaryUser = User.getSecondaryUser();
            if (primaryUser != null) {
                LogUtils.appendLog("eld", FILE_NAME, dateTime + " Intermediate Event Trigger and Vehicle is in motion - creating event for primary user");
                createIntermediateLog(primaryUser, mTruckData.getGpsData());
            }
            if (secondaryUser != null) {
                LogUtils.appendLog("eld", FILE_NAME, dateTime + " Intermediate Event Trigger and Vehicle is in motion - creating event for secondary user");
                createIntermediateLog(secondaryUser, mTruckData.getGpsData());
            }
        }
    };

    /**
     * Intermediate logs carry the OFF code, or SB when the user's most recent event is personal
     * use, and are dated with the current UTC time.
     */
    public void createIntermediateLog(User drivingUser, GpsData gpsData) {

        String dateTime = DateUtils.getCurrentDateAsString("yyyy-MM-dd'T'HH:mm:ss", "UTC");
        DutyStatus status = DutyStatus.DUTY_STATUS_OFF;

        Event mostRecentEvent = drivingUser.getMostRecentEvent();
        if (mostRecentEvent != null && mostRecentEvent.isPersonalUse())
            status = DutyStatus.DUTY_STATUS_SB;
        driverChangeDutyStatus(drivingUser, EventType.EVENT_TYPE_INTERMEDIATE_LOG.getId(), EventRecordOrigin.ORIGIN_AUTOMATICALLY_RECORDED_BY_ELD.getId(), status, gpsData, dateTime, null, null);
    }

    /**
     * Overload that stamps the record with the current UTC time.
     */
    public void driverLoginLogout(User drivingUser, boolean login, GpsData gpsData, boolean isAutomatic) {
        String dateTime = DateUtils.getCurrentDateAsString("yyyy-MM-dd'T'HH:mm:ss", "UTC");

        driverLoginLogout(drivingUser, login, gpsData, dateTime, isAutomatic);
    }

    /**
     * Login is recorded with the OFF code and logout with the SB code, under the driver
     * authentication event type. isAutomatic chooses between the ELD-recorded origin and the
     * driver-entered origin.
     */
    public void driverLoginLogout(User drivingUser, boolean login, GpsData gpsData, String dateTime, boolean isAutomatic) {
        DutyStatus status = (login) ? DutyStatus.DUTY_STATUS_OFF : DutyStatus.DUTY_STATUS_SB;
        int recordOrigin = (isAutomatic) ? EventRecordOrigin.ORIGIN_AUTOMATICALLY_RECORDED_BY_ELD.getId() : EventRecordOrigin.ORIGIN_EDITED_OR_ENTERED_BY_THE_DRIVER.getId();

        driverChangeDutyStatus(drivingUser, EventType.EVENT_TYPE_DRIVER_AUTH_ACTIVITY.getId(), recordOrigin, status, gpsData, dateTime, null, null);
    }

    /**
     * Logs a malfunction with the current UTC time and TruckData's last total miles and hours,
     * marked as recorded automatically by the app.
     */
    public void logMalfunction(DutyStatus dutyStatus, String malfunctionCode) {
        String dateTime = DateUtils.getCurrentDateAsString("yyyy-MM-dd'T'HH:mm:ss", "UTC");
        logMalfunction(dutyStatus, malfunctionCode, dateTime, mTruckData.getLastTotalVehicleMiles(), mTruckData.getLastTotalEngineHours(), RealRecordOrigin.ORIGIN_AUTOMATICALLY_RECORDED_BY_APP);
    }

    /**
     * Dongle-triggered malfunction. It falls back to an unidentified record when there is no
     * primary user, no stored last login, or the event is older than that login. This overload
     * checks the primary user, while the engine and duty-status paths check the driving user.
     */
    public void logMalfunction(DutyStatus status, String malfunctionCode, EventWithAIMessage eventWithAIMessage) {
        DateTimeEvent dateTimeEvent = eventWithAIMessage.getDateTimeEvent();
        Calendar dateTimeEventCalendar = Calendar.getInstance();
        dateTimeEventCalendar.setTimeInMillis(dateTimeEvent.getTimeInMillis());
        DateUtils.setCalendarTimezone(dateTimeEventCalendar, "UTC");
        String dateTimeOccurrence = DateUtils.millisToDateString(dateTimeEventCalendar.getTimeInMillis(), "yyyy-MM-dd'T'HH:mm:ss");
        String lastLogin = mGeneralPrefManager.getString("key_last_login").getOr("");
        Timber.d("%%% dateTimeOccurrence " + dateTimeOccurrence + " / lastLogin " + lastLogin + " / compareTo " + dateTimeOccurrence.compareTo(lastLogin));

        User primaryUser = User.getPrimaryUser();

        if  (primaryUser == null || lastLogin.isEmpty() || dateTimeOccurrence.compareTo(lastLogin) < 0) { //Unidentified
            createAutomaticUnidentifiedMalfunction(status, malfunctionCode, eventWithAIMessage);
            return;
        }

        //update the truck data from the event's additional information
        mTruckData.updateDataWithEventAI(eventWithAIMessage);

        String hours = TruckData.getAdditionalInformationHours(eventWithAIMessage);
        String miles = TruckData.getAdditionalInformationMiles(eventWithAIMessage);
        // The real origin here is the ELD, unlike the overload that uses the live TruckData
        // totals.
        logMalfunction(status, malfunctionCode, dateTimeOccurrence, miles, hours ,RealRecordOrigin.ORIGIN_AUTOMATICALLY_RECORDED_BY_ELD);

    }

    /**
     * Always attributes the malfunction to the primary user, and returns without logging when
     * there is none. The event code is the given status id, which handleNewDataDiagnosticDetection
     * later reads to decide between detecting and clearing.
     */
    public void logMalfunction(DutyStatus status, String malfunctionCode, String dateTime, String miles, String hours, RealRecordOrigin realRecordOrigin) {
        User drivingUser = User.getPrimaryUser();
        if (drivingUser == null)
            return;

        String lastAccess = mGeneralPrefManager.getString("key_last_access").getOr("");

        String malfunctionIndicatorStatus = Event.fetchLastMalfunctionIndicatorStatus();
        String dataDiagnosticEventIndicatorStatus = Event.fetchLastDiagnosticIndicatorStatus(lastAccess);
        boolean inPersonalUse = drivingUser.isInPersonalUse();

        // Position comes from the live TruckData, even when the call came from a dongle event that
        // carries its own GPS data.
        GpsData gpsData = TruckData.getInstance().getGpsData();
        Event malfunctionEvent = Event.createBaseEvent(mContext, drivingUser, gpsData, !inPersonalUse, true, Malfunction.positioningComplianceMalfunctionActive);
        if (malfunctionEvent == null)
            return;
        malfunctionEvent.setDateTimeOccurrence(dateTime);
        malfunctionEvent.setRecordOrigin(String.valueOf(EventRecordOrigin.ORIGIN_AUTOMATICALLY_RECORDED_BY_ELD.getId()));
        malfunctionEvent.setEventType(String.valueOf(EventType.EVENT_TYPE_DATA_DIAGNOSTIC_DETECTION.getId()));
        malfunctionEvent.setEventCode(String.valueOf(status.getId()));
        malfunctionEvent.setMalfunctionCode(malfunctionCode);

        malfunctionEvent.setVehicleMiles(miles);
        malfunctionEvent.setEngineHours(hours);

        // Personal use drops the miles and hours after they were set, so the caller's values are
        // discarded.
        if(inPersonalUse){//PC
            malfunctionEvent.setVehicleMiles(null);
            malfunctionEvent.setEngineHours(null);
        }

        malfunctionEvent.setrRecOrigin(realRecordOrigin.getId());

        malfunctionEvent.setMalfunctionIndicatorStatus(malfunctionIndicatorStatus);
        malfunctionEvent.setDataDiagnosticEventIndicatorStatus(dataDiagnosticEventIndicatorStatus);

        createEvent(drivingUser, malfunctionEvent);
    }

    /**
     * Mirrors the identified malfunction, but is attached to the install token and carries the
     * event's own miles, hours and GPS. The indicator statuses are still read from the stored
     * events.
     */
    private void createAutomaticUnidentifiedMalfunction(DutyStatus status, String malfunctionCode, EventWithAIMessage eventWithAIMessage){
        String driverId = mGeneralPrefManager.getString("key_install_token").getOr("");

        String hours = TruckData.getAdditionalInformationHours(eventWithAIMessage);
        String miles = TruckData.getAdditionalInformationMiles(eventWithAIMessage);

        GpsData gpsData = TruckData.getAdditionalInformationGps(eventWithAIMessage);

        UnidentifiedEvent unidentifiedMalfunctionEvent = UnidentifiedEvent.createBaseUnidentifiedEvent(mContext,eventWithAIMessage, gpsData);

        unidentifiedMalfunctionEvent.setRecordOrigin(String.valueOf(EventRecordOrigin.ORIGIN_AUTOMATICALLY_RECORDED_BY_ELD.getId()));

        unidentifiedMalfunctionEvent.setVehicleMiles(miles);
        unidentifiedMalfunctionEvent.setEngineHours(hours);

        unidentifiedMalfunctionEvent.setEventType(String.valueOf(EventType.EVENT_TYPE_DATA_DIAGNOSTIC_DETECTION.getId()));
        unidentifiedMalfunctionEvent.setEventCode(String.valueOf(status.getId()));
        unidentifiedMalfunctionEvent.setMalfunctionCode(malfunctionCode);


        String lastAccess = mGeneralPrefManager.getString("key_last_access").getOr("");
        String malfunctionIndicatorStatus = Event.fetchLastMalfunctionIndicatorStatus();
        String dataDiagnosticEventIndicatorStatus = Event.fetchLastDiagnosticIndicatorStatus(lastAccess);

        unidentifiedMalfunctionEvent.setMalfunctionIndicatorStatus(malfunctionIndicatorStatus);
        unidentifiedMalfunctionEvent.setDataDiagnosticEventIndicatorStatus(dataDiagnosticEventIndicatorStatus);



        unidentifiedMalfunctionEvent.setSequenceId(String.valueOf(Sequencer.getNewSeqNumber(mContext)));
        unidentifiedMalfunctionEvent.calculateEventDataCheckValue();
        unidentifiedMalfunctionEvent.setupInfoEvent();

        mInteractor.createUnidentifiedEvent(mContext, unidentifiedMalfunctionEvent, driverId, this);
    }

    /*Creates a duty status change from a dongle event, or an unidentified event when no driver is logged in*/
    public void eventChangeDutyStatus(DutyStatus dutyStatus, EventWithAIMessage eventWithAIMessage) {
        // The event time comes from the dongle and is formatted the same way as in
        // createIdentifiedEngineActivityLog, so it can be compared with the stored last login.
        DateTimeEvent dateTimeEvent = eventWithAIMessage.getDateTimeEvent();
        Calendar dateTimeEventCalendar = Calendar.getInstance();
        dateTimeEventCalendar.setTimeInMillis(dateTimeEvent.getTimeInMillis());
        DateUtils.setCalendarTimezone(dateTimeEventCalendar, "UTC");
        String dateTimeOccurrence = DateUtils.millisToDateString(dateTimeEventCalendar.getTimeInMillis(), "yyyy-MM-dd'T'HH:mm:ss");

        User drivingUser = User.getDrivingUser();
        String lastLogin = mGeneralPrefManager.getString("key_last_login").getOr("");
        Timber.d("%%% dateTimeOccurrence " + dateTimeOccurrence + " / lastLogin " + lastLogin + " / compareTo " + dateTimeOccurrence.compareTo(lastLogin));

        //only when it has a driver and last login before Timestamp msg
        if (drivingUser == null || lastLogin.isEmpty() || dateTimeOccurrence.compareTo(lastLogin) < 0) {
            createUnidentifiedEvent(dutyStatus, eventWithAIMessage);
            return;
        }


        String lastAccess = mGeneralPrefManager.getString("key_last_access").getOr("");

        String malfunctionIndicatorStatus = Event.fetchLastMalfunctionIndicatorStatus();
        String dataDiagnosticEventIndicatorStatus = Event.fetchLastDiagnosticIndicatorStatus(lastAccess);

        //update the truck data from the event's additional information
        mTruckData.updateDataWithEventAI(eventWithAIMessage);

        GpsData gpsData = TruckData.getAdditionalInformationGps(eventWithAIMessage);

        boolean inPersonalUse = drivingUser.isInPersonalUse();
        Event event = Event.createBaseEvent(mContext, drivingUser, gpsData, !inPersonalUse, true, Malfunction.positioningComplianceMalfunctionActive);
        if (event == null)
            return;

        event.setDateTimeOccurrence(dateTimeOccurrence);
        event.setRecordOrigin(String.valueOf(EventRecordOrigin.ORIGIN_AUTOMATICALLY_RECORDED_BY_ELD.getId()));
        event.setrRecOrigin(RealRecordOrigin.ORIGIN_AUTOMATICALLY_RECORDED_BY_ELD.getId());

        event.setEventType(String.valueOf(EventType.EVENT_TYPE_CHANGE_IN_DRIVER_DUTY_STATUS.getId()));
        event.setEventCode(String.valueOf(dutyStatus.getId()));

        // Miles and hours are TruckData's final accumulated and elapsed values, read after the
        // update above. Both are null in personal use.
        event.setEngineHours(inPersonalUse ? null : mTruckData.getFinalElapsedEngineHours());
        event.setVehicleMiles(!inPersonalUse ? mTruckData.getFinalAccumulatedVehicleMiles() : null);

        event.setMalfunctionIndicatorStatus(malfunctionIndicatorStatus);
        event.setDataDiagnosticEventIndicatorStatus(dataDiagnosticEventIndicatorStatus);

        // When the user is in personal use or yard moves, a DEF record dated two seconds earlier
        // is created first, so it takes the earlier sequence number.
        verifyIfIsInPuAndCreateDefIfNeed(drivingUser, EventType.EVENT_TYPE_CHANGE_IN_DRIVER_DUTY_STATUS.getId(), dateTimeOccurrence, event);
        createEvent(drivingUser, event);
    }

    /**
     * Runs after every identified event is sent. GPS, miles and hours are each judged separately,
     * then combined to raise or clear the missing-data diagnostic.
     */
    public void verifyIfHasMissingDataAndCreateMalfunctionIfNeed(User driverUser, Event event) {
        event.setEventInfo(event.getInfo());

        int eventType = Integer.parseInt(event.getEventType());
        if(eventType == EventType.EVENT_TYPE_DATA_DIAGNOSTIC_DETECTION.getId())//prevent malfunction auto create infinite loop
            return;

        boolean exemptEnable = driverUser.isExemptionEnable(Account.getCurrentAccountId());

        // Example: a longitude that is null, X or 0.0 fails; any other value, including M, passes
        // this first test.
        boolean validGps = event.getLongitude() != null && !event.getLongitude().equals("X") && !event.getLongitude().equals("0.0");
        // Without a dongle the GPS test is waived. The manual-location test below still applies,
        // because it runs afterwards.
        if(EldBluetoothDevice.isNoDongle()){
            validGps = true;
        }
        if("M".equals(event.getLongitude()) && (event.getDriversLocationDescription() == null || event.getDriversLocationDescription().isEmpty()))
            validGps = false;

        //miles and hours are not checked for certification events
        boolean validMiles = event.getVehicleMiles() != null ||eventType == EventType.EVENT_TYPE_DRIVER_CERTIFICATION_RECORD.getId();
        boolean validHours = event.getEngineHours() != null || EldBluetoothDevice.isNoDongle() || eventType == EventType.EVENT_TYPE_DRIVER_CERTIFICATION_RECORD.getId();

        boolean diagnosticIsClear = Event.isDiagnosticClear(Malfunction.MISSING_REQUIRED_DATA_ELEMENTS_DATA_DIAGNOSTIC_EVENT.getCode());

        Timber.d("exemptEnable " + exemptEnable + " / validGps " + validGps + " / validMiles " + validMiles
                + " / validHours " + validHours + " / diagnosticIsClear " + diagnosticIsClear );

        // Missing data logs the diagnostic with code D, which handleNewDataDiagnosticDetection
        // treats as detection. Complete data while the diagnostic is not clear logs it
        // with code ON, which clears it. Exempt drivers skip both.
        if(!exemptEnable && (!validGps || !validMiles || !validHours)){
            // Detection is logged for every incomplete event, not only the first, because the
            // current diagnostic state is not checked on this branch.
            logMalfunction(DutyStatus.DUTY_STATUS_D, Malfunction.MISSING_REQUIRED_DATA_ELEMENTS_DATA_DIAGNOSTIC_EVENT.getCode());
        }

        if(!exemptEnable && (validGps && validMiles && validHours) && !diagnosticIsClear)
            logMalfunction(DutyStatus.DUTY_STATUS_ON, Malfunction.MISSING_REQUIRED_DATA_ELEMENTS_DATA_DIAGNOSTIC_EVENT.getCode());
    }

    /**
     * Stamps an automatic duty status change with the current UTC time.
     */
    public void automaticallyChangeDutyStatus(User drivingUser, DutyStatus dutyStatus, GpsData gpsData) {
        String dateTime = DateUtils.getCurrentDateAsString("yyyy-MM-dd'T'HH:mm:ss", "UTC");
        automaticallyChangeDutyStatus(drivingUser, dutyStatus, gpsData, dateTime);
    }

    /**
     * Uses the general builder with the duty-status-change type and the ELD-recorded origin, and
     * with no manual location or comment.
     */
    public void automaticallyChangeDutyStatus(User drivingUser, DutyStatus dutyStatus, GpsData gpsData, String dateTime) {
        driverChangeDutyStatus(drivingUser, EventType.EVENT_TYPE_CHANGE_IN_DRIVER_DUTY_STATUS.getId(), EventRecordOrigin.ORIGIN_AUTOMATICALLY_RECORDED_BY_ELD.getId(), dutyStatus, gpsData, dateTime, null, null);
    }


    /**
     * Driver-entered change. Choosing PU first records an OFF change, and choosing YM first
     * records an ON change, both with the same timestamp, before the PU or YM record itself. Any
     * other status produces a single record.
     */
    public void driverChangeDutyStatus(User drivingUser, DutyStatus dutyStatus, GpsData gpsData, String driversLocation, String comment) {
        String dateTime = DateUtils.getCurrentDateAsString("yyyy-MM-dd'T'HH:mm:ss", "UTC");

        if(dutyStatus == DutyStatus.DUTY_STATUS_PU){
            driverChangeDutyStatus(drivingUser, EventType.EVENT_TYPE_CHANGE_IN_DRIVER_DUTY_STATUS.getId(), EventRecordOrigin.ORIGIN_EDITED_OR_ENTERED_BY_THE_DRIVER.getId(), DutyStatus.DUTY_STATUS_OFF, gpsData, dateTime, driversLocation, comment);
        } else if(dutyStatus == DutyStatus.DUTY_STATUS_YM){
            driverChangeDutyStatus(drivingUser, EventType.EVENT_TYPE_CHANGE_IN_DRIVER_DUTY_STATUS.getId(), EventRecordOrigin.ORIGIN_EDITED_OR_ENTERED_BY_THE_DRIVER.getId(), DutyStatus.DUTY_STATUS_ON, gpsData, dateTime, driversLocation, comment);
        }

        driverChangeDutyStatus(drivingUser, EventType.EVENT_TYPE_CHANGE_IN_DRIVER_DUTY_STATUS.getId(), EventRecordOrigin.ORIGIN_EDITED_OR_ENTERED_BY_THE_DRIVER.getId() , dutyStatus, gpsData, dateTime, driversLocation, comment);
    }

    /**
     * General builder for manual, automatic, login and intermediate records. The eventType
     * argument, not the type finally stored on the event, decides which miles and hours are used
     * and whether a DEF record is created.
     */
    public void driverChangeDutyStatus(User drivingUser, int eventType, int recordOrigin, DutyStatus dutyStatus, GpsData gpsData, String dateTime, String driversLocation, String comment) {
        String lastAccess = mGeneralPrefManager.getString("key_last_access").getOr("");

        String malfunctionIndicatorStatus = Event.fetchLastMalfunctionIndicatorStatus();
        String dataDiagnosticEventIndicatorStatus = Event.fetchLastDiagnosticIndicatorStatus(lastAccess);

        // Personal use applies when the requested status is PU or the user is already in personal
        // use. It is passed negated to createBaseEvent.
        boolean inPersonalUse = (dutyStatus == DutyStatus.DUTY_STATUS_PU) || drivingUser.isInPersonalUse();

        Event event = Event.createBaseEvent(mContext, drivingUser, gpsData, !inPersonalUse, true, Malfunction.positioningComplianceMalfunctionActive);
        if (event == null)
            return;
        // Comments of four characters or fewer are dropped: a five-character comment is kept, a
        // four-character one is not, and null is ignored.
        if(comment != null && comment.length() > 4){
            event.setCommentAnnotation(comment);
        }

        event.setDateTimeOccurrence(dateTime);
        event.setRecordOrigin(String.valueOf(recordOrigin));

        // Only the ELD-recorded origin maps to the app-automatic real origin. Every other origin,
        // including driver-entered, maps to manual.
        if(recordOrigin == EventRecordOrigin.ORIGIN_AUTOMATICALLY_RECORDED_BY_ELD.getId()) {
            event.setrRecOrigin(RealRecordOrigin.ORIGIN_AUTOMATICALLY_RECORDED_BY_APP.getId());
        }else {
            event.setrRecOrigin(RealRecordOrigin.ORIGIN_MANUALLY_RECORDED_BY_USER.getId());
        }

        // PU and YM are stored under the PU/YM indication type, with the id of OFF for PU and SB
        // for YM, whatever eventType was passed.
        if (dutyStatus == DutyStatus.DUTY_STATUS_PU || dutyStatus == DutyStatus.DUTY_STATUS_YM) {
            event.setEventType(String.valueOf(EventType.EVENT_TYPE_CHANGE_DRIVER_INDICATION_AUTHORIZED_PU_YM.getId()));
            if (dutyStatus == DutyStatus.DUTY_STATUS_PU) {
                event.setEventCode(String.valueOf(DutyStatus.DUTY_STATUS_OFF.getId()));
            } else {
                event.setEventCode(String.valueOf(DutyStatus.DUTY_STATUS_SB.getId()));
            }
        } else {
            event.setEventType(String.valueOf(eventType));
            event.setEventCode(String.valueOf(dutyStatus.getId()));
        }
        String engineHours = mTruckData.getLastTotalEngineHours();
        String vehicleMiles = mTruckData.getLastTotalVehicleMiles();

        // Example: an intermediate log uses the final elapsed hours and accumulated miles, while a
        // login record keeps the last totals.
        if(eventType == EventType.EVENT_TYPE_CHANGE_IN_DRIVER_DUTY_STATUS.getId()
                || eventType == EventType.EVENT_TYPE_CHANGE_DRIVER_INDICATION_AUTHORIZED_PU_YM.getId()
                || eventType == EventType.EVENT_TYPE_INTERMEDIATE_LOG.getId()){
            engineHours = mTruckData.getFinalElapsedEngineHours();
            vehicleMiles = mTruckData.getFinalAccumulatedVehicleMiles();
        }

        boolean userInPersonalUse = drivingUser.isInPersonalUse();
        // In personal use, miles and hours are nulled for every type except a plain duty status
        // change. The test uses the passed eventType, so a PU request from driverChangeDutyStatus,
        // passed as a duty status change, keeps them.
        event.setVehicleMiles((userInPersonalUse && eventType != EventType.EVENT_TYPE_CHANGE_IN_DRIVER_DUTY_STATUS.getId()) ? null : vehicleMiles);
        event.setEngineHours((userInPersonalUse && eventType != EventType.EVENT_TYPE_CHANGE_IN_DRIVER_DUTY_STATUS.getId()) ? null : engineHours);


        event.setMalfunctionIndicatorStatus(malfunctionIndicatorStatus);
        event.setDataDiagnosticEventIndicatorStatus(dataDiagnosticEventIndicatorStatus);

        // A location typed by the driver replaces the automatic description and marks both
        // coordinates as M. The missing-data check then requires a non-empty driver description.
        if (driversLocation != null) {
            event.setAutomaticLocationDescription(null);
            event.setDriversLocationDescription(driversLocation);
            event.setLatitude("M");
            event.setLongitude("M");
        }

        verifyIfIsInPuAndCreateDefIfNeed(drivingUser, eventType, dateTime, event);
        createEvent(drivingUser, event);
    }


    /**
     * If user is in ym or pu have to create def before current event *
     */
    private void verifyIfIsInPuAndCreateDefIfNeed(User drivingUser, int eventType, String dateTime, Event event) {
        // Only a duty status change triggers the DEF record. Intermediate logs, logins and any
        // other passed type do not.
        if(drivingUser.isInPersonalUseOrYardMoves() && eventType == EventType.EVENT_TYPE_CHANGE_IN_DRIVER_DUTY_STATUS.getId()){
            Calendar dateTimeCalendar = Calendar.getInstance();
            dateTimeCalendar.setTimeInMillis(DateUtils.stringDate2Millis(dateTime, "yyyy-MM-dd'T'HH:mm:ss"));
            // Example: an event at 10:00:05 gets a DEF record at 10:00:03. At 10:00:01 the minute
            // is borrowed, giving 09:59:59.
            dateTimeCalendar.add(Calendar.SECOND, -2);
            String defDateTime = DateUtils.millisToDateString(dateTimeCalendar.getTimeInMillis(), "yyyy-MM-dd'T'HH:mm:ss");

            // Starts from the event built so far through its copy constructor; type, code, time
            // and real origin are then overridden.
            Event defEvent = new Event(event);
            defEvent.setEventType(String.valueOf(EventType.EVENT_TYPE_CHANGE_DRIVER_INDICATION_AUTHORIZED_PU_YM.getId()));
            defEvent.setEventCode(String.valueOf(DutyStatus.DUTY_STATUS_DEF.getId()));

            defEvent.setDateTimeOccurrence(defDateTime);
            defEvent.setrRecOrigin(RealRecordOrigin.ORIGIN_AUTOMATICALLY_RECORDED_BY_APP.getId());

            createEvent(drivingUser, defEvent);
        }
    }

    /**
     * Records a duty status change while no one is logged in. Unlike the unidentified engine and
     * malfunction records, it uses the elapsed hours and accumulated miles from the event's
     * additional information.
     */
    public void createUnidentifiedEvent(DutyStatus dutyStatus, EventWithAIMessage eventWithAIMessage){
        DateTimeEvent dateTimeEvent = eventWithAIMessage.getDateTimeEvent();
        Calendar dateTimeEventCalendar = Calendar.getInstance();
        dateTimeEventCalendar.setTimeInMillis(dateTimeEvent.getTimeInMillis());
        DateUtils.setCalendarTimezone(dateTimeEventCalendar, "UTC");

        String hours = TruckData.getAdditionalInformationElapsedHours(eventWithAIMessage);
        String miles = TruckData.getAdditionalInformationAccumulatedMiles(eventWithAIMessage);
        GpsData gpsData = TruckData.getAdditionalInformationGps(eventWithAIMessage);
        UnidentifiedEvent unidentifiedEvent = UnidentifiedEvent.createBaseUnidentifiedEvent(mContext,eventWithAIMessage, gpsData);
        unidentifiedEvent.setRecordOrigin(String.valueOf(EventRecordOrigin.ORIGIN_AUTOMATICALLY_RECORDED_BY_ELD.getId()));
        unidentifiedEvent.setEventType(String.valueOf(EventType.EVENT_TYPE_CHANGE_IN_DRIVER_DUTY_STATUS.getId()));
        unidentifiedEvent.setEventCode(String.valueOf(dutyStatus.getId()));
        String driverId = mGeneralPrefManager.getString("key_install_token").getOr("");

        unidentifiedEvent.setVehicleMiles(miles);
        unidentifiedEvent.setEngineHours(hours);

        unidentifiedEvent.setSequenceId(String.valueOf(Sequencer.getNewSeqNumber(mContext)));
        unidentifiedEvent.calculateEventDataCheckValue();
        unidentifiedEvent.setupInfoEvent();

        mInteractor.createUnidentifiedEvent(mContext, unidentifiedEvent, driverId, this);
    }

    /**
     * Every identified event passes through here. The sequence number is set before the check
     * value and info are computed, and the event is sent with the user's token. Only then is it
     * checked for missing data, which may create a further diagnostic event through this same
     * method.
     */
    private void createEvent(User drivingUser, Event event) {
        event.setSequenceId(String.valueOf(Sequencer.getNewSeqNumber(mContext)));
        event.calculateEventDataCheckValue();
        event.setupInfoEvent();

        mInteractor.createEvent(mContext, event, drivingUser.getUserToken(), EventHelper.this);

        verifyIfHasMissingDataAndCreateMalfunctionIfNeed(drivingUser, event);
    }

    /**
     * Left empty; fetch results are not used by this helper.
     */
    @Override
    public void onFetchEventSuccess(List<Event> events) {

    }

    @Override
    public void onFetchEventError() {

    }

    /**
     * Handles each successful identified creation in a fixed order: broadcast, intermediate timer,
     * diagnostics, engine session start, most recent events, and finally the registered listeners.
     */
    @Override
    public void onCreateEventSuccess(Event event) {
        int eventType = Integer.parseInt(event.getEventType());
        int eventCode = Integer.parseInt(event.getEventCode());
        //notify local receivers of the new event
        if ((eventType == EventType.EVENT_TYPE_CMV_ENGINE_POWER_ACTIVITY.getId()) ||
                (eventType == EventType.EVENT_TYPE_CHANGE_IN_DRIVER_DUTY_STATUS.getId())
                || (eventType == EventType.EVENT_TYPE_CHANGE_DRIVER_INDICATION_AUTHORIZED_PU_YM.getId())) {
            // Engine, duty status and PU/YM events are broadcast locally with the event as an
            // extra. Intermediate logs, logins, certifications and diagnostics are not broadcast.
            Intent intent = new Intent("com.pellenex.eld.events.sds.NEW_ENGINE_EVENT");
            intent.putExtra("com.pellenex.eld.events.sds.EXTRA_EVENT", event);
            LocalBroadcastManager.getInstance(mContext).sendBroadcast(intent);
        }

        // Each duty-related success restarts the interval, so the next intermediate log falls one
        // full interval after the latest such record, including an intermediate log itself.
        if((eventType == EventType.EVENT_TYPE_CHANGE_IN_DRIVER_DUTY_STATUS.getId())
                || (eventType == EventType.EVENT_TYPE_CHANGE_DRIVER_INDICATION_AUTHORIZED_PU_YM.getId())
                || (eventType == EventType.EVENT_TYPE_INTERMEDIATE_LOG.getId())
                || (eventType == EventType.EVENT_TYPE_DRIVER_AUTH_ACTIVITY.getId())){
            Timber.d("Intermediate:: onCreateEventSuccess: scheduling intermediate log");
            scheduleIntermediateEventTask();
        }else{
            Timber.d("Intermediate:: onCreateEventSuccess: NOT scheduling intermediate log");
        }

        //for Malfunction
        if(eventType == EventType.EVENT_TYPE_DATA_DIAGNOSTIC_DETECTION.getId()){
            handleNewDataDiagnosticDetection(event);
        }
        /*engine session start: remember the initial engine hours and vehicle miles of the session*/
        if(eventType == EventType.EVENT_TYPE_CMV_ENGINE_POWER_ACTIVITY.getId() && (eventCode == DutyStatus.DUTY_STATUS_D.getId() || eventCode == DutyStatus.DUTY_STATUS_ON.getId())){
            // Following the mapping in createIdentifiedEngineActivityLog, codes D and ON come from
            // EVENT_INDEX_IGNITION_OFF, depending on personal use.
            mTruckData.setFirstEngineHoursSession(mTruckData.getLastTotalEngineHours());
            mTruckData.setFirstVehicleMilesSession(mTruckData.getLastTotalVehicleMiles());
        }

        // DEF records are excluded, so the user's most recent event stays the real status change
        // that follows them.
        if (eventType == EventType.EVENT_TYPE_CHANGE_IN_DRIVER_DUTY_STATUS.getId() ||
                (eventType == EventType.EVENT_TYPE_CHANGE_DRIVER_INDICATION_AUTHORIZED_PU_YM.getId() && eventCode != DutyStatus.DUTY_STATUS_DEF.getId())) {
            User driverUser = User.getPrimaryUser();
            User coDriverUser = User.getSecondaryUser();

            // The event is matched to the primary and secondary user by driver id; an event that
            // matches neither updates no user.
            if (driverUser != null && event.getDriverId() == driverUser.getDriverId()) {
                driverUser.setMostRecentEvent(event);
            }
            if (coDriverUser != null && event.getDriverId() == coDriverUser.getDriverId()) {
                coDriverUser.setMostRecentEvent(event);
            }

            if(!event.isDriving()){
                //if we change any Driver status to now being not driving, we need to clear the NoMotion preferences
                NoMotionHelper.clearChangeToOnDutySchedulePref(mContext, User.getDrivingUser());
            }
        }
        // Listeners are called last, after all the local state above has been updated.
        for (OnEventListener listener : mListeners) {
            listener.onCreateEventSuccess(event);
        }
    }

    private void handleNewDataDiagnosticDetection(Event event) {
        int eventStatus = Integer.parseInt(event.getEventCode());
        String malfunctionCode = event.getMalfunctionCode();
        // Codes OFF and D mark a detection: they set the malfunction and notify the user. Any
        // other code clears it.
        if(eventStatus == DutyStatus.DUTY_STATUS_OFF.getId() || eventStatus == DutyStatus.DUTY_STATUS_D.getId()){
            Malfunction.switchStatusByCode(mContext, malfunctionCode, true);

            // The user is notified through NotificationService, started with the app name as title
            // and the malfunction-detected text as message, both passed as resource ids.
            Intent intent = new Intent(mContext, NotificationService.class);
            intent.putExtra("extra_res_title", R.string.app_name);
            intent.putExtra("extra_res_message", R.string.malfuncion_detected);
            mContext.startService(intent);
        }else{
            Malfunction.switchStatusByCode(mContext, malfunctionCode, false);
        }
    }

    @Override
    public void onFetchPatchEldRecordSuccess(List<Patch> patchList) {
    }

    @Override
    public void onFetchPatchEldRecordError() {
    }

    @Override
    public void onFetchPatchTransactionSuccess(List<PatchTransaction> patchTransactionList, String type) {
    }

    @Override
    public void onFetchPatchTransactionError(String type) {
    }

    @Override
    public void onConnectionError() {

    }

    /**
     * Only failures of identified events reach the listeners; unidentified failures are only
     * logged.
     */
    @Override
    public void onCreateEventError() {

        Timber.d(">>>>> onCreateEventError: ");
        for (OnEventListener listener : mListeners) {
            listener.onCreateEventError();
        }
    }

    @Override
    public void onAssumeOrRejectError(RequestConfirmedOrRejected requestConfirmedOrRejected, String comment) {

    }

    @Override
    public void onAssumeOrRejectSuccess(RequestConfirmedOrRejected requestConfirmedOrRejected, String comment) {

    }

    @Override
    public void onCreatePatchError(NewTransaction patch, String comment) {

    }

    @Override
    public void onCreatePatchSuccess(NewTransaction patch, String comment) {

    }

    @Override
    public void onCreateCertificationError(String message) {

    }

    @Override
    public void onCreateCertificationSuccess(Certification certification, String message) {

    }

    @Override
    public void onFetchCertificationSuccess(List<Certification> certificationList) {

    }

    @Override
    public void onFetchCertificationError(String comment) {

    }

    @Override
    public void onFetchUnidentifiedEventSuccess(List<UnidentifiedEvent> unidentifiedEventList) {

    }

    @Override
    public void onFetchUnidentifiedEventError(String message) {

    }

    /**
     * Unidentified duty status changes also restart the intermediate timer; unidentified engine
     * and malfunction records do not.
     */
    @Override
    public void onCreateUnidentifiedEventSuccess(UnidentifiedEvent event) {

        Timber.d("onCreateUnidentifiedEventSuccess: " + new Gson().toJson(event).toString());

        int eventType = Integer.parseInt(event.getEventType());
        if(eventType == EventType.EVENT_TYPE_CHANGE_IN_DRIVER_DUTY_STATUS.getId()){
            Timber.d("Intermediate:: onCreateUnidentifiedEventSuccess: scheduling intermediate log " + new Gson().toJson(event).toString());
            scheduleIntermediateEventTask();
        }else{
            Timber.d("Intermediate:: onCreateUnidentifiedEventSuccess: NOT scheduling intermediate log");
        }
    }

    @Override
    public void onCreateUnidentifiedEventError() {
        Timber.d("onCreateUnidentifiedEventError: ");
    }

    /**
     * Left empty; dongle events reach this helper directly through handleDongleMessage.
     */
    @Override
    public void onDongleNewEvent(EventWithAIMessage eventWithAIMessage) {

    }

    /**
     * Persistent counter for event sequence ids, kept in preferences under key_sequencer and
     * shared by identified and unidentified events.
     */
    public static class Sequencer {

        public static int getNewSeqNumber(Context context) {

            GeneralPrefManager preferenceDriver = GeneralPrefManager.getDefault(context);
            // Starts at 0 when nothing has been stored yet.
            int sequence = (int) preferenceDriver.getInt("key_sequencer").getOr(0);

            // Returned values cycle from 0 to 65535. A stored 65535 is returned and 65536 is
            // stored; the next call resets that to 0, returns 0 and stores 1.
            if (sequence > 65535)
                sequence = 0;

            // Stores the value after the one returned, so the next call gets sequence + 1.
            preferenceDriver.getInt("key_sequencer").put(sequence + 1).commit();

            return sequence;
        }
    }
}
