/*
 * Uploads pending tracking records to a remote service and reports the result through an
 * OnTrackingListener. submitTrackingData reads the install token and the pending list, and either
 * reports success at once or hands the list to startSyncTrackingData. That method stamps each
 * record, sends the batch with an asynchronous Retrofit call and, on success, saves the records as
 * no longer pending before calling submitTrackingData again. This loop ends when no pending
 * records remain. Error responses are sorted by an error header into token-expired, token-invalid
 * or generic callbacks.
 */
package com.pellenex.eld.tracking;

import android.content.Context;

import com.crashlytics.android.Crashlytics;
import com.crashlytics.android.answers.Answers;
import com.crashlytics.android.answers.CustomEvent;
import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.orm.SugarRecord;
import com.pellenex.eld.base.BaseInteractorImpl;
import com.pellenex.eld.preferences.GeneralPrefManager;
import com.pellenex.eld.util.Connectivity;
import com.pellenex.eld.util.DateUtils;
import com.pellenex.eld.util.LogUtils;
import com.pellenex.eld.webservice.tracking.Tracking;
import com.pellenex.eld.webservice.tracking.TrackingAPI;

import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import timber.log.Timber;

public class TrackingInteractorImpl extends BaseInteractorImpl implements TrackingInteractor {

  public static final String TAG = "TrackingInteractorImpl";
  OnTrackingListener listener;
  Context context;
  /**
   * Built once in the constructor, so it keeps the date of construction; the callbacks build their
   * own name from the current date.
   */
  String logFileName;

  public TrackingInteractorImpl(Context context, OnTrackingListener listener) {
    this.listener = listener;
    this.context = context;
    logFileName = DateUtils.getCurrentDateAsString("yyyyMMdd") + "_tracking_log_aux";
  }

  @Override
  public void submitTrackingData() {
    // An absent install token becomes an empty string, and that empty string is still sent with
    // the request.
    String token = GeneralPrefManager.getDefault(context).getString("key_install_token").getOr("");

    List<Tracking> pendingTracking = Tracking.getListPendingTracking();
    // With nothing pending the listener is told success; this is also how the resubmit loop after
    // a successful upload ends.
    if (pendingTracking.isEmpty()) {
      LogUtils.appendLog("eld", logFileName, " Skip Sync Pending Tracking - list size: " + pendingTracking.size() + " / Network Type: " + Connectivity.isConnectedFast(context));
      listener.onSubmitSuccess();
    } else {
      LogUtils.appendLog("eld", logFileName, " Try to Submit Pending Tracking - list size: " + pendingTracking.size() + " / Network Type: " + Connectivity.isConnectedFast(context));

      startSyncTrackingData(token, pendingTracking);
    }
  }

  private void startSyncTrackingData(String token, final List<Tracking> list) {
    TrackingAPI appLogApi = createAPI("https://service.example", TrackingAPI.class);
    // One call carries the auth string from the base class, the install token and the whole
    // pending list.
    Call<JsonElement> call = appLogApi.createTracking(getStringAuth(), token, list);

    final String dateTimeNow = DateUtils.getCurrentDateAsString("yyyy-MM-dd'T'HH:mm:ss", "UTC");
    // Pending is cleared and the send time is stamped in memory only; nothing is saved unless the
    // server accepts the batch.
    for (Tracking tracking : list) {
      tracking.setPending(null);
      tracking.setDatetimeMobileOut(dateTimeNow);
    }

    call.enqueue(new Callback<JsonElement>() {
      @Override
      public void onResponse(Call<JsonElement> call, Response<JsonElement> response) {
        String logFileName = DateUtils.getCurrentDateAsString("yyyyMMdd") + "_tracking_log_aux";
        String dateTimeNow = DateUtils.getCurrentDateAsString("yyyy-MM-dd'T'HH:mm:ss");

        if (response.isSuccessful() || response.code() == 200) {
          LogUtils.appendLog("eld", logFileName, dateTimeNow + " Success on Submit Pending Tracking");

          // Records are marked false and saved in one transaction; a save failure is only reported
          // to Crashlytics, not to the listener.
          for (Tracking tracking : list) {
            tracking.setPending(false);
          }

          try {
            SugarRecord.saveInTx(list);
          } catch (Exception e) {
            Crashlytics.logException(e);
          }

          // Submit again to sync any tracking still pending
          submitTrackingData();
        } else {
          // The server signals the kind of failure in the error and errorDetail response headers;
          // either may be absent, hence the null checks below.
          String error = response.headers().get("error");
          String errorDetail = response.headers().get("errorDetail");
          String json = new Gson().toJson(list).toString();
          String errorStr = "On Create Tracking Error: " + error + " - " + errorDetail + " / " + json;

          Timber.d(("===> " + errorStr));
          Answers.getInstance().logCustom(new CustomEvent(errorStr));

          // Only these two header values lead to a token callback; any other value, or no header
          // at all, is treated as a generic error.
          if (error != null && error.equals(TOKEN_EXPIRED)) {
            LogUtils.appendLog("eld", logFileName, dateTimeNow + " Error on Submit Pending Tracking - Token Expired - Response Code " + response.code());
            listener.onTokenExpired();
          } else if (error != null && error.equals(TOKEN_INVALID)) {
            LogUtils.appendLog("eld", logFileName, dateTimeNow + " Error on Submit Pending Tracking - Token Invalid - Response Code " + response.code());
            listener.onTokenInvalid();
          } else {
            LogUtils.appendLog("eld", logFileName, dateTimeNow + " Error on Submit Pending Tracking - Generic Error - error " + error + " / errorDetail " + errorDetail + " - Response Code " + response.code() + " / Network Type: " + Connectivity.isConnectedFast(context));
            listener.onSubmitError();
          }
        }
      }

      @Override
      public void onFailure(Call<JsonElement> call, Throwable t) {
        String logFileName = DateUtils.getCurrentDateAsString("yyyyMMdd") + "_tracking_log_aux";
        String dateTimeNow = DateUtils.getCurrentDateAsString("yyyy-MM-dd'T'HH:mm:ss");
        LogUtils.appendLog("eld", logFileName, dateTimeNow + " Error on Submit Pending Tracking " + t.getMessage() + " / Network Type: " + Connectivity.isConnectedFast(context));

        listener.onSubmitError();
      }
    });
  }

  /**
   * Returns a fixed connect timeout value of 5000.
   */
  protected int getConnectTimeout(){
    return 5000;
  }
}
