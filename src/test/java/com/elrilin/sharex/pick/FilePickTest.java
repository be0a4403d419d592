/*
 * Robolectric tests of the files page, tab 4 of the dashboard. Each test writes real files under
 * the external storage root, opens the page and waits for the list, which loads off the main
 * thread, before it acts on a row. Opening a folder and using the back row move the path label
 * between "/" and "/Docs". Ticking a row's checkbox puts the file's absolute path into the shared
 * XShareApplication.sendSelectedItems map and updates the main screen's count. Further tests cover
 * a file deleted after listing, a refresh that may change views only on the main looper, and a
 * filter that does not carry over to the parent folder.
 */
package com.elrilin.sharex.pick;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.elrilin.sharex.R;
import com.elrilin.sharex.XShareApplication;
import com.elrilin.sharex.ui.file.FileAdapter;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.Arrays;

public class FilePickTest extends PickTestBase {

    @Test
    public void opensFolderGoesBackAndTicksFile() throws Exception {
        // file() makes the parent folders, so the root lists a Docs folder row beside report.pdf.
        file(new File(root, "Docs/notes.txt"), "notes");
        File report = file(new File(root, "report.pdf"), "report");
        View page = openPage(4);
        RecyclerView list = page.findViewById(R.id.rcvFile);
        TextView path = page.findViewById(R.id.tvPath);
        // waitFor keeps running the main looper until the worker's listing has been shown.
        waitFor(() -> texts(list, R.id.tvTitle).contains("report.pdf"));
        assertEquals("/", path.getText().toString());

        // A click on the folder row's title opens the folder, whose only entry is notes.txt.
        row(list, R.id.tvTitle, "Docs").findViewById(R.id.tvTitle).performClick();
        waitFor(() -> texts(list, R.id.tvTitle).equals(Arrays.asList("notes.txt")));
        assertEquals("/Docs", path.getText().toString());

        page.findViewById(R.id.llBack).performClick();
        waitFor(() -> texts(list, R.id.tvTitle).contains("report.pdf"));
        assertEquals("/", path.getText().toString());

        // The row is found by its title, not by position, because the order of folders and files
        // is not asserted here.
        CheckBox box = row(list, R.id.tvTitle, "report.pdf").findViewById(R.id.checkbox);
        tap(box);
        assertTrue(XShareApplication.sendSelectedItems.containsKey(report.getAbsolutePath()));
        assertEquals("Selected (1)", ((TextView) activity.findViewById(R.id.tvCount)).getText().toString());
        // The row is looked up again after the tap, so this reads the checkbox as it is now bound.
        assertTrue(((CheckBox) row(list, R.id.tvTitle, "report.pdf").findViewById(R.id.checkbox)).isChecked());
    }

    @Test
    public void fileDeletedAfterListingIsNotSelected() throws Exception {
        File gone = file(new File(root, "gone.txt"), "soon deleted");
        View page = openPage(4);
        RecyclerView list = page.findViewById(R.id.rcvFile);
        waitFor(() -> texts(list, R.id.tvTitle).contains("gone.txt"));

        // The row is still on screen, so the tap acts on a path that no longer exists: nothing is
        // selected, the file_delete toast is shown and the list drops the row.
        assertTrue(gone.delete());
        tap(row(list, R.id.tvTitle, "gone.txt").findViewById(R.id.checkbox));
        assertTrue(XShareApplication.sendSelectedItems.isEmpty());
        assertEquals(app.getString(R.string.file_delete), ShadowToast.getTextOfLatestToast());
        waitFor(() -> !texts(list, R.id.tvTitle).contains("gone.txt"));
    }

    @Test
    public void refreshChangesTheViewsOnlyOnTheMainThread() throws Exception {
        file(new File(root, "Docs/notes.txt"), "notes");
        View page = openPage(4);
        RecyclerView list = page.findViewById(R.id.rcvFile);
        TextView path = page.findViewById(R.id.tvPath);
        waitFor(() -> texts(list, R.id.tvTitle).contains("Docs"));
        row(list, R.id.tvTitle, "Docs").findViewById(R.id.tvTitle).performClick();
        waitFor(() -> texts(list, R.id.tvTitle).equals(Arrays.asList("notes.txt")));
        // a pull to refresh goes back to the base folder; the label changes only on the main thread
        pull(4);
        // No main-looper work runs during this sleep, so a label still showing "/Docs" proves the
        // worker did not set it.
        workersOnly();
        assertEquals("/Docs", path.getText().toString());
        waitFor(() -> path.getText().toString().equals("/") && texts(list, R.id.tvTitle).contains("Docs"));
    }

    @Test
    public void filterEndsWithItsFolder() throws Exception {
        file(new File(root, "Docs/notes.txt"), "notes");
        file(new File(root, "Docs/todo.txt"), "todo");
        View page = openPage(4);
        RecyclerView list = page.findViewById(R.id.rcvFile);
        waitFor(() -> texts(list, R.id.tvTitle).contains("Docs"));
        row(list, R.id.tvTitle, "Docs").findViewById(R.id.tvTitle).performClick();
        waitFor(() -> list.getChildCount() == 2);

        ((FileAdapter) list.getAdapter()).getFilter().filter("todo");
        waitFor(() -> texts(list, R.id.tvTitle).equals(Arrays.asList("todo.txt")));

        // Back at the root the Docs row is listed again, although the filter text would not match
        // it.
        page.findViewById(R.id.llBack).performClick();
        waitFor(() -> texts(list, R.id.tvTitle).contains("Docs"));
    }
}
