/*
 * Checks contact sharing over the loopback link, where Ann's chat sends to her own server and Peer
 * plays Bob. A contact picked before the chat opens goes out, shows as a sent row, and its avatar
 * starts nothing. A contact Bob sends shows as a received row, and a tap on its avatar starts the
 * system screen for inserting a contact with its name and numbers. A contact whose bytes stop
 * short shows as a failed row.
 */
package com.elrilin.sharex.chat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;

import com.google.gson.Gson;
import com.elrilin.sharex.R;
import com.elrilin.sharex.XShareApplication;
import com.elrilin.sharex.connection_handlers.connection.MessageType;
import com.elrilin.sharex.connection_handlers.connection.SocketManager;
import com.elrilin.sharex.ui.chat.ChatActivity;
import com.elrilin.sharex.ui.contact.model.ContactModel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.nio.charset.StandardCharsets;
import java.util.concurrent.CountDownLatch;

@RunWith(RobolectricTestRunner.class)
public class ChatContactTest extends ChatTestBase {

    @Test
    public void selectedContactGoesOutAndBobsContactOffersToBeSaved() throws Exception {
        // Carol has two numbers; the row shows only the first.
        ContactModel carol = contact("7", "Carol Diaz", "+1 555 0100", "+1 555 0199");
        XShareApplication.sendSelectedItems.put(carol.getIdentity(), carol);
        // Order matters: the chat takes the selected contact when it opens, and the Recorder can
        // only be built once the chat manager exists, so sending is held until the Recorder is in
        // place and then released.
        CountDownLatch sending = holdSending();
        ChatActivity chat = openChat();
        Recorder recorder = new Recorder();
        sending.countDown();

        String json = new Gson().toJson(carol);
        // The Recorder writes type:sender:content, so the expected string has an empty sender
        // between the two colons.
        waitUntil("the contact reached port 7078", 10, () -> recorder.received.contains("contact::" + json));
        View sent = rowShows(chat, 0, "Carol, sent", r -> text(r, R.id.textName).equals("Carol Diaz") && gone(r, R.id.progressBar));
        assertEquals("+1 555 0100", text(sent, R.id.textNumber));
        sent.findViewById(R.id.avatar_Contact).performClick();
        idle();
        // The sender's own contact row starts no activity when tapped.
        assertNull("one's own contact is not offered", shadowOf(chat).getNextStartedActivity());

        ContactModel dan = contact("9", "Dan Evans", "+44 20 7946 0000", "+44 7700 900123");
        // Bob's contact arrives as a framed contact message with no file name.
        peer().send(MessageType.contact, null, new Gson().toJson(dan).getBytes(StandardCharsets.UTF_8));
        View received = rowShows(chat, 1, "Dan, received", r -> text(r, R.id.textName).equals("Dan Evans") && gone(r, R.id.progressBar));
        assertEquals("+44 20 7946 0000", text(received, R.id.textNumber));
        received.findViewById(R.id.avatar_Contact).performClick();
        idle();

        // The save screen is started for a result; its name, phone and secondary_phone extras
        // carry the contact's name and its first and second numbers.
        Intent save = shadowOf(chat).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_INSERT, save.getAction());
        assertEquals("vnd.android.cursor.dir/raw_contact", save.getType());
        assertEquals("Dan Evans", save.getStringExtra("name"));
        assertEquals("+44 20 7946 0000", save.getStringExtra("phone"));
        assertEquals("+44 7700 900123", save.getStringExtra("secondary_phone"));
    }

    /**
     * Builds a contact whose numbers all carry the same type value 2, in the given order.
     */
    private static ContactModel contact(String id, String name, String... numbers) {
        ContactModel contact = new ContactModel();
        contact.id = id;
        contact.name = name;
        for (String number : numbers)
            contact.numbers.add(new ContactModel.ContactNumber(number, 2));
        return contact;
    }

    @Test
    public void aContactCutOffOnTheWayShowsAsFailed() throws Exception {
        ChatActivity chat = openChat();
        Peer bob = peer();
        // The JSON is 29 bytes and the header declares 29, but only the first 10 are written
        // before the socket closes, so the body is cut off.
        bob.send(MessageType.contact, null, "{\"id\":\"9\",\"name\":\"Dan Evans\"}".getBytes(StandardCharsets.UTF_8), 10);
        bob.close();
        waitUntil("the broken contact is reported", 10, () -> messages().size() == 1
                && messages().get(0).getStatus() == SocketManager.SendStatus.FAILED);
        // A failed row shows its status icon and no spinner.
        rowShows(chat, 0, "failed", r -> !gone(r, R.id.msg_status) && gone(r, R.id.progressBar));
    }
}
