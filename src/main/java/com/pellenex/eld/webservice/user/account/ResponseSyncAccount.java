/*
 * Gson response body for account synchronization: a new dateVersion plus the AccountInvite items
 * under "entities". getList reads any rows Sugar ORM has stored for this class.
 */
package com.pellenex.eld.webservice.user.account;

import android.database.sqlite.SQLiteException;

import com.google.gson.annotations.SerializedName;
import com.orm.SugarRecord;

import java.util.ArrayList;
import java.util.List;

public class ResponseSyncAccount {

    @SerializedName("dateVersion")
    private String dateVersion;
    @SerializedName("entities")
    private List<AccountInvite> accountInvites;

    public String getDateVersion() {
        return dateVersion;
    }

    public void setDateVersion(String dateVersion) {
        this.dateVersion = dateVersion;
    }

    public List<AccountInvite> getAccountInvites() {
        return accountInvites;
    }

    public void setAccountInvites(List<AccountInvite> accountInvites) {
        this.accountInvites = accountInvites;
    }

    public static List<ResponseSyncAccount> getList() {
        List<ResponseSyncAccount> list = new ArrayList<>();
        try {
            list.addAll(SugarRecord.listAll(ResponseSyncAccount.class));
        } catch (SQLiteException e) {
            // No table exists for this class, so nothing is stored.
        }
        // The result is never null. It is empty when the table is missing or holds no rows.
        return list;
    }
}
