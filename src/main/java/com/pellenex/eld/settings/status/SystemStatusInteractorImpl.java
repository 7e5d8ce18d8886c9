/*
 * Sends a report order through a Retrofit call built by the base interactor and turns the
 * asynchronous result into one listener call. A 2xx or 200 response means success. Any other
 * response gives an error with the parsed message. A failed call gives either a connection failure
 * or an error.
 */
package com.pellenex.eld.settings.status;

import android.content.Context;

import com.pellenex.eld.base.BaseInteractorImpl;
import com.pellenex.eld.webservice.inspection.ReportOrder;
import com.pellenex.eld.webservice.malfunction.MalfunctionApi;

import java.io.IOException;
import java.net.ConnectException;
import java.net.HttpURLConnection;
import java.net.UnknownHostException;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class SystemStatusInteractorImpl extends BaseInteractorImpl implements SystemStatusInteractor {
    public static final String TAG = "SystemStatusInteractorImpl";

    @Override
    public void reportOrder(Context context, ReportOrder order, String userToken, final OnSystemStatusListener listener) {
        MalfunctionApi api = (MalfunctionApi) createAPI("https://ws.fleetlog.example", MalfunctionApi.class);
        // The call is queued asynchronously, so this method returns before any listener method
        // runs.
        api.reportOrder(getStringAuth(), userToken, order, true).enqueue(new Callback<Void>() {
            @Override
            public void onResponse(Call<Void> call, Response<Void> response) {
                if (response.isSuccessful() || response.code() == HttpURLConnection.HTTP_OK) {
                    listener.onReportOrderSuccess();
                } else {
                    String errorMsg = handleErrorMessage(response);
                    listener.onReportOrderError(errorMsg);
                }
            }

            @Override
            public void onFailure(Call<Void> call, Throwable t) {
                // ConnectException and UnknownHostException are both IOExceptions, so every I/O
                // failure maps to onConnectionFailed; any other throwable becomes an error with an
                // empty message.
                if (t instanceof IOException || t instanceof ConnectException || t instanceof UnknownHostException) {
                    listener.onConnectionFailed();
                } else {
                    listener.onReportOrderError("");
                }
            }
        });
    }
}
