/*
 * Entry point the screen calls to check the entered passwords and, if they pass, start the change;
 * newPassword2 is the repeated new password.
 */
package com.pellenex.eld.authentication.changepass;

import android.content.Context;

import com.pellenex.eld.webservice.user.edit.password.ChangePassRequest;

public interface ChangePassPresenter {

    void updateUserPassword(Context context, String userToken, ChangePassRequest request, String newPassword2);

}
