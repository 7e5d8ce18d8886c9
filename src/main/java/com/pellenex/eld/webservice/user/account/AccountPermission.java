/*
 * Holds one permission of the user in one account. Gson reads it from JSON, and Sugar stores it
 * with the server id as a unique column.
 */
package com.pellenex.eld.webservice.user.account;

import com.google.gson.annotations.SerializedName;
import com.orm.dsl.Table;
import com.orm.dsl.Unique;
import com.pellenex.eld.webservice.type.Type;

import java.io.Serializable;

/**
 * A permission the user holds in one account.
 */
@Table
public class AccountPermission implements Serializable {

    @Unique
    @SerializedName("id")
    private long id;

    @SerializedName("account")
    private Account account;

    /**
     * Type equality compares ids only, so two permissions count as the same type whenever their
     * ids match, whatever the mnemonic.
     */
    @SerializedName("permission")
    private Type permission;

    public long getId() {
        return id;
    }

    public Account getAccount() {
        return account;
    }

    public Type getPermission() {
        return permission;
    }
}
