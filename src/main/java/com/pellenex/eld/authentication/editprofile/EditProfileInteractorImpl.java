/*
 * Carries out the profile operations as Retrofit calls built by the inherited createAPI against
 * one fixed base URL. Each call carries the auth string from getStringAuth and is queued with
 * enqueue, so the method returns at once and the outcome reaches the listener later from the
 * callback. User responses have their account list emptied before they are passed on. The three
 * list responses are stored locally with Sugar ORM in one transaction before success is reported,
 * and a call that gets no HTTP response reports an error with an empty message.
 */
package com.pellenex.eld.authentication.editprofile;

import android.content.Context;

import com.orm.SugarRecord;
import com.pellenex.eld.authentication.auth.CreateUserTokenInteractorImpl;
import com.pellenex.eld.webservice.country.AvailableZone;
import com.pellenex.eld.webservice.country.CountryAPI;
import com.pellenex.eld.webservice.country.CountryCode;
import com.pellenex.eld.webservice.country.LicenseIssuingState;
import com.pellenex.eld.webservice.user.User;
import com.pellenex.eld.webservice.user.UserAPI;
import com.pellenex.eld.webservice.user.edit.EditUserRequest;
import com.pellenex.eld.webservice.user.signup.NewUserRequest;

import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class EditProfileInteractorImpl extends CreateUserTokenInteractorImpl implements EditProfileInteractor {

    public static final String TAG = "EditProfileInteractorImpl";

    @Override
    public void insertUserFromMobile(final Context context, final String email, String joinKey, NewUserRequest newUserRequest, final OnEditProfileFinishedListener listener) {
        UserAPI service = (UserAPI) createAPI("https://api.fleetlog.example", UserAPI.class);
        newUserRequest.setJoinKey(joinKey);

        Call<User> callInsertUser = service.insertUserFromMobile(getStringAuth(), email, newUserRequest);
        callInsertUser.enqueue(new Callback<User>() {
            @Override
            public void onResponse(Call<User> call, Response<User> response) {
                // The error branch runs for any status outside 2xx, because isSuccessful is then
                // false and the code cannot be 200; for example a 404 is turned into a message by
                // getErrorMessage, while a 204 goes to the success branch with a possibly null
                // body.
                if (!response.isSuccessful() && response.code() != 200) {
                    String error = getErrorMessage(context, response);
                    listener.onInsertUserError(error);
                } else {
                    // Empties the returned user's account list in place, so the listener receives
                    // the user without those entries; the null checks let a missing body or list
                    // pass through to the listener unchanged.
                    if (response.body() != null && response.body().getAccountsUser() != null) {
                        response.body().getAccountsUser().clear();
                    }
                    listener.onInsertUserSuccess(response.body());
                }
            }

            @Override
            public void onFailure(Call<User> call, Throwable t) {
                // Reached when no HTTP response was obtained, such as on a network or parsing
                // failure; the empty string means there is no server message to pass on.
                listener.onInsertUserError("");
            }
        });
    }

    @Override
    public void updateUserFromMobile(final Context context, String join_Key, EditUserRequest editUserRequest, final OnEditProfileFinishedListener listener) {
        UserAPI service = (UserAPI) createAPI("https://api.fleetlog.example", UserAPI.class);

        // Unlike insertion, the join key is sent as its own argument to the service rather than
        // set on the request object, which is passed as given.
        Call<User> callUpdateUser = service.updateUserFromMobile(getStringAuth(), join_Key, editUserRequest);
        callUpdateUser.enqueue(new Callback<User>() {
            @Override
            public void onResponse(Call<User> call, Response<User> response) {
                if (!response.isSuccessful() && response.code() != 200) {
                    String error = getErrorMessage(context, response);
                    listener.onUpdateUserError(error);
                } else {
                    if (response.body() != null && response.body().getAccountsUser() != null) {
                        response.body().getAccountsUser().clear();
                    }
                    listener.onUpdateUserSuccess(response.body());
                }
            }

            @Override
            public void onFailure(Call<User> call, Throwable t) {
                listener.onUpdateUserError("");
            }
        });
    }

    @Override
    public void listAvailableZone(final OnEditProfileFinishedListener listener) {
        CountryAPI service = (CountryAPI) createAPI("https://api.fleetlog.example", CountryAPI.class);

        Call<List<AvailableZone>> availableZoneCall = service.listAvailableZone(getStringAuth(), true);
        availableZoneCall.enqueue(new Callback<List<AvailableZone>>() {
            @Override
            public void onResponse(Call<List<AvailableZone>> call, Response<List<AvailableZone>> response) {
                if (!response.isSuccessful() && response.code() != 200) {
                    // List errors are read with handleErrorMessage, which takes no Context,
                    // whereas the user calls use getErrorMessage with the caller's Context.
                    String error = handleErrorMessage(response);
                    listener.onListAvailableZoneError(error);
                } else {
                    // saveInTx writes all returned rows in a single transaction, and it runs
                    // before the listener is notified, so the rows are already stored when the
                    // success method is called; the other two list methods follow the same order.
                    SugarRecord.saveInTx(response.body());
                    listener.onListAvailableZoneSuccess(response.body());
                }
            }

            @Override
            public void onFailure(Call<List<AvailableZone>> call, Throwable t) {
                listener.onListAvailableZoneError("");
            }
        });
    }

    @Override
    public void listCountryCode(final OnEditProfileFinishedListener listener) {
        CountryAPI service = (CountryAPI) createAPI("https://api.fleetlog.example", CountryAPI.class);

        Call<List<CountryCode>> callListCountryCode = service.listCountryCode(getStringAuth());
        callListCountryCode.enqueue(new Callback<List<CountryCode>>() {
            @Override
            public void onResponse(Call<List<CountryCode>> call, Response<List<CountryCode>> response) {
                if (!response.isSuccessful() && response.code() != 200) {
                    String error = handleErrorMessage(response);
                    listener.onListCountryCodeError(error);
                } else {
                    SugarRecord.saveInTx(response.body());
                    listener.onListCountryCodeSuccess(response.body());
                }
            }

            @Override
            public void onFailure(Call<List<CountryCode>> call, Throwable t) {
                listener.onListCountryCodeError("");
            }
        });
    }

    @Override
    public void listLicenseIssuingState(final OnEditProfileFinishedListener listener) {
        CountryAPI service = (CountryAPI) createAPI("https://api.fleetlog.example", CountryAPI.class);

        Call<List<LicenseIssuingState>> callLicenseIssuingState = service.listLicenseIssuingState(getStringAuth());
        callLicenseIssuingState.enqueue(new Callback<List<LicenseIssuingState>>() {
            @Override
            public void onResponse(Call<List<LicenseIssuingState>> call, Response<List<LicenseIssuingState>> response) {
                if (!response.isSuccessful() && response.code() != 200) {
                    String error = handleErrorMessage(response);
                    listener.onListAvailableZoneError(error);
                } else {
                    SugarRecord.saveInTx(response.body());
                    listener.onListLicenseIssuingStateSuccess(response.body());
                }
            }

            @Override
            public void onFailure(Call<List<LicenseIssuingState>> call, Throwable t) {
                listener.onListAvailableZoneError("");
            }
        });
    }
}
