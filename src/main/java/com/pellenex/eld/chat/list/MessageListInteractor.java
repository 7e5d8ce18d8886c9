/*
 * Starts an asynchronous chat fetch whose outcome reaches the listener.
 */
package com.pellenex.eld.chat.list;

public interface MessageListInteractor {
    void getChats(final onMessageListListener listener, String stringAuth, long user);
}
