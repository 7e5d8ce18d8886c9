/*
 * Declares the Retrofit calls that keep ELD records in step with the server: POSTs upload
 * identified and unidentified records, patch transactions and certifications; synchronization GETs
 * fetch records, unidentified records, patches and certifications; and a PUT sets a patch
 * transaction's state. Each call carries the Authorization and token-x values from the caller
 * alongside fixed JSON and English-language headers, and every path is relative to the base URL.
 */
package com.pellenex.eld.webservice.events;

import com.pellenex.eld.webservice.events.certificate.ResponseListCertification;
import com.pellenex.eld.webservice.events.certificate.create.CertifyRequest;
import com.pellenex.eld.webservice.events.patch.create.NewTransaction;
import com.pellenex.eld.webservice.events.patch.transaction.RequestConfirmedOrRejected;
import com.pellenex.eld.webservice.events.patch.transaction.ResponseListPatch;
import com.pellenex.eld.webservice.events.patch.transaction.ResponseListTransaction;
import com.pellenex.eld.webservice.events.unidentified.ResponseListUnidentifiedEvent;
import com.pellenex.eld.webservice.events.unidentified.UnidentifiedEvent;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.Header;
import retrofit2.http.Headers;
import retrofit2.http.POST;
import retrofit2.http.PUT;
import retrofit2.http.Query;

/**
 * ELD records, patches (edits), patch transactions and certifications; dateVersion asks for
 * changes since that version.
 */
public interface EventsAPI {

    @POST("eldRecord/identified")
    @Headers({"Accept: application/json", "Content-Type: application/json; charset=utf-8", "Accept-Language: en"})
    Call<Event> createIdentifiedEvent(@Header("Authorization") String auth, @Header("token-x") String tokenX, @Body Event event);

    @POST("eldRecord/unidentified")
    @Headers({"Accept: application/json", "Content-Type: application/json; charset=utf-8", "Accept-Language: en"})
    Call<UnidentifiedEvent> createUnidentifiedEvent(@Header("Authorization") String auth, @Header("token-x") String tokenX, @Body UnidentifiedEvent event);

    /**
     * A patch transaction is posted as a NewTransaction but answered with an Event, so the caller
     * gets a record back rather than a transaction.
     */
    @POST("patchTransaction")
    @Headers({"Accept: application/json", "Content-Type: application/json; charset=utf-8", "Accept-Language: en"})
    Call<Event> patchEventCreation(@Header("Authorization") String auth, @Header("token-x") String tokenX, @Body NewTransaction transaction);

    /**
     * A Void response has no body to parse; success is judged from the HTTP status alone.
     */
    @POST("certification")
    @Headers({"Accept: application/json", "Content-Type: application/json; charset=utf-8", "Accept-Language: en"})
    Call<Void> createCertification(@Header("Authorization") String auth, @Header("token-x") String tokenX, @Body CertifyRequest request);

    /**
     * driverId is a String here while the patch and transaction calls take numbers; Retrofit turns
     * either into query text, e.g. driverId=42.
     */
    @GET("eldRecord/synchronization")
    @Headers({"Accept: application/json", "Content-Type: application/json; charset=utf-8", "Accept-Language: en"})
    Call<ResponseFindEvents> findEvents(@Header("Authorization") String auth, @Header("token-x") String tokenX, @Query("driverId") String driverId, @Query("dateVersion") String dateVersion);

    /**
     * Unidentified records are looked up by vehicleId rather than by driverId.
     */
    @GET("eldRecord/unidentified/synchronization")
    @Headers({"Accept: application/json", "Content-Type: application/json; charset=utf-8", "Accept-Language: en"})
    Call<ResponseListUnidentifiedEvent> fetchUnidentifiedEvents(@Header("Authorization") String auth, @Header("token-x") String tokenX, @Query("vehicleId") String vehicleId, @Query("dateVersion") String dateVersion);

    /**
     * driverId is a boxed Long, so passing null leaves that parameter out of the URL; vehicleIds
     * and eventTypes are single strings, so any list has to be joined by the caller.
     */
    @GET("patch/synchronization")
    @Headers({"Accept: application/json", "Content-Type: application/json; charset=utf-8", "Accept-Language: en"})
    Call<ResponseListPatch> fetchPatchEldRecord(@Header("Authorization") String auth, @Header("token-x") String tokenX, @Query("driverId") Long driverId, @Query("dateVersion") String dateVersion, @Query("vehicleIds") String vehicleIds, @Query("eventTypes") String eventTypes);

    /**
     * transactionType selects which transactions come back; unlike the synchronization calls, this
     * one takes no dateVersion.
     */
    @GET("patchTransaction")
    @Headers({"Accept: application/json", "Content-Type: application/json; charset=utf-8", "Accept-Language: en"})
    Call<ResponseListTransaction> fetchPatchTransaction(@Header("Authorization") String auth, @Header("token-x") String tokenX, @Query("driverId") long driverId, @Query("transactionType") String transactionType);

    /**
     * Certifications are fetched by driver alone, with no dateVersion parameter.
     */
    @GET("certification/synchronization")
    @Headers({"Accept: application/json", "Content-Type: application/json; charset=utf-8", "Accept-Language: en"})
    Call<ResponseListCertification> getListCertificates(@Header("Authorization") String auth, @Header("token-x") String tokenX, @Query("driverId") long driverId);

    /**
     * The body says whether the transaction is confirmed or rejected; as with createCertification,
     * only the HTTP status comes back.
     */
    @PUT("patchTransaction/state")
    @Headers({"Accept: application/json", "Content-Type: application/json; charset=utf-8", "Accept-Language: en"})
    Call<Void> assumeOrReject(@Header("Authorization") String auth, @Header("token-x") String tokenX, @Body RequestConfirmedOrRejected request);
}
