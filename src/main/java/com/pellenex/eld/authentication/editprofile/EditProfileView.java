/*
 * Declares what the edit profile screen must handle. That covers the results of inserting and
 * updating a user, the three lookup lists and their errors, and one callback per failed form rule,
 * plus invalidForm, which the presenter calls once after all rules have run if any failed.
 */
package com.pellenex.eld.authentication.editprofile;

import com.pellenex.eld.authentication.auth.CreateUserTokenView;
import com.pellenex.eld.webservice.country.AvailableZone;
import com.pellenex.eld.webservice.country.CountryCode;
import com.pellenex.eld.webservice.country.LicenseIssuingState;
import com.pellenex.eld.webservice.user.User;

import java.util.List;

public interface EditProfileView extends CreateUserTokenView {
    void onInsertUserSuccess(User user);
    void onInsertUserError(String errorMessage);
    void onUpdateUserSuccess(User user);
    void onUpdateUserError(String errorMessage);
    void onListAvailableZoneSuccess(List<AvailableZone> list);
    void onListAvailableZoneError(String errorMessage);
    void onListCountryCodeSuccess(List<CountryCode> list);
    void onListCountryCodeError(String errorMessage);
    void onListLicenseIssuingStateSuccess(List<LicenseIssuingState> list);
    void onListLicenseIssuingStateError(String errorMessage);
    /**
     * The presenter may call several of these invalid methods in one validation pass, one per
     * failing field.
     */
    void invalidEmail();
    void invalidPassLength();
    void invalidSignature();
    void invalidLoginName();
    void invalidFirstName();
    void invalidFirstNameLength();
    void invalidLastName();
    void invalidLastNameLength();
    void invalidPhone();
    void invalidAvailableZone();
    void invalidCountryCode();
    void invalidForm();
    void invalidDriveLicense();
    void invalidIssuingState();
    void invalidLoginFirst4Chars();
    void invalidLoginLength();
}
