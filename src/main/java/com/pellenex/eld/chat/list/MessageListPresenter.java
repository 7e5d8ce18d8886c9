/*
 * Entry point for the list screen to request a user's chats.
 */
package com.pellenex.eld.chat.list;

public interface MessageListPresenter {
    void getList(String stringAuth, long user);
}
