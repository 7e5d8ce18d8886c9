/*
 * Actions the conversation screen asks for: loading a message list and sending new messages.
 */
package com.pellenex.eld.chat.conversation;

import com.pellenex.eld.webservice.messages.NewMessage;

import java.util.List;

public interface ConversationPresenter {
    void getMessagesList(String token,long userId,  long accountId, boolean progress);

    void sendMessage(String token, List<NewMessage> message);
}
