/*
 * Declares the Retrofit calls for messaging: the latest chats for a user, the message history
 * between a user and an account, and posting a batch of new messages. Every call sends the same
 * JSON and language headers, plus Authorization and token-x values that the caller supplies. The
 * send call's reply separates accepted messages from failed ones.
 */
package com.pellenex.eld.webservice.messages;

import java.util.List;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.Header;
import retrofit2.http.Headers;
import retrofit2.http.POST;
import retrofit2.http.Query;

public interface MessagesAPI {

    @Headers({"Accept: application/json", "Content-Type: application/json; charset=utf-8", "Accept-Language: en"})
    @GET("messagesRecord/findLastMessages")
    Call<List<Chat>> getChats(@Header("Authorization") String auth, @Header("token-x") String token, @Query("userId") long userId);

    @Headers({"Accept: application/json", "Content-Type: application/json; charset=utf-8", "Accept-Language: en"})
    @GET("messagesRecord/getMessagesDetailChat")
    Call<List<Message>> getMessages(@Header("Authorization") String auth, @Header("token-x") String token,
                                   @Query("userId") long userId, @Query("accountId") long accountId);

    /**
     * The whole list is serialized as one JSON array body, so several queued messages go out in a
     * single request.
     */
    @Headers({"Accept: application/json", "Content-Type: application/json; charset=utf-8", "Accept-Language: en"})
    @POST("messagesRecord/sendMessageBySourceUser")
    Call<ResponseMessage> sendMessage(@Header("Authorization") String auth, @Header("token-x") String token, @Body List<NewMessage> eventList);


}
