/*
 * Holds a user synchronization reply: a dateVersion string and the users listed under the JSON key
 * entities. getList reads any stored rows of this class through Sugar ORM and returns an empty
 * list when the table cannot be queried.
 */
package com.pellenex.eld.webservice.user.simple;

import android.database.sqlite.SQLiteException;

import com.google.gson.annotations.SerializedName;
import com.orm.SugarRecord;

import java.util.ArrayList;
import java.util.List;

public class ResponseSyncUser {

    @SerializedName("dateVersion")
    private String dateVersion;

    @SerializedName("entities")
    private List<SimpleUser> users;

    public ResponseSyncUser() {
    }

    public String getDateVersion() {
        return dateVersion;
    }

    public void setDateVersion(String dateVersion) {
        this.dateVersion = dateVersion;
    }

    public List<SimpleUser> getUsers() {
        return users;
    }

    public void setUsers(List<SimpleUser> users) {
        this.users = users;
    }

    public static List<ResponseSyncUser> getList() {
        List<ResponseSyncUser> list = new ArrayList<>();
        try {
            // A SQLiteException raised here is swallowed, so the caller gets the still-empty list
            // instead of that exception.
            list.addAll(SugarRecord.listAll(ResponseSyncUser.class));
        } catch (SQLiteException e) {
            // No table exists for this class, so nothing is stored.
        }
        return list;
    }
}
