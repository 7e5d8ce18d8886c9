package com.pellenex.eld.webservice.events.patch.create;

import com.google.gson.annotations.SerializedName;

/**
 * A related record (driver, vehicle, account) of a patch item, named by id: {"id":n}.
 */
public class PatchRelation {

    @SerializedName("id")
    private long id;

    public PatchRelation(long id) {
        this.id = id;
    }

    public long getId() {
        return id;
    }
}
