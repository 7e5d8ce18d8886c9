/*
 * Declares the Retrofit endpoints of the document service: archive, upload, fetch a
 * synchronization batch from a date version, and download raw file bytes. Every call sends an
 * Authorization header. The three JSON calls also send token-x, while the download sends only
 * Authorization and asks for an octet stream.
 */
package com.pellenex.eld.webservice.documents;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.Header;
import retrofit2.http.Headers;
import retrofit2.http.POST;
import retrofit2.http.PUT;
import retrofit2.http.Path;
import retrofit2.http.Query;

public interface DocumentsAPI {

    @PUT("document/archive")
    @Headers({"Accept: application/json", "Content-Type: application/json; charset=utf-8", "Accept-Language: en"})
    Call<Document> archiveDocument(@Header("Authorization") String authKey, @Header("token-x") String tokenX, @Body ArchiveDocument archiveDocument);

    /**
     * userId fills the path segment, so 42 gives document/upload/user/42.
     */
    @POST("document/upload/user/{userId}")
    @Headers({"Accept: application/json", "Content-Type: application/json; charset=utf-8", "Accept-Language: en"})
    Call<Document> uploadDocument(@Header("Authorization") String authKey, @Header("token-x") String tokenX, @Path("userId") long userId, @Body FileDocument fileDocument );

    @GET("document/synchronization")
    @Headers({"Accept: application/json", "Content-Type: application/json; charset=utf-8", "Accept-Language: en"})
    Call<ResponseDocument> getDocuments(@Header("Authorization") String authKey, @Header("token-x") String tokenX, @Query("userId") long userId, @Query("dateVersion") String dateVersion);

    /**
     * Declared to return byte[], so the Retrofit converter setup must be able to produce a byte
     * array from the response body.
     */
    @GET("virtualFileSystem/download")
    @Headers({"Accept: application/octet-stream", "Content-Type: application/octet-stream; charset=utf-8", "Accept-Language: en"})
    Call<byte[]> getDownloadDocument(@Header("Authorization") String authKey, @Query("bucketName") String bucketName, @Query("destinationPath") String destinationPath);
}
