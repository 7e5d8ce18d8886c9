/*
 * Reads the bundled cities.json asset on the IntentService worker thread, parses it with Gson into
 * a ListCity and saves its entries in one Sugar ORM transaction. Every intent delivered to the
 * service runs a full load. An IOException while opening or reading the asset is printed and
 * nothing is saved.
 */
package com.pellenex.eld.synchronization.cities;

import android.app.IntentService;
import android.content.Intent;

import com.google.gson.Gson;
import com.orm.SugarRecord;
import com.pellenex.eld.util.StringUtils;
import com.pellenex.eld.webservice.city.ListCity;

import java.io.IOException;
import java.io.InputStream;

public class LoadCitiesService extends IntentService{

    private static final String TAG = LoadCitiesService.class.getSimpleName();

    public LoadCitiesService() {
        super("SyncService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        loadCities();
    }

    public void loadCities(){
        ListCity listCities = new ListCity();
        try {

            InputStream is = getAssets().open("cities.json");
            String jsonString = StringUtils.convertStreamToString(is);

            Gson gson = new Gson();
            ListCity resultList = gson.fromJson(jsonString, ListCity.class);
            listCities.addAll(resultList);

            SugarRecord.saveInTx(listCities);

        } catch (IOException e) {
            e.printStackTrace();
        }
    }
}
