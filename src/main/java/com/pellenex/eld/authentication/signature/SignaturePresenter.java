/*
 * These are the actions the signature screen requests: upload an edited signature, or load a list.
 */
package com.pellenex.eld.authentication.signature;

import com.pellenex.eld.webservice.user.edit.EditUserRequest;

public interface SignaturePresenter {
    void updateUserFromMobile(String userToken, EditUserRequest request);

    void getList();
}
