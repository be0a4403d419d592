/*
 * Drives a chat with Bob end to end under Robolectric: Ann's typed text goes out to port 7078 and
 * shows up in the Recorder's received list, and Bob's reply comes back as a received row. Other
 * cases write a raw framed message to port 7078 in pieces, fire thirty sends at once, and check
 * that tapping the input keeps the newest row of a long chat on screen. openChat, peer, messages,
 * rowShows and the waiting helpers come from ChatTestBase. Each test creates its Recorder only
 * after the chat is open.
 */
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
import com.elrilin.sharex.connection_handlers.connection.SocketData;
import com.elrilin.sharex.connection_handlers.connection.SocketManager;
import com.elrilin.sharex.ui.chat.ChatActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayOutputStream;
import java.net.Socket;
import java.nio.ByteBuffer;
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

        // Recorded entries read type, sender and text joined by colons; Ann's own send carries an
        // empty sender, hence the double colon.
        waitUntil("the text reached port 7078", 10, () -> recorder.received.contains("text::Hello Bob"));
        // The checks on the sent row below need the send to have finished, so the test first waits
        // for COMPLETED on row 0.
        waitUntil("the text row completed", 5, () -> messages().get(0).getStatus() == SocketManager.SendStatus.COMPLETED);
        View sent = rowShows(chat, 0, "sent", r -> gone(r, R.id.pb_sending) && gone(r, R.id.msg_status));
        // A send also clears the input box.
        assertEquals("", input.getText().toString());
        assertEquals("Hello Bob", ((TextView) sent.findViewById(R.id.tv_chatcontent)).getText().toString());
        // Sent and received rows carry different avatars: male1 here, male2 for Bob's row below.
        assertEquals(R.drawable.male1, avatar(sent));

        peer().send(MessageType.text, null, "Hi Ann".getBytes(StandardCharsets.UTF_8));
        waitUntil("Bob's text arrived", 10, () -> messages().size() == 2);
        // isSendDirection false marks index 1 as an incoming message.
        assertFalse(messages().get(1).isSendDirection());
        View received = rowShows(chat, 1, "Bob's text", r -> text(r, R.id.tv_chatcontent).equals("Hi Ann"));
        assertEquals(R.drawable.male2, avatar(received));
        // The incoming text also reaches the recorder, this time with Bob in the sender field.
        assertTrue(recorder.received.contains("text:Bob:Hi Ann"));
    }

    /** Bob's long text reaches Ann in pieces: the header split in two, a character split between reads. */
    @Test
    public void textArrivingInPiecesShowsWhole() throws Exception {
        openChat();
        Recorder recorder = new Recorder();
        String text = "Grüße aus Köln!" + "ж".repeat(40000);
        // The three umlauts take two UTF-8 bytes each and so does every ж, so the payload is 18 +
        // 80000 = 80018 bytes.
        byte[] payload = text.getBytes(StandardCharsets.UTF_8);
        byte[] header = SocketData.builder().sender("Bob").messageId("m1").messageType(MessageType.text)
                .fileSize(payload.length).build().toByteArray();
        ByteArrayOutputStream frame = new ByteArrayOutputStream();
        // Frame layout: an 8-byte big-endian header length, the header, then the payload, whose
        // size the header already states as fileSize.
        frame.write(ByteBuffer.allocate(8).putLong(header.length).array());
        frame.write(header);
        frame.write(payload);
        byte[] all = frame.toByteArray();
        try (Socket bob = new Socket("127.0.0.1", 7078)) {
            // Pieces: bytes 0 to 19 (the length plus only the header's first 12 bytes), then up to
            // 65535 payload bytes, then the last 14483; 65535 - 18 = 65517 bytes into the ж run is
            // odd, so one ж's two bytes land in different pieces.
            int[] cuts = {0, 20, 8 + header.length + 65535, all.length};
            for (int i = 1; i < cuts.length; i++) {
                bob.getOutputStream().write(all, cuts[i - 1], cuts[i] - cuts[i - 1]);
                bob.getOutputStream().flush();
                // The pause gives the receiver time to read each piece separately instead of all
                // at once.
                Thread.sleep(300);
            }
            waitUntil("Bob's text arrived", 10, () -> !recorder.received.isEmpty());
        }
        // The whole text, umlauts and split character intact, must arrive as a single entry.
        assertEquals("text:Bob:" + text, recorder.received.get(0));
    }

    /** Each send runs on a thread of its own, and they share one socket to Bob. */
    @Test
    public void textsSentAtOnceAllArrive() {
        openChat();
        Recorder recorder = new Recorder();
        for (int i = 0; i < 30; i++)
            SocketManager.getInstance().send(MessageType.text, null, i + "x".repeat(30000), "Ann", "127.0.0.1", 7078, null, "m" + i);
        waitUntil("all thirty reached port 7078", 15, () -> recorder.received.size() == 30);
    }

    private static int avatar(View row) {
        // Asks Robolectric's shadow which drawable resource the avatar was created from, so it can
        // be compared with R.drawable ids.
        return shadowOf(((ImageView) row.findViewById(R.id.iv_userhead)).getDrawable()).getCreatedFromResId();
    }

    @Test
    public void aTapOnTheInputShowsTheLastMessageOfALongChat() throws Exception {
        ChatActivity chat = openChat();
        Peer bob = peer();
        // Twenty lines from Bob, more than one screen holds, as checked below.
        for (int i = 0; i < 20; i++)
            bob.send(MessageType.text, null, ("line " + i).getBytes(StandardCharsets.UTF_8));
        LinearLayoutManager layout = (LinearLayoutManager) ((RecyclerView) chat.findViewById(R.id.list)).getLayoutManager();
        waitUntil("Bob's last text shows", 20, () -> messages().size() == 20 && layout.findLastVisibleItemPosition() == 19);
        // A first visible position above 0 shows the list had to scroll to bring row 19 into view.
        assertTrue("longer than one screen", layout.findFirstVisibleItemPosition() > 0);

        // After a tap on the input area the newest row, index 19, must still be the last one
        // visible.
        chat.findViewById(R.id.edittext_layout).performClick();
        idle();
        assertEquals(19, layout.findLastVisibleItemPosition());
    }
}
