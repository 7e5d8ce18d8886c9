package com.pellenex.eld.webservice.type;

import com.google.gson.annotations.SerializedName;
import com.orm.dsl.Table;
import com.orm.dsl.Unique;

import java.io.Serializable;

/**
 * A typed value from the server, e.g. a user or person type ("DRIVER", "SUPPORT") or a
 * permission.
 */
@Table
public class Type implements Serializable {

    @Unique
    @SerializedName("id")
    private long id;

    @SerializedName("mnemonic")
    private String mnemonic;

    public long getId() {
        return id;
    }

    public String getMnemonic() {
        return mnemonic;
    }

    @Override
    public boolean equals(Object obj) {
        return obj instanceof Type && ((Type) obj).getId() == getId();
    }

    @Override
    public int hashCode() {
        return (int) (id ^ (id >>> 32));
    }
}
