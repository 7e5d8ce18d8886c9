/*
 * Request body that pairs a device installation description with a join key. The constructor
 * builds the nested installation object from the device arguments. @Table marks it as a Sugar ORM
 * table.
 */
package com.pellenex.eld.webservice.user.invitation;

import com.google.gson.annotations.SerializedName;
import com.orm.dsl.Table;

@Table
public class InvitationRequest {

    @SerializedName("installation")
    InvitationRequestObject installation;
    @SerializedName("joinKey")
    String joinKey;

    public InvitationRequest(String deviceId, String deviceKey, String datetimeInstall, String joinKey,
                             String mobileModel) {
        // The join key sits between the device arguments in this constructor's parameter list,
        // while the nested object takes deviceId, deviceKey, datetimeInstall and mobileModel in
        // that order.
        this.installation = new InvitationRequestObject(deviceId, deviceKey, datetimeInstall, mobileModel);
        this.joinKey = joinKey;
    }

    public String getJoinKey() {
        return joinKey;
    }

    public void setJoinKey(String joinKey) {
        this.joinKey = joinKey;
    }

    public InvitationRequestObject getInstallation() {
        return installation;
    }

    public void setInstallation(InvitationRequestObject installation) {
        this.installation = installation;
    }
}
