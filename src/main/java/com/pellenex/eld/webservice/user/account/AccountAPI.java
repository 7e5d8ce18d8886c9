/*
 * Retrofit interface that fetches account synchronization data changed since a given dateVersion.
 * It sends two authorization headers with each call.
 */
package com.pellenex.eld.webservice.user.account;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Header;
import retrofit2.http.Headers;
import retrofit2.http.Query;

public interface AccountAPI {
    /**
     * The fixed headers ask for JSON in English. Retrofit leaves the dateVersion query parameter
     * out when its value is null.
     */
    @Headers({
            "Accept: application/json",
            "Content-Type: application/json; charset=utf-8",
            "Accept-Language: en"
    })
    @GET("/account/synchronization")
    Call<ResponseSyncAccount> syncAccounts(@Header("Authorization") String token,
                                    @Header("token-x") String tokenX,
                                    @Query("dateVersion") String dateVersion);
}
