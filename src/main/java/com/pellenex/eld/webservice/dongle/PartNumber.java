/*
 * Holds a dongle part number as a server id and a mnemonic, read by Gson and stored as a Sugar ORM
 * row. Two part numbers are equal exactly when their ids match.
 */
package com.pellenex.eld.webservice.dongle;

import com.google.gson.annotations.SerializedName;
import com.orm.dsl.Table;
import com.orm.dsl.Unique;

import java.io.Serializable;

@Table
public class PartNumber implements Serializable{
    @Unique
    @SerializedName("id")
    private long id;

    @SerializedName("mnemonic")
    private String mnemonic;

    public long getId(){
        return id;
    }

    public String getMnemonic(){
        return mnemonic;
    }

    @Override
    public boolean equals(Object obj) {
        return obj!=null && obj instanceof PartNumber && this.getId() == ((PartNumber) obj).getId();
    }
}
