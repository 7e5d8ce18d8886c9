/*
 * Carries the user id with the current and new password as the JSON body of
 * UserAPI.updateUserPassword. The values are fixed at construction, and only the two passwords can
 * be read back.
 */
package com.pellenex.eld.webservice.user.edit.password;

import com.google.gson.annotations.SerializedName;

/**
 * Body of the password change call.
 */
public class ChangePassRequest {

    @SerializedName("userId")
    private long userId;

    @SerializedName("currentPassword")
    private String currentPassword;

    @SerializedName("newPassword")
    private String newPassword;

    /**
     * Makes no checks. Gson leaves null fields out of the JSON by default, so a null password is
     * simply absent from the body.
     */
    public ChangePassRequest(long userId, String currentPassword, String newPassword) {
        this.userId = userId;
        this.currentPassword = currentPassword;
        this.newPassword = newPassword;
    }

    public String getCurrentPassword() {
        return currentPassword;
    }

    public String getNewPassword() {
        return newPassword;
    }
}
