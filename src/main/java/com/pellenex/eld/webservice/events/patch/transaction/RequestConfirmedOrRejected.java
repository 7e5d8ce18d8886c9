/*
 * Request body that pairs a transaction id with a state given as plain text, not as a
 * PatchTransactionState record.
 */
package com.pellenex.eld.webservice.events.patch.transaction;

import com.google.gson.annotations.SerializedName;

public class RequestConfirmedOrRejected {

    @SerializedName("transactionId")
    private long transactionId;

    /**
     * Serialized under "transactionState"; any string is accepted here, such as the CONFIRMED or
     * REJECTED constants of PatchTransactionState.
     */
    @SerializedName("transactionState")
    private String transactionState;

    public RequestConfirmedOrRejected(long transactionId, String transactionState) {
        this.transactionId = transactionId;
        this.transactionState = transactionState;
    }

    public long getTransactionId() {
        return transactionId;
    }

    public void setTransactionId(int transactionId) {
        this.transactionId = transactionId;
    }

    public String getTransactionState() {
        return transactionState;
    }

    public void setTransactionState(String transactionState) {
        this.transactionState = transactionState;
    }
}
