/*
 * Reply to the send call, decoded by Gson. It holds an id plus two lists of per-message results:
 * one for accepted messages and one for rejected messages. It is also declared as a Sugar ORM
 * table with the same copy-all getList helper as the other message types.
 */
package com.pellenex.eld.webservice.messages;

import com.google.gson.annotations.SerializedName;
import com.orm.SugarRecord;
import com.orm.dsl.Table;

import java.util.ArrayList;
import java.util.List;

@Table
public class ResponseMessage {

    @SerializedName("id")
    private long id;
    /**
     * The JSON key is spelled messagesSucess, so changing the annotation value would stop Gson
     * from filling this list.
     */
    @SerializedName("messagesSucess")
    private List<ResponseMessageObject> messagesSucess;
    /**
     * Gson leaves either list null when its key is absent from the reply, so check before
     * iterating.
     */
    @SerializedName("messagesError")
    private List<ResponseMessageObject> messagesError;

    public ResponseMessage() {
    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public List<ResponseMessageObject> getMessagesSucess() {
        return messagesSucess;
    }

    public void setMessagesSucess(List<ResponseMessageObject> messagesSucess) {
        this.messagesSucess = messagesSucess;
    }

    public List<ResponseMessageObject> getMessagesError() {
        return messagesError;
    }

    public void setMessagesError(List<ResponseMessageObject> messagesError) {
        this.messagesError = messagesError;
    }

    public static List<ResponseMessage> getList(){
        List<ResponseMessage> devices = new ArrayList<>();
        devices.addAll(SugarRecord.listAll(ResponseMessage.class));
        return devices;
    }
}
