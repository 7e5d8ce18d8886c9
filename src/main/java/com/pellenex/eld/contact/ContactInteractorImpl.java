/*
 * Implements the contact login check on top of BaseInteractorImpl; loginEmail receives the
 * credentials with a Context and listener and builds a LoginRequest from the user name and
 * password.
 */
package com.pellenex.eld.contact;

import android.content.Context;

import com.pellenex.eld.base.BaseInteractorImpl;
import com.pellenex.eld.webservice.user.login.LoginRequest;

public class ContactInteractorImpl extends BaseInteractorImpl implements ContactInteractor {

    public static final String TAG = "ContactInteractorImpl";

    @Override
    public void loginEmail(final Context context, String usr, String pwd, final OnContactListener listener) {
        LoginRequest request = new LoginRequest(usr, pwd);
    }
}
