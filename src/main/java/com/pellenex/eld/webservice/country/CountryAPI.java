/*
 * Declares three Retrofit GET calls for reference lists, each taking the Authorization value from
 * the caller and sending the same fixed JSON and English-language headers.
 */
package com.pellenex.eld.webservice.country;

import java.util.List;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Header;
import retrofit2.http.Headers;
import retrofit2.http.Query;

/**
 * Reference lists: license issuing states, available zones and country dialing codes.
 */
public interface CountryAPI {

    /**
     * The leading slash makes Retrofit resolve these paths from the host root, dropping any path
     * part of the base URL.
     */
    @GET("/licenseIssuingState")
    @Headers({"Accept: application/json", "Content-Type: application/json; charset=utf-8", "Accept-Language: en"})
    Call<List<LicenseIssuingState>> listLicenseIssuingState(@Header("Authorization") String auth);

    /**
     * active is sent as a query parameter, giving /availableZone?active=true when true.
     */
    @GET("/availableZone")
    @Headers({"Accept: application/json", "Content-Type: application/json; charset=utf-8", "Accept-Language: en"})
    Call<List<AvailableZone>> listAvailableZone(@Header("Authorization") String auth, @Query("active") boolean active);

    @GET("/countryCode")
    @Headers({"Accept: application/json", "Content-Type: application/json; charset=utf-8", "Accept-Language: en"})
    Call<List<CountryCode>> listCountryCode(@Header("Authorization") String auth);
}
