/*
 * Sends the three DVIR inspection requests (create, review, finish) and a server status check as
 * asynchronous Retrofit calls, and reports each outcome to an OnRegisterDvirListener. Each method
 * builds its own API proxy, attaches the auth string from getStringAuth, enqueues the call and
 * returns at once. The listener hears exactly once per call: a success callback with the response
 * body, or an error callback for an HTTP error or a transport failure. The status check also
 * writes the shared ServerStatus online flag.
 */
package com.pellenex.eld.dvir.register;

import com.pellenex.eld.base.BaseInteractorImpl;
import com.pellenex.eld.webservice.dvir.DvirAPI;
import com.pellenex.eld.webservice.dvir.inspections.Inspection;
import com.pellenex.eld.webservice.dvir.register.FinishInspection;
import com.pellenex.eld.webservice.dvir.register.NewInspection;
import com.pellenex.eld.webservice.dvir.register.ReviewInspection;
import com.pellenex.eld.webservice.status.ServerStatus;
import com.pellenex.eld.webservice.user.UserAPI;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Class implementing the DVIR inspection web service calls
 */
public class RegisterDvirInteractorImpl extends BaseInteractorImpl implements RegisterDvirInteractor {

    public final static String TAG = RegisterDvirInteractorImpl.class.getSimpleName();

    public final static int BYTES_BUFFER_SIZE = 32768;


    public RegisterDvirInteractorImpl() {

    }

    /**
     * Protected so a subclass can supply a different connect timeout value than 5000.
     */
    protected int getConnectTimeout() {
        return 5000;
    }

    @Override
    public void createInspection(String vinNumber, NewInspection inspection, OnRegisterDvirListener listener) {

        // A fresh proxy is created on every call, so nothing is cached or shared between requests.
        DvirAPI api = createAPI("https://ws.fleetlog.example", DvirAPI.class);

        Call<Inspection> call = api.createInspection(getStringAuth(), vinNumber, inspection);


        // enqueue returns immediately; the callbacks run later, so the listener must tolerate
        // being called after this method has returned.
        call.enqueue(new Callback<Inspection>() {
            @Override
            public void onResponse(Call<Inspection> call, Response<Inspection> response) {

                // isSuccessful already covers every 2xx code, so only non-2xx responses reach the
                // error path; for example 404 gives an error, while 204 counts as success.
                if (!response.isSuccessful() && response.code() != 200) {
                    listener.onCreateInspectionError();
                    return;
                }

                // Retrofit gives a null body for a 204 or 205 reply, so the listener can receive
                // null here.
                Inspection dvirInspection = response.body();

                listener.onCreateInspectionSuccess(dvirInspection);


            }

            @Override
            public void onFailure(Call<Inspection> call, Throwable t) {
                // Network and conversion failures produce the same error callback as an HTTP
                // error, so the listener cannot tell the two apart.
                listener.onCreateInspectionError();
            }
        });

    }

    /**
     * Same flow as createInspection, but with the review payload and the review callbacks.
     */
    @Override
    public void reviewInspection(String vinNumber, ReviewInspection inspection, OnRegisterDvirListener listener) {

        DvirAPI api = createAPI("https://ws.fleetlog.example", DvirAPI.class);

        Call<Inspection> call = api.reviewInspection(getStringAuth(), vinNumber, inspection);


        call.enqueue(new Callback<Inspection>() {
            @Override
            public void onResponse(Call<Inspection> call, Response<Inspection> response) {

                if (!response.isSuccessful() && response.code() != 200) {
                    listener.onReviewInspectionError();
                    return;
                }

                Inspection dvirInspection = response.body();

                listener.onReviewInspectionSuccess(dvirInspection);


            }

            @Override
            public void onFailure(Call<Inspection> call, Throwable t) {
                listener.onReviewInspectionError();
            }
        });

    }

    /**
     * Same flow as createInspection, but with the finish payload and the finish callbacks.
     */
    @Override
    public void finishInspection(String vinNumber, FinishInspection inspection, OnRegisterDvirListener listener) {

        DvirAPI api = createAPI("https://ws.fleetlog.example", DvirAPI.class);

        Call<Inspection> call = api.finishInspection(getStringAuth(), vinNumber, inspection);


        call.enqueue(new Callback<Inspection>() {
            @Override
            public void onResponse(Call<Inspection> call, Response<Inspection> response) {

                if (!response.isSuccessful() && response.code() != 200) {
                    listener.onFinishInspectionError();
                    return;
                }

                Inspection dvirInspection = response.body();

                listener.onFinishInspectionSuccess(dvirInspection);


            }

            @Override
            public void onFailure(Call<Inspection> call, Throwable t) {
                listener.onFinishInspectionError();
            }
        });

    }

    @Override
    public void serverStatus(OnRegisterDvirListener listener) {

        // Built with createEmptyResponseAPI and UserAPI instead of DvirAPI, because only the
        // status code of this reply is read.
        UserAPI api = createEmptyResponseAPI("https://ws.fleetlog.example", UserAPI.class);

        Call<Object> call = api.serverStatus(getStringAuth());


        call.enqueue(new Callback<Object>() {
            @Override
            public void onResponse(Call<Object> call, Response<Object> response) {

                // Only exactly 200 counts as online here, so a 204 reads as offline even though
                // the inspection calls accept it.
                if (response.code() != 200) {
                    ServerStatus.setIsOnline(false);
                    listener.onServerStatus(false);
                    return;
                } else {
                    // On this branch the listener runs before the flag is set, so code that reads
                    // ServerStatus inside onServerStatus(true) still sees the earlier value.
                    listener.onServerStatus(true);
                    ServerStatus.setIsOnline(true);
                }

            }

            @Override
            public void onFailure(Call<Object> call, Throwable t) {

                // A transport failure is treated like a non-200 reply: the flag is set offline
                // first, then the listener is told.
                ServerStatus.setIsOnline(false);
                listener.onServerStatus(false);
            }
        });


    }
}
