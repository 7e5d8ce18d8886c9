/*
 * Response holding a version date string and a list of PatchTransaction objects read from the JSON
 * key "entities".
 */
package com.pellenex.eld.webservice.events.patch.transaction;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class ResponseListTransaction {

    /**
     * Kept as text; no date parsing happens here.
     */
    @SerializedName("dateVersion")
    private String dateVersion;

    @SerializedName("entities")
    private List<PatchTransaction> patchTransactionList;

    public String getDateVersion() {
        return dateVersion;
    }

    public void setDateVersion(String dateVersion) {
        this.dateVersion = dateVersion;
    }

    public List<PatchTransaction> getPatchTransactionList() {
        return patchTransactionList;
    }

    public void setPatchTransactionList(List<PatchTransaction> patchTransactionList) {
        this.patchTransactionList = patchTransactionList;
    }
}
