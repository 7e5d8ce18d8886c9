/*
 * Device installation details that Gson writes under "installation" in an invitation request. The
 * constructor and setters store four strings as given, with no checks.
 */
package com.pellenex.eld.webservice.user.invitation;

import com.google.gson.annotations.SerializedName;

public class InvitationRequestObject {

    @SerializedName("deviceId")
    String deviceId;

    @SerializedName("deviceKey")
    String deviceKey;

    @SerializedName("datetimeInstall")
    String datetimeInstall;

    @SerializedName("mobileModel")
    String mobileModel;

    /**
     * Values are stored as passed, nulls included. Gson's default settings leave null fields out
     * of the JSON. The caller chooses the format of datetimeInstall, since it is a plain String.
     */
    public InvitationRequestObject(String deviceId, String deviceKey, String datetimeInstall, String mobileModel) {
        this.deviceKey = deviceKey;
        this.deviceId = deviceId;
        this.datetimeInstall = datetimeInstall;
        this.mobileModel = mobileModel;
    }

    public String getDeviceId() {
        return deviceId;
    }

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    public String getDeviceKey() {
        return deviceKey;
    }

    public void setDeviceKey(String deviceKey) {
        this.deviceKey = deviceKey;
    }

    public String getDatetimeInstall() {
        return datetimeInstall;
    }

    public void setDatetimeInstall(String datetimeInstall) {
        this.datetimeInstall = datetimeInstall;
    }

    public String getMobileModel() {
        return mobileModel;
    }

    public void setMobileModel(String mobileModel) {
        this.mobileModel = mobileModel;
    }
}
