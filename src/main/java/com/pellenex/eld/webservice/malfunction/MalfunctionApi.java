/*
 * Retrofit interface that POSTs a ReportOrder as JSON to /reportOrder. It sends fixed Accept,
 * Content-Type and language headers, per-call Authorization and token-x headers, and a simulate
 * query flag. The response body is discarded through Call<Void>.
 */
package com.pellenex.eld.webservice.malfunction;

import com.pellenex.eld.webservice.inspection.ReportOrder;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.Header;
import retrofit2.http.Headers;
import retrofit2.http.POST;
import retrofit2.http.Query;

public interface MalfunctionApi{
    @Headers({"Accept: application/json", "Content-Type: application/json; charset=utf-8", "Accept-Language: en"})
    @POST("/reportOrder")
    Call<Void> reportOrder(@Header ("Authorization") String credentials,
                                 @Header ("token-x") String token,
                                 @Body ReportOrder reportOrder,
                                 @Query("simulate") boolean simulate);
}
