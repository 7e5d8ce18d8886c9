/*
 * Declares the Retrofit calls of the fueling-record service; every call sends the Authorization
 * header, and all except the file download also send a company id as the token-x header.
 */
package com.pellenex.eld.webservice.fuel;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.Header;
import retrofit2.http.Headers;
import retrofit2.http.POST;
import retrofit2.http.PUT;
import retrofit2.http.Path;
import retrofit2.http.Query;

public interface FuelAPI {

    /**
     * Sends the vehicle VIN and a version string like the one ResponseFuel returns; the reply is
     * read as a ResponseFuel.
     */
    @GET("ifta/fuelingRecord/synchronization")
    @Headers({"Accept: application/json","Content-Type: application/json; charset=utf-8","Accept-Language: en"})
    Call<ResponseFuel> getFuels(@Header("Authorization") String auth, @Header("token-x") String companyId, @Query("vehicleVin") String vehicleVin, @Query("dateVersion") String dateVersion);

    @POST("/ifta/fuelingRecord")
    @Headers({"Accept: application/json","Content-Type: application/json; charset=utf-8","Accept-Language: en"})
    Call<Fuel> uploadFuel(@Header("Authorization") String auth, @Header("token-x") String companyId, @Body NewFuel newFuel);

    /**
     * Identifies the record by supply time, creation time and vehicle id in the path, all fields
     * of Fuel, and sends the new state in the body.
     */
    @PUT("/ifta/fuelingRecord/{datetimeSupply}/{datetimeCreation}/{vehicleId}")
    @Headers({"Accept: application/json","Content-Type: application/json; charset=utf-8","Accept-Language: en"})
    Call<Fuel> archiveFuel(@Header("Authorization") String auth, @Header("token-x") String companyId, @Path("datetimeSupply") String datetimeSupply, @Path("datetimeCreation") String datetimeCreation, @Path("vehicleId") String vehicleId, @Body ArchiveFuelObject active);

    /**
     * Fetches a stored file as raw bytes from a bucket and path.
     */
    @GET("virtualFileSystem/download")
    @Headers({"Accept: application/octet-stream","Content-Type: application/octet-stream; charset=utf-8","Accept-Language: en"})
    Call<byte[]> getDownloadFuel(@Header("Authorization") String auth, @Query("bucketName") String bucketName, @Query("destinationPath") String destinationPath);

}
