/*
 * Gson target for a response body whose `"error"` key holds an `Error` object.
 */
package com.pellenex.eld.webservice;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class BaseError implements Serializable {
    @SerializedName("error")
    Error error;

    public Error getError() {
        return error;
    }
}
