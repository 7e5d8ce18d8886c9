/*
 * Receives the outcome of a chat fetch from the interactor.
 */
package com.pellenex.eld.chat.list;

import com.pellenex.eld.webservice.messages.Chat;

import java.util.List;

public interface onMessageListListener {
    void onChatsLoaded(List<Chat> list);
    void onChatsError();
    void onConnectionError();
}
