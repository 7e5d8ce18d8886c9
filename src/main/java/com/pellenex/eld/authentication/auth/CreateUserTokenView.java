/*
 * Screen callbacks for validation errors, token results and progress, which it gets from BaseView.
 */
package com.pellenex.eld.authentication.auth;

import com.pellenex.eld.base.BaseView;

/**
 * invalidLogin and invalidPass may both be called for one submission.
 */
public interface CreateUserTokenView extends BaseView {

    void invalidLogin();
    void invalidPass();

    void onCreateUserTokenError(String msg);
    void onCreateUserTokenSuccess(String token);

    void onCreateMobileTokenError(String msg);
    void onCreateMobileTokenSuccess(String token);
}
