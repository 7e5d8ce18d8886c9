/*
 * Sends new fuel entries and archive requests to the fuel web service through Retrofit. It falls
 * back to storing them locally as pending records when the device is offline, when the server
 * answers 403 or 503, or when the call fails with an IOException. In those fallback cases the
 * listener still gets a success callback carrying the locally built or locally deactivated Fuel,
 * so the caller cannot tell a queued entry from a sent one. Other HTTP errors and other throwables
 * end in the error callback. Network answers arrive asynchronously, but the offline path of
 * uploadFuel reports before the method returns.
 */
package com.pellenex.eld.ifta.detail;

import android.content.Context;

import com.google.gson.Gson;
import com.pellenex.eld.base.BaseInteractorImpl;
import com.pellenex.eld.util.Utilities;
import com.pellenex.eld.webservice.fuel.ArchiveFuelObject;
import com.pellenex.eld.webservice.fuel.Fuel;
import com.pellenex.eld.webservice.fuel.FuelAPI;
import com.pellenex.eld.webservice.fuel.NewFuel;
import com.pellenex.eld.webservice.fuel.PendingArchiveFuel;
import com.pellenex.eld.webservice.fuel.PendingFuel;

import java.io.IOException;
import java.net.ConnectException;
import java.net.UnknownHostException;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import timber.log.Timber;

public class FuelDetailInteractorImpl extends BaseInteractorImpl implements FuelDetailInteractor {

	public static final String TAG = "FuelDetailInteractorImpl";

	@Override
	public void uploadFuel(final Context context, String driverId, final NewFuel newFuel, final FuelDetailListener listener) {
		// With no connection no request is made; the entry is stored as pending and success is
		// reported synchronously.
		if (!Utilities.isOnline(context)) {
			createOfflineFuel(newFuel, listener);
			return;
		}
		FuelAPI fuelAPI = createAPI("https://api.fleetlog.example", FuelAPI.class);
		Call<Fuel> fuelCall = fuelAPI.uploadFuel(getStringAuth(), driverId, newFuel);
		fuelCall.enqueue(new Callback<Fuel>() {
			@Override
			public void onResponse(Call<Fuel> call, Response<Fuel> response) {
				// forbidden or unavailable: keep the fuel locally for a later upload
				if (response.code() == 403 || response.code() == 503) {
					createOfflineFuel(newFuel, listener);
					return;
				}
				// Reached only for codes other than 403 and 503; any code outside the 2xx range
				// reports an upload error.
				if (!response.isSuccessful() && response.code() != 200) {
					Timber.d("onResponse response.code() " + response.code());
					listener.onUploadError();
                    return;
				}
				// The returned Fuel is saved locally before the listener is told, so the local
				// store already holds it when the screen reacts.
				Fuel addedFuel = response.body();
				addedFuel.save();
				Timber.d("onResponse response.body() " + response.body());
				listener.onUploadSuccess(addedFuel);
			}

			@Override
			public void onFailure(Call<Fuel> call, Throwable t) {
				Timber.d("onResponse t " + t);
				// Network-level failures queue the entry as in the offline case; any other
				// throwable reports an upload error.
				if (t instanceof IOException || t instanceof ConnectException || t instanceof UnknownHostException) {
					createOfflineFuel(newFuel, listener);
					return;
				}
				listener.onUploadError();
			}
		});
	}

	/**
	 * Wraps the new entry in a Fuel, saves it as a PendingFuel to be uploaded later, and reports
	 * it as an upload success.
	 */
	public void createOfflineFuel(NewFuel newFuel, FuelDetailListener listener){
		Fuel addedFuel = new Fuel(newFuel);
		new PendingFuel(addedFuel).save();
		listener.onUploadSuccess(addedFuel);
	}

	@Override
	public void archiveFuel(final Context context, String driverId, final Fuel fuel, final FuelDetailListener listener) {
		// The request body carries only an inactive flag; the record is identified by supply time,
		// creation time and vehicle id in the call below.
		ArchiveFuelObject afo = new ArchiveFuelObject();
		afo.setActive(false);

		FuelAPI fuelAPI = createAPI("https://api.fleetlog.example", FuelAPI.class);
		Call<Fuel> fuelCall = fuelAPI.archiveFuel(getStringAuth(), driverId, fuel.getDatetimeSupply(), fuel.getDatetimeCreation(), String.valueOf(fuel.getVehicleId()), afo);
		fuelCall.enqueue(new Callback<Fuel>() {
			@Override
			public void onResponse(Call<Fuel> call, Response<Fuel> response) {
				// forbidden or unavailable: keep the archive request locally for later
				if (response.code() == 403 || response.code() == 503) {
					createOfflineArchiveFuel(fuel, listener);
					return;
				}
				if (!response.isSuccessful() && response.code() != 200) {
					Timber.d("onResponse response.code() " + response.code());
					listener.onArchiveError();
                    return;
				}
				// Unlike upload, the archived Fuel from the server is not saved locally here; it
				// is logged as JSON and passed to the listener.
				Fuel archivedFuel = response.body();
				String json = new Gson().toJson(response.body());
				Timber.d("onResponse response.body() " + json);
				listener.onArchiveSuccess(archivedFuel);
			}

			@Override
			public void onFailure(Call<Fuel> call, Throwable t) {
				Timber.d("onResponse t " + t);
				Timber.d("onResponse t " + t);
				if (t instanceof IOException || t instanceof ConnectException || t instanceof UnknownHostException) {
					createOfflineArchiveFuel(fuel, listener);
					return;
				}
				listener.onArchiveError();
			}
		});
	}

	/**
	 * Marks the local Fuel inactive before queuing it as a PendingArchiveFuel, so the object the
	 * listener receives already shows the archived state.
	 */
	public void createOfflineArchiveFuel(Fuel fuel, FuelDetailListener listener){
		fuel.setActive(false);
		new PendingArchiveFuel(fuel).save();
		listener.onArchiveSuccess(fuel);
	}

}
