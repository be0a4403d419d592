/*
 * Checks file transfers over the loopback link, where Ann's chat sends to her own server. A 4 MiB
 * file goes out with progress reports and arrives byte for byte in Downloads/ShareX. A send with
 * the server stopped ends the sending job. A received file is complete by the time the chat is
 * told. A file that cannot be stored, or whose stream stops short, is marked failed and writes no
 * received history. A received video opens in a viewer when tapped.
 */
package com.elrilin.sharex.chat;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.elrilin.sharex.R;
import com.elrilin.sharex.XShareApplication;
import com.elrilin.sharex.connection_handlers.connection.MessageType;
import com.elrilin.sharex.connection_handlers.connection.SocketData;
import com.elrilin.sharex.connection_handlers.connection.SocketManager;
import com.elrilin.sharex.connection_handlers.connection.base.XServerSocket;
import com.elrilin.sharex.db.DBHelper;
import com.elrilin.sharex.module.FilePath;
import com.elrilin.sharex.ui.chat.ChatActivity;
import com.elrilin.sharex.ui.chat.models.XMessage;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Random;
import java.util.concurrent.CountDownLatch;

@RunWith(RobolectricTestRunner.class)
public class ChatFileTest extends ChatTestBase {

    @Test
    public void selectedFileIsSentWithProgressAndLandsInTheReceivedFolder() throws Exception {
        // 4 × 1024 × 1024 + 123 = 4,194,427 bytes, with a 123-byte tail that is not a power of
        // two; the fixed seed 7 makes the content the same on every run.
        byte[] data = new byte[4 * 1024 * 1024 + 123];
        new Random(7).nextBytes(data);
        File report = file("Documents/report.pdf", data);
        FilePath selected = new FilePath(report.getAbsolutePath());
        XShareApplication.sendSelectedItems.put(selected.getIdentity(), selected);

        CountDownLatch sending = holdSending();
        ChatActivity chat = openChat();
        Recorder recorder = new Recorder();
        sending.countDown();
        // The chat emptied the selection while it opened.
        assertTrue(XShareApplication.sendSelectedItems.isEmpty());
        XMessage message = messages().get(0);
        assertEquals(MessageType.file, message.getType());
        assertEquals("report.pdf", ((TextView) row(chat, 0).findViewById(R.id.tv_file_name)).getText().toString());

        // The sender and the receiver are the same app, so the copy goes through the Downloads
        // provider into this test's own shared storage.
        File copy = new File(receivedFolder(), "report.pdf");
        // The length check alone could pass before the transfer is finished, so the test also
        // waits for the receive callback.
        waitUntil("the copy is complete", 30, () -> copy.length() == data.length && !recorder.received.isEmpty());
        // The message's status is COMPLETED and a 100 % report has been seen.
        waitUntil("the row completed", 10, () -> message.getStatus() == SocketManager.SendStatus.COMPLETED
                && recorder.sendProgress.contains(100f));
        assertArrayEquals(data, Files.readAllBytes(copy.toPath()));
        // Progress strictly between 0 and 100 shows that reports came on the way and not only at
        // the start and end.
        assertTrue("progress shown on the way", recorder.sendProgress.stream().anyMatch(p -> p > 0 && p < 100));
        assertTrue(recorder.receiveProgress.stream().anyMatch(p -> p > 0 && p < 100));

        // Once the row is done, both the progress bar and the percentage are gone; the extension
        // comes from the file name.
        View done = rowShows(chat, 0, "done", r -> gone(r, R.id.pb_sending) && gone(r, R.id.percentage));
        assertEquals("pdf", ((TextView) done.findViewById(R.id.tvExtension)).getText().toString());
    }

    @Test
    public void fileForAPartnerOutOfReachEndsTheJob() throws Exception {
        // Bob is out of range: no socket to him opens
        Field server = SocketManager.class.getDeclaredField("serverSocket");
        server.setAccessible(true);
        ((XServerSocket) server.get(SocketManager.getInstance())).stop();
        FilePath selected = new FilePath(file("Documents/a.txt", new byte[10]).getAbsolutePath());
        XShareApplication.sendSelectedItems.put(selected.getIdentity(), selected);
        openChat();
        // The job starts when the chat opens and must turn itself off within 20 s.
        assertTrue(SocketManager.getInstance().isSendingJob());
        waitUntil("the job gives up", 20, () -> !SocketManager.getInstance().isSendingJob());
    }

    @Test
    public void receivedFileHoldsEveryByteWhenTheChatIsTold() throws Exception {
        openChat();
        File copy = new File(receivedFolder(), "notes.txt");
        // A synchronized list, because the thread that delivers the callback writes it while the
        // test thread reads it.
        List<Long> lengths = Collections.synchronizedList(new ArrayList<>());
        // The Recorder registers itself in its constructor, so the anonymous instance needs no
        // variable.
        new Recorder() {
            @Override
            public void receiveMessage(SocketData data, String content) {
                // The file's length is recorded at the moment the chat is told, before the report
                // is passed on.
                lengths.add(copy.length());
                super.receiveMessage(data, content);
            }
        };
        peer().send(MessageType.file, "notes.txt", new byte[1000]);
        waitUntil("Bob's file is reported", 10, () -> !lengths.isEmpty());
        // 1000 means the whole payload was on disk before receiveMessage ran.
        assertEquals(1000L, (long) lengths.get(0));
    }

    @Test
    public void fileThatCannotBeStoredOrIsCutOffIsMarkedFailedAndLeavesNoHistory() throws Exception {
        ChatActivity chat = openChat();
        // With full set, openFile throws, so the incoming scan.pdf cannot be stored.
        Downloads.full = true;
        peer().send(MessageType.file, "scan.pdf", new byte[1000]);
        waitUntil("the unstored file is reported", 10, () -> messages().size() == 1
                && messages().get(0).getStatus() == SocketManager.SendStatus.FAILED);
        View unstored = rowShows(chat, 0, "failed", r -> !gone(r, R.id.msg_status) && gone(r, R.id.pb_sending));
        // A failed row still shows the extension taken from the name.
        assertEquals("pdf", text(unstored, R.id.tvExtension));

        Downloads.full = false;
        Peer bob = peer();
        // Only 50000 of the 200000 declared bytes are written before Bob closes the socket.
        bob.send(MessageType.music, "song.mp3", new byte[200000], 50000);
        bob.close();
        waitUntil("the broken transfer is reported", 10, () -> messages().size() == 2
                && messages().get(1).getStatus() == SocketManager.SendStatus.FAILED);
        // A music row hides a view called progressBar, while a file row hides pb_sending.
        rowShows(chat, 1, "failed", r -> !gone(r, R.id.msg_status) && gone(r, R.id.progressBar));
        // Neither failed transfer wrote a received history entry.
        assertTrue(new DBHelper(app).getAllHistory("receiver").isEmpty());
    }

    @Test
    public void aTapOnAReceivedVideoOpensItInAPlayer() throws Exception {
        ChatActivity chat = openChat();
        peer().send(MessageType.video, "clip.mp4", new byte[3000]);
        waitUntil("the video arrived", 10, () -> messages().size() == 1
                && messages().get(0).getStatus() == SocketManager.SendStatus.COMPLETED);
        View done = rowShows(chat, 0, "done", r -> gone(r, R.id.progressBar));
        done.findViewById(R.id.chatting_content_iv).performClick();
        Intent play = shadowOf(chat).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, play.getAction());
        // The player intent has a video type and a URI with a scheme.
        assertTrue(play.getType(), play.getType().startsWith("video/"));
        assertNotNull("a player can open it", play.getData().getScheme());
    }
}
