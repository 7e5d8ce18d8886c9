/*
 * Plain JSON body for registering a DVIR. It carries the vehicle, user and inspection-state ids as
 * ints, along with the creation date, the version, a pre-trip flag and a list of NewDvirItem
 * answers. It has no ORM table annotation and no logic. Every field maps one-to-one to a
 * same-named JSON key through its SerializedName, so renaming a Java field does not change the
 * wire format.
 */
package com.pellenex.eld.webservice.dvir.register;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

public class NewDvir implements Serializable {
    @SerializedName("vehicleId")
    int vehicleId;

    public int getVehicleId() {
        return vehicleId;
    }

    public void setVehicleId(int vehicleId) {
        this.vehicleId = vehicleId;
    }

    @SerializedName("userId")
    int userId;

    public int getUserId() {
        return userId;
    }

    public void setUserId(int userId) {
        this.userId = userId;
    }

    @SerializedName("inspectionStateId")
    int inspectionStateId;

    public int getInspectionStateId() {
        return inspectionStateId;
    }

    public void setInspectionStateId(int inspectionStateId) {
        this.inspectionStateId = inspectionStateId;
    }

    @SerializedName("dateCreation")
    String dateCreation;

    public String getDateCreation() {
        return dateCreation;
    }

    public void setDateCreation(String dateCreation) {
        this.dateCreation = dateCreation;
    }

    @SerializedName("dvirVersion")
    int dvirVersion;

    public int getDvirVersion() {
        return dvirVersion;
    }

    public void setDvirVersion(int dvirVersion) {
        this.dvirVersion = dvirVersion;
    }

    /**
     * Defaults to false, unlike NewInspection's isPreTrip, so callers must set it for pre-trip
     * reports.
     */
    @SerializedName("isPreTrip")
    boolean isPreTrip;

    public boolean isPreTrip() {
        return isPreTrip;
    }

    public void setPreTrip(boolean preTrip) {
        isPreTrip = preTrip;
    }

    /**
     * Null until setItems is called. Nothing here creates an empty list.
     */
    @SerializedName("items")
    List<NewDvirItem> items;

    public List<NewDvirItem> getItems() {
        return items;
    }

    public void setItems(List<NewDvirItem> items) {
        this.items = items;
    }
}
