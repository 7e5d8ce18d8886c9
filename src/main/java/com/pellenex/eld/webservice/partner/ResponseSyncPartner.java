/*
 * Carries one partner sync reply: the JSON entities array becomes the partner list, and the
 * reply's dateVersion is kept beside it.
 */
package com.pellenex.eld.webservice.partner;

import com.google.gson.annotations.SerializedName;
import android.database.sqlite.SQLiteException;

import com.orm.SugarRecord;

import java.util.ArrayList;
import java.util.List;

public class ResponseSyncPartner {
    @SerializedName("entities")
    private List<Partner> partners;

    @SerializedName("dateVersion")
    private String dateVersion;

    public String getDateVersion() {
        return dateVersion;
    }

    public void setDateVersion(String dateVersion) {
        this.dateVersion = dateVersion;
    }

    public List<Partner> getPartners() {
        return partners;
    }

    public void setPartners(List<Partner> partners) {
        this.partners = partners;
    }

    /**
     * Loads every stored row of this class through Sugar; an SQLiteException leaves the list
     * empty, so callers get an empty list rather than an exception or null.
     */
    public static List<ResponseSyncPartner> getList() {
        List<ResponseSyncPartner> summaries = new ArrayList<>();
        try {
            summaries.addAll(SugarRecord.listAll(ResponseSyncPartner.class));
        } catch (SQLiteException e) {
            // No table exists for this class, so nothing is stored.
        }
        return summaries;
    }
}
