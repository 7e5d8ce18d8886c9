/*
 * Holds a vehicle synchronization reply: a dateVersion string and the vehicles listed under the
 * JSON key entities. getList reads any stored rows of this class through Sugar ORM and returns an
 * empty list when the table cannot be queried.
 */
package com.pellenex.eld.webservice.vehicle;

import android.database.sqlite.SQLiteException;

import com.google.gson.annotations.SerializedName;
import com.orm.SugarRecord;

import java.util.ArrayList;
import java.util.List;

public class ResponseSyncVehicle {

    @SerializedName("dateVersion")
    private String dateVersion;

    @SerializedName("entities")
    private List<Vehicle> vehicles;

    public ResponseSyncVehicle() {
    }

    public String getDateVersion() {
        return dateVersion;
    }

    public void setDateVersion(String dateVersion) {
        this.dateVersion = dateVersion;
    }

    public List<Vehicle> getVehicles() {
        return vehicles;
    }

    public void setVehicles(List<Vehicle> vehicles) {
        this.vehicles = vehicles;
    }

    public static List<ResponseSyncVehicle> getList() {
        List<ResponseSyncVehicle> list = new ArrayList<>();
        try {
            // A SQLiteException raised here is swallowed, so the caller gets the still-empty list
            // instead of that exception.
            list.addAll(SugarRecord.listAll(ResponseSyncVehicle.class));
        } catch (SQLiteException e) {
            // No table exists for this class, so nothing is stored.
        }
        return list;
    }
}
