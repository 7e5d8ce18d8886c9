/*
 * Declares the Retrofit call that fetches vehicle changes for an account: a GET with JSON headers,
 * two auth headers, and the account id and dateVersion as query parameters. Retrofit parses the
 * reply into a ResponseSyncVehicle.
 */
package com.pellenex.eld.webservice.vehicle;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Header;
import retrofit2.http.Headers;
import retrofit2.http.Query;

/**
 * retrofit interface vehicle sync
 */

public interface VehicleAPI {

    /**
     * The leading slash resolves the path from the host root of the base URL, dropping any path in
     * that base; a null accountId or dateVersion leaves that query parameter out.
     */
    @Headers({
            "Accept: application/json",
            "Content-Type: application/json; charset=utf-8",
            "Accept-Language: en"
    })
    @GET("/vehicle/synchronization")
    Call<ResponseSyncVehicle> syncVehicles(
            @Header("Authorization") String authToken,
            @Header("token-x") String authSessionId,
            @Query("accountId") String accountId,
            @Query("dateVersion") String dateVersion);
}
