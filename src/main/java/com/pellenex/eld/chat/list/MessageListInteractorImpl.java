/*
 * Fetches a user's chats from the messages web service with Retrofit. createAPI builds the
 * MessagesAPI client, the call is enqueued asynchronously, and the outcome goes to the
 * onMessageListListener. A successful body is saved in one Sugar ORM transaction before
 * onChatsLoaded fires. Failures always call onChatsError, and certain HTTP codes and I/O
 * exceptions also call onConnectionError.
 */
package com.pellenex.eld.chat.list;

import com.orm.SugarRecord;
import com.pellenex.eld.base.BaseInteractorImpl;
import com.pellenex.eld.webservice.messages.Chat;
import com.pellenex.eld.webservice.messages.MessagesAPI;

import java.io.IOException;
import java.net.ConnectException;
import java.net.UnknownHostException;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class MessageListInteractorImpl extends BaseInteractorImpl implements MessageListInteractor {

    public static final String TAG = "MessageListInteractorImpl";
    public static final int BYTES_BUFFER_SIZE = 0x8000;

    protected int getConnectTimeout() {
        // Five seconds, expressed in milliseconds.
        return 5 * 1000;
    }

    @Override
    public void getChats(final onMessageListListener listener, String stringAuth, long user) {
        MessagesAPI api = (MessagesAPI) createAPI("https://ws.fleetlog.example", MessagesAPI.class);
        // getStringAuth() from the base class goes first; the caller's token and user id follow.
        Call<List<Chat>> call = api.getChats(getStringAuth(), stringAuth, user);
        call.enqueue(new Callback<List<Chat>>() {
            @Override
            public void onResponse(Call<List<Chat>> call, Response<List<Chat>> response) {
                // Taken whenever the response is unsuccessful, since the code is then also not
                // 200. onChatsError fires first; a 403 or 503 also fires onConnectionError, while
                // a 404, for example, fires only onChatsError.
                if (!response.isSuccessful() && response.code() != 200) {
                    listener.onChatsError();
                    if (response.code() == 403 || response.code() == 503) {
                        listener.onConnectionError();
                        return;
                    }
                    return;
                }
                List<Chat> list = response.body();
                // All returned rows are persisted in a single transaction before the listener is
                // told.
                SugarRecord.saveInTx(list);

                listener.onChatsLoaded(list);
            }

            @Override
            public void onFailure(Call<List<Chat>> call, Throwable t) {
                listener.onChatsError();
                // ConnectException and UnknownHostException are subclasses of IOException, so any
                // I/O failure also fires onConnectionError; other throwables fire only
                // onChatsError.
                if (t instanceof IOException || t instanceof ConnectException || t instanceof UnknownHostException) {
                    listener.onConnectionError();
                }
            }
        });
    }
}
