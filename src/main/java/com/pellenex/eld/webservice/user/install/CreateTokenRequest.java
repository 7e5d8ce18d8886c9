package com.pellenex.eld.webservice.user.install;

import com.google.gson.annotations.SerializedName;

/**
 * Body of the installation token call: the device id and the device key made at first start.
 */
public class CreateTokenRequest {

    @SerializedName("deviceId")
    private String deviceId;

    @SerializedName("deviceKey")
    private String deviceKey;

    public CreateTokenRequest(String deviceId, String deviceKey) {
        this.deviceId = deviceId;
        this.deviceKey = deviceKey;
    }
}
