/*
 * Gson target for a geocode JSON response, holding the list of address results and the response
 * status string.
 */
package com.pellenex.eld.webservice.location;

import com.google.gson.annotations.SerializedName;

public class GeocodeResult {

    @SerializedName("results")
    ListLocationAddress results;

    @SerializedName("status")
    String status;

    public ListLocationAddress getResults() {
        return results;
    }

    public String getStatus() {
        return status;
    }
}
