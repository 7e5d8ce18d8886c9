/*
 * Declares the actions the edit-profile screen requests: creating a user with a password, email
 * and join key, updating a user with a flag for a changed password, and loading the three lookup
 * lists.
 */
package com.pellenex.eld.authentication.editprofile;

import com.pellenex.eld.authentication.auth.CreateUserTokenPresenter;
import com.pellenex.eld.webservice.user.edit.EditUserRequest;
import com.pellenex.eld.webservice.user.signup.NewUserRequest;

public interface EditProfilePresenter extends CreateUserTokenPresenter {
    void insertUserFromMobile(String password, String email, NewUserRequest newUserRequest, String joinKey);

    void updateUserFromMobile(String joinKey, String email, EditUserRequest editUserRequest, String password, boolean passChanged);

    void listAvailableZone();

    void listCountryCode();

    void listLicenseIssuingState();

}
