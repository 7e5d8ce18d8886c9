/*
 * Contract for sending a password change to the server and reporting the outcome to an
 * OnChangePassListener.
 */
package com.pellenex.eld.authentication.changepass;

import android.content.Context;

import com.pellenex.eld.webservice.user.edit.password.ChangePassRequest;

public interface ChangePassInteractor {

    void updateUserPassword(Context context, String userToken, ChangePassRequest request, OnChangePassListener listener);

}
