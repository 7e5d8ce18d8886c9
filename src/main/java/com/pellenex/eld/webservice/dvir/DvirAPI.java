/*
 * Declares the Retrofit calls for vehicle inspection reports: three GETs read inspections by VIN,
 * defects by version and engine rows by mnemonic, a POST creates an inspection, and two PUTs
 * review and finish one, each answered with an Inspection. Every call sends the fixed JSON headers
 * plus the Authorization and token-x values from the caller.
 */
package com.pellenex.eld.webservice.dvir;

import com.pellenex.eld.webservice.dvir.defects.Defect;
import com.pellenex.eld.webservice.dvir.engine.Engine;
import com.pellenex.eld.webservice.dvir.inspections.Inspection;
import com.pellenex.eld.webservice.dvir.inspections.ResponseInspect;
import com.pellenex.eld.webservice.dvir.register.FinishInspection;
import com.pellenex.eld.webservice.dvir.register.NewInspection;
import com.pellenex.eld.webservice.dvir.register.ReviewInspection;

import java.util.List;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.Header;
import retrofit2.http.Headers;
import retrofit2.http.POST;
import retrofit2.http.PUT;
import retrofit2.http.Query;

/**
 * DVIR endpoints; token-x carries the user token.
 */
public interface DvirAPI {

    /**
     * These paths have no leading slash, so Retrofit resolves them relative to the base URL's
     * path, unlike the root-relative paths in CountryAPI and DongleAPI.
     */
    @GET("dvir/inspection/synchronization")
    @Headers({"Accept: application/json", "Content-Type: application/json; charset=utf-8", "Accept-Language: en"})
    Call<ResponseInspect> getListInspection(@Header("Authorization") String auth, @Header("token-x") String tokenX, @Query("vin") String vin, @Query("dateVersion") String dateVersion);

    @GET("dvir/defect")
    @Headers({"Accept: application/json", "Content-Type: application/json; charset=utf-8", "Accept-Language: en"})
    Call<List<Defect>> getDefects(@Header("Authorization") String auth, @Header("token-x") String tokenX, @Query("version") String version);

    @GET("dvir/engine")
    @Headers({"Accept: application/json", "Content-Type: application/json; charset=utf-8", "Accept-Language: en"})
    Call<List<Engine>> getDvirVersion(@Header("Authorization") String auth, @Header("token-x") String tokenX, @Query("mnemonic") String mnemonic);

    /**
     * Create, review and finish each send their request object as the JSON body and read the reply
     * as an Inspection.
     */
    @POST("dvir/inspection")
    @Headers({"Accept: application/json", "Content-Type: application/json; charset=utf-8", "Accept-Language: en"})
    Call<Inspection> createInspection(@Header("Authorization") String auth, @Header("token-x") String tokenX, @Body NewInspection inspection);

    /**
     * Review and finish both use PUT but take separate body types, so each step's payload is built
     * from its own class.
     */
    @PUT("dvir/inspection/review")
    @Headers({"Accept: application/json", "Content-Type: application/json; charset=utf-8", "Accept-Language: en"})
    Call<Inspection> reviewInspection(@Header("Authorization") String auth, @Header("token-x") String tokenX, @Body ReviewInspection inspection);

    @PUT("dvir/inspection/finish")
    @Headers({"Accept: application/json", "Content-Type: application/json; charset=utf-8", "Accept-Language: en"})
    Call<Inspection> finishInspection(@Header("Authorization") String auth, @Header("token-x") String tokenX, @Body FinishInspection inspection);
}
