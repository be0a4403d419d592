package com.elrilin.sharex.chat;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.elrilin.sharex.R;
import com.elrilin.sharex.XShareApplication;
import com.elrilin.sharex.connection_handlers.connection.MessageType;
import com.elrilin.sharex.connection_handlers.connection.SocketData;
import com.elrilin.sharex.connection_handlers.connection.SocketManager;
import com.elrilin.sharex.ui.MainActivity;
import com.elrilin.sharex.ui.chat.ChatActivity;
import com.elrilin.sharex.ui.chat.XChatManager;
import com.elrilin.sharex.ui.chat.models.XMessage;
import com.elrilin.sharex.ui.discovery.ConnectedDeviceModel;

import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.OutputStream;
import java.net.Socket;
import java.nio.ByteBuffer;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.function.BooleanSupplier;
import java.util.function.Predicate;

import io.reactivex.rxjava3.plugins.RxJavaPlugins;
import io.reactivex.rxjava3.schedulers.Schedulers;

/**
 * Ann's phone after connecting to Bob: the main screen has run, Bob (avatar male2) is the partner
 * at 127.0.0.1 and the socket manager listens on port 7078 of this machine. Whatever the chat
 * sends to Bob reaches this same app's server. {@link Peer} plays Bob's phone writing to Ann.
 */
public abstract class ChatTestBase {
    protected final Application app = RuntimeEnvironment.getApplication();
    /**
     * Every opened activity, so closeAll can destroy them newest first.
     */
    private final List<ActivityController<?>> opened = new ArrayList<>();
    private final List<Peer> peers = new ArrayList<>();
    /**
     * Runs the held io-scheduler tasks; closeAll shuts it down.
     */
    private final ExecutorService io = Executors.newCachedThreadPool();

    @Before
    public void connectedToBob() {
        // commit writes before it returns, so the screens opened next read Ann's name and avatar.
        app.getSharedPreferences("user", Context.MODE_PRIVATE).edit()
                .putString("name", "Ann").putInt("img_drawable", R.drawable.male1).commit();
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.CAMERA,
                Manifest.permission.READ_CONTACTS);
        // The main screen runs before the provider and the socket manager are set up.
        open(MainActivity.class, new Intent(app, MainActivity.class));
        // Registered under the media store's authority, so the app's media-store calls reach
        // Downloads.
        Robolectric.setupContentProvider(Downloads.class, MediaStore.AUTHORITY);
        ConnectedDeviceModel.ConnectedUser bob = new ConnectedDeviceModel.ConnectedUser();
        bob.setUserName("Bob");
        bob.setResourceName("male2");
        // The address keeps its leading slash as given.
        bob.setIpAddress("/127.0.0.1");
        MainActivity.connectedUserInfo = bob;
        SocketManager.initInstance(false, null);
    }

    @After
    public void closeAll() throws IOException {
        // Peers close first, so the server sees their streams end before the activities go.
        for (Peer peer : peers)
            peer.close();
        Collections.reverse(opened);
        for (ActivityController<?> controller : opened) {
            // An activity that already ended, for example after a disconnect, is not destroyed
            // twice.
            if (!controller.get().isDestroyed())
                controller.pause().stop().destroy();
        }
        SocketManager.resetManager();
        // Removes the io-scheduler handler that holdSending installs.
        RxJavaPlugins.reset();
        // shutdownNow interrupts tasks still waiting on the latch; those return without running.
        io.shutdownNow();
        XChatManager.manager = null;
        MainActivity.connectedUserInfo = null;
        XShareApplication.sendSelectedItems.clear();
        Downloads.full = false;
    }

    protected <T extends android.app.Activity> T open(Class<T> type, Intent intent) {
        ActivityController<T> controller = Robolectric.buildActivity(type, intent);
        opened.add(controller);
        // setup runs create, start and resume, and visible attaches the window so views can be
        // laid out.
        return controller.setup().visible().get();
    }

    protected ChatActivity openChat() {
        ChatActivity chat = open(ChatActivity.class, new Intent(app, ChatActivity.class));
        // Work the chat posts while opening runs before the test goes on.
        idle();
        return chat;
    }

    /**
     * Holds the file and contact sends (they run on RxJava's io scheduler) until the returned latch
     * is counted down, so a test can listen in before the first byte goes out.
     */
    protected CountDownLatch holdSending() {
        CountDownLatch go = new CountDownLatch(1);
        // Each task sent to RxJava's io scheduler is wrapped to run on the pool only after the
        // latch opens; once the latch is at zero, later tasks run at once.
        RxJavaPlugins.setIoSchedulerHandler(scheduler -> Schedulers.from(command -> io.execute(() -> {
            try {
                go.await();
            } catch (InterruptedException e) {
                return;
            }
            command.run();
        })));
        return go;
    }

    protected static void idle() {
        // Moves the paused main looper's clock 200 ms ahead and runs every task due by then.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
    }

    /** Runs the main looper (the chat posts its updates there) until the condition holds. */
    protected static void waitUntil(String what, int seconds, BooleanSupplier condition) {
        // The deadline uses the wall clock: with seconds = 10 the loop fails after 10,000 ms. Each
        // round moves the looper 30 ms and sleeps at least 20 ms, so a task posted 30 s ahead
        // comes due after about 1000 rounds, which takes at least 20 s.
        long end = System.currentTimeMillis() + seconds * 1000L;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end)
                fail("timed out waiting: " + what);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(30));
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                fail("interrupted");
            }
        }
        // One more idle lets updates posted just as the condition came true run.
        idle();
    }

    protected static List<XMessage> messages() {
        return XChatManager.manager.getMessages();
    }

    /** The row the chat list shows for the message at this position, once the list has it. */
    protected static View row(ChatActivity chat, int position) {
        RecyclerView list = chat.findViewById(R.id.list);
        // The holder is null until the list has laid out that position.
        waitUntil("row " + position + " is shown", 5, () -> list.findViewHolderForAdapterPosition(position) != null);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    /** Waits until the row at this position shows what the check looks for, and returns it. */
    protected static View rowShows(ChatActivity chat, int position, String what, Predicate<View> check) {
        // The row is fetched again on each poll, because a rebind can replace it.
        waitUntil("row " + position + ": " + what, 10, () -> check.test(row(chat, position)));
        return row(chat, position);
    }

    protected static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    protected static boolean gone(View row, int id) {
        return row.findViewById(id).getVisibility() == View.GONE;
    }

    protected static File file(String relative, byte[] data) throws IOException {
        // Resolved under the external storage that Robolectric gives each test.
        File f = new File(Environment.getExternalStorageDirectory(), relative);
        f.getParentFile().mkdirs();
        Files.write(f.toPath(), data);
        return f;
    }

    protected static File receivedFolder() {
        // The folder where received files land.
        return new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), "ShareX");
    }

    protected Peer peer() throws IOException {
        // The peer connects in its constructor and is kept for closeAll.
        Peer peer = new Peer();
        peers.add(peer);
        return peer;
    }

    /** Listens in on what the socket manager reports to the chat, and passes it all on. */
    protected static class Recorder implements SocketManager.ConnectionCallback {
        /**
         * Synchronized lists, because callback threads add to them while the test thread reads
         * them.
         */
        final List<String> received = Collections.synchronizedList(new ArrayList<>());
        final List<Float> sendProgress = Collections.synchronizedList(new ArrayList<>());
        final List<Float> receiveProgress = Collections.synchronizedList(new ArrayList<>());
        /**
         * The chat manager is read once, when the Recorder is built, so it must be built after
         * openChat. setCallBack replaces the chat's own callback, which is why each method passes
         * its report on.
         */
        private final XChatManager chat = XChatManager.manager;

        Recorder() {
            SocketManager.getInstance().setCallBack(this);
        }

        @Override
        public void sendStatus(float progress, SocketManager.SendStatus status, SocketData data) {
            sendProgress.add(progress);
            chat.sendStatus(progress, status, data);
        }

        @Override
        public void receiveMessage(SocketData data, String content) {
            received.add(data.getMessageType() + ":" + data.getSender() + ":" + content);
            chat.receiveMessage(data, content);
        }

        @Override
        public void receiveProgress(SocketData data, float progress) {
            receiveProgress.add(progress);
            chat.receiveProgress(data, progress);
        }

        @Override
        public void disconnected() {
            chat.disconnected();
        }
    }

    /** Bob's phone writing to Ann's server as the app frames it: 8-byte length, SocketData JSON, payload. */
    protected static class Peer {
        private final Socket socket;

        Peer() throws IOException {
            // Connects to the manager's server on the loopback address.
            socket = new Socket("127.0.0.1", 7078);
        }

        public void send(MessageType type, String fileName, byte[] payload, int bytesSent) throws IOException {
            // The header always declares the full payload length, so writing fewer bytes leaves
            // the receiver waiting for the rest until the socket closes.
            byte[] header = SocketData.builder().sender("Bob").messageId(UUID.randomUUID().toString()).messageType(type)
                    .fileName(fileName).fileSize(payload.length).build().toByteArray();
            OutputStream out = socket.getOutputStream();
            // The 8-byte length prefix uses ByteBuffer's default big-endian order.
            out.write(ByteBuffer.allocate(8).putLong(header.length).array());
            out.write(header);
            out.write(payload, 0, bytesSent);
            out.flush();
        }

        public void send(MessageType type, String fileName, byte[] payload) throws IOException {
            send(type, fileName, payload, payload.length);
        }

        public void close() throws IOException {
            socket.close();
        }
    }

    /**
     * The media store's Downloads as a device keeps them: each row is a file under its relative path
     * in shared storage. A full disk ({@code full}) refuses to open new files.
     */
    public static class Downloads extends ContentProvider {
        /**
         * Set by a test and reset in closeAll.
         */
        static boolean full;
        /**
         * A row's ID is its index in this list.
         */
        private final List<File> files = new ArrayList<>();

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            // The folder is the RELATIVE_PATH value under the public storage root.
            File dir = new File(Environment.getExternalStoragePublicDirectory(""),
                    values.getAsString(MediaStore.MediaColumns.RELATIVE_PATH));
            dir.mkdirs();
            files.add(new File(dir, values.getAsString(MediaStore.MediaColumns.DISPLAY_NAME)));
            // The first insert gets ID 0, the second ID 1, and so on.
            return ContentUris.withAppendedId(uri, files.size() - 1);
        }

        @Override
        public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
            // Only opening fails when full; insert still succeeds, so the row exists and the write
            // is what fails.
            if (full)
                throw new FileNotFoundException("no space left");
            File f = files.get((int) ContentUris.parseId(uri));
            // parseMode turns the mode string, such as "w", into the matching open flags.
            return ParcelFileDescriptor.open(f, ParcelFileDescriptor.parseMode(mode));
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
            return null;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }
}
