/*
 * Declares the Retrofit GET for home terminal sync. It sends the Authorization and token-x headers
 * plus accountId and dateVersion as query parameters, and the JSON reply is read into
 * ResponseSyncHomeTerminal.
 */
package com.pellenex.eld.webservice.terminal;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Header;
import retrofit2.http.Headers;
import retrofit2.http.Query;

public interface HomeTerminalAPI {

    @Headers({"Accept: application/json",
        "Content-Type: application/json; charset=utf-8",
        "Accept-Language: en"})
    @GET("/homeTerminal/synchronization")
    Call<ResponseSyncHomeTerminal> syncHomeTerminal(@Header("Authorization") String authToken,
                                                    @Header("token-x") String tokenX,
                                                    @Query("accountId") String accountId,
                                                    @Query("dateVersion") String dateVersion);
}
