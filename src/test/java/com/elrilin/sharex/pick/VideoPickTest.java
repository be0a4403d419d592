/*
 * Tests of the videos page, tab 1 of the dashboard. Videos are files under Movies plus rows in the
 * fake media store, shown under a "Movies (n)" header followed by one row per video. The tests
 * cover ticking and Clear, a file deleted after listing, videos added while the activity is
 * paused, and a page query that fails. clip() adds a video with a given DATE_ADDED.
 */
package com.elrilin.sharex.pick;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.elrilin.sharex.R;
import com.elrilin.sharex.XShareApplication;
import com.elrilin.sharex.ui.video.VideoFragment;

import org.junit.Test;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;

public class VideoPickTest extends PickTestBase {

    private void clip(String name, long added) throws Exception {
        File clip = file(new File(root, "Movies/" + name), name);
        insert(media, MediaStore.Video.Media.EXTERNAL_CONTENT_URI, MediaStore.Video.Media.DATA, clip.getAbsolutePath(),
                MediaStore.Video.Media.BUCKET_DISPLAY_NAME, "Movies", MediaStore.Video.Media.DISPLAY_NAME, name,
                MediaStore.Video.Media.DATE_ADDED, added);
    }

    @Test
    public void videoListedTickedAndClearedByClearAll() throws Exception {
        File clip = file(new File(root, "Movies/clip.mp4"), "0123456789");
        // Gives ShadowMediaPlayer a 125000 ms duration for this path, which the row shows as
        // "02:05" (125 s is 2 min 5 s).
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(app, Uri.parse(clip.getAbsolutePath())),
                new ShadowMediaPlayer.MediaInfo(125000, 0));
        insert(media, MediaStore.Video.Media.EXTERNAL_CONTENT_URI, MediaStore.Video.Media.DATA, clip.getAbsolutePath(),
                MediaStore.Video.Media.BUCKET_DISPLAY_NAME, "Movies", MediaStore.Video.Media.DISPLAY_NAME, "clip.mp4",
                MediaStore.Video.Media.DATE_ADDED, 100);
        RecyclerView list = openPage(1).findViewById(R.id.rcvVideo);
        // Two children: the Movies header and the clip row.
        waitFor(() -> list.getChildCount() == 2);
        assertEquals("Movies (1)", ((TextView) list.getChildAt(0).findViewById(R.id.tvTitle)).getText().toString());
        View row = list.getChildAt(1);
        assertEquals("clip.mp4", ((TextView) row.findViewById(R.id.tvNameVideo)).getText().toString());
        assertEquals("02:05", ((TextView) row.findViewById(R.id.tvDuration)).getText().toString());

        // A click anywhere on the row ticks it, not only on its checkbox.
        row.performClick();
        settle();
        assertTrue(XShareApplication.sendSelectedItems.containsKey(clip.getAbsolutePath()));
        assertTrue(((CheckBox) list.getChildAt(1).findViewById(R.id.checkbox)).isChecked());

        // clearSelection presses Clear and confirms with OK; the row's checkbox must then show
        // unticked.
        clearSelection();
        assertTrue(XShareApplication.sendSelectedItems.isEmpty());
        assertFalse(((CheckBox) list.getChildAt(1).findViewById(R.id.checkbox)).isChecked());

        // a video deleted after listing is not selected; page 1, loaded again, lists it once
        assertTrue(clip.delete());
        // The click on a video no longer on disk triggers a reload of the page.
        list.getChildAt(1).performClick();
        // The list sits directly inside the page's SwipeRefreshLayout.
        SwipeRefreshLayout swipe = (SwipeRefreshLayout) list.getParent();
        waitFor(() -> !swipe.isRefreshing());
        assertTrue(XShareApplication.sendSelectedItems.isEmpty());
        // Two items, a header and one row, so the reload did not add the video twice.
        assertEquals(2, list.getAdapter().getItemCount());
    }

    @Test
    public void videosAddedWhilePausedArePagedInAtTheEnd() throws Exception {
        clip("v0.mp4", 0);
        RecyclerView list = openPage(1).findViewById(R.id.rcvVideo);
        waitFor(() -> list.getAdapter().getItemCount() == 2);
        // While paused, 15 newer clips are added to the store.
        controller.pause();
        for (int i = 1; i <= 15; i++) clip("v" + i + ".mp4", i);
        controller.resume();
        // After resume there are 16 items, the header and 15 videos. Scrolling to the last loads
        // the remaining one, making 17.
        waitFor(() -> list.getAdapter().getItemCount() == 16);
        list.scrollToPosition(15);
        waitFor(() -> list.getAdapter().getItemCount() == 17);
    }

    @Test
    public void failedPageQueryStopsTheSpinner() {
        // a video table without date_added: the page query, sorted by it, throws
        insert(media, MediaStore.Video.Media.EXTERNAL_CONTENT_URI, MediaStore.Video.Media.DATA, "/x.mp4",
                MediaStore.Video.Media.BUCKET_DISPLAY_NAME, "Broken", MediaStore.Video.Media.DISPLAY_NAME, "x.mp4");
        SwipeRefreshLayout swipe = openPage(1).findViewById(R.id.pullToRefresh);
        // The Broken bucket's count is recorded before the failing page query, so this confirms
        // loading got that far.
        waitFor(() -> VideoFragment.listSizeTag.containsKey("Broken"));
        waitFor(() -> !swipe.isRefreshing());
    }
}
