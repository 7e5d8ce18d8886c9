/*
 * Declares the asynchronous profile operations: creating a user, updating one by join key, and
 * loading time zones, country codes and license-issuing states. None of them returns a value; each
 * reports success or error through the OnEditProfileFinishedListener it is given, and token
 * creation comes from CreateUserTokenInteractor.
 */
package com.pellenex.eld.authentication.editprofile;

import android.content.Context;

import com.pellenex.eld.authentication.auth.CreateUserTokenInteractor;
import com.pellenex.eld.webservice.user.edit.EditUserRequest;
import com.pellenex.eld.webservice.user.signup.NewUserRequest;

public interface EditProfileInteractor extends CreateUserTokenInteractor {

    void insertUserFromMobile(Context context, String joinKey, String email, NewUserRequest newUserRequest, OnEditProfileFinishedListener listener);

    void updateUserFromMobile(Context context, String join_Key, EditUserRequest editUserRequest, OnEditProfileFinishedListener listener);

    void listAvailableZone(OnEditProfileFinishedListener listener);

    void listCountryCode(OnEditProfileFinishedListener listener);

    void listLicenseIssuingState(OnEditProfileFinishedListener listener);
}
