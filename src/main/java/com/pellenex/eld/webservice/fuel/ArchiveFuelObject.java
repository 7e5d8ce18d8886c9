package com.pellenex.eld.webservice.fuel;

import com.google.gson.annotations.SerializedName;

/**
 * Body of the archive call: the new active state of the fuel record.
 */
public class ArchiveFuelObject {

    @SerializedName("active")
    private boolean active;

    public void setActive(boolean active) {
        this.active = active;
    }
}
