/*
 * Runs as a background service that turns vehicle events from the dongle message stream into
 * stored tracking records and uploads them. On start it asks for a mobile token, with up to three
 * attempts. It then starts tracking whether or not a token was obtained: it submits pending
 * records and registers a listener on OpenHandler. Each qualifying event is decoded and combined
 * with vehicle, account, driver and TruckData state into a Tracking record, which is saved and
 * followed by another upload. Token-expired or token-invalid answers from the uploader reset the
 * attempt count and repeat the token step.
 */
package com.pellenex.eld.tracking;

import android.content.Intent;
import android.os.IBinder;

import br.com.jalnotor.protocol.open.OpenIamMessage;
import br.com.jalnotor.protocol.open.app.Event;
import br.com.jalnotor.protocol.open.app.EventWithAIMessage;
import br.com.jalnotor.protocol.open.exception.OpenDecodeException;
import br.com.jalnotor.protocol.open.util.GpsData;

import com.google.gson.Gson;
import com.pellenex.eld.authentication.auth.CreateUserTokenInteractor;
import com.pellenex.eld.authentication.auth.CreateUserTokenInteractorImpl;
import com.pellenex.eld.authentication.auth.OnCreateUserTokenListener;
import com.pellenex.eld.base.BaseMvvmService;
import com.pellenex.eld.bluetooth.dongle.DongleHelper;
import com.pellenex.eld.bluetooth.open.OpenHandler;
import com.pellenex.eld.bluetooth.open.OpenMessageListener;
import com.pellenex.eld.home.telemetry.TruckData;
import com.pellenex.eld.preferences.GeneralPrefManager;
import com.pellenex.eld.util.Connectivity;
import com.pellenex.eld.util.DateUtils;
import com.pellenex.eld.util.Device;
import com.pellenex.eld.util.LogUtils;
import com.pellenex.eld.webservice.city.City;
import com.pellenex.eld.webservice.tracking.GpsInfoSource;
import com.pellenex.eld.webservice.tracking.Tracking;
import com.pellenex.eld.webservice.tracking.TrackingType;
import com.pellenex.eld.webservice.user.User;
import com.pellenex.eld.webservice.user.account.Account;
import com.pellenex.eld.webservice.vehicle.Vehicle;

import timber.log.Timber;

public class TrackingService extends BaseMvvmService implements OnTrackingListener, OnCreateUserTokenListener {
  TrackingInteractor mTrackingInteractor;
  CreateUserTokenInteractor mCreateUserTokenInteractor;
  OpenMessageListener mMsgListener;

  /**
   * Static, so every instance in the process shares it; together with OCCURRENCES_TO_TRACK it
   * decides in handleNewTracking whether an event is recorded.
   */
  private static int mTrackingCounter = 5;
  private static int OCCURRENCES_TO_TRACK = 1;
  /**
   * Upper bound on mobile token requests per round; onTokenExpired and onTokenInvalid reset the
   * count to start a new round.
   */
  private static int MAX_ATTEMPT_TO_CREATE_TOKEN = 3;

  int mAttemptToCreateToken = 0;

  /**
   * Last valid GPS fix, reused when an event has no usable coordinates; null until the first fix
   * and kept only for the life of this instance.
   */
  String mLat = null;
  String mLng = null;
  String mAlt = null;
  String mHead = null;

  /**
   * Static flag read through isServiceRunning and set in onStartCommand.
   */
  private static boolean mServiceRunning = false;

  @Override
  public void onCreate() {
    super.onCreate();
    // The service is its own listener for both uploads and token requests, so their outcomes drive
    // the flow in this class.
    mTrackingInteractor = new TrackingInteractorImpl(this, this);
    mCreateUserTokenInteractor = new CreateUserTokenInteractorImpl();
  }

  @Override
  public int onStartCommand(Intent intent, int flags, int startId) {
    mServiceRunning = true;
    createToken();
    subscribe(DongleHelper.getInstance().subscribeMalfunctionAccumulatedTime());
    // START_NOT_STICKY: if the system kills the process, the service is not restarted until a new
    // start request arrives.
    return START_NOT_STICKY;
  }

  private void createToken() {
    String logFileName = DateUtils.getCurrentDateAsString("yyyyMMdd") + "_tracking_log_aux";
    String dateTimeNow = DateUtils.getCurrentDateAsString("yyyy-MM-dd'T'HH:mm:ss");

    // After three attempts tracking starts without a new token. Example: calls with counts 0, 1
    // and 2 send requests; on the fourth call the count is 3 and tracking starts.
    if (mAttemptToCreateToken >= MAX_ATTEMPT_TO_CREATE_TOKEN) {
      LogUtils.appendLog("eld", logFileName, dateTimeNow + " Reach Max Attempts to Create Mobile Token");

      startTracking();
    } else {
      LogUtils.appendLog("eld", logFileName, dateTimeNow + " Create Mobile Token - mAttemptToCreateToken " + mAttemptToCreateToken);

      String deviceToken = Device.getDeviceToken(this);
      String deviceKey = GeneralPrefManager.getDefault(this).getString("key_device_key").getOr("");

      // The outcome is reported through onCreateMobileTokenSuccess or onCreateMobileTokenError.
      mCreateUserTokenInteractor.createMobileToken(this, deviceToken, deviceKey, this);

      // The count goes up after the request is issued, so each pass through this branch uses up
      // one attempt.
      mAttemptToCreateToken++;
    }
  }

  /**
   * Reports whether onStartCommand has run in this process.
   */
  public static boolean isServiceRunning() {
    return mServiceRunning;
  }

  @Override
  public void onDestroy() {
    super.onDestroy();
    String logFileName = DateUtils.getCurrentDateAsString("yyyyMMdd") + "_tracking_log_aux";
    String dateTimeNow = DateUtils.getCurrentDateAsString("yyyy-MM-dd'T'HH:mm:ss");
    LogUtils.appendLog("eld", logFileName, dateTimeNow + " Stop Tracking");

    // The listener exists only after startTracking; removing it stops OpenHandler from delivering
    // messages to this stopped service.
    if (mMsgListener != null) {
      OpenHandler.getInstance().removeListener(mMsgListener);
    }
  }

  @Override
  public void onCreateUserTokenSuccess(String token) {

  }

  @Override
  public void onCreateUserTokenError(String error) {

  }

  @Override
  public void onCreateMobileTokenSuccess(String token) {
    String logFileName = DateUtils.getCurrentDateAsString("yyyyMMdd") + "_tracking_log_aux";
    String dateTimeNow = DateUtils.getCurrentDateAsString("yyyy-MM-dd'T'HH:mm:ss");
    LogUtils.appendLog("eld", logFileName, dateTimeNow + " Create Mobile Token Success - Start Tracking");

    startTracking();
  }

  @Override
  public void onCreateMobileTokenError(String error) {
    String logFileName = DateUtils.getCurrentDateAsString("yyyyMMdd") + "_tracking_log_aux";
    String dateTimeNow = DateUtils.getCurrentDateAsString("yyyy-MM-dd'T'HH:mm:ss");
    LogUtils.appendLog("eld", logFileName, dateTimeNow + " Create Mobile Token Error - Try to Create Token Again");

    // Each error retries through createToken, which stops requesting once the attempt limit is
    // reached and starts tracking instead.
    createToken();
  }

  /**
   * Called after a token success, after the attempt limit is reached, and again after each token
   * renewal; every call submits pending records and registers the message listener once more.
   */
  public void startTracking() {
    String logFileName = DateUtils.getCurrentDateAsString("yyyyMMdd") + "_tracking_log_aux";
    String dateTimeNow = DateUtils.getCurrentDateAsString("yyyy-MM-dd'T'HH:mm:ss");
    LogUtils.appendLog("eld", logFileName, dateTimeNow + " Start Tracking");

    mTrackingInteractor.submitTrackingData();

    // initMsgListener first removes a listener that is already registered, so repeated calls leave
    // a single registration instead of duplicates.
    initMsgListener();
    OpenHandler.getInstance().addListener(mMsgListener);
  }

  private void initMsgListener() {
    Timber.d("initMsgListener");
    // On later calls the existing listener is only unregistered and then reused; startTracking
    // adds it back.
    if (mMsgListener != null) {
      OpenHandler.getInstance().removeListener(mMsgListener);
    } else {
      mMsgListener = new OpenMessageListener() {
        @Override
        public void messageReceived(OpenIamMessage message) {
          // Only app message type MTP_EAD carries event data decoded as EventWithAIMessage; all
          // others are ignored.
          if (message.getAppMessage().getMessageType() != EventWithAIMessage.MTP_EAD) {
            return;
          }

          EventWithAIMessage event = new EventWithAIMessage();
          try {
            // A decode failure is caught below; the message is dropped with a printed stack trace
            // and produces no record.
            event.decode(message.getAppMessage().getApplicationData());
            // Only these event indexes produce a tracking record
            boolean save = false;
            if (event.getEvent().getEventIndex() == Event.EVENT_INDEX_NO_EVENT || event.getEvent().getEventIndex() == Event.EVENT_INDEX_MOTION_START || event.getEvent().getEventIndex() == Event.EVENT_INDEX_MOTION_STOP) {
              save = true;
            } else if (event.getEvent().getEventIndex() == Event.EVENT_INDEX_IGNITION_ON || event.getEvent().getEventIndex() == Event.EVENT_INDEX_IGNITION_OFF) {
              save = true;
            } else if (event.getEvent().getEventIndex() == Event.EVENT_INDEX_DEVICE_ON) {
              save = true;
            } else if (event.getEvent().getEventIndex() == Event.EVENT_INDEX_BLUETOOTH_CONNECTED || event.getEvent().getEventIndex() == Event.EVENT_INDEX_BLUETOOTH_DISCONNECTED) {
              save = true;
            } else if (event.getEvent().getEventIndex() == Event.EVENT_INDEX_ODOMETER_SETTING) {
              save = true;
            }

            if (save) {
              // The app message sequence number is passed through only for the log line.
              handleNewTracking(message.getAppMessage().getSequence(), event);
            }
          } catch (OpenDecodeException e) {
            e.printStackTrace();
          }
        }
      };
    }
  }

  private void handleNewTracking(int sequence, EventWithAIMessage eventMsg) {
    Timber.d("handleNewEvent " + mTrackingCounter);
    // Recording needs the counter at OCCURRENCES_TO_TRACK or above. With that value at 1, a start
    // value of 5 and a reset to 1 after each save, the counter never drops below 1, so each
    // qualifying event reaches the recording branch.
    if (mTrackingCounter < OCCURRENCES_TO_TRACK) {
      mTrackingCounter++;
    } else {
      Vehicle vehicle = Vehicle.getCurrentVehicle();
      Long accountId = Account.getCurrentAccountId();
      User primaryUser = User.getPrimaryUser();

      // Without a current vehicle, an account id other than -1 and a primary user, no record is
      // made and the counter still advances.
      if (vehicle != null && accountId != -1 && primaryUser != null) {
        mTrackingCounter = 1;

        String vin = vehicle.getVin();
        Long driverId = primaryUser.getDriverId();
        Long codriverId = null;

        boolean ignition = TruckData.getInstance().isVehiclePowered();
        String dateTimeMobileIn = DateUtils.getCurrentDateAsString("yyyy-MM-dd'T'HH:mm:ss", "UTC");
        // By default the primary user is the driver and there is no co-driver; with a secondary
        // user, whoever is driving becomes driverId and the other becomes codriverId.
        if (User.getSecondaryUser() != null) {
          if (User.getSecondaryUser().isDriving()) {
            driverId = User.getSecondaryUser().getDriverId();
            codriverId = User.getPrimaryUser().getDriverId();
          } else {
            codriverId = User.getSecondaryUser().getDriverId();
          }
        }

        String dateTimeOccurrence = TruckData.getAdditionalInformationDateTime(eventMsg);
        String distanceSinceLastValidCoordinate = TruckData.getAdditionalInformationDistanceSinceLastValidCoordinate(eventMsg);
        String engineTotalHours = TruckData.getAdditionalInformationHours(eventMsg);
        String accEngineHours = TruckData.getAdditionalInformationElapsedHours(eventMsg);
        String engineTotalMiles = TruckData.getAdditionalInformationMiles(eventMsg);
        String odometer = TruckData.getAdditionalInformationMeters(eventMsg);
        GpsInfoSource gpsInfoSource = TruckData.getAdditionalInformationGpsInfoSource(eventMsg);
        Integer malfunctionGpsTime = TruckData.getInstance().getResolvedMalfunctionAccumulatedTimeGps();
        Integer malfunctionCanTime = TruckData.getInstance().getResolvedMalfunctionAccumulatedTimeCan();

        boolean gps = false;

        String latitude = "0.0";
        String longitude = "0.0";
        String altitude = "0";
        String heading = "0";

        String identified = TruckData.getAdditionalInformationIdentified(eventMsg) ? "T" : "F";
        Integer pin = TruckData.getInstance().getPin();
        TrackingType trackingType = TrackingType.getByEventIndex(eventMsg.getEvent());

        int distanceSinceLastValidCoordinates = TruckData.getInstance().getRawResolvedDistanceSinceLastValidCoordinate();

        String lastSaveTime = GeneralPrefManager.getDefault(this).getString("key_last_login").getOr("");
        Timber.d("%%% dateTimeOccurrence " + dateTimeOccurrence + " / lastLogin " + lastSaveTime + " / compareTo " + dateTimeOccurrence.compareTo(lastSaveTime));

        // The two times are compared as strings, which follows time order only if both use the
        // same fixed-width format. An event before the stored last login, or any event when no
        // login time is stored, gets driverId 1 instead of the real driver.
        if (!lastSaveTime.isEmpty() && dateTimeOccurrence.compareTo(lastSaveTime) >= 0) {
          driverId = driverId;
        } else {
          driverId = 1L;
        }

        // The speed reading is multiplied by 256 before storage; a reading of 2 becomes 512.
        String speed = String.valueOf(TruckData.getAdditionalInformationSpeed(eventMsg) * 256);

        GpsData gpsData = TruckData.getAdditionalInformationGps(eventMsg);
        // A fix counts only when data is present and both latitude and longitude are non-zero.
        // Otherwise the last fix is reused with gps false, and with no earlier fix the record
        // keeps 0.0/0.0, altitude 0 and heading 0.
        if (gpsData != null && gpsData.getLatitude().toFloat() != 0 && gpsData.getLongitude().toFloat() != 0) {
          gps = true;
          latitude = String.valueOf(gpsData.getLatitude().toFloat());
          longitude = String.valueOf(gpsData.getLongitude().toFloat());
          altitude = String.valueOf(gpsData.getAltitude());
          // The direction is masked to its low 8 bits (0 to 255) and doubled, so a raw 45 gives 90
          // and the largest value gives 510.
          heading = String.valueOf((gpsData.getDirection() & 0xFF) * 2);

          mLat = latitude;
          mLng = longitude;
          mAlt = altitude;
          mHead = heading;
        } else if (mLat != null) {
          gps = false;
          latitude = mLat;
          longitude = mLng;
          altitude = mAlt;
          heading = mHead;
        }

        // Event details go to a daily log kept separate from the _tracking_log_aux status log.
        String logFileName = DateUtils.getCurrentDateAsString("yyyyMMdd") + "_tracking_log";
        String logStr = dateTimeOccurrence
            + " - EventIndex: " + eventMsg.getEvent().getEventIndex() + " " + eventMsg.getEvent().getName()
            + "; identified: " + identified
            + "; sequence: " + sequence
            + "; distance: " + distanceSinceLastValidCoordinate
            + "; hours: " + engineTotalHours
            + "; elapsedHours: " + accEngineHours
            + "; miles: " + engineTotalMiles
            + "; accumulated Meters: " + odometer
            + "; gps: " + (gpsData != null ? gpsData.toString() : "-")
            + "; location description: " + City.getLocationDescription(this, gpsData, true);

        Tracking tracking = new Tracking();
        tracking.setVehicleVin(vin);
        tracking.setDatetimeOccurrence(dateTimeOccurrence);
        tracking.setAccountId(accountId);
        tracking.setDriverId(driverId);
        tracking.setCoDriverId(codriverId);
        tracking.setGps(gps);
        tracking.setLatitude(latitude);
        tracking.setLongitude(longitude);
        tracking.setAltitude(altitude);
        tracking.setHeading(heading);
        tracking.setIgnition(ignition);
        tracking.setSpeed(speed);
        tracking.setOdometer(odometer);
        tracking.setAccEngHours(accEngineHours);
        tracking.setDatetimeMobileIn(dateTimeMobileIn);
        tracking.setPin(pin);
        tracking.setTrackingType(trackingType.getType());
        tracking.setDistanceSinceLastValidCoordinates(distanceSinceLastValidCoordinates);

        String addInfo = Connectivity.getConnectionInfo(this);

        // The flag is cleared as soon as it is read, so only one record carries the |Warn:OdoUpd
        // marker each time the flag is set.
        boolean odometerUpdated = (boolean) GeneralPrefManager.getDefault(this).getBoolean("odometer_updated").getOr(false);
        if (odometerUpdated) {
          GeneralPrefManager.getDefault(this).getBoolean("odometer_updated").put(false).commit();
          addInfo = addInfo + "|Warn:OdoUpd";
        }


        tracking.setAddInfo(addInfo);

        // Optional values are set only when present; otherwise the record keeps its own defaults.
        if (gpsInfoSource != null) {
          tracking.setGpsSource(gpsInfoSource.getName());
        }

        if (malfunctionGpsTime != null) {
          tracking.setMalfunctionGpsTime(malfunctionGpsTime);
        }

        if (malfunctionCanTime != null) {
          tracking.setMalfunctionCanTime(malfunctionCanTime);
        }

        // Stored locally before the upload call, so the record is in storage whatever the upload
        // result.
        tracking.save();

        // Each recorded event triggers an upload of all pending records, not only this one.
        mTrackingInteractor.submitTrackingData();

        LogUtils.appendLog("eld", logFileName, logStr);
        Timber.d("TrackingService = " + logStr + "\n" + new Gson().toJson(tracking));
      } else {
        mTrackingCounter++;
      }
    }
  }

  @Override
  public void onSubmitSuccess() {
    // Only logged; no retry is scheduled here, so the next upload happens on the next recorded
    // event or token renewal.
    Timber.d("onSubmitSuccess");
  }

  @Override
  public void onSubmitError() {
    Timber.d("onSubmitError");
  }

  @Override
  public void onTokenExpired() {
    // Resetting the count gives a fresh round of up to three token requests; a success then
    // restarts tracking, which submits again.
    mAttemptToCreateToken = 0;
    createToken();
  }

  @Override
  public void onTokenInvalid() {
    mAttemptToCreateToken = 0;
    createToken();
  }

  @Override
  public IBinder onBind(Intent intent) {
    // Returning null means the service can only be started, not bound.
    return null;
  }
}
