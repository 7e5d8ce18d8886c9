/*
 * Fetches DVIR data from DvirAPI with asynchronous Retrofit calls, stores the results locally and
 * reports them through OnListDvirListener. Inspections are requested by version: the date version
 * the server returned last time is kept in preferences per user token and sent with the next
 * request. Defects load in two steps: getDvirVersion asks for the engine list, then calls
 * getListDefects with the version it picked. Successful bodies are saved before the listener is
 * told, so listeners can re-read the local store.
 */
package com.pellenex.eld.dvir.list;

import android.content.Context;

import com.orm.SugarRecord;
import com.pellenex.eld.base.BaseInteractorImpl;
import com.pellenex.eld.preferences.GeneralPrefManager;
import com.pellenex.eld.util.DateUtils;
import com.pellenex.eld.webservice.dvir.DvirAPI;
import com.pellenex.eld.webservice.dvir.defects.Defect;
import com.pellenex.eld.webservice.dvir.engine.Engine;
import com.pellenex.eld.webservice.dvir.inspections.ResponseInspect;

import java.io.IOException;
import java.net.ConnectException;
import java.net.UnknownHostException;
import java.util.Calendar;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import timber.log.Timber;

public class ListDvirInteractorImpl extends BaseInteractorImpl implements ListDvirInteractor {

    public final static String TAG = ListDvirInteractorImpl.class.getSimpleName();

    public final static int BYTES_BUFFER_SIZE = 1024 * 32;

    protected int getConnectTimeout() {
        return 5000;
    }

    @Override
    public void getListInspection(Context context, String userToken, String vin, final OnListDvirListener listener) {
        DvirAPI dvirAPI = createAPI("https://ws.fleet-api.example", DvirAPI.class);
        final GeneralPrefManager pref = GeneralPrefManager.getDefault(context);
        Calendar calendar = Calendar.getInstance();
        calendar.add(Calendar.DATE, -30);
        // The first request for a token falls back to a version 30 days before now, written in the
        // same pattern the adapter parses dateCreation with.
        String defaultDate = DateUtils.millisToDateString(calendar.getTimeInMillis(), "yyyy-MM-dd'T'HH:mm:ss");
        Timber.d("Default date: " + defaultDate);
        // The key includes the user token, so each user keeps a separate version.
        String lastVersion = pref.getString("key_date_ver_dvir_" + userToken).getOr(defaultDate);
        Call<ResponseInspect> call = dvirAPI.getListInspection(getStringAuth(), userToken, vin, lastVersion);
        call.enqueue(new Callback<ResponseInspect>() {
            @Override
            public void onResponse(Call<ResponseInspect> call, Response<ResponseInspect> response) {
                // Any 200 counts as successful, so this branch covers every unsuccessful response.
                // A 403 or 503 is also reported as a connection error, after onInspectionsError.
                if (!response.isSuccessful() && response.code() != 200) {
                    listener.onInspectionsError();
                    if (response.code() == 403 || response.code() == 503) {
                        listener.onConnectionError();
                    }
                    return;
                }
                ResponseInspect body = response.body();
                String dateVersion = body.getDateVersion();
                // The returned version replaces the stored one before the inspections are saved,
                // so the next call sends this version.
                pref.getString("key_date_ver_dvir_" + userToken).put(dateVersion).commit();
                body.saveInspections();
                listener.onInspectionsLoaded(body);
            }

            @Override
            public void onFailure(Call<ResponseInspect> call, Throwable t) {
                listener.onInspectionsError();
                // ConnectException and UnknownHostException are IOException subclasses, so any I/O
                // failure also raises onConnectionError. Other throwables only report the
                // inspection error.
                if (t instanceof IOException || t instanceof ConnectException || t instanceof UnknownHostException) {
                    listener.onConnectionError();
                }
            }
        });
    }

    @Override
    public void getListDefects(String userToken, String version, final OnListDvirListener listener) {
        DvirAPI dvirAPI = createAPI("https://ws.fleet-api.example", DvirAPI.class);
        Call<List<Defect>> call = dvirAPI.getDefects(getStringAuth(), userToken, version);
        call.enqueue(new Callback<List<Defect>>() {
            @Override
            public void onResponse(Call<List<Defect>> call, Response<List<Defect>> response) {
                if (!response.isSuccessful() && response.code() != 200) {
                    listener.onDefectsError();
                    return;
                }
                List<Defect> defects = response.body();
                // All defects are saved in one Sugar transaction before the listener sees them.
                SugarRecord.saveInTx(defects);
                listener.onDefectsLoaded(defects);
            }

            @Override
            public void onFailure(Call<List<Defect>> call, Throwable t) {
                listener.onDefectsError();
            }
        });
    }

    @Override
    public void getDvirVersion(String userToken, final OnListDvirListener listener) {
        DvirAPI dvirAPI = createAPI("https://ws.fleet-api.example", DvirAPI.class);
        // Asks for engines of the DVIR_ENGINE_V1 kind. Every outcome below ends in exactly one
        // getListDefects call, so one of the defect callbacks always follows.
        Call<List<Engine>> call = dvirAPI.getDvirVersion(getStringAuth(), userToken, "DVIR_ENGINE_V1");
        call.enqueue(new Callback<List<Engine>>() {
            @Override
            public void onResponse(Call<List<Engine>> call, Response<List<Engine>> response) {
                if (!response.isSuccessful() && response.code() != 200) {
                    getListDefects(userToken, "DVIR_VERSION_V1", listener);
                    return;
                }
                List<Engine> engines = response.body();
                // A null or empty engine list falls back to DVIR_VERSION_V1, as an error or
                // failure does; otherwise the first engine's mnemonic becomes the defect version.
                if (engines == null || engines.isEmpty()) {
                    getListDefects(userToken, "DVIR_VERSION_V1", listener);
                } else {
                    getListDefects(userToken, engines.get(0).getMnemonic(), listener);
                }
            }

            @Override
            public void onFailure(Call<List<Engine>> call, Throwable t) {
                getListDefects(userToken, "DVIR_VERSION_V1", listener);
            }
        });
    }
}
