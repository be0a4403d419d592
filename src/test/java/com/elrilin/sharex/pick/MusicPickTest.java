/*
 * Tests of the music page, tab 2 of the dashboard. song() writes a file under Music and an audio
 * row with album, artist, a fixed 180000 ms duration and a date modified. The list is ordered by
 * that date, newest first. The tests cover search narrowing and its clear icon, rows with missing
 * tags, loading a second page at the list's end, and a refresh after every song has been removed.
 */
package com.elrilin.sharex.pick;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;

import androidx.recyclerview.widget.RecyclerView;

import com.elrilin.sharex.R;
import com.elrilin.sharex.XShareApplication;

import org.junit.Test;

import java.io.File;
import java.util.Arrays;

public class MusicPickTest extends PickTestBase {

    /**
     * modified sets the order: Rain (3), then Blue Rock (2), then Calm (1).
     */
    private File song(String name, String album, String artist, long modified) throws Exception {
        File file = file(new File(root, "Music/" + name), name);
        insert(media, MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, MediaStore.Audio.Media.DATA, file.getAbsolutePath(),
                MediaStore.Audio.Media.ALBUM, album, MediaStore.Audio.Media.ARTIST, artist,
                MediaStore.Audio.Media.DURATION, 180000, MediaStore.Audio.Media.DATE_MODIFIED, modified);
        return file;
    }

    @Test
    public void searchNarrowsSongsAndTicksOne() throws Exception {
        song("Calm.mp3", "Quiet", "Ann", 1);
        File rock = song("Blue Rock.mp3", "Stones", "Band", 2);
        // MediaStore.UNKNOWN_STRING as the album shows as "unknown album", as a null album does in
        // the next test.
        song("Rain.mp3", MediaStore.UNKNOWN_STRING, "Tom", 3);
        View page = openPage(2);
        RecyclerView list = page.findViewById(R.id.rcvMusic);
        waitFor(() -> list.getChildCount() == 3);
        // newest first; a missing album tag reads "unknown album"
        assertEquals(Arrays.asList("Rain.mp3", "Blue Rock.mp3", "Calm.mp3"), texts(list, R.id.tvTitle));
        assertEquals("unknown album", texts(list, R.id.tvAlbum).get(0));

        EditText search = page.findViewById(R.id.edtSearch);
        // The upper-case query still matches "Blue Rock.mp3".
        search.setText("ROCK");
        waitFor(() -> list.getChildCount() == 1);
        assertEquals(Arrays.asList("Blue Rock.mp3"), texts(list, R.id.tvTitle));
        tap(list.getChildAt(0).findViewById(R.id.checkbox));
        assertTrue(XShareApplication.sendSelectedItems.containsKey(rock.getAbsolutePath()));

        // a tap on the clear icon at the right end of the field empties the search
        long now = SystemClock.uptimeMillis();
        // Only an ACTION_UP is sent, 2 px in from the field's right edge at height 10, where the
        // clear icon lies.
        search.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, search.getRight() - 2, 10, 0));
        waitFor(() -> list.getChildCount() == 3);
        assertEquals("", search.getText().toString());
        // The tick made while filtering is kept once the full list is back.
        assertTrue(((CheckBox) row(list, R.id.tvTitle, "Blue Rock.mp3").findViewById(R.id.checkbox)).isChecked());
    }

    @Test
    public void songWithoutAlbumOrArtistTagsIsListed() throws Exception {
        song("Bare.mp3", null, null, 1);
        View page = openPage(2);
        RecyclerView list = page.findViewById(R.id.rcvMusic);
        waitFor(() -> list.getChildCount() == 1);
        assertEquals("unknown album", texts(list, R.id.tvAlbum).get(0));
    }

    @Test
    public void endOfListLoadsNextPageAndRefreshEmptiesIt() throws Exception {
        // Twenty-one songs: the first load shows 20, and scrolling to row 19 brings in the 21st.
        for (int i = 0; i < 21; i++) song("s" + i + ".mp3", "A", "B", i);
        View page = openPage(2);
        RecyclerView list = page.findViewById(R.id.rcvMusic);
        waitFor(() -> list.getAdapter().getItemCount() == 20);
        list.scrollToPosition(19);
        waitFor(() -> list.getAdapter().getItemCount() == 21);

        // pulled after the songs were removed, a scroll before the answer binds no stale row
        media.delete(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, null, null);
        pull(2);
        list.scrollBy(0, -300);
        waitFor(() -> page.findViewById(R.id.txtNoData).getVisibility() == View.VISIBLE);
    }
}
