/*
 * Performs fuel server calls through Retrofit and reports outcomes to a FuelListListener. getFuels
 * syncs incrementally. It sends the date version stored for the VIN, stores the new version from
 * the reply, and saves the returned records locally in one transaction. archiveFuel sends an
 * inactive flag for one record. If the server answers 403 or 503, or the network fails, it stores
 * a pending archive locally and still reports success. Failures never throw to the caller; they
 * arrive as onFuelError or onArchiveError.
 */
package com.pellenex.eld.ifta.list;

import android.content.Context;

import com.google.gson.Gson;
import com.orm.SugarRecord;
import com.pellenex.eld.base.BaseInteractorImpl;
import com.pellenex.eld.preferences.GeneralPrefManager;
import com.pellenex.eld.util.DateUtils;
import com.pellenex.eld.webservice.fuel.ArchiveFuelObject;
import com.pellenex.eld.webservice.fuel.Fuel;
import com.pellenex.eld.webservice.fuel.FuelAPI;
import com.pellenex.eld.webservice.fuel.PendingArchiveFuel;
import com.pellenex.eld.webservice.fuel.ResponseFuel;

import java.io.IOException;
import java.net.ConnectException;
import java.net.UnknownHostException;
import java.util.Calendar;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import timber.log.Timber;

public class FuelListInteractorImpl extends BaseInteractorImpl implements FuelListInteractor {

    public static final String TAG = "FuelListInteractor";
    public static final int BYTES_BUFFER_SIZE = 32 * 1024;


    @Override
    protected int getConnectTimeout() {
        // Supplies 5000 as the connect timeout that BaseInteractorImpl reads.
        return 5000;
    }

    @Override
    public void getFuels(Context context, String eld_gateway, final String vehicleVin, final FuelListListener listener) {
        final GeneralPrefManager pref = GeneralPrefManager.getDefault(context);
        Calendar calendar = Calendar.getInstance();
        // With no stored version, records of the last 30 days are requested.
        calendar.add(Calendar.DAY_OF_MONTH, -30);
        String defaultDate = DateUtils.millisToDateString(calendar.getTimeInMillis(), "yyyy-MM-dd'T'HH:mm:ss");
        Timber.d("Default date: " + defaultDate);
        // The key includes the VIN, so each vehicle keeps its own sync point, e.g.
        // "key_date_ver_fuels_" followed by the VIN.
        String dateVer = pref.getString("key_date_ver_fuels_" + vehicleVin).getOr(defaultDate);
        FuelAPI api = createAPI("https://ws.backend.example", FuelAPI.class);

        api.getFuels(getStringAuth(), eld_gateway, vehicleVin, dateVer)
                .enqueue(new Callback<ResponseFuel>() {
                    @Override
                    public void onResponse(Call<ResponseFuel> call, Response<ResponseFuel> response) {
                        // Any 2xx status counts as success; the 200 check is already covered by
                        // isSuccessful.
                        if (response.isSuccessful() || response.code() == 200) {
                            ResponseFuel responseFuel = response.body();
                            String dateVersion = responseFuel.getDateVersion();
                            // Storing the server's version makes the next request ask only for
                            // changes after it.
                            pref.getString("key_date_ver_fuels_" + vehicleVin).put(dateVersion).commit();

                            List<Fuel> fuels = responseFuel.getFuels();
                            // Each record is prepared before the batch save, which writes all of
                            // them in one transaction.
                            for (Fuel f : fuels)
                                f.prepareToSave();
                            SugarRecord.saveInTx(fuels);
                            listener.onFuelLoaded(fuels);
                        } else {
                            listener.onFuelError();
                        }
                    }

                    @Override
                    public void onFailure(Call<ResponseFuel> call, Throwable t) {
                        // Only the cause's stack trace is printed; either way the listener gets
                        // onFuelError.
                        if(t.getCause() != null ){
                            t.getCause().printStackTrace();
                        }
                        listener.onFuelError();
                    }
                });
    }


    @Override
    public void archiveFuel(Context context, String eld_gateway, final Fuel fuel, final FuelListListener listener) {
        ArchiveFuelObject archiveFuelObject = new ArchiveFuelObject();
        archiveFuelObject.setActive(false);

        FuelAPI api = createAPI("https://ws.backend.example", FuelAPI.class);
        // The record is addressed by supply time, creation time and vehicle id; the body only sets
        // active to false.
        api.archiveFuel(getStringAuth(), eld_gateway, fuel.getDatetimeSupply(), fuel.getDatetimeCreation(), String.valueOf(fuel.getVehicleId()), archiveFuelObject)
                .enqueue(new Callback<Fuel>() {

                    @Override
                    public void onResponse(final Call<Fuel> call, final Response<Fuel> response) {
                        // A 403 or 503 is handled like being offline: the archive is queued
                        // locally instead of reported as failed.
                        if (response.code() == 403 || response.code() == 503)
                            createOfflineArchiveFuel(fuel, listener);

                        else if(response.isSuccessful() || response.code() == 200) {
                            Fuel fuelResponse = response.body();
                            Timber.d("onResponse response.body() " + new Gson().toJson(response.body()));
                            listener.onArchiveSuccess(fuelResponse);
                        } else {
                            Timber.d("onResponse response.code() " + response.code());
                            listener.onArchiveError();
                        }
                    }

                    @Override
                    public void onFailure(Call<Fuel> call, Throwable t) {
                        Timber.d("onResponse t " + t);
                        Timber.d("onResponse t " + t);
                        // ConnectException and UnknownHostException are both IOException
                        // subclasses, so every I/O failure is queued and only other throwables
                        // give onArchiveError.
                        if(t instanceof IOException || t instanceof ConnectException || t instanceof UnknownHostException)
                            createOfflineArchiveFuel(fuel, listener);
                        else
                            listener.onArchiveError();
                    }
                });
    }

    /**
     * Marks the passed record inactive in place, saves a PendingArchiveFuel wrapping it, and
     * reports success with that same object, so the screen behaves as if the server archive
     * worked.
     */
    public void createOfflineArchiveFuel(Fuel fuel, FuelListListener listener)  {
        Fuel archivedFuel = fuel;
        archivedFuel.setActive(false);

        PendingArchiveFuel pendingArchiveFuel = new PendingArchiveFuel(archivedFuel);
        pendingArchiveFuel.save();

        listener.onArchiveSuccess(archivedFuel);
    }


}
