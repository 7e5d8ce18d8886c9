/*
 * Declares the callbacks an interactor uses to report to the edit profile presenter: for each of
 * insert, update and the three lookups, a success carrying the User or list and an error carrying
 * a message.
 */
package com.pellenex.eld.authentication.editprofile;

import com.pellenex.eld.authentication.auth.OnCreateUserTokenListener;
import com.pellenex.eld.webservice.country.AvailableZone;
import com.pellenex.eld.webservice.country.CountryCode;
import com.pellenex.eld.webservice.country.LicenseIssuingState;
import com.pellenex.eld.webservice.user.User;

import java.util.List;

public interface OnEditProfileFinishedListener extends OnCreateUserTokenListener {

    /**
     * The presenter closes its progress dialog in every one of these.
     */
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
}
