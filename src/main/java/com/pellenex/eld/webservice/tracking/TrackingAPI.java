/*
 * Declares the Retrofit POST that uploads a list of Tracking samples as the JSON body with both
 * auth headers, and returns the reply as an untyped Gson JsonElement for the caller to read.
 */
package com.pellenex.eld.webservice.tracking;

import com.google.gson.JsonElement;

import java.util.List;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.Header;
import retrofit2.http.Headers;
import retrofit2.http.POST;

public interface TrackingAPI {
    @Headers({"Accept: application/json",
            "Content-Type: application/json; charset=utf-8",
            "Accept-Language: en"})
    @POST("/trackingRecordHistoricReport/create")
    Call<JsonElement> createTracking(@Header("Authorization") String authToken,
                                     @Header("token-x") String tokenX,
                                     @Body List<Tracking> tracking);
}
