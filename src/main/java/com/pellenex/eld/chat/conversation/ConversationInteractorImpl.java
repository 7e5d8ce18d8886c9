/*
 * Sends both chat requests asynchronously with Retrofit, through an API built by
 * BaseInteractorImpl with a 5-second connect timeout. A successful load is saved locally with
 * Sugar before the listener hears of it. Sends are reported straight back. A non-success status or
 * a transport failure always maps to the matching error callback, with no details passed on.
 */
package com.pellenex.eld.chat.conversation;

import com.orm.SugarRecord;
import com.pellenex.eld.base.BaseInteractorImpl;
import com.pellenex.eld.webservice.messages.Message;
import com.pellenex.eld.webservice.messages.MessagesAPI;
import com.pellenex.eld.webservice.messages.NewMessage;
import com.pellenex.eld.webservice.messages.ResponseMessage;

import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class ConversationInteractorImpl extends BaseInteractorImpl implements ConversationInteractor{

    public static final String TAG = "ConversationInteractorImpl";

    @Override
    protected int getConnectTimeout() {
        // Connect timeout in milliseconds that BaseInteractorImpl uses when it builds the API
        // client.
        return 5000;
    }

    public static final int BYTES_BUFFER_SIZE = 1024 * 32;

    @Override
    public void getMessages(final OnConversationListener listener, String token, long userId, long accountId) {
        // A fresh API instance is created for every call; nothing is cached between requests.
        MessagesAPI messagesAPI = (MessagesAPI) createAPI("https://ws.chat-backend.example", MessagesAPI.class);
        Call<List<Message>> call = messagesAPI.getMessages(getStringAuth(), token, userId, accountId);
        call.enqueue(new Callback<List<Message>>() {
            @Override
            public void onResponse(Call<List<Message>> call, Response<List<Message>> response) {
                if (response.isSuccessful() || response.code() == 200) {
                    List<Message> messages = response.body();
                    // Messages are persisted before the listener is notified, so the local copy is
                    // written even if the screen has gone.
                    SugarRecord.saveInTx(messages);
                    listener.onMessagesLoaded(messages);
                } else {
                    listener.onMessagesError();
                }
            }

            @Override
            public void onFailure(Call<List<Message>> call, Throwable t) {
                // Failures and non-success statuses are reported the same way, so callers cannot
                // tell them apart.
                listener.onMessagesError();
            }
        });
    }

    @Override
    public void sendMessage(List<NewMessage> message, String token, final OnConversationListener listener) {

        MessagesAPI messagesAPI = (MessagesAPI) createAPI("https://ws.chat-backend.example", MessagesAPI.class);
        Call<ResponseMessage> call = messagesAPI.sendMessage(getStringAuth(), token, message);
        call.enqueue(new Callback<ResponseMessage>() {
            @Override
            public void onResponse(Call<ResponseMessage> call, Response<ResponseMessage> response) {
                if (response.isSuccessful() || response.code() == 200) {
                    ResponseMessage data = response.body();
                    // The raw ResponseMessage goes to the listener; turning it into Message
                    // objects is left to the presenter.
                    listener.onSendMessageSuccess(data);
                } else {
                    listener.onSendMessageError();
                }
            }

            @Override
            public void onFailure(Call<ResponseMessage> call, Throwable t) {
                listener.onSendMessageError();
            }
        });
    }
}
