/*
 * Drives a profile form that both creates and edits a user. The insert and update entry points
 * validate the request, convert a Base64 join key to hexadecimal, show a progress dialog and hand
 * the work to an EditProfileInteractorImpl, passing this object as the listener. The interactor
 * answers through the OnEditProfileFinishedListener methods. Each of those switches to the UI
 * thread of the Activity held as context, hides the progress dialog and forwards the result to the
 * view. The same show, delegate, then hide-and-forward pattern serves the three lookup lists of
 * available zones, country codes and license issuing states.
 */
package com.pellenex.eld.authentication.editprofile;

import android.app.Activity;
import android.content.Context;
import android.util.Base64;

import com.pellenex.eld.authentication.auth.CreateUserTokenPresenterImpl;
import com.pellenex.eld.base.BaseView;
import com.pellenex.eld.util.StringUtils;
import com.pellenex.eld.util.Utilities;
import com.pellenex.eld.webservice.country.AvailableZone;
import com.pellenex.eld.webservice.country.CountryCode;
import com.pellenex.eld.webservice.country.LicenseIssuingState;
import com.pellenex.eld.webservice.user.User;
import com.pellenex.eld.webservice.user.edit.EditUserRequest;
import com.pellenex.eld.webservice.user.signup.NewUserRequest;

import java.util.List;

import timber.log.Timber;

/**
 * Acts as the listener it passes to its own interactor, so every request started here is answered
 * through the callback methods below.
 */
public class EditProfilePresenterImpl extends CreateUserTokenPresenterImpl implements EditProfilePresenter, OnEditProfileFinishedListener {

    private EditProfileView view;
    private EditProfileInteractor interactor;
    /**
     * Must be an Activity, because the callbacks cast it to post work on the UI thread; it is also
     * used for the online check and passed to the interactor.
     */
    private Context context;

    private static final int MAX_ATTEMPT_TO_GENERATE_TOKEN = 3;
    int mAttemptsToGenerateToken = 0;

    private static final int MIN_NAME_LENGHT= 2;
    private static final int MIN_LOGIN_LENGHT= 4;
    private static final int MIN_PASS_LENGHT= 4;

    public EditProfilePresenterImpl(Context context, EditProfileView view) {
        super(context, view);
        this.view = view;
        this.interactor = new EditProfileInteractorImpl();
        this.context = context;
    }

    /**
     * Decodes the Base64 text to raw bytes, then re-encodes those bytes as hexadecimal text via
     * StringUtils.toHexString. A null joinKey throws at getBytes, and input that is not valid
     * Base64 makes Base64.decode throw IllegalArgumentException.
     */
    private String encodeJoinKey(String joinKey){
        //decode from base64 and encode to hexadecimal
        byte [] joinKeyContent = Base64.decode(joinKey.getBytes(), Base64.DEFAULT);

        String joinKeyEncoded = StringUtils.toHexString(joinKeyContent);
        Timber.d("joinKey encoded to hex");

        return  joinKeyEncoded;

    }
    /**
     * Returns without a callback when validation fails, since validateUser has already flagged the
     * bad fields on the view. Otherwise the join key is always converted, so here it must be
     * non-null Base64, unlike in the update path.
     */
    @Override
    public void insertUserFromMobile(String deviceImei, String joinKey, NewUserRequest newUserRequest, String confirmedPass) {
        if(!validateUser(newUserRequest, confirmedPass)) return;

        String joinKeyEncoded = encodeJoinKey(joinKey);
        // The dialog opened here is closed by hideProgress in whichever insert callback the
        // interactor fires.
        view.showProgress(BaseView.ProgressType.PROGRESS_DIALOG);
        interactor.insertUserFromMobile(context, deviceImei, joinKeyEncoded, newUserRequest, this);
    }

    /**
     * Validation comes first, so an invalid form never reaches the interactor. A null or empty
     * joinKey leaves the request's join key as it was; any other value is converted to hexadecimal
     * and stored on the request before it goes to the interactor.
     */
    @Override
    public void updateUserFromMobile(String joinKey, String deviceImei, EditUserRequest editUserRequest, String confirmedPass, boolean isWdriverLicenseChecked) {
        if(!validateUser(editUserRequest, confirmedPass, isWdriverLicenseChecked)) return;
        if(joinKey != null && !joinKey.isEmpty()) {
            String joinKeyEncoded = encodeJoinKey(joinKey);
            editUserRequest.setJoinKey(joinKeyEncoded);
        }

        view.showProgress(BaseView.ProgressType.PROGRESS_DIALOG);
        interactor.updateUserFromMobile(context, deviceImei, editUserRequest, this);
    }

    /**
     * Runs every field rule without stopping at the first failure, so the view can flag all bad
     * fields at once, then calls invalidForm a single time if any rule failed. Being offline
     * short-circuits before any field is checked and returns false without calling invalidForm.
     */
    public boolean validateUser(NewUserRequest newUserRequest, String confirmedPass) {

        if (!Utilities.isOnline(context)) {
            view.onConnectionFailed();
            return false;
        }

        boolean isValid = true;
        //Validate Password
        if(newUserRequest.getUser().getPassword() == null || newUserRequest.getUser().getPassword().isEmpty() || confirmedPass == null || confirmedPass.isEmpty()) {
            view.invalidPass();
            isValid = false;
        } else if(!newUserRequest.getUser().getPassword().equals(confirmedPass)) {
            view.invalidPass();
            isValid = false;
        } else if(newUserRequest.getUser().getPassword().length() < MIN_PASS_LENGHT){
            view.invalidPassLength();
            isValid = false;
        }

        //Validate Email
        if(!StringUtils.isEmailValid(newUserRequest.getUser().getPerson().getEmail())){
            view.invalidEmail();
            isValid = false;
        }

        //Validate login
        if(newUserRequest.getUser().getLogin() == null || newUserRequest.getUser().getLogin().isEmpty()) {
            view.invalidLogin();
            isValid = false;
        } else if(newUserRequest.getUser().getLogin().length() < MIN_LOGIN_LENGHT){
            view.invalidLoginLength();
            isValid = false;
        } else if(newUserRequest.getUser().getLogin().substring(0, MIN_LOGIN_LENGHT).contains(".")){
            view.invalidLoginFirst4Chars();
            isValid = false;
        }

        //Validate firstName
        if(newUserRequest.getUser().getPerson().getFirstName() == null || newUserRequest.getUser().getPerson().getFirstName().isEmpty()) {
            view.invalidFirstName();
            isValid = false;
        } else if(newUserRequest.getUser().getPerson().getFirstName().length() < MIN_NAME_LENGHT){
            view.invalidFirstNameLength();
            isValid = false;
        }

        //Validate lastName
        if(newUserRequest.getUser().getPerson().getLastName() == null || newUserRequest.getUser().getPerson().getLastName().isEmpty()) {
            view.invalidLastName();
            isValid = false;
        } else if(newUserRequest.getUser().getPerson().getLastName().length() < MIN_NAME_LENGHT){
            view.invalidLastNameLength();
            isValid = false;
        }

        //Validate driver license
        if(newUserRequest.getUser().getPerson().getDriver() != null) {
            if (newUserRequest.getUser().getPerson().getDriver().getLicenseNumber() == null || newUserRequest.getUser().getPerson().getDriver().getLicenseNumber().isEmpty()) {
                view.invalidDriveLicense();
                isValid = false;
            }
        }

        //Validate phoneNumber
        if(newUserRequest.getUser().getPerson().getPhoneNumber() == null || newUserRequest.getUser().getPerson().getPhoneNumber().isEmpty()) {
            view.invalidPhone();
            isValid = false;
        }

        //Validate AvailableZone
        if(newUserRequest.getUser().getPerson().getType().getMnemonic().equals("SUPPORT")) {
            if (newUserRequest.getUser().getPerson().getAvailableZone() == null) {
                view.invalidAvailableZone();
                isValid = false;
            }
        }

        //Validate CountryCode
        if(newUserRequest.getUser().getPerson().getCountryCode() == -1) {
            view.invalidCountryCode();
            isValid = false;
        }

        if(newUserRequest.getUser().getPerson().getDriver() != null) {
            if (newUserRequest.getUser().getPerson().getDriver().getLicenseIssuingState() == null) {
                view.invalidIssuingState();
                isValid = false;
            }
        }


        // A new user's signature must be a non-empty string.
        if(newUserRequest.getSignature() == null || newUserRequest.getSignature().isEmpty()) {
            view.invalidSignature();
            isValid = false;
        }

        if(!isValid) {
            view.invalidForm();
            return false;
        } else {
            Timber.d("Is Valid");
            return true;
        }


    }

    /**
     * Applies the same rules as the NewUserRequest overload, with two differences. The password is
     * checked only when isWdriverLicenseChecked is true, so a false flag lets an empty password
     * through. No signature is checked.
     */
    public boolean validateUser(EditUserRequest newUserRequest, String confirmedPass, boolean isWdriverLicenseChecked) {
        if (!Utilities.isOnline(context)) {
            view.onConnectionFailed();
            return false;
        }

        boolean isValid = true;
        //Validate Password
        if(isWdriverLicenseChecked) {
            if (newUserRequest.getUser().getPassword() == null || newUserRequest.getUser().getPassword().isEmpty() || confirmedPass == null || confirmedPass.isEmpty()) {
                view.invalidPass();
                isValid = false;
            } else if (!newUserRequest.getUser().getPassword().equals(confirmedPass)) {
                view.invalidPass();
                isValid = false;
            } else if (newUserRequest.getUser().getPassword().length() < MIN_PASS_LENGHT) {
                view.invalidPassLength();
                isValid = false;
            }
        }

        //Validate Email
        if(!StringUtils.isEmailValid(newUserRequest.getUser().getPerson().getEmail())){
            view.invalidEmail();
            isValid = false;
        }

        //Validate login
        if(newUserRequest.getUser().getLogin() == null || newUserRequest.getUser().getLogin().isEmpty()) {
            view.invalidLogin();
            isValid = false;
        } else if(newUserRequest.getUser().getLogin().length() < MIN_LOGIN_LENGHT){
            view.invalidLoginLength();
            isValid = false;
        } else if(newUserRequest.getUser().getLogin().substring(0, MIN_LOGIN_LENGHT).contains(".")){
            view.invalidLoginFirst4Chars();
            isValid = false;
        }

        //Validate firstName
        if(newUserRequest.getUser().getPerson().getFirstName() == null || newUserRequest.getUser().getPerson().getFirstName().isEmpty()) {
            view.invalidFirstName();
            isValid = false;
        } else if(newUserRequest.getUser().getPerson().getFirstName().length() < MIN_NAME_LENGHT){
            view.invalidFirstNameLength();
            isValid = false;
        }

        //Validate lastName
        if(newUserRequest.getUser().getPerson().getLastName() == null || newUserRequest.getUser().getPerson().getLastName().isEmpty()) {
            view.invalidLastName();
            isValid = false;
        } else if(newUserRequest.getUser().getPerson().getLastName().length() < MIN_NAME_LENGHT){
            view.invalidLastNameLength();
            isValid = false;
        }

        //Validate driver license
        if(newUserRequest.getUser().getPerson().getDriver() != null) {
            if (newUserRequest.getUser().getPerson().getDriver().getLicenseNumber() == null || newUserRequest.getUser().getPerson().getDriver().getLicenseNumber().isEmpty()) {
                view.invalidDriveLicense();
                isValid = false;
            }
        }

        //Validate phoneNumber
        if(newUserRequest.getUser().getPerson().getPhoneNumber() == null || newUserRequest.getUser().getPerson().getPhoneNumber().isEmpty()) {
            view.invalidPhone();
            isValid = false;
        }

        //Validate AvailableZone
        if(newUserRequest.getUser().getPerson().getType().getMnemonic().equals("SUPPORT")) {
            if (newUserRequest.getUser().getPerson().getAvailableZone() == null) {
                view.invalidAvailableZone();
                isValid = false;
            }
        }

        //Validate CountryCode
        if(newUserRequest.getUser().getPerson().getCountryCode() == -1) {
            view.invalidCountryCode();
            isValid = false;
        }

        //Validate LicenseIssuingState
        if(newUserRequest.getUser().getPerson().getDriver() != null) {
            if (newUserRequest.getUser().getPerson().getDriver().getLicenseIssuingState() == null) {
                view.invalidIssuingState();
                isValid = false;
            }
        }
        if(!isValid) {
            view.invalidForm();
            return false;
        } else {
            Timber.d("Is Valid");
            return true;
        }
    }

    /**
     * Each list request opens the progress dialog before delegating, and the matching success or
     * error callback closes it.
     */
    @Override
    public void listAvailableZone() {
        view.showProgress(BaseView.ProgressType.PROGRESS_DIALOG);
        interactor.listAvailableZone(this);
    }

    @Override
    public void listCountryCode() {
        view.showProgress(BaseView.ProgressType.PROGRESS_DIALOG);
        interactor.listCountryCode(this);
    }

    @Override
    public void listLicenseIssuingState() {
        view.showProgress(BaseView.ProgressType.PROGRESS_DIALOG);
        interactor.listLicenseIssuingState(this);
    }

    /**
     * Posts to the Activity's UI thread so that the view changes run there, whichever thread the
     * interactor calls from. If the context is not an Activity, the cast throws
     * ClassCastException.
     */
    @Override
    public void onInsertUserSuccess(final User user) {
        ((Activity) context).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Hiding the dialog before forwarding means it is already closed when the view
                // reacts to the result.
                view.hideProgress();
                view.onInsertUserSuccess(user);
            }
        });
    }

    /**
     * Error callbacks take the same UI-thread path as success ones, so the dialog is closed on
     * failure too.
     */
    @Override
    public void onInsertUserError(final String errorMessage) {
        ((Activity) context).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                view.hideProgress();
                view.onInsertUserError(errorMessage);
            }
        });
    }

    @Override
    public void onUpdateUserSuccess(final User user) {
        ((Activity) context).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                view.hideProgress();
                view.onUpdateUserSuccess(user);
            }
        });
    }

    @Override
    public void onUpdateUserError(final String errorMessage) {
        ((Activity) context).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                view.hideProgress();
                view.onUpdateUserError(errorMessage);
            }
        });
    }

    /**
     * The three list callbacks pass the interactor's list to the view unchanged.
     */
    @Override
    public void onListAvailableZoneSuccess(final List<AvailableZone> list) {
        ((Activity) context).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                view.hideProgress();
                view.onListAvailableZoneSuccess(list);
            }
        });
    }

    @Override
    public void onListAvailableZoneError(final String errorMessage) {
        ((Activity) context).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                view.hideProgress();
                view.onListAvailableZoneError(errorMessage);
            }
        });
    }

    @Override
    public void onListCountryCodeSuccess(final List<CountryCode> list) {
        ((Activity) context).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                view.hideProgress();
                view.onListCountryCodeSuccess(list);
            }
        });
    }

    @Override
    public void onListCountryCodeError(final String errorMessage) {
        ((Activity) context).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                view.hideProgress();
                view.onListCountryCodeError(errorMessage);
            }
        });
    }

    @Override
    public void onListLicenseIssuingStateSuccess(final List<LicenseIssuingState> list) {
        ((Activity) context).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                view.hideProgress();
                view.onListLicenseIssuingStateSuccess(list);
            }
        });
    }

    @Override
    public void onListLicenseIssuingStateError(final String errorMessage) {
        ((Activity) context).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                view.hideProgress();
                view.onListLicenseIssuingStateError(errorMessage);
            }
        });
    }
}
