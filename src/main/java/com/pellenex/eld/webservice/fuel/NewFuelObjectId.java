package com.pellenex.eld.webservice.fuel;

import com.google.gson.annotations.SerializedName;

/**
 * A related record (vehicle, driver) of a fuel record, named by id: {"id":n}.
 */
public class NewFuelObjectId {

    @SerializedName("id")
    private long id;

    public NewFuelObjectId(long id) {
        this.id = id;
    }

    public long getId() {
        return id;
    }
}
