package com.elrilin.sharex.pick;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.elrilin.sharex.R;
import com.elrilin.sharex.XShareApplication;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.Arrays;

public class FilePickTest extends PickTestBase {

    @Test
    public void opensFolderGoesBackAndTicksFile() throws Exception {
        file(new File(root, "Docs/notes.txt"), "notes");
        File report = file(new File(root, "report.pdf"), "report");
        View page = openPage(4);
        RecyclerView list = page.findViewById(R.id.rcvFile);
        TextView path = page.findViewById(R.id.tvPath);
        waitFor(() -> texts(list, R.id.tvTitle).contains("report.pdf"));
        assertEquals("/", path.getText().toString());

        row(list, R.id.tvTitle, "Docs").findViewById(R.id.tvTitle).performClick();
        waitFor(() -> texts(list, R.id.tvTitle).equals(Arrays.asList("notes.txt")));
        assertEquals("/Docs", path.getText().toString());

        page.findViewById(R.id.llBack).performClick();
        waitFor(() -> texts(list, R.id.tvTitle).contains("report.pdf"));
        assertEquals("/", path.getText().toString());

        CheckBox box = row(list, R.id.tvTitle, "report.pdf").findViewById(R.id.checkbox);
        tap(box);
        assertTrue(XShareApplication.sendSelectedItems.containsKey(report.getAbsolutePath()));
        assertEquals("Selected (1)", ((TextView) activity.findViewById(R.id.tvCount)).getText().toString());
        assertTrue(((CheckBox) row(list, R.id.tvTitle, "report.pdf").findViewById(R.id.checkbox)).isChecked());
    }

    @Test
    public void fileDeletedAfterListingIsNotSelected() throws Exception {
        File gone = file(new File(root, "gone.txt"), "soon deleted");
        View page = openPage(4);
        RecyclerView list = page.findViewById(R.id.rcvFile);
        waitFor(() -> texts(list, R.id.tvTitle).contains("gone.txt"));

        assertTrue(gone.delete());
        tap(row(list, R.id.tvTitle, "gone.txt").findViewById(R.id.checkbox));
        assertTrue(XShareApplication.sendSelectedItems.isEmpty());
        assertEquals(app.getString(R.string.file_delete), ShadowToast.getTextOfLatestToast());
        waitFor(() -> !texts(list, R.id.tvTitle).contains("gone.txt"));
    }
}
