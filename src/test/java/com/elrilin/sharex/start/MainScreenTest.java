/*
 * Robolectric tests of MainActivity as a whole. Setup stores a user name and avatar in the "user"
 * preferences, grants permissions, adds a primary external volume and shows the activity.
 * Selection is driven by posting AddPathEvent and ClearAllEvent on the default EventBus. The tests
 * read the count label, the selected bar's layout weight and the shared
 * XShareApplication.sendSelectedItems map. Other tests press Send with Bluetooth and GPS set
 * through shadows and inspect the PermissionBottomSheetFragment it shows, or press Scan while
 * files are selected. Teardown destroys the activity and removes sticky events, which the default
 * bus would otherwise keep for the next test.
 */
package com.elrilin.sharex.start;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.Dialog;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.DialogInterface;
import android.location.LocationManager;
import android.os.Looper;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.Switch;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.tabs.TabLayout;
import com.elrilin.sharex.R;
import com.elrilin.sharex.XShareApplication;
import com.elrilin.sharex.eventbus.AddPathEvent;
import com.elrilin.sharex.eventbus.ClearAllEvent;
import com.elrilin.sharex.module.FilePath;
import com.elrilin.sharex.module.FileState;
import com.elrilin.sharex.ui.MainActivity;
import com.elrilin.sharex.ui.PermissionBottomSheetFragment;
import com.elrilin.sharex.ui.contact.ContactFragment;
import com.elrilin.sharex.ui.dashboard.DashBoardFragment;
import com.elrilin.sharex.ui.file.FileFragment;

import org.greenrobot.eventbus.EventBus;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

/**
 * The main screen: the dashboard, the selection bar and dialog, and the permission sheet of Send.
 */
@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private ActivityController<MainActivity> controller;
    private MainActivity main;

    @Before
    public void openMainScreen() {
        // commit() writes the preferences at once, before the activity below is built.
        app.getSharedPreferences("user", Context.MODE_PRIVATE).edit()
                .putString("name", "Alice").putInt("img_drawable", R.drawable.male2).commit();
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.CAMERA,
                Manifest.permission.READ_CONTACTS);
        // a phone has a primary external volume (the files page asks it for all-files access)
        ShadowEnvironment.addExternalDir("primary");
        // setup() runs the activity through create, start and resume; visible() also makes its
        // window visible.
        controller = Robolectric.buildActivity(MainActivity.class).setup().visible();
        main = controller.get();
        // Two seconds of main-looper time let the work posted at startup run.
        idle(Duration.ofSeconds(2));
    }

    @After
    public void close() {
        controller.pause().stop().destroy();
        // Sticky events stay in the process-wide default bus, so they are removed between tests.
        EventBus.getDefault().removeAllStickyEvents();
    }

    private static void idle(Duration duration) {
        shadowOf(Looper.getMainLooper()).idleFor(duration);
    }

    /**
     * The selected bar has weight 0 with nothing selected and 4 once something is, as the tests
     * assert.
     */
    private float selectedBarWeight() {
        View bar = main.findViewById(R.id.llSelected);
        return ((LinearLayout.LayoutParams) bar.getLayoutParams()).weight;
    }

    /**
     * A tap on Send with Bluetooth and location on or off as given; returns the permission sheet
     * it shows, or null.
     */
    private PermissionBottomSheetFragment sendWith(boolean bluetooth, boolean location) {
        // Bluetooth and the GPS provider are set before the click, so Send sees the requested
        // state.
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(bluetooth);
        LocationManager locationManager = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(locationManager).setProviderEnabled(LocationManager.GPS_PROVIDER, location);
        main.findViewById(R.id.llSend).performClick();
        // Half a second lets the sheet's fragment transaction run.
        idle(Duration.ofMillis(500));

        PermissionBottomSheetFragment sheet = null;
        // The sheet is found by type among the attached fragments; if none matches, null is
        // returned.
        for (Fragment f : main.getSupportFragmentManager().getFragments()) {
            if (f instanceof PermissionBottomSheetFragment) sheet = (PermissionBottomSheetFragment) f;
        }
        return sheet;
    }

    /**
     * Writes size zero bytes into the app's files dir under "picked". For example, 2048 bytes
     * becomes the "2 KB" in the dialog title.
     */
    private FilePath realFile(String name, int size) throws Exception {
        File dir = new File(app.getFilesDir(), "picked");
        dir.mkdirs();
        File f = new File(dir, name);
        try (FileOutputStream out = new FileOutputStream(f)) {
            out.write(new byte[size]);
        }
        return new FilePath(f.getAbsolutePath());
    }

    @Test
    public void selectionShowsCountDialogRemovesAndClearAllEmpties() throws Exception {
        DashBoardFragment dashboard = (DashBoardFragment) main.getSupportFragmentManager()
                .findFragmentByTag(DashBoardFragment.class.getName());
        TabLayout tabs = dashboard.getView().findViewById(R.id.tabLayout);
        // Five tabs, with Files at index 4.
        assertEquals(5, tabs.getTabCount());
        assertEquals(app.getString(R.string.t_file), String.valueOf(tabs.getTabAt(4).getText()));
        assertEquals(0f, selectedBarWeight(), 0f);
        // the page shown is the one Back goes to
        tabs.getTabAt(4).select();
        idle(Duration.ofSeconds(1));
        assertTrue(dashboard.ActiveFragment instanceof FileFragment);
        tabs.getTabAt(3).select();
        idle(Duration.ofSeconds(1));
        assertTrue(dashboard.ActiveFragment instanceof ContactFragment);
        assertTrue(dashboard.ActiveFragment.isResumed());

        FilePath file = realFile("notes.txt", 2048);
        // Posting the event selects a file without any page being involved.
        EventBus.getDefault().post(new AddPathEvent(file, true, new FileState(file.getAbsolutePath())));
        idle(Duration.ofMillis(500));
        assertEquals("Selected (1)", ((TextView) main.findViewById(R.id.tvCount)).getText().toString());
        // The bar grows to weight 4 once one item is selected.
        assertEquals(4f, selectedBarWeight(), 0f);

        // the selected-items dialog lists the file; its clear button removes it
        main.findViewById(R.id.llSelected).performClick();
        idle(Duration.ofMillis(100));
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        // One file of 2048 bytes gives "1 file, 2 KB".
        assertEquals("1 file, 2 KB", ((TextView) dialog.findViewById(R.id.tvTitle)).getText().toString());
        RecyclerView list = dialog.findViewById(R.id.rcvSelected);
        View row = list.getLayoutManager().findViewByPosition(0);
        assertEquals("notes.txt", ((TextView) row.findViewById(R.id.tvTitle)).getText().toString());
        // Removing the only item closes the dialog and returns the bar's weight to 0.
        row.findViewById(R.id.btnClear).performClick();
        idle(Duration.ofMillis(500));
        assertFalse(dialog.isShowing());
        assertTrue(XShareApplication.sendSelectedItems.isEmpty());
        assertEquals(0f, selectedBarWeight(), 0f);

        // two picked files, then ClearAllEvent: nothing is selected any more
        FilePath a = realFile("a.pdf", 10);
        FilePath b = realFile("b.zip", 20);
        EventBus.getDefault().post(new AddPathEvent(a, true, new FileState(a.getAbsolutePath())));
        EventBus.getDefault().post(new AddPathEvent(b, true, new FileState(b.getAbsolutePath())));
        idle(Duration.ofMillis(500));
        assertEquals("Selected (2)", ((TextView) main.findViewById(R.id.tvCount)).getText().toString());
        // ClearAllEvent empties the selection made by the two posts above.
        EventBus.getDefault().post(new ClearAllEvent());
        idle(Duration.ofMillis(500));
        assertTrue(XShareApplication.sendSelectedItems.isEmpty());
        assertEquals(0f, selectedBarWeight(), 0f);
    }

    @Test
    public void sendWithBluetoothOffShowsPermissionSheet() {
        PermissionBottomSheetFragment sheet = sendWith(false, true);
        assertNotNull("Send shows the permission sheet", sheet);
        // isServer is true after Send.
        assertTrue(MainActivity.isServer);
        RecyclerView rows = sheet.getView().findViewById(R.id.rcvPermissions);
        // Location was passed as on, so Bluetooth is the only row.
        assertEquals("only Bluetooth is missing", 1, rows.getAdapter().getItemCount());
        View row = rows.getLayoutManager().findViewByPosition(0);
        assertEquals("Bluetooth", ((TextView) row.findViewById(R.id.tvPermisson)).getText().toString());
        Button connect = sheet.getView().findViewById(R.id.btnConnection);
        // Connection stays disabled while a row is still missing.
        assertFalse(connect.isEnabled());

        // the row's switch turns Bluetooth on, then the sheet lets the user go on
        ((Switch) row.findViewById(R.id.sPermission)).setChecked(true);
        // The switch turns Bluetooth on, after which the row's icon shows and Connection is
        // enabled.
        idle(Duration.ofMillis(1500));
        assertTrue(BluetoothAdapter.getDefaultAdapter().isEnabled());
        assertEquals(View.VISIBLE, row.findViewById(R.id.iPermission).getVisibility());
        assertTrue(connect.isEnabled());
    }

    @Test
    public void scanStaysUsableAfterTheClearSelectionQuestion() throws Exception {
        FilePath file = realFile("notes.txt", 2048);
        EventBus.getDefault().post(new AddPathEvent(file, true, new FileState(file.getAbsolutePath())));
        idle(Duration.ofMillis(500));
        View scan = main.findViewById(R.id.llScan);

        scan.performClick();
        // The negative button keeps the selection; Scan must still respond afterwards.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        idle(Duration.ofMillis(100));
        assertTrue("kept the files", scan.isEnabled());
        scan.performClick();
        // The positive button clears the selection, and Scan stays enabled after that too.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle(Duration.ofMillis(500));
        assertTrue(XShareApplication.sendSelectedItems.isEmpty());
        assertTrue("cleared the files", scan.isEnabled());
    }

    @Test
    public void locationSwitchedOnInTheSheetLetsNothingStartWhileItIsStillOff() {
        // With Bluetooth on and location off, the only row is GPS.
        View sheet = sendWith(true, false).getView();
        RecyclerView rows = sheet.findViewById(R.id.rcvPermissions);
        View row = rows.getLayoutManager().findViewByPosition(0);
        assertEquals("GPS", ((TextView) row.findViewById(R.id.tvPermisson)).getText().toString());
        // the switch opens the location settings; location is not on yet
        ((Switch) row.findViewById(R.id.sPermission)).setChecked(true);
        idle(Duration.ofMillis(1500));
        // Location is still off, so Connection stays disabled.
        assertFalse(sheet.findViewById(R.id.btnConnection).isEnabled());
    }
}
