/*
 * Holds one reply listing unidentified events: Gson fills the version string and the event list
 * from the JSON keys "dateVersion" and "entities".
 */
package com.pellenex.eld.webservice.events.unidentified;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class ResponseListUnidentifiedEvent {
    @SerializedName("dateVersion")
    private String dateVersion;
    /**
     * The JSON key "entities" maps to this field, whose name differs.
     */
    @SerializedName("entities")
    private List<UnidentifiedEvent> list;

    public String getDateVersion() {
        return dateVersion;
    }

    public void setDateVersion(String dateVersion) {
        this.dateVersion = dateVersion;
    }

    public List<UnidentifiedEvent> getList() {
        return list;
    }

    public void setList(List<UnidentifiedEvent> list) {
        this.list = list;
    }
}
