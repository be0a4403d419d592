/*
 * Checks the summary screen reached by disconnecting from the chat, after a file has gone each
 * way. An ActivityMonitor keeps a parcelled copy of every intent that is started. The summary is
 * then opened from that copy, so it sees only what survives parcelling. A second test binds two
 * rows into one holder: a missing photo, then a video. The video must show its own name and
 * length.
 */
package com.elrilin.sharex.chat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Instrumentation;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Parcel;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.test.platform.app.InstrumentationRegistry;

import com.elrilin.sharex.R;
import com.elrilin.sharex.XShareApplication;
import com.elrilin.sharex.connection_handlers.connection.MessageType;
import com.elrilin.sharex.connection_handlers.connection.SocketManager;
import com.elrilin.sharex.module.FilePath;
import com.elrilin.sharex.ui.chat.ChatActivity;
import com.elrilin.sharex.ui.chat.models.XMessage;
import com.elrilin.sharex.ui.summary.SummaryActivity;
import com.elrilin.sharex.ui.summary.SummarySection;
import com.elrilin.sharex.util.StringUtil;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ChatSummaryTest extends ChatTestBase {
    /**
     * Filled by the monitor with a copy of every intent started during the test.
     */
    private final List<Intent> started = new ArrayList<>();
    /** The system takes a parcelled copy of each intent the moment an activity is started. */
    private final Instrumentation.ActivityMonitor system = new Instrumentation.ActivityMonitor() {
        @Override
        public Instrumentation.ActivityResult onStartActivity(Intent intent) {
            // A write, a rewind to position 0 and a read give a separate Intent built only from
            // parcelled data; without the rewind the read would start at the end of the data.
            Parcel parcel = Parcel.obtain();
            intent.writeToParcel(parcel, 0);
            parcel.setDataPosition(0);
            started.add(Intent.CREATOR.createFromParcel(parcel));
            parcel.recycle();
            // Returning null leaves the start to go on as normal, with no result put in its place.
            return null;
        }
    };

    @Before
    public void addMonitor() {
        // The monitor is added for each test and removed after it, so the list holds only that
        // test's starts.
        InstrumentationRegistry.getInstrumentation().addMonitor(system);
    }

    @After
    public void removeMonitor() {
        InstrumentationRegistry.getInstrumentation().removeMonitor(system);
    }

    @Test
    public void disconnectOpensTheSummaryOfWhatWentBothWays() throws Exception {
        // 150000 bytes go out and Bob's 90000 come in; the summary must count both.
        File notes = file("Documents/notes.txt", new byte[150000]);
        FilePath selected = new FilePath(notes.getAbsolutePath());
        XShareApplication.sendSelectedItems.put(selected.getIdentity(), selected);
        ChatActivity chat = openChat();
        peer().send(MessageType.music, "song.mp3", new byte[90000]);
        waitUntil("both files went through", 20, () -> messages().size() == 2
                && messages().stream().allMatch(m -> m.getStatus() == SocketManager.SendStatus.COMPLETED));

        // The tap opens a confirmation dialog; its positive button carries out the disconnect.
        chat.findViewById(R.id.img_right).performClick();
        idle();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        // The summary intent is found by class name among the copies, and the first match is used.
        Intent next = started.stream().filter(i -> i.getComponent() != null
                && i.getComponent().getClassName().equals(SummaryActivity.class.getName())).findFirst().orElse(null);
        assertNotNull("the summary was opened", next);

        SummaryActivity summary = open(SummaryActivity.class, next);
        idle();
        assertEquals("2", ((TextView) summary.findViewById(R.id.txtTotalFiles)).getText().toString());
        // The size is the sum, 240000 bytes, formatted by the app's own helper.
        assertEquals(StringUtil.readableFileSize(150000 + 90000),
                ((TextView) summary.findViewById(R.id.txtFileSize)).getText().toString());

        // The two tabs switch the same list between sent and received items.
        summary.findViewById(R.id.sentText).performClick();
        assertShown(summary, "notes.txt");
        summary.findViewById(R.id.receivedText).performClick();
        assertShown(summary, "song.mp3");
        ((RecyclerView) summary.findViewById(R.id.recyclerView)).getChildAt(0).performClick();
        Intent play = shadowOf(summary).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, play.getAction());
        assertEquals("audio/x-wav", play.getType());
    }

    @Test
    public void aVideoRowShownWhereADeletedPhotoWasShowsItsNameAndLength() throws Exception {
        File clip = file("Movies/clip.mp4", new byte[5000]);
        // The photo path does not exist and the video does; both rows bind into one holder in that
        // order, as a reused row would.
        SummarySection section = new SummarySection("Today", List.of(
                new XMessage("", MessageType.photo, List.of(new FilePath("/none/old.jpg")), true),
                new XMessage("", MessageType.video, List.of(new FilePath(clip.getAbsolutePath())), true)), app);
        View row = LayoutInflater.from(app).inflate(R.layout.section_history_item, null);
        RecyclerView.ViewHolder holder = section.getItemViewHolder(row);
        section.onBindItemViewHolder(holder, 0);
        section.onBindItemViewHolder(holder, 1);
        assertEquals("clip.mp4", text(row, R.id.tvNameVideo));
        // The duration view must be visible even though the row was first bound to the photo.
        assertEquals(View.VISIBLE, row.findViewById(R.id.tvDuration).getVisibility());
    }

    private static void assertShown(SummaryActivity summary, String... expected) {
        RecyclerView list = summary.findViewById(R.id.recyclerView);
        List<String> names = new ArrayList<>();
        // The names are re-read from scratch on every poll, and the comparison needs the exact
        // names in order with no extras.
        waitUntil("the list shows " + List.of(expected), 5, () -> {
            names.clear();
            for (int i = 0; i < list.getChildCount(); i++)
                names.add(((TextView) list.getChildAt(i).findViewById(R.id.tvTitle)).getText().toString());
            return list.getVisibility() == View.VISIBLE && names.equals(List.of(expected));
        });
    }
}
