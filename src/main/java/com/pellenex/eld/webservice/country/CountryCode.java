package com.pellenex.eld.webservice.country;

import com.google.gson.annotations.SerializedName;
import com.orm.dsl.Table;
import com.orm.dsl.Unique;

import java.io.Serializable;

/**
 * A country with its telephone dialing code, shown in the phone number's country spinner.
 */
@Table
public class CountryCode implements Serializable {

    @Unique
    @SerializedName("id")
    private long id;

    @SerializedName("description")
    private String description;

    @SerializedName("code")
    private String code;

    public long getId() {
        return id;
    }

    /**
     * Spinner text, e.g. "United States (+1)".
     */
    @Override
    public String toString() {
        return description + " (+" + code + ")";
    }
}
