/*
 * Carries one home terminal sync reply: the JSON entities array becomes the terminal list, and the
 * reply's dateVersion is stored beside it.
 */
package com.pellenex.eld.webservice.terminal;

import com.google.gson.annotations.SerializedName;
import android.database.sqlite.SQLiteException;

import com.orm.SugarRecord;

import java.util.ArrayList;
import java.util.List;

public class ResponseSyncHomeTerminal {
    @SerializedName("entities")
    private List<HomeTerminal> homeTerminals;

    @SerializedName("dateVersion")
    private String dateVersion;

    public String getDateVersion() {
        return dateVersion;
    }

    public void setDateVersion(String dateVersion) {
        this.dateVersion = dateVersion;
    }

    public List<HomeTerminal> getHomeTerminals() {
        return homeTerminals;
    }

    public void setHomeTerminals(List<HomeTerminal> homeTerminals) {
        this.homeTerminals = homeTerminals;
    }

    /**
     * Loads every stored row of this class through Sugar; on an SQLiteException the list stays
     * empty, so the caller receives an empty list rather than an exception or null.
     */
    public static List<ResponseSyncHomeTerminal> getList() {
        List<ResponseSyncHomeTerminal> summaries = new ArrayList<>();
        try {
            summaries.addAll(SugarRecord.listAll(ResponseSyncHomeTerminal.class));
        } catch (SQLiteException e) {
            // No table backs this class; nothing is stored.
        }
        return summaries;
    }
}
