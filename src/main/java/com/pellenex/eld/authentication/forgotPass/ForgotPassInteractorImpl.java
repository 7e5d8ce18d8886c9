/*
 * Sends the password-reset request for an email to the user web service asynchronously. It reports
 * back through OnForgotPassFinishedListener with either success or an error message.
 */
package com.pellenex.eld.authentication.forgotPass;

import com.google.gson.JsonElement;
import com.pellenex.eld.base.BaseInteractorImpl;
import com.pellenex.eld.webservice.user.UserAPI;
import com.pellenex.eld.webservice.user.resetPass.ResetPassRequest;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class ForgotPassInteractorImpl extends BaseInteractorImpl implements ForgotPassInteractor {

    public static final String TAG = "ForgotPassInteractorImpl";

    @Override
    public void retrievePass(String email, OnForgotPassFinishedListener listener) {
        ResetPassRequest resetPass = new ResetPassRequest(email);
        UserAPI api = createAPI("https://api.service.example", UserAPI.class);
        Call<JsonElement> call = api.resetPass(resetPass);
        // enqueue returns at once; later, exactly one of onResponse or onFailure calls the
        // listener.
        call.enqueue(new Callback<JsonElement>() {
            @Override
            public void onResponse(Call<JsonElement> call, Response<JsonElement> response) {
                // Any non-2xx reply takes the error path with the text handleErrorMessage extracts
                // from it; a 2xx reply counts as success whatever its body holds.
                if (!response.isSuccessful() && response.code() != 200) {
                    String error = handleErrorMessage(response);
                    listener.onRetrieveError(error);
                } else {
                    listener.onRetrieveSuccess();
                }
            }

            @Override
            public void onFailure(Call<JsonElement> call, Throwable t) {
                // Network or parse failures send an empty message, which the activity replaces
                // with its own generic text.
                listener.onRetrieveError("");
            }
        });
    }
}
