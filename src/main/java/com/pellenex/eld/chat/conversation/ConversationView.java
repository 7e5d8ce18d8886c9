/*
 * Screen callbacks for load and send results, on top of BaseView's progress and connection hooks.
 */
package com.pellenex.eld.chat.conversation;

import com.pellenex.eld.base.BaseView;
import com.pellenex.eld.webservice.messages.Message;

import java.util.List;

public interface ConversationView extends BaseView {
    void onListMessagesLoaded(List<Message> messages);

    void onListMessagesError();

    void onSendMessageSuccess(List<Message> messages);

    void onSendMessageError();
}
