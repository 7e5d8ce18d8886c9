/*
 * Sends a report order to the inspection API asynchronously with Retrofit and reports the result
 * to the listener. In four cases the order is stored locally with the user token, and the listener
 * gets the connection callback instead of an error: the device is offline, the server answers 403,
 * the server answers 404 or 408, or the call fails with an I/O error. Other non-2xx responses pass
 * the server's error message on, and other failures pass an empty message.
 */
package com.pellenex.eld.inspection;

import android.content.Context;

import com.google.gson.Gson;
import com.pellenex.eld.base.BaseInteractorImpl;
import com.pellenex.eld.util.Connectivity;
import com.pellenex.eld.webservice.inspection.InspectionApi;
import com.pellenex.eld.webservice.inspection.ReportOrder;

import java.io.IOException;
import java.net.ConnectException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import timber.log.Timber;

public  class DotInspectionInteractorImpl extends BaseInteractorImpl implements DotInspectionInteractor {

    public static final String TAG = "DotInspectionInteractorImpl";


    @Override
    public void submitReportOrder(final Context context, final ReportOrder reportOrder, final String userToken, final OnDotInspectionListener listener) {
        // Connectivity is checked before any request, so an offline submission is stored at once
        // and no call is made.
        if (!Connectivity.isConnected(context)) {
            saveReportOrderOffline(reportOrder, userToken, listener);
            return;
        }

        Timber.d("Submiting ReportOrder: " + new Gson().toJson(reportOrder));

        Call<Void> call = createAPI("https://api.reports.example", InspectionApi.class)
                .reportOrder(getStringAuth(), userToken, reportOrder);

        call.enqueue(new Callback<Void>() {
            @Override
            public void onResponse(Call<Void> call, Response<Void> response) {
                // These codes are handled like a lost connection: the order is kept rather than
                // reported as failed.
                switch (response.code()) {
                    case 403:
                    case 404:
                    case 408:
                        saveReportOrderOffline(reportOrder, userToken, listener);
                        return;
                    default:
                        break;
                }

                // Reached by any code outside 200–299 that is not listed above.
                if (!response.isSuccessful() && response.code() != 200) {
                    String errorMessage = getErrorMessage(context, response);
                    listener.onReportOrderError(errorMessage);
                    return;
                }

                listener.onReportOrderSuccess();
            }

            @Override
            public void onFailure(Call<Void> call, Throwable t) {
                // The other three types are subclasses of IOException, so every I/O failure takes
                // the store branch.
                if (t instanceof IOException ||
                        t instanceof ConnectException ||
                        t instanceof UnknownHostException ||
                        t instanceof SocketTimeoutException) {

                    saveReportOrderOffline(reportOrder, userToken, listener);


                } else {
                    listener.onReportOrderError("");
                }
            }
        });
    }



    /**
     * Attaches the token before saving, so the stored record keeps it; the listener is then told
     * the order was not sent.
     */
    public void saveReportOrderOffline(final ReportOrder reportOrder, String userToken, OnDotInspectionListener listener) {
        reportOrder.setUsrtkn(userToken);
        reportOrder.save();

        listener.onReportOrderErrorConnection();
        Timber.d("ReportOrder Saved: " + new Gson().toJson(reportOrder));
    }
}
