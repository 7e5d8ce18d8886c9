/*
 * Sits between ConversationActivity and ConversationInteractorImpl. It forwards the view's
 * requests to the interactor and receives the results as OnConversationListener. Every callback is
 * re-posted to the UI thread through the Activity passed as context, so that context must be an
 * Activity. The view is changed only from that thread.
 */
package com.pellenex.eld.chat.conversation;

import android.app.Activity;
import android.content.Context;

import com.pellenex.eld.base.BaseView;
import com.pellenex.eld.webservice.messages.Message;
import com.pellenex.eld.webservice.messages.NewMessage;
import com.pellenex.eld.webservice.messages.ResponseMessage;
import com.pellenex.eld.webservice.messages.ResponseMessageObject;

import java.util.ArrayList;
import java.util.List;

public class ConversationPresenterImpl implements ConversationPresenter, OnConversationListener {

    private ConversationView view;
    private ConversationInteractor interactor;
    private Context mContext;

    public ConversationPresenterImpl(Context context, ConversationView view) {
        this.view = view;
        this.interactor = new ConversationInteractorImpl();
        mContext = context;
    }
    @Override
    public void getMessagesList(String token,long userId,  long accountId, boolean progress) {
        if (progress) {
            // Only an explicit load shows the blocking dialog; background polls pass false and
            // stay silent.
            view.showProgress(BaseView.ProgressType.PROGRESS_DIALOG);
        }
        interactor.getMessages(this, token, userId, accountId);
    }

    @Override
    public void sendMessage(String token, List<NewMessage> message) {
        interactor.sendMessage(message, token, this);
    }

    @Override
    public void onMessagesLoaded(final List<Message> messages) {
        ((Activity) mContext).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                view.onListMessagesLoaded(messages);
                view.hideProgress();
            }
        });
    }

    @Override
    public void onMessagesError() {
        ((Activity) mContext).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Progress is hidden before the error callback, so the view can react with loading
                // already finished.
                view.hideProgress();
                view.onListMessagesError();
            }
        });
    }

    @Override
    public void onSendMessageSuccess(final ResponseMessage response) {
        ((Activity) mContext).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                List<Message> messages = new ArrayList<>();
                // Each confirmed item becomes a Message marked as sent by the user, so the adapter
                // renders it with the outgoing layout.
                for (ResponseMessageObject item : response.getMessagesSucess()){
                    Message message = new Message();
                    message.setDatetimeSent(item.getDatetimeCreation());
                    message.setUserId(item.getSourceUserId());
                    message.setAccountId(item.getTargetAccountId());
                    message.setMessage(item.getMessage());
                    message.setSentByUser(true);
                    messages.add(message);
                }
                view.onSendMessageSuccess(messages);
                view.hideProgress();
            }
        });
    }

    @Override
    public void onSendMessageError() {
        ((Activity) mContext).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                view.onSendMessageError();
                view.hideProgress();
            }
        });
    }
}
