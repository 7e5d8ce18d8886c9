/*
 * Creates a user token from credentials, or a device token, and reports back through the listener.
 */
package com.pellenex.eld.authentication.auth;

import android.content.Context;

public interface CreateUserTokenInteractor {

    void createUserToken(Context context, String login, String pass, OnCreateUserTokenListener listener);
    void createMobileToken(Context context, String deviceToken, String deviceKey, OnCreateUserTokenListener listener);
}
