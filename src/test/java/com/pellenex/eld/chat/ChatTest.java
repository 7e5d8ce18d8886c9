/*
 * Walks a signed-in driver from MessageListActivity to ConversationActivity against StubServer.
 * The list shows the one seeded conversation, and a click on it starts the conversation screen. A
 * typed message is posted and stored on the server. A message sent by another client appears only
 * after the conversation's 20 s refresh. The tall w480dp-h2000dp screen lets the recycler views
 * lay out their rows so child views can be read.
 */
package com.pellenex.eld.chat;

import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.widget.EditText;
import android.widget.TextView;

import com.pellenex.eld.R;
import com.pellenex.eld.chat.conversation.ConversationActivity;
import com.pellenex.eld.chat.conversation.ConversationInteractorImpl;
import com.pellenex.eld.chat.conversation.OnConversationListener;
import com.pellenex.eld.chat.list.MessageListActivity;
import com.pellenex.eld.home.SignedInDriver;
import com.pellenex.eld.stubs.server.StubServer;
import com.pellenex.eld.util.DateUtils;
import com.pellenex.eld.webservice.messages.Message;
import com.pellenex.eld.webservice.messages.NewMessage;
import com.pellenex.eld.webservice.messages.ResponseMessage;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.time.Duration;
import java.util.Collections;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** Chat list and conversation of a signed-in driver against the server stand-in. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w480dp-h2000dp")
public class ChatTest extends SignedInDriver {

    @Test
    public void listOpensConversationThatSendsAndRefreshes() throws Exception {
        MessageListActivity list = Robolectric.buildActivity(MessageListActivity.class).setup().visible().get();
        RecyclerView rows = list.findViewById(R.id.recyclerview);
        // Both counts are awaited: the adapter must hold the row, and the RecyclerView must have
        // laid it out as a child before its views are read.
        until(() -> rows.getAdapter().getItemCount() == 1 && rows.getChildCount() == 1);
        TextView last = rows.getChildAt(0).findViewById(R.id.subtitle);
        assertEquals("Welcome aboard. Drive safe.", last.getText().toString());
        // The click only records the started intent, so the conversation screen is built by hand
        // from it.
        rows.getChildAt(0).findViewById(R.id.layout).performClick();
        Intent next = shadowOf(list).getNextStartedActivity();
        assertEquals(ConversationActivity.class.getName(), next.getComponent().getClassName());

        ConversationActivity chat = Robolectric.buildActivity(ConversationActivity.class, next).setup().visible().get();
        RecyclerView bubbles = chat.findViewById(R.id.recyclerview);
        // one date header and the account's message
        until(() -> bubbles.getAdapter().getItemCount() == 2);
        ((EditText) chat.findViewById(R.id.message)).setText("Loaded, leaving now");
        chat.findViewById(R.id.send).performClick();
        // a header for today and the sent bubble
        until(() -> bubbles.getAdapter().getItemCount() == 4);
        // Row 1 is read because row 0 is the seeded welcome message.
        assertEquals("Loaded, leaving now", StubServer.get().rows("messages").get(1).get("message").getAsString());

        // a message the driver sent from elsewhere shows on the next 20 s refresh
        NewMessage other = new NewMessage();
        other.setMessage("Sent from the office tablet");
        other.setSourceUserId(user.getId());
        other.setTargetAccountId(1);
        other.setDatetimeCreation(DateUtils.getCurrentDateAsString("yyyy-MM-dd'T'HH:mm:ss.SSS", "UTC"));
        // A one-element array so the anonymous listener can set the flag.
        boolean[] sent = new boolean[1];
        // Sent through its own interactor, outside the screen, as another device would send it.
        new ConversationInteractorImpl().sendMessage(Collections.singletonList(other), user.getUserToken(), new OnConversationListener() {
            @Override public void onMessagesLoaded(List<Message> messages) { }
            @Override public void onMessagesError() { }
            @Override public void onSendMessageSuccess(ResponseMessage response) { sent[0] = true; }
            @Override public void onSendMessageError() { }
        });
        until(() -> sent[0]);
        // The screen has not asked for new messages yet, so the count is still 4.
        assertEquals(4, bubbles.getAdapter().getItemCount());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(20));
        // A fifth item: the new bubble falls under today's header, so only one item is added.
        until(() -> bubbles.getAdapter().getItemCount() == 5);
    }
}
