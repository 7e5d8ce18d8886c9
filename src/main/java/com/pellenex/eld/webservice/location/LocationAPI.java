/*
 * Retrofit interface that sends a GET to the geocode JSON endpoint with key, latlng, sensor and
 * language as query parameters and parses the reply as a GeocodeResult.
 */
package com.pellenex.eld.webservice.location;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Query;

public interface LocationAPI {

    @GET("/maps/api/geocode/json")
    Call<GeocodeResult> fecthLocationAddress(@Query("key") String key,
                                             @Query("latlng") String latlng,
                                             @Query("sensor") String sensor,
                                             @Query("language") String language);
}
