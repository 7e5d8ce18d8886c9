/*
 * Results delivered by ConversationInteractor. Each request ends in exactly one success or one
 * error call.
 */
package com.pellenex.eld.chat.conversation;

import com.pellenex.eld.webservice.messages.Message;
import com.pellenex.eld.webservice.messages.ResponseMessage;

import java.util.List;

public interface OnConversationListener {
    void onMessagesLoaded(List<Message> messages);
    void onMessagesError();
    void onSendMessageSuccess(ResponseMessage response);
    void onSendMessageError();
}
