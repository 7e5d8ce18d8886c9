/*
 * Holds the Gson-parsed reply of an event lookup, which is a version string plus the events under
 * the entities key. It can also read back any such replies stored through Sugar ORM.
 */
package com.pellenex.eld.webservice.events;

import android.database.sqlite.SQLiteException;

import com.google.gson.annotations.SerializedName;
import com.orm.SugarRecord;

import java.util.ArrayList;
import java.util.List;

public class ResponseFindEvents {

    @SerializedName("dateVersion")
    private String dateVersion;

    @SerializedName("entities")
    private List<Event> events;

    public String getDateVersion() {
        return dateVersion;
    }

    public void setDateVersion(String dateVersion) {
        this.dateVersion = dateVersion;
    }

    public List<Event> getEvents() {
        return events;
    }

    public void setEvents(List<Event> events) {
        this.events = events;
    }

    /**
     * Always returns a new list. The list is empty when nothing is stored or when listAll throws
     * SQLiteException, so callers need no null check.
     */
    public static List<ResponseFindEvents> getList() {
        List<ResponseFindEvents> responses = new ArrayList<>();

        try {
            responses.addAll(SugarRecord.listAll(ResponseFindEvents.class));
        } catch (SQLiteException e) {
            // No table exists for this class, so nothing is stored.
        }

        return responses;
    }
}
