/*
 * Per-message result inside a send reply. It echoes the five fields of the NewMessage that was
 * posted and adds error and errorDetail. Because it carries no id of its own, the copied sender,
 * target, timestamps and text are the only link back to the posted message. Gson fills it from the
 * messagesSucess or messagesError list of ResponseMessage, and Sugar ORM can store it as a table.
 */
package com.pellenex.eld.webservice.messages;

import com.google.gson.annotations.SerializedName;
import com.orm.SugarRecord;
import com.orm.dsl.Table;

import java.util.ArrayList;
import java.util.List;

@Table
public class ResponseMessageObject {

    @SerializedName("sourceUserId")
    private long sourceUserId;
    @SerializedName("targetAccountId")
    private long targetAccountId;
    @SerializedName("datetimeVersion")
    private String datetimeVersion;
    @SerializedName("datetimeCreation")
    private String datetimeCreation;
    @SerializedName("message")
    private String message;
    /**
     * The error and errorDetail fields are the only ones not present in NewMessage. Gson leaves
     * them null when their keys are missing from the JSON.
     */
    @SerializedName("error")
    private String error;
    @SerializedName("errorDetail")
    private String errorDetail;

    public ResponseMessageObject() {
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

    public String getError() {
        return error;
    }

    public void setError(String error) {
        this.error = error;
    }

    public String getErrorDetail() {
        return errorDetail;
    }

    public void setErrorDetail(String errorDetail) {
        this.errorDetail = errorDetail;
    }

    /**
     * Copies all stored rows into a new list that the caller owns. The list is empty when nothing
     * is stored.
     */
    public static List<ResponseMessageObject> getList(){
        List<ResponseMessageObject> list = new ArrayList<>();
        list.addAll(SugarRecord.listAll(ResponseMessageObject.class));
        return list;
    }
}
