/*
 * Declares the Retrofit GET for partner sync, sending the Authorization and token-x headers plus
 * accountId and dateVersion as query parameters; the JSON reply is read into ResponseSyncPartner.
 */
package com.pellenex.eld.webservice.partner;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Header;
import retrofit2.http.Headers;
import retrofit2.http.Query;

public interface PartnerAPI {
    @Headers({"Accept: application/json",
        "Content-Type: application/json; charset=utf-8",
        "Accept-Language: en"})
    @GET("/partner/synchronization")
    Call<ResponseSyncPartner> syncPartner(@Header("Authorization") String authToken,
                                          @Header("token-x") String tokenX,
                                          @Query("accountId") String accountId,
                                          @Query("dateVersion") String dateVersion);
}
