package com.pellenex.eld.webservice.events.patch.transaction;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * Patch sync response: the patches plus the dateVersion to send next time.
 */
public class ResponseListPatch {

    @SerializedName("dateVersion")
    private String dateVersion;

    @SerializedName("entities")
    private List<Patch> patchList;

    public String getDateVersion() {
        return dateVersion;
    }

    public List<Patch> getPatchList() {
        return patchList;
    }
}
