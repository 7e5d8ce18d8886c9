/*
 * View callbacks for the chat list, on top of BaseView's progress methods.
 */
package com.pellenex.eld.chat.list;

import com.pellenex.eld.base.BaseView;
import com.pellenex.eld.webservice.messages.Chat;

import java.util.List;

public interface MessageListView extends BaseView {
    void onListLoaded(List<Chat> list);

    void onListError();
}
