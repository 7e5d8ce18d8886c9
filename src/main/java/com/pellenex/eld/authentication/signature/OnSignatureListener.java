/*
 * These are the results of signature work: a loaded string list or its failure, and the outcome of
 * a user update.
 */
package com.pellenex.eld.authentication.signature;

import com.pellenex.eld.webservice.user.User;

import java.util.List;

public interface OnSignatureListener {

    void onListLoaded(List<String> obj);

    void onListError();

    void onUpdateUserSuccess(User user);

    void onUpdateUserError(String message);
}
