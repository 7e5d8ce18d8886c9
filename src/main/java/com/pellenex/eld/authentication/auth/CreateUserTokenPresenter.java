/*
 * Entry points for asking the server for a user token or a device token.
 */
package com.pellenex.eld.authentication.auth;

public interface CreateUserTokenPresenter {

    void createUserToken(String login, String pass, String confPass);
    void createMobileToken();
}
