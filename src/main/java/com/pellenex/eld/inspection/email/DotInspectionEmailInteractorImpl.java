/*
 * Interactor implementation on BaseInteractorImpl whose loginEmail constructs a LoginRequest from
 * the given username and password.
 */
package com.pellenex.eld.inspection.email;

import android.content.Context;

import com.pellenex.eld.base.BaseInteractorImpl;
import com.pellenex.eld.webservice.user.login.LoginRequest;

public class DotInspectionEmailInteractorImpl extends BaseInteractorImpl implements DotInspectionEmailInteractor {

    public static final String TAG = DotInspectionEmailInteractorImpl.class.getSimpleName();

    @Override
    public void loginEmail(Context context, String username, String password, OnDotInspectionEmailListener listener) {
        new LoginRequest(username, password);
    }
}
