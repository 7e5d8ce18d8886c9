/*
 * Replaces all stored cities with the contents of the bundled `cities.json` asset on a background
 * thread, then reports back on the main thread. `doInBackground` clears the table, parses the
 * asset through `ListCity` and saves every row in one transaction. `onPostExecute` then hands that
 * same list to the optional listener and sets the old-city-list preference to false.
 */
package com.pellenex.eld.webservice.city;

import android.content.Context;
import android.os.AsyncTask;

import com.google.gson.Gson;
import com.orm.SugarRecord;
import com.pellenex.eld.preferences.GeneralPrefManager;
import com.pellenex.eld.util.StringUtils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import timber.log.Timber;

public class LoadCitiesTask extends AsyncTask<Void, Void, Void> {

    private Context mContext;
    private OnProvinceLoadedListener mListener;
    private List<City> mListCity;

    public LoadCitiesTask(Context context, OnProvinceLoadedListener onProvinceLoadedListener) {
        this.mListener = onProvinceLoadedListener;
        this.mContext = context;
        Timber.d("Starting to update cities...");
    }

    @Override
    protected Void doInBackground(Void... voids) {
        Timber.d("Updating cities...");
        // The table is emptied before the asset is read, so if reading fails the table is left
        // with no cities.
        SugarRecord.deleteAll(City.class);
        mListCity = new ArrayList<>();
        try {
            String strJsonTemp = StringUtils.convertStreamToString(mContext.getAssets().open("cities.json"));
            Gson gson = new Gson();
            ListCity list = gson.fromJson(strJsonTemp, ListCity.class);
            mListCity.addAll(list);

            SugarRecord.saveInTx(mListCity);

        } catch (IOException e) {
            e.printStackTrace();
        }

        return null;
    }

    @Override
    protected void onPostExecute(Void aVoid) {
        if (mListener != null) mListener.onAppContentLoaded(mListCity);
        GeneralPrefManager.getDefault(mContext).setIsOldListCity(false);
        Timber.d("Cities updated!");
        super.onPostExecute(aVoid);
    }

    public interface OnProvinceLoadedListener {
        void onAppContentLoaded(List<City> list);
    }

}
