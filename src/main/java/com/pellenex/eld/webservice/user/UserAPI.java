/*
 * Declares the Retrofit calls for the user, installation and status endpoints, each sending JSON
 * and asking for English answers through fixed headers. The calls differ in the headers they need:
 * createUserToken, createMobileToken, serverStatus and invitation take only Authorization,
 * resetPass takes none, and login, syncUsers, updateUserPassword and the two user/mobile calls
 * also take token-x.
 */
package com.pellenex.eld.webservice.user;

import com.google.gson.JsonElement;
import com.pellenex.eld.webservice.user.edit.EditUserRequest;
import com.pellenex.eld.webservice.user.edit.password.ChangePassRequest;
import com.pellenex.eld.webservice.user.install.CreateTokenRequest;
import com.pellenex.eld.webservice.user.invitation.InvitationRequest;
import com.pellenex.eld.webservice.user.invitation.InvitationResponse;
import com.pellenex.eld.webservice.user.login.LoginRequest;
import com.pellenex.eld.webservice.user.resetPass.ResetPassRequest;
import com.pellenex.eld.webservice.user.signup.NewUserRequest;
import com.pellenex.eld.webservice.user.simple.ResponseSyncUser;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.Header;
import retrofit2.http.Headers;
import retrofit2.http.POST;
import retrofit2.http.PUT;
import retrofit2.http.Query;

/**
 * User, token and installation endpoints. The token calls answer with a JSON string literal.
 */
public interface UserAPI {

    /**
     * Typed as a raw JsonElement rather than a model, because the body is a bare JSON string that
     * the caller reads out of the element.
     */
    @POST("user/token")
    @Headers({"Accept: application/json", "Content-Type: application/json; charset=utf-8", "Accept-Language: en"})
    Call<JsonElement> createUserToken(@Header("Authorization") String auth, @Body LoginRequest request);

    /**
     * Gives the same bare-string answer as createUserToken, but for the device: the body carries
     * the device id and key instead of login data.
     */
    @POST("installation/token")
    @Headers({"Accept: application/json", "Content-Type: application/json; charset=utf-8", "Accept-Language: en"})
    Call<JsonElement> createMobileToken(@Header("Authorization") String auth, @Body CreateTokenRequest request);

    /**
     * Needs both the Authorization header and token-x; Gson maps the response body straight to a
     * User.
     */
    @POST("user/login")
    @Headers({"Accept: application/json", "Content-Type: application/json; charset=utf-8", "Accept-Language: en"})
    Call<User> login(@Header("Authorization") String auth, @Header("token-x") String tokenX, @Body LoginRequest request);

    /**
     * With the response typed as Object, Gson parses any body into untyped maps, lists or
     * primitives, so no model class is tied to this endpoint.
     */
    @GET("status")
    @Headers({"Accept: application/json", "Content-Type: application/json; charset=utf-8", "Accept-Language: en"})
    Call<Object> serverStatus(@Header("Authorization") String auth);

    /**
     * The leading slash makes Retrofit resolve this path from the host root, dropping any path in
     * the base URL, unlike the relative paths of most calls here. accountId and dateVersion go as
     * query parameters.
     */
    @GET("/user/synchronization")
    @Headers({"Accept: application/json", "Content-Type: application/json; charset=utf-8", "Accept-Language: en"})
    Call<ResponseSyncUser> syncUsers(@Header("Authorization") String auth, @Header("token-x") String tokenX, @Query("accountId") String accountId, @Query("dateVersion") String dateVersion);

    /**
     * Returns Void, so only the HTTP status shows whether the change was accepted.
     */
    @PUT("user/password")
    @Headers({"Accept: application/json", "Content-Type: application/json; charset=utf-8", "Accept-Language: en"})
    Call<Void> updateUserPassword(@Header("Authorization") String auth, @Header("token-x") String tokenX, @Body ChangePassRequest request);

    /**
     * The only call here that sends neither an Authorization nor a token-x header.
     */
    @POST("user/resetPassword")
    @Headers({"Accept: application/json", "Content-Type: application/json; charset=utf-8", "Accept-Language: en"})
    Call<JsonElement> resetPass(@Body ResetPassRequest request);

    /**
     * Answers with the person type to sign up as and, when one exists, the user.
     */
    @POST("user/invitation")
    @Headers({"Accept: application/json", "Content-Type: application/json; charset=utf-8", "Accept-Language: en"})
    Call<InvitationResponse> invitation(@Header("Authorization") String auth, @Body InvitationRequest request);

    /**
     * PUT and POST share the user/mobile path. PUT edits with an EditUserRequest, whose user also
     * names its id, and POST below creates with a NewUserRequest. Both answer with a User.
     */
    @PUT("user/mobile")
    @Headers({"Accept: application/json", "Content-Type: application/json; charset=utf-8", "Accept-Language: en"})
    Call<User> updateUserFromMobile(@Header("Authorization") String auth, @Header("token-x") String tokenX, @Body EditUserRequest request);

    @POST("user/mobile")
    @Headers({"Accept: application/json", "Content-Type: application/json; charset=utf-8", "Accept-Language: en"})
    Call<User> insertUserFromMobile(@Header("Authorization") String auth, @Header("token-x") String tokenX, @Body NewUserRequest request);
}
