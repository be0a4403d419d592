package com.elrilin.sharex.chat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.elrilin.sharex.R;
import com.elrilin.sharex.connection_handlers.connection.MessageType;
import com.elrilin.sharex.connection_handlers.connection.SocketManager;
import com.elrilin.sharex.ui.chat.ChatActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.nio.charset.StandardCharsets;

@RunWith(RobolectricTestRunner.class)
public class ChatTextTest extends ChatTestBase {

    @Test
    public void textGoesOutOverTheSocketAndTheReplyShowsAsReceived() throws Exception {
        ChatActivity chat = openChat();
        assertEquals("Bob", ((TextView) chat.findViewById(R.id.txt_title)).getText().toString());
        Recorder recorder = new Recorder();

        EditText input = chat.findViewById(R.id.et_sendmessage);
        input.setText("Hello Bob");
        View send = chat.findViewById(R.id.btn_send);
        assertEquals(View.VISIBLE, send.getVisibility());
        send.performClick();

        waitUntil("the text reached port 7078", 10, () -> recorder.received.contains("text::Hello Bob"));
        waitUntil("the text row completed", 5, () -> messages().get(0).getStatus() == SocketManager.SendStatus.COMPLETED);
        View sent = rowShows(chat, 0, "sent", r -> gone(r, R.id.pb_sending) && gone(r, R.id.msg_status));
        assertEquals("", input.getText().toString());
        assertEquals("Hello Bob", ((TextView) sent.findViewById(R.id.tv_chatcontent)).getText().toString());
        assertEquals(R.drawable.male1, avatar(sent));

        peer().send(MessageType.text, null, "Hi Ann".getBytes(StandardCharsets.UTF_8));
        waitUntil("Bob's text arrived", 10, () -> messages().size() == 2);
        assertFalse(messages().get(1).isSendDirection());
        View received = rowShows(chat, 1, "Bob's text", r -> text(r, R.id.tv_chatcontent).equals("Hi Ann"));
        assertEquals(R.drawable.male2, avatar(received));
        assertTrue(recorder.received.contains("text:Bob:Hi Ann"));
    }

    private static int avatar(View row) {
        return shadowOf(((ImageView) row.findViewById(R.id.iv_userhead)).getDrawable()).getCreatedFromResId();
    }

    @Test
    public void aTapOnTheInputShowsTheLastMessageOfALongChat() throws Exception {
        ChatActivity chat = openChat();
        Peer bob = peer();
        for (int i = 0; i < 20; i++)
            bob.send(MessageType.text, null, ("line " + i).getBytes(StandardCharsets.UTF_8));
        LinearLayoutManager layout = (LinearLayoutManager) ((RecyclerView) chat.findViewById(R.id.list)).getLayoutManager();
        waitUntil("Bob's last text shows", 20, () -> messages().size() == 20 && layout.findLastVisibleItemPosition() == 19);
        assertTrue("longer than one screen", layout.findFirstVisibleItemPosition() > 0);

        chat.findViewById(R.id.edittext_layout).performClick();
        idle();
        assertEquals(19, layout.findLastVisibleItemPosition());
    }
}
