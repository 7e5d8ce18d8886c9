/*
 * Submits a report order through a Retrofit MalfunctionApi and turns the asynchronous result into
 * a success or error callback on the supplied listener.
 */
package com.pellenex.eld.malfunction;

import com.pellenex.eld.base.BaseInteractorImpl;
import com.pellenex.eld.webservice.inspection.ReportOrder;
import com.pellenex.eld.webservice.malfunction.MalfunctionApi;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class MalfunctionInteractorImpl extends BaseInteractorImpl implements MalfunctionInteractor {
    public static final String TAG = MalfunctionInteractorImpl.class.getSimpleName();

    @Override
    public void reportOrder(ReportOrder reportOrder, String accountId,
                            final OnMalfunctionListener listener) {
        // Each call builds a fresh API client for the fixed base URL and sends the stored auth
        // string along with the account id.
        MalfunctionApi api = createAPI("https://api.logbook.example", MalfunctionApi.class);
        Call<Void> call = api.reportOrder(getStringAuth(), accountId, reportOrder, true);
        call.enqueue(new Callback<Void>() {
            @Override
            public void onResponse(Call<Void> call, Response<Void> response) {
                // Any 2xx status counts as success. Other statuses, and network or conversion
                // failures in onFailure, go to onReportOrderError, so each request gets exactly
                // one callback.
                if (response.isSuccessful() || response.code() == 200) {
                    listener.onReportOrderSuccess();
                } else {
                    listener.onReportOrderError();
                }
            }

            @Override
            public void onFailure(Call<Void> call, Throwable t) {
                listener.onReportOrderError();
            }
        });
    }
}
