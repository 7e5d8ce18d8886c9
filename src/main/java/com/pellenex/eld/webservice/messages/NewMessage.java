/*
 * Outgoing message built on the device. Gson serializes it under the names the send endpoint
 * expects, and Sugar ORM can store it as a table so it can be kept until sent. Its five fields
 * reappear in ResponseMessageObject, which the server returns for each posted message with error
 * fields added.
 */
package com.pellenex.eld.webservice.messages;

import com.google.gson.annotations.SerializedName;
import com.orm.SugarRecord;
import com.orm.dsl.Table;

import java.util.ArrayList;
import java.util.List;

@Table
public class NewMessage {

    @SerializedName("sourceUserId")
    private long sourceUserId;
    @SerializedName("targetAccountId")
    private long targetAccountId;
    /**
     * Both timestamps are plain strings passed through as set; nothing here checks their format.
     */
    @SerializedName("datetimeVersion")
    private String datetimeVersion;
    @SerializedName("datetimeCreation")
    private String datetimeCreation;
    @SerializedName("message")
    private String message;

    public NewMessage() {
    }

    public long getSourceUserId() {
        return sourceUserId;
    }

    public void setSourceUserId(long sourceUserId) {
        this.sourceUserId = sourceUserId;
    }

    public long getTargetAccountId() {
        return targetAccountId;
    }

    public void setTargetAccountId(long targetAccountId) {
        this.targetAccountId = targetAccountId;
    }

    public String getDatetimeVersion() {
        return datetimeVersion;
    }

    public void setDatetimeVersion(String datetimeVersion) {
        this.datetimeVersion = datetimeVersion;
    }

    public String getDatetimeCreation() {
        return datetimeCreation;
    }

    public void setDatetimeCreation(String datetimeCreation) {
        this.datetimeCreation = datetimeCreation;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    /**
     * Copies every stored row into a new mutable list owned by the caller. The list is empty when
     * nothing is stored.
     */
    public static List<NewMessage> getList(){
        List<NewMessage> events = new ArrayList<>();
        events.addAll(SugarRecord.listAll(NewMessage.class));
        return events;
    }
}
