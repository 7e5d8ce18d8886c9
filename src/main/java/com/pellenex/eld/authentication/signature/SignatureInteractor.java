/*
 * Defines how to send a user's edited signature to the server and how to load a list, both
 * answered through OnSignatureListener.
 */
package com.pellenex.eld.authentication.signature;

import android.content.Context;

import com.pellenex.eld.webservice.user.edit.EditUserRequest;

public interface SignatureInteractor {

    void updateUserFromMobile(Context context, String userToken, EditUserRequest request, OnSignatureListener listener);

    void getList(OnSignatureListener listener);
}
