/*
 * Holds one chat message as received from the messages service. Gson fills it by the JSON field
 * names, and Sugar ORM stores it as a table. getList reads every stored row, and compareTo orders
 * messages by their sent-timestamp text.
 */
package com.pellenex.eld.webservice.messages;

import com.google.gson.annotations.SerializedName;
import com.orm.SugarRecord;
import com.orm.dsl.Table;
import com.orm.dsl.Unique;

import java.util.ArrayList;
import java.util.List;

@Table
public class Message implements Comparable<Message> {

    @SerializedName("message")
    private String message;
    @SerializedName("accountId")
    private long accountId;
    @SerializedName("sentByUser")
    private boolean sentByUser;
    @SerializedName("userId")
    private long userId;
    /**
     * Declared unique, so the table keeps at most one row per sent-timestamp value; compareTo also
     * uses it as the sort key.
     */
    @SerializedName("datetimeSent")
    @Unique
    private String datetimeSent;

    public Message() {
    }

    public long getUserId() {
        return userId;
    }

    public void setUserId(long userId) {
        this.userId = userId;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public long getAccountId() {
        return accountId;
    }

    public void setAccountId(long accountId) {
        this.accountId = accountId;
    }

    public boolean isSentByUser() {
        return sentByUser;
    }

    public void setSentByUser(boolean sentByUser) {
        this.sentByUser = sentByUser;
    }

    public String getDatetimeSent() {
        return datetimeSent;
    }

    public void setDatetimeSent(String datetimeSent) {
        this.datetimeSent = datetimeSent;
    }

    /**
     * Copies the listAll result into a fresh ArrayList, so callers can add, remove or sort without
     * touching the ORM's result. It is empty when no rows exist.
     */
    public static List<Message> getList(){
        List<Message> events = new ArrayList<>();
        events.addAll(SugarRecord.listAll(Message.class));
        return events;
    }

    /**
     * Plain String comparison: ordering is by characters, not by parsed time, and a null
     * datetimeSent on either side throws NullPointerException.
     */
    @Override
    public int compareTo(Message o) {
        return datetimeSent.compareTo(o.datetimeSent);
    }
}
