package com.pellenex.eld.webservice.user;

import com.google.gson.annotations.SerializedName;
import com.orm.dsl.Table;
import com.orm.dsl.Unique;

import java.io.Serializable;

/**
 * The driver's cycle rule as the server sends it.
 */
@Table
public class CycleRule implements Serializable {

    @Unique
    @SerializedName("id")
    private long id;

    @SerializedName("mnemonic")
    private String mnemonic;

    @SerializedName("description")
    private String description;
}
