package com.elrilin.sharex.pick;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.ContactsContract;
import android.provider.MediaStore;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.elrilin.sharex.R;
import com.elrilin.sharex.ui.MainActivity;
import com.google.android.material.tabs.TabLayout;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;

import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import javax.imageio.ImageIO;

/**
 * Opens the main screen (on a tall phone, so that every row of a page is on screen) with the media
 * store and contacts providers filled by the test, and switches to one dashboard page the way a user
 * does, by its tab.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h800dp")
public abstract class PickTestBase {
    Application app;
    FakeProvider media;
    FakeProvider contacts;
    File root;
    ActivityController<MainActivity> controller;
    MainActivity activity;

    @Before
    public void setUpProviders() {
        app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_CONTACTS);
        media = Robolectric.setupContentProvider(FakeProvider.class, MediaStore.AUTHORITY);
        contacts = Robolectric.setupContentProvider(FakeProvider.class, ContactsContract.AUTHORITY);
        root = Environment.getExternalStorageDirectory();
        // a phone has a primary external volume (Environment.isExternalStorageManager reads it)
        ShadowEnvironment.addExternalDir("primary");
    }

    @After
    public void closeScreen() {
        if (controller != null) controller.pause().stop().destroy();
        settle();
    }

    /**
     * Page 0 photos, 1 videos, 2 music, 3 contacts, 4 files; returns the page's view.
     */
    View openPage(int position) {
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
        settle();
        TabLayout tabs = activity.findViewById(R.id.tabLayout);
        tabs.getTabAt(position).view.performClick();
        settle();
        Fragment page = activity.getSupportFragmentManager().findFragmentByTag("f" + position);
        return page.requireView();
    }

    /**
     * The main screen's Clear, confirmed with OK.
     */
    void clearSelection() {
        activity.findViewById(R.id.btnClearSelect).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        settle();
    }

    static void settle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
    }

    /**
     * Runs the main looper until the condition holds; the pages load on worker threads.
     */
    static void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 15000;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
            settle();
        }
    }

    /**
     * Lets the worker threads run for a while, the main looper standing still.
     */
    static void workersOnly() {
        try {
            Thread.sleep(300);
        } catch (InterruptedException e) {
            throw new AssertionError(e);
        }
    }

    /**
     * A pull to refresh on page position, as its SwipeRefreshLayout reports it.
     */
    void pull(int position) {
        ((SwipeRefreshLayout.OnRefreshListener) activity.getSupportFragmentManager().findFragmentByTag("f" + position)).onRefresh();
    }

    /**
     * The texts of view id in the rows on screen, in order.
     */
    static List<String> texts(RecyclerView list, int id) {
        List<String> texts = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView text = list.getChildAt(i).findViewById(id);
            if (text != null) texts.add(text.getText().toString());
        }
        return texts;
    }

    /**
     * The row on screen whose view id shows text.
     */
    static View row(RecyclerView list, int id, String text) {
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView view = list.getChildAt(i).findViewById(id);
            if (view != null && view.getText().toString().equals(text)) return list.getChildAt(i);
        }
        throw new AssertionError("no row " + text + " in " + texts(list, id));
    }

    /**
     * A finger tap: the view is pressed while it handles the click.
     */
    static void tap(View view) {
        view.setPressed(true);
        view.performClick();
        view.setPressed(false);
        settle();
    }

    static File file(File file, String text) throws Exception {
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), text.getBytes(StandardCharsets.UTF_8));
        return file;
    }

    static File png(File file) throws Exception {
        file.getParentFile().mkdirs();
        ImageIO.write(new BufferedImage(8, 6, BufferedImage.TYPE_INT_RGB), "png", file);
        return file;
    }

    /**
     * A row of the provider table at uri, from column/value pairs.
     */
    void insert(FakeProvider provider, Uri uri, Object... pairs) {
        ContentValues values = new ContentValues();
        for (int i = 0; i < pairs.length; i += 2) values.put((String) pairs[i], pairs[i + 1] == null ? null : String.valueOf(pairs[i + 1]));
        provider.insert(uri, values);
    }
}
