package com.pellenex.eld.webservice.inspection;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.Header;
import retrofit2.http.Headers;
import retrofit2.http.POST;

/**
 * Sends a DOT inspection report order (same endpoint as MalfunctionApi, without simulate).
 */
public interface InspectionApi {
    @Headers({"Accept: application/json", "Content-Type: application/json; charset=utf-8", "Accept-Language: en"})
    @POST("/reportOrder")
    Call<Void> reportOrder(@Header("Authorization") String auth, @Header("token-x") String tokenX, @Body ReportOrder reportOrder);
}
