/*
 * Models one feature an activation can enable, with a server id, a mnemonic and a textual
 * representation. Gson reads it and Sugar ORM stores it in the feature table, which
 * Activation.getFeatures queries by id when it rebuilds a list from stored ids. Two features are
 * equal when their ids match, whatever their text.
 */
package com.pellenex.eld.webservice.dongle;

import com.google.gson.annotations.SerializedName;
import com.orm.dsl.Table;
import com.orm.dsl.Unique;

import java.io.Serializable;

@Table
public class Feature implements Serializable {
    @Unique
    @SerializedName("id")
    private long id;

    @SerializedName("mnemonic")
    private String mnemonic;

    @SerializedName("textualRepresentation")
    private String textualRepresentation;

    public long getId(){ return id; }

    public void setId(long id){
        this.id = id;
    }

    public String getMnemonic(){
        return mnemonic;
    }

    public void setMnemonic(String mnemonic){
        this.mnemonic = mnemonic;
    }

    public String getTextualRepresentation(){
        return textualRepresentation;
    }

    public void setTextualRepresentation(String textualRepresentation){
        this.textualRepresentation = textualRepresentation;
    }

    @Override
    public boolean equals(Object obj) {
        return obj!= null && obj instanceof Feature && this.getId() == ((Feature) obj).getId();
    }

}
