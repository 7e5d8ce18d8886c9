/*
 * Models a user permission that Gson fills from JSON and Sugar ORM stores as a table row. Identity
 * rests on the id alone: equals compares ids and hashCode folds the same id. Permissions with the
 * same id therefore collapse in hash sets and match in list lookups even when their mnemonic or
 * text differ.
 */
package com.pellenex.eld.webservice.user.permission;

import com.google.gson.annotations.SerializedName;
import com.orm.dsl.Table;
import com.orm.dsl.Unique;

import java.io.Serializable;

/**
 * user permission model
 */
@Table
public class Permission implements Serializable {

    @SerializedName("id")
    @Unique
    private long id;

    @SerializedName("mnemonic")
    private String mnemonic;

    @SerializedName("forSupport")
    private boolean forSupport;

    @SerializedName("textualRepresentation")
    private String textualRepresentation;

    public Permission() {
    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getMnemonic() {
        return mnemonic;
    }

    public void setMnemonic(String mnemonic) {
        this.mnemonic = mnemonic;
    }

    public boolean isForSupport() {
        return forSupport;
    }

    public void setForSupport(boolean forSupport) {
        this.forSupport = forSupport;
    }

    public String getTextualRepresentation() {
        return textualRepresentation;
    }

    public void setTextualRepresentation(String textualRepresentation) {
        this.textualRepresentation = textualRepresentation;
    }

    /**
     * Two permissions are equal when their ids match, whatever their other fields hold. hashCode
     * is derived from the id to match.
     */
    @Override
    public boolean equals(Object obj) {
        boolean isPermission = obj instanceof Permission;
        if (isPermission) {
            Permission target = (Permission) obj;
            if (this.getId() == target.getId()) {
                return true;
            }
            return false;
        }
        return false;
    }

    @Override
    public int hashCode() {
        // Folds the 64-bit id into an int by XORing its high and low halves, as Long.hashCode
        // does; for id 5 the high half is zero, so the hash is 5.
        return (int) (id ^ (id >>> 32));
    }
}
