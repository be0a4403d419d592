package com.elrilin.sharex.chat;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.widget.EditText;
import android.widget.TextView;

import com.elrilin.sharex.R;
import com.elrilin.sharex.connection_handlers.connection.SocketManager;
import com.elrilin.sharex.connection_handlers.connection.base.XServerSocket;
import com.elrilin.sharex.ui.chat.ChatActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.lang.reflect.Field;

@RunWith(RobolectricTestRunner.class)
public class ChatPartnerLostTest extends ChatTestBase {

    /** The ping goes out 30 s after the chat opens; with no pong within 3 s the partner counts as lost. */
    @Test
    public void partnerThatStopsAnsweringIsToldAsGone() throws Exception {
        ChatActivity chat = openChat();
        // Bob walks out of range: the end of the link that plays his phone (this app's own server) goes silent
        Field server = SocketManager.class.getDeclaredField("serverSocket");
        server.setAccessible(true);
        ((XServerSocket) server.get(SocketManager.getInstance())).stop();

        EditText input = chat.findViewById(R.id.et_sendmessage);
        input.setText("Are you there?");
        chat.findViewById(R.id.btn_send).performClick();
        idle();
        input.setText("Bob?");
        chat.findViewById(R.id.btn_send).performClick();
        idle();
        assertEquals(SocketManager.SendStatus.SENDING, messages().get(0).getStatus());
        rowShows(chat, 0, "still sending", r -> text(r, R.id.tv_chatcontent).equals("Are you there?"));

        waitUntil("Bob is reported gone", 45, () -> ShadowAlertDialog.getLatestAlertDialog() != null);
        AlertDialog told = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Bob has left the session.", shadowOf(told).getMessage().toString());
        assertEquals("Bob is disconnected", ((TextView) chat.findViewById(R.id.txt_statusUserConnected)).getText().toString());
    }
}
