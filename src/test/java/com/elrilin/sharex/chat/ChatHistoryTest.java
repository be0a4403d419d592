/*
 * Sends a photo and a text message and receives a contact from Bob, then checks the history rows
 * that the finished transfers leave. On the loopback link the photo also arrives at Ann's own
 * server, so it leaves one sent row and one received row. The history is grouped by date under the
 * "sent" and "receiver" keys.
 */
package com.elrilin.sharex.chat;

import static org.junit.Assert.assertEquals;

import android.widget.EditText;

import com.google.gson.Gson;
import com.elrilin.sharex.R;
import com.elrilin.sharex.XShareApplication;
import com.elrilin.sharex.connection_handlers.connection.MessageType;
import com.elrilin.sharex.connection_handlers.connection.SocketManager;
import com.elrilin.sharex.db.DBHelper;
import com.elrilin.sharex.module.FilePath;
import com.elrilin.sharex.ui.chat.ChatActivity;
import com.elrilin.sharex.ui.contact.model.ContactModel;
import com.elrilin.sharex.ui.history.model.History;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.text.DateFormat;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CountDownLatch;

@RunWith(RobolectricTestRunner.class)
public class ChatHistoryTest extends ChatTestBase {

    @Test
    public void everyCompletedTransferLeavesOneHistoryRow() throws Exception {
        // 50 whole blocks of 65535 bytes: the sender reports 100 % twice for this photo
        File beach = file("DCIM/beach.jpg", new byte[50 * 65535]);
        FilePath selected = new FilePath(beach.getAbsolutePath());
        XShareApplication.sendSelectedItems.put(selected.getIdentity(), selected);
        CountDownLatch sending = holdSending();
        ChatActivity chat = openChat();
        Recorder recorder = new Recorder();
        sending.countDown();
        // The text message goes out through the send button beside the typed text.
        EditText input = chat.findViewById(R.id.et_sendmessage);
        input.setText("see you");
        chat.findViewById(R.id.btn_send).performClick();
        ContactModel dan = new ContactModel();
        dan.id = "9";
        dan.name = "Dan Evans";
        dan.numbers.add(new ContactModel.ContactNumber("+44 20 7946 0000", 2));
        String json = new Gson().toJson(dan);
        peer().send(MessageType.contact, null, json.getBytes(StandardCharsets.UTF_8));

        DBHelper db = new DBHelper(app);
        // There are three 100 % reports: the photo gives two, as the comment above says, and the
        // text message, the one other outgoing item, gives the third. Two received history rows,
        // the contact and the photo copy, show that all transfers are done.
        waitUntil("all went through", 20, () -> recorder.sendProgress.stream().filter(p -> p == 100f).count() == 3
                && messages().size() == 3 && messages().stream().allMatch(m -> m.getStatus() == SocketManager.SendStatus.COMPLETED)
                && db.getAllHistory("receiver").values().stream().mapToInt(List::size).sum() == 2);

        // The history is keyed by the medium-style date in the default locale, so every item made
        // in this run sits under today's key.
        String today = DateFormat.getDateInstance(DateFormat.MEDIUM).format(new Date());
        Map<String, List<History>> sent = db.getAllHistory("sent");
        assertEquals(List.of(today), List.copyOf(sent.keySet()));
        // A single sent row, although the photo reported 100 % twice.
        assertEquals(1, sent.get(today).size());
        History photo = sent.get(today).get(0);
        assertEquals("beach.jpg", photo.getFileName());
        assertEquals("image", photo.getType());
        assertEquals(beach.getAbsolutePath(), photo.getPath());
        // 50 × 65535 = 3,276,750 bytes; divided by 1,048,576 this is about 3.12, shown as "3.1
        // MB".
        assertEquals("3.1 MB", photo.getSize());
        // The device ID holds the partner's name.
        assertEquals("Bob", photo.getDeviceID());

        List<History> received = db.getAllHistory("receiver").get(today);
        History contact = received.stream().filter(h -> h.getType().equals("contact")).findFirst().get();
        assertEquals("Dan Evans", contact.getFileName());
        // A received contact's history keeps the exact JSON that arrived.
        assertEquals(json, contact.getData());
        History copy = received.stream().filter(h -> h.getType().equals("image")).findFirst().get();
        // The photo received from the link points into Downloads/ShareX.
        assertEquals(new File(receivedFolder(), "beach.jpg").getAbsolutePath(), copy.getPath());
    }
}
