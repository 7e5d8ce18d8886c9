/*
 * Holds a device id and key pair, serialized under those same names, which ReportOrder nests to
 * carry device identity in uploads.
 */
package com.pellenex.eld.webservice.inspection;

import com.google.gson.annotations.SerializedName;
import com.orm.dsl.Table;

@Table
public class Installation {

    @SerializedName("deviceId")
    String deviceId;

    @SerializedName("deviceKey")
    String deviceKey;

    public Installation(String deviceId, String deviceKey) {
        this.deviceId = deviceId;
        this.deviceKey = deviceKey;
    }
}
