/*
 * Declares two Retrofit GET calls on root-relative paths: dongle synchronization, which also sends
 * the user token in token-x and filters by account id and date version, and the latest firmware
 * version, which needs only Authorization.
 */
package com.pellenex.eld.webservice.dongle;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Header;
import retrofit2.http.Headers;
import retrofit2.http.Query;

/**
 * Dongle sync per account and the latest firmware version.
 */
public interface DongleAPI {

    @GET("/dongle/synchronization")
    @Headers({"Accept: application/json", "Content-Type: application/json; charset=utf-8", "Accept-Language: en"})
    Call<ResponseSyncDongle> syncDongle(@Header("Authorization") String auth, @Header("token-x") String tokenX, @Query("accountId") String accountId, @Query("dateVersion") String dateVersion);

    @GET("/dongle/firmware/lastVersion")
    @Headers({"Accept: application/json", "Content-Type: application/json; charset=utf-8", "Accept-Language: en"})
    Call<FirmwareVersion> lastVersion(@Header("Authorization") String auth);
}
