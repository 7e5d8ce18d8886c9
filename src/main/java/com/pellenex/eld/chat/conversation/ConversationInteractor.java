/*
 * Network contract for loading an account's messages and sending new ones, reporting through
 * OnConversationListener.
 */
package com.pellenex.eld.chat.conversation;

import com.pellenex.eld.webservice.messages.NewMessage;

import java.util.List;

public interface ConversationInteractor {
    void getMessages(OnConversationListener listener, String token,long userId,  long accountId);
    void sendMessage(List<NewMessage> message, String token, OnConversationListener listener);
}
