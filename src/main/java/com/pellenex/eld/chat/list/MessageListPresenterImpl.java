/*
 * Connects MessageListView with MessageListInteractor. getList shows the swipe spinner, then
 * starts the fetch with itself as the listener. Each listener callback posts its view updates
 * through runOnUiThread, so the Context given to the constructor must be an Activity or the cast
 * throws.
 */
package com.pellenex.eld.chat.list;

import android.app.Activity;
import android.content.Context;

import com.pellenex.eld.base.BaseView;
import com.pellenex.eld.webservice.messages.Chat;

import java.util.List;

public class MessageListPresenterImpl implements MessageListPresenter, onMessageListListener {

    private MessageListView view;
    private MessageListInteractor interactor;
    private Context mContext;

    public MessageListPresenterImpl(Context context, MessageListView view) {
        this.view = view;
        this.interactor = new MessageListInteractorImpl();
        this.mContext = context;
    }

    @Override
    public void getList(String stringAuth, long user) {
        view.showProgress(BaseView.ProgressType.PROGRESS_SWIPE);
        interactor.getChats(this, stringAuth, user);
    }

    /**
     * {@link onMessageListListener}*/

    @Override
    public void onChatsLoaded(final List<Chat> list) {
        ((Activity)mContext).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                view.onListLoaded(list);
                view.hideProgress();
            }
        });
    }

    @Override
    public void onChatsError() {
        ((Activity)mContext).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                view.onListError();
                view.hideProgress();
            }
        });
    }

    @Override
    public void onConnectionError() {
        ((Activity)mContext).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Both calls are posted in the order the interactor makes them, so the
                // onChatsError rebuild is queued before this one; here the progress is hidden
                // before onConnectionFailed swaps in the no-connection empty view.
                view.hideProgress();
                view.onConnectionFailed();
            }
        });
    }
}
