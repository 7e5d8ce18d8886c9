package com.pellenex.eld.webservice.dongle;

import com.google.gson.annotations.SerializedName;

/**
 * The latest dongle firmware's major version number.
 */
public class FirmwareVersion {

    @SerializedName("version")
    private int version;

    public int getVersion() {
        return version;
    }
}
