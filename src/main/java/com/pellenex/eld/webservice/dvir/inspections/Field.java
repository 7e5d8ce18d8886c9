package com.pellenex.eld.webservice.dvir.inspections;

import com.google.gson.annotations.SerializedName;
import com.orm.dsl.Table;
import com.orm.dsl.Unique;

import java.io.Serializable;

/**
 * The field an inspection item answers; its id is one of the DvirField ids.
 */
@Table
public class Field implements Serializable {

    @Unique
    @SerializedName("id")
    private long id;

    @SerializedName("mnemonic")
    private String mnemonic;

    public long getId() {
        return id;
    }
}
