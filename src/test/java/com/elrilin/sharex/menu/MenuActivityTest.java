/*
 * Covers the screens reached from the main screen's menu under Robolectric: profile editing, the
 * sent and received history, creating and joining a hotspot, chatting over it, and the UDP
 * listener. phoneReady grants storage and coarse location, turns location on, and binds
 * HotspotService to a service controller. waitUntil both polls and delivers every started service
 * intent to that controller, so service-driven flows only move while a test is waiting. The two
 * chat tests start a second process in its own network namespace, joined to this machine by a veth
 * pair, so they need the unshare, ip and nsenter commands and the rights to create network
 * devices. closeAll closes activities newest first and resets the static state that tests would
 * otherwise share.
 */
package com.elrilin.sharex.menu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.DhcpInfo;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.elrilin.sharex.R;
import com.elrilin.sharex.XShareApplication;
import com.elrilin.sharex.connection_handlers.connection.SocketManager;
import com.elrilin.sharex.db.DBHelper;
import com.elrilin.sharex.hotspot.HotspotService;
import com.elrilin.sharex.hotspot.WifiUtils;
import com.elrilin.sharex.socket.udp.IPMSGProtocol;
import com.elrilin.sharex.socket.udp.UDPMessageListener;
import com.elrilin.sharex.ui.MainActivity;
import com.elrilin.sharex.ui.chat.ChatActivity;
import com.elrilin.sharex.ui.chat.XChatManager;
import com.elrilin.sharex.ui.history.HistoryFragment;
import com.elrilin.sharex.ui.menu.MenuActivity;
import com.elrilin.sharex.ui.profile.ProfileActivity;
import com.elrilin.sharex.ui.scan.ScanQrCodeActivity;
import com.elrilin.sharex.ui.search_hotspot.SearchHotspotActivity;
import com.elrilin.sharex.ui.summary.SummaryActivity;
import com.elrilin.sharex.util.HotspotUtils;
import com.elrilin.sharex.util.SharedPrefsUtils;
import com.elrilin.sharex.widget.SearchView;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetwork;
import org.robolectric.shadows.ShadowScanResult;
import org.robolectric.shadows.ShadowWifiInfo;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.nio.charset.StandardCharsets;
import java.text.DateFormat;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w400dp-h1200dp")
public class MenuActivityTest {

    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Every controller made by open is kept here so closeAll can close it.
     */
    private final List<ActivityController<?>> opened = new ArrayList<>();
    private ServiceController<HotspotService> hotspotService;
    /**
     * Incremented for each start command that waitUntil delivers, so every delivery gets a new id.
     */
    private int startId;
    private OtherPhone otherPhone;
    /**
     * Set by openMenu; tests later resume this main screen to see what the menu changed.
     */
    private ActivityController<MainActivity> main;

    @Before
    public void phoneReady() {
        // Clears any hotspot a previous test left up, before this test starts.
        WifiUtils.closeWifiAp();
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.ACCESS_COARSE_LOCATION);
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).setLocationEnabled(true);
        // the system's part: binding HotspotService hands out its binder
        hotspotService = Robolectric.buildService(HotspotService.class).create();
        // Robolectric has no real service binding, so bindService for HotspotService is answered
        // with the binder of the service created above.
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, HotspotService.class),
                hotspotService.get().onBind(new Intent(app, HotspotService.class)));
    }

    @After
    public void closeAll() throws InterruptedException {
        // Reversed so screens opened later close before the ones beneath them, with the main
        // screen last.
        Collections.reverse(opened);
        for (ActivityController<?> controller : opened) {
            // Screens that a test already destroyed are skipped, so none is destroyed twice.
            if (!controller.get().isDestroyed()) controller.pause().stop().destroy();
        }
        // SocketManager needs MainActivity's context; without it no socket was opened
        if (MainActivity.getContext() != null) SocketManager.resetManager();
        WifiUtils.closeWifiAp();
        // These statics live for the whole JVM; resetting them keeps one test's network, partner,
        // chat manager and selection out of the next.
        WifiUtils.networkInstance = null;
        MainActivity.connectedUserInfo = null;
        XChatManager.manager = null;
        XShareApplication.sendSelectedItems.clear();
        // The service controller made in phoneReady is destroyed as well.
        hotspotService.destroy();
        // Only the chat tests create an other phone.
        if (otherPhone != null) otherPhone.close();
    }

    @Test
    public void menuShowsTheSavedProfileAndShowsItAgainAfterEditing() {
        app.getSharedPreferences("user", Context.MODE_PRIVATE).edit()
                .putString("name", "Ann").putInt("img_drawable", R.drawable.female2).apply();
        // The name and avatar are saved before the menu opens, so the menu must read them at
        // start.
        ActivityController<MenuActivity> menu = openMenu();
        assertEquals("Ann", text(menu.get(), R.id.tv_name));
        // The avatar is compared by the drawable resource it was created from.
        assertEquals(R.drawable.female2, avatarOf(menu.get()));

        menu.get().findViewById(R.id.ll_profile).performClick();
        Intent edit = shadowOf(menu.get()).getNextStartedActivity();
        assertEquals(ProfileActivity.class.getName(), edit.getComponent().getClassName());
        // Opened from the menu, the profile screen gets no isRequire extra.
        assertFalse(edit.hasExtra("isRequire"));
        // The menu is paused and stopped as if covered by the profile screen.
        menu.pause().stop();

        ProfileActivity profile = open(ProfileActivity.class, edit).get();
        EditText name = profile.findViewById(R.id.name);
        assertEquals("Ann", name.getText().toString());
        name.setText("Bob");
        // Picking another avatar, then saving, must close the profile screen.
        profile.findViewById(R.id.male3).performClick();
        profile.findViewById(R.id.save).performClick();
        assertTrue(profile.isFinishing());

        // Bringing the menu back to the front must show the edited values without reopening it.
        menu.restart().resume();
        assertEquals("Bob", text(menu.get(), R.id.tv_name));
        assertEquals(R.drawable.male3, avatarOf(menu.get()));
    }

    @Test
    public void historyListsSentAndReceivedRowsUnderTheirDates() throws IOException {
        // Today's date in MEDIUM format, the same form the history dates use; the list is expected
        // to show it as the header Today.
        String today = DateFormat.getDateInstance(DateFormat.MEDIUM).format(new Date());
        DBHelper db = new DBHelper(app);
        // realFile makes real files, so these rows show their sizes rather than the deleted
        // marker.
        db.insertHistory("d", "old.txt", "1 KB", realFile("old.txt"), "file", "Dec 1, 2025", "sent", null, null, "1");
        db.insertHistory("d", "song.mp3", "2 KB", realFile("song.mp3"), "music", today, "sent", null, null, "1");
        db.insertHistory("d", "notes.txt", "3 KB", realFile("notes.txt"), "file", today, "sent", null, null, "1");
        db.insertHistory("d", "in.txt", "4 KB", realFile("in.txt"), "file", today, "receiver", null, null, "1");
        // A contact row stores its details as JSON; the list shows its number where a file row
        // shows its size.
        db.insertHistory("d", "Carol", "", "", "contact", today, "receiver",
                "{\"id\":\"7\",\"name\":\"Carol\",\"numbers\":[{\"number\":\"555 0100\",\"type\":2}]}", null, "1");

        MenuActivity menu = openMenu().get();
        RecyclerView list = menu.findViewById(R.id.recyclerview);
        // Expected order: the Today header, then newest insert first (notes.txt before song.mp3),
        // each as name then size, then the older day's header and its row.
        List<String> sent = Arrays.asList("Today", "notes.txt", "3 KB", "song.mp3", "2 KB", "Dec 1, 2025", "old.txt", "1 KB");
        waitUntil(() -> rowTexts(list).equals(sent));

        // The received tab swaps the same list to receiver rows; the contact was inserted after
        // in.txt, so it comes first.
        menu.findViewById(R.id.receivedText).performClick();
        List<String> received = Arrays.asList("Today", "Carol", "555 0100", "in.txt", "4 KB");
        waitUntil(() -> rowTexts(list).equals(received));

        // a tap on a date header folds its rows away, a second one shows them again
        list.getChildAt(0).performClick();
        // Folded, only the header text remains among the laid-out rows.
        waitUntil(() -> rowTexts(list).equals(List.of("Today")));
        list.getChildAt(0).performClick();
        waitUntil(() -> rowTexts(list).equals(received));
    }

    @Test
    public void historyOfAModeWithoutRowsSaysSo() {
        // The path points to no file, so the row must still appear, with the deleted text where
        // the size would be.
        new DBHelper(app).insertHistory("d", "a.txt", "1 KB", "/none/a.txt", "file", "Dec 1, 2025", "sent", null, null, "1");
        MenuActivity menu = openMenu().get();
        RecyclerView list = menu.findViewById(R.id.recyclerview);
        // a row whose file is gone is still listed, marked as deleted
        waitUntil(() -> rowTexts(list).equals(List.of("Dec 1, 2025", "a.txt", app.getString(R.string.file_delete))));

        // No rows exist in the received mode.
        menu.findViewById(R.id.receivedText).performClick();
        waitUntil(() -> menu.findViewById(R.id.txtNoData).getVisibility() == View.VISIBLE);
        // With no rows, the no-data view shows and the pull-to-refresh list is hidden.
        assertEquals(View.GONE, menu.findViewById(R.id.pullToRefresh).getVisibility());
    }

    @Test
    public void tickedHistoryRowsBecomeTheMainScreensSelection() throws IOException {
        String today = DateFormat.getDateInstance(DateFormat.MEDIUM).format(new Date());
        DBHelper db = new DBHelper(app);
        db.insertHistory("d", "song.mp3", "2 KB", realFile("song.mp3"), "music", today, "sent", null, null, "1");
        db.insertHistory("d", "Carol", "", "", "contact", today, "sent",
                "{\"id\":\"7\",\"name\":\"Carol\",\"numbers\":[{\"number\":\"555 0100\",\"type\":2}]}", null, "1");
        db.insertHistory("d", "notes.txt", "3 KB", realFile("notes.txt"), "file", today, "sent", null, null, "1");
        db.insertHistory("d", "in.txt", "4 KB", realFile("in.txt"), "file", today, "receiver", null, null, "1");
        // A received row whose file does not exist.
        db.insertHistory("d", "gone.txt", "1 KB", "/none/gone.txt", "file", today, "receiver", null, null, "1");

        ActivityController<MenuActivity> menu = openMenu();
        RecyclerView list = menu.get().findViewById(R.id.recyclerview);
        menu.get().findViewById(R.id.receivedText).performClick();
        // Polls until the received list has loaded, which includes the row whose file is missing.
        waitUntil(() -> rowTexts(list).contains("gone.txt"));
        // each list reuses the last one's rows: gone.txt's showed notes.txt, Carol's will have
        // shown in.txt
        list.getChildAt(1).performClick();
        // Tapping the missing file's row adds nothing to the selection.
        assertTrue(XShareApplication.sendSelectedItems.isEmpty());
        menu.get().findViewById(R.id.sentText).performClick();
        // Sent order is newest insert first: notes.txt, the contact, then song.mp3.
        waitUntil(() -> rowTexts(list).equals(List.of("Today", "notes.txt", "3 KB", "Carol", "555 0100", "song.mp3", "2 KB")));
        for (int i = 1; i < list.getChildCount(); i++) {
            // Every item row in the sent list shows its checkbox.
            assertEquals(View.VISIBLE, list.getChildAt(i).findViewById(R.id.checkbox).getVisibility());
        }
        // A tap on the contact's thumbnail starts no activity.
        list.getChildAt(2).findViewById(R.id.imgThumb_other).performClick();
        assertNull(shadowOf(menu.get()).getNextStartedActivity());

        // notes.txt and Carol ticked, song.mp3 ticked and unticked; folded and unfolded they keep
        // their ticks
        for (int row : new int[]{1, 2, 3, 3}) list.getChildAt(row).performClick();
        // Trace of the taps just made: row 1 on, row 2 on, row 3 on then off; the header tap now
        // folds the day.
        list.getChildAt(0).performClick();
        waitUntil(() -> rowTexts(list).equals(List.of("Today")));
        list.getChildAt(0).performClick();
        // Unfolded again, the list holds 7 texts: the header plus name and detail of three rows.
        waitUntil(() -> rowTexts(list).size() == 7);
        for (int row = 1; row <= 3; row++) {
            // row < 3 holds for rows 1 and 2 only, so those must still be checked and row 3 must
            // not.
            assertEquals(row < 3, ((CheckBox) list.getChildAt(row).findViewById(R.id.checkbox)).isChecked());
        }
        // The menu is destroyed and the main screen resumed, so the main screen rereads the shared
        // selection.
        menu.pause().stop().destroy();
        main.restart().resume();
        shadowOf(Looper.getMainLooper()).idle();
        // Two ticked rows give a count of 2.
        assertEquals("Selected (2)", text(main.get(), R.id.tvCount));
        main.get().findViewById(R.id.llSelected).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The selection dialog's list; its titles are sorted because only which items it holds is
        // asserted, not their order.
        RecyclerView selected = ShadowDialog.getLatestDialog().findViewById(R.id.rcvSelected);
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < selected.getChildCount(); i++) {
            titles.add(((TextView) selected.getChildAt(i).findViewById(R.id.tvTitle)).getText().toString());
        }
        Collections.sort(titles);
        assertEquals(List.of("Carol", "notes.txt"), titles);
    }

    @Test
    public void historyLoadsFiftyRowsAtATimeAndRefreshesFromTheFirst() {
        DBHelper db = new DBHelper(app);
        for (int i = 0; i < 60; i++) {
            // 60 rows on one day; the paths do not exist, which is enough for paging.
            db.insertHistory("d", i + ".txt", "1 KB", "/none/" + i + ".txt", "file", "Dec 1, 2025", "sent", null, null, "1");
        }
        MenuActivity menu = openMenu().get();
        RecyclerView list = menu.findViewById(R.id.recyclerview);
        SwipeRefreshLayout swipe = menu.findViewById(R.id.pullToRefresh);
        // Waits for the first page to show and its refresh spinner to stop.
        waitUntil(() -> !rowTexts(list).isEmpty() && !swipe.isRefreshing());
        // the end of the list loads the remaining 10 rows into the same date
        list.scrollBy(0, 100000);
        waitUntil(() -> !swipe.isRefreshing());
        // 60 rows plus the one date header make 61 items.
        assertEquals(61, list.getAdapter().getItemCount());

        // a swipe down empties the list at once and loads the first 50 rows again
        ((HistoryFragment) menu.getSupportFragmentManager().findFragmentById(R.id.history_container)).onRefresh();
        // onRefresh is called directly, since the test cannot swipe; scrolling back up keeps the
        // list from asking for the next page at once.
        list.scrollBy(0, -100000);
        waitUntil(() -> !swipe.isRefreshing());
        // Only the first page is back: 50 rows plus the header make 51.
        assertEquals(51, list.getAdapter().getItemCount());
    }

    @Test
    public void historyReopensOnTheChosenListAndPlaysItsVideos() throws IOException {
        DBHelper db = new DBHelper(app);
        db.insertHistory("d", "out.txt", "1 KB", "/none/out.txt", "file", "Dec 1, 2025", "sent", null, null, "1");
        db.insertHistory("d", "clip.mp4", "5 KB", realFile("clip.mp4"), "video", "Dec 1, 2025", "receiver", null, null, "1");
        ActivityController<MenuActivity> menu = openMenu();
        menu.get().findViewById(R.id.receivedText).performClick();
        // The received tab must be chosen and loaded before the screen is recreated.
        waitUntil(() -> rowTexts(menu.get().findViewById(R.id.recyclerview)).contains("clip.mp4"));

        // Recreating the activity must keep the chosen tab, so the received rows load again.
        menu.recreate();
        RecyclerView list = menu.get().findViewById(R.id.recyclerview);
        waitUntil(() -> rowTexts(list).contains("clip.mp4"));
        assertTrue(((RadioButton) menu.get().findViewById(R.id.receivedText)).isChecked());

        // a tap on the thumbnail hands the video to a player as content
        list.getChildAt(1).findViewById(R.id.imgThumb).performClick();
        Intent play = shadowOf(menu.get()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, play.getAction());
        // The video goes to the player as a content URI, not as a file path.
        assertEquals("content", play.getData().getScheme());
    }

    @Test
    public void createHotspotShowsTheHotspotNamePasswordAndQrCode() throws Exception {
        // Creating a hotspot needs fine location, which phoneReady does not grant.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        MenuActivity menu = openMenu().get();
        menu.findViewById(R.id.tv_create_hotspot).performClick();
        Intent create = shadowOf(menu).getNextStartedActivity();
        assertEquals(SearchHotspotActivity.class.getName(), create.getComponent().getClassName());
        SearchHotspotActivity screen = open(SearchHotspotActivity.class, create).get();
        // The hotspot details show only once the hotspot is up, so the test polls for them.
        waitUntil(() -> screen.findViewById(R.id.rl_hotspotInfo).getVisibility() == View.VISIBLE);

        String ssid = text(screen, R.id.tv_curNetwork);
        String password = text(screen, R.id.tv_hotspotPass);
        assertTrue(ssid, ssid.startsWith("AndroidShare_"));
        assertFalse(password.isEmpty());
        // The status line repeats both the name and the password.
        assertTrue(text(screen, R.id.status).contains(ssid));
        assertTrue(text(screen, R.id.status).contains(password));

        assertEquals(View.VISIBLE, screen.findViewById(R.id.qrCoderView).getVisibility());
        // The QR code must hold the same name and password as the text fields.
        JSONObject json = qrCode(screen);
        assertEquals(ssid, json.getString("hotspotname"));
        assertEquals(password, json.getString("password"));
    }

    @Test
    public void joinHotspotListsTheScannedShareNetworksOnce() {
        WifiManager wifi = (WifiManager) app.getSystemService(Context.WIFI_SERVICE);
        wifi.setWifiEnabled(true);
        // Three scan results, two of which carry the share prefix; BSSIDs differ through scan().
        shadowOf(wifi).setScanResults(Arrays.asList(scan("AndroidShare_12345"), scan("HomeNet"), scan("AndroidShare_67890")));

        MenuActivity menu = openMenu().get();
        menu.findViewById(R.id.tv_join_hotspot).performClick();
        Intent join = shadowOf(menu).getNextStartedActivity();
        assertEquals(SearchHotspotActivity.class.getName(), join.getComponent().getClassName());
        SearchHotspotActivity screen = open(SearchHotspotActivity.class, join).get();

        // The scan-results broadcast is sent twice, yet each network must be listed only once.
        app.sendBroadcast(new Intent(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION));
        shadowOf(Looper.getMainLooper()).idle();
        app.sendBroadcast(new Intent(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION));
        shadowOf(Looper.getMainLooper()).idle();

        SearchView searchView = screen.findViewById(R.id.searchView);
        assertEquals(View.VISIBLE, screen.findViewById(R.id.centerSearch).getVisibility());
        List<String> shown = new ArrayList<>();
        collectTexts(searchView, shown);
        // HomeNet is left out, and the two share networks keep their scan order.
        assertEquals(Arrays.asList("AndroidShare_12345", "AndroidShare_67890"), shown);

        // a tap on a hotspot opens the QR scanner to read its password
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
        // The last child of the search view is tapped, as in openScanner.
        searchView.getChildAt(searchView.getChildCount() - 1).performClick();
        List<String> opened = new ArrayList<>();
        // Every started activity is drained and named, so the scanner is found whatever else the
        // tap started first.
        for (Intent next; (next = shadowOf(screen).getNextStartedActivity()) != null; ) {
            opened.add(next.getComponent() != null ? next.getComponent().getClassName() : next.getAction());
        }
        assertTrue(opened.toString(), opened.contains(ScanQrCodeActivity.class.getName()));
    }

    @Test
    public void createdHotspotChatsWithThePhoneThatJoins() throws Exception {
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        // The other phone must be running before the hotspot comes up.
        otherPhone = new OtherPhone();
        MenuActivity menu = openMenu().get();
        menu.findViewById(R.id.tv_create_hotspot).performClick();
        SearchHotspotActivity screen = open(SearchHotspotActivity.class, shadowOf(menu).getNextStartedActivity()).get();
        waitUntil(() -> screen.findViewById(R.id.rl_hotspotInfo).getVisibility() == View.VISIBLE);

        // Asks the other phone to connect to the app's address on the shared link.
        otherPhone.connectTo(OtherPhone.APP_ADDRESS);
        // The other phone reports each UDP command it received, with its sender's address; the
        // test waits for 513 from the app.
        waitUntil(() -> otherPhone.heard.contains("udp 513 " + OtherPhone.APP_ADDRESS));
        chatWithTheOtherPhone(screen);
    }

    @Test
    public void joinedHotspotChatsWithItsCreatorAndTheListRefillsAfterTheScanner() throws Exception {
        otherPhone = new OtherPhone();
        WifiManager wifi = (WifiManager) app.getSystemService(Context.WIFI_SERVICE);
        ActivityController<SearchHotspotActivity> join = openJoinScreen(wifi);
        SearchHotspotActivity screen = join.get();

        // the QR scanner covers the screen and hands back the creator's code
        Intent scanner = openScanner(screen);
        // The join screen goes through pause, stop and restart as if covered by the scanner, and
        // only then gets the scanner's result.
        join.pause().stop().restart();
        handBackTheCreatorsCode(screen, scanner);
        join.resume();
        app.sendBroadcast(new Intent(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION));
        shadowOf(Looper.getMainLooper()).idle();
        List<String> shown = new ArrayList<>();
        collectTexts(screen.findViewById(R.id.searchView), shown);
        // After the scanner, a new scan must list the single share network once, not add it again.
        assertEquals(List.of("AndroidShare_12345"), shown);

        // the system joins the hotspot's network and its DHCP hands out both addresses
        ConnectivityManager connectivity = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Each registered network callback is told the hotspot's network is available, as the
        // system would do once it joins.
        for (ConnectivityManager.NetworkCallback callback : shadowOf(connectivity).getNetworkCallbacks())
            callback.onAvailable(ShadowNetwork.newInstance(101));
        // Both addresses are set only after onAvailable, which matches the order on a real phone.
        joinedNetworkAddresses(wifi);

        // On this side the other phone must hear command 512 from the app's address.
        waitUntil(() -> otherPhone.heard.contains("udp 512 " + OtherPhone.APP_ADDRESS));
        chatWithTheOtherPhone(screen);
    }

    @Test
    public void aHotspotScreenReopenedForItsHotspotCodesItsPasswordToo() throws Exception {
        // The saved name and password are what a screen opened for its created hotspot must
        // encode.
        SharedPrefsUtils.setStringPreference(app, "localHostName", "AndroidShare_24680");
        SharedPrefsUtils.setStringPreference(app, "localHostPassword", "k3yPass9word");
        SearchHotspotActivity screen = open(SearchHotspotActivity.class, new Intent(app, SearchHotspotActivity.class)
                .putExtra(HotspotUtils.IS_JOIN, false).putExtra(HotspotUtils.IS_CREATED, true)).get();
        JSONObject json = qrCode(screen);
        assertEquals("AndroidShare_24680", json.getString("hotspotname"));
        assertEquals("k3yPass9word", json.getString("password"));
    }

    @Test
    public void leavingTheJoinScreenBeforeItsAddressesComeStopsWaitingForThem() throws Exception {
        WifiManager wifi = (WifiManager) app.getSystemService(Context.WIFI_SERVICE);
        ActivityController<SearchHotspotActivity> join = openJoinScreen(wifi);
        SearchHotspotActivity screen = join.get();
        handBackTheCreatorsCode(screen, openScanner(screen));
        // The join screen is destroyed while it is still waiting for its network addresses.
        join.pause().stop().destroy();
        shadowOf(Looper.getMainLooper()).idle();

        // the network comes up only after the user left
        joinedNetworkAddresses(wifi);
        // Ten rounds of 250 ms real sleep plus 100 ms of looper time give any leftover wait both
        // real and looper time to report.
        for (int i = 0; i < 10; i++) {
            Thread.sleep(250);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
        // A closed screen must not switch to the success status.
        assertNotEquals(app.getString(R.string.connect_success), text(screen, R.id.status));
    }

    /** The join screen, opened from the menu once Wi-Fi's scan has found one share network. */
    private ActivityController<SearchHotspotActivity> openJoinScreen(WifiManager wifi) {
        wifi.setWifiEnabled(true);
        // A single share network, so the join screen's search view holds just it and its QR
        // button.
        shadowOf(wifi).setScanResults(List.of(scan("AndroidShare_12345")));
        MenuActivity menu = openMenu().get();
        menu.findViewById(R.id.tv_join_hotspot).performClick();
        ActivityController<SearchHotspotActivity> join = open(SearchHotspotActivity.class, shadowOf(menu).getNextStartedActivity());
        // The join screen reads scan results only after this broadcast.
        app.sendBroadcast(new Intent(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION));
        shadowOf(Looper.getMainLooper()).idle();
        return join;
    }

    /** A tap on the join screen's QR button; returns the scanner it starts. */
    private Intent openScanner(SearchHotspotActivity screen) {
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
        SearchView searchView = screen.findViewById(R.id.searchView);
        searchView.getChildAt(searchView.getChildCount() - 1).performClick();
        // The scanner must be started for a result; receiveResult later needs that same intent.
        return shadowOf(screen).getNextStartedActivityForResult().intent;
    }

    private void handBackTheCreatorsCode(SearchHotspotActivity screen, Intent scanner) {
        // The result carries the hotspot JSON under SCAN_RESULT, with the name matching the
        // scanned network.
        shadowOf(screen).receiveResult(scanner, android.app.Activity.RESULT_OK, new Intent()
                .putExtra("SCAN_RESULT", "{\"hotspotname\": \"AndroidShare_12345\", \"password\": \"secret12\"}"));
    }

    /** The joined network's addresses: the app's own, and the other phone's as its DHCP server. */
    private static void joinedNetworkAddresses(WifiManager wifi) throws UnknownHostException {
        WifiInfo info = ShadowWifiInfo.newInstance();
        // The app's own address on the joined network is the near end of the veth pair.
        shadowOf(info).setInetAddress(InetAddress.getByName(OtherPhone.APP_ADDRESS));
        shadowOf(wifi).setConnectionInfo(info);
        DhcpInfo dhcp = new DhcpInfo();
        // DhcpInfo keeps the first octet in the lowest byte: 10 + 77·256 + 2·2^24 packs the other
        // phone's 10.77.0.2.
        dhcp.serverAddress = 10 | 77 << 8 | 2 << 24;
        shadowOf(wifi).setDhcpInfo(dhcp);
    }

    /** The JSON that the hotspot screen's QR code holds. */
    private static JSONObject qrCode(SearchHotspotActivity screen) throws Exception {
        // The same ZXing decoding as in the send test: ARGB pixels to luminance, binarized,
        // decoded; it throws if no code is found.
        Bitmap bitmap = ((BitmapDrawable) ((ImageView) screen.findViewById(R.id.qrCoderView)).getDrawable()).getBitmap();
        int[] pixels = new int[bitmap.getWidth() * bitmap.getHeight()];
        bitmap.getPixels(pixels, 0, bitmap.getWidth(), 0, 0, bitmap.getWidth(), bitmap.getHeight());
        return new JSONObject(new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(
                new RGBLuminanceSource(bitmap.getWidth(), bitmap.getHeight(), pixels)))).getText());
    }

    /** The chat that the hotspot screen opens: it names its partner, reaches it and ends in the summary. */
    private void chatWithTheOtherPhone(SearchHotspotActivity screen) {
        // A one-element array lets the lambda keep the intent it drained.
        Intent[] next = new Intent[1];
        // Started activities are drained one by one until the chat shows up, so intents started
        // before it are skipped.
        waitUntil(() -> (next[0] = shadowOf(screen).getNextStartedActivity()) != null
                && ChatActivity.class.getName().equals(next[0].getComponent().getClassName()));
        ChatActivity chat = open(ChatActivity.class, next[0]).get();
        // The partner is named by the device model in both the title and the status line.
        assertEquals(Build.MODEL, text(chat, R.id.txt_title));
        assertEquals(Build.MODEL + app.getString(R.string.is_connected), text(chat, R.id.txt_statusUserConnected));

        ((EditText) chat.findViewById(R.id.et_sendmessage)).setText("hello over the hotspot");
        chat.findViewById(R.id.btn_send).performClick();
        // The other phone echoes what it got as a line starting with text, so this proves the
        // message crossed the link.
        waitUntil(() -> otherPhone.heard.contains("text hello over the hotspot"));

        // The right-hand button asks for confirmation; agreeing must lead on to the summary
        // screen.
        chat.findViewById(R.id.img_right).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitUntil(() -> (next[0] = shadowOf(chat).getNextStartedActivity()) != null
                && SummaryActivity.class.getName().equals(next[0].getComponent().getClassName()));
    }

    @Test
    public void udpConnectRequestIsAnsweredAndBadPacketsAreSkipped() throws Exception {
        // getInstance gives the app's shared listener, so it is the same one the screens use.
        UDPMessageListener listener = UDPMessageListener.getInstance(app);
        List<IPMSGProtocol> heard = new CopyOnWriteArrayList<>();
        // Each parsed message the listener delivers is recorded, in arrival order.
        listener.addMsgListener(heard::add);
        listener.connectUDPSocket();

        try (DatagramSocket socket = new DatagramSocket()) {
            byte[] junk = "not a packet".getBytes(StandardCharsets.UTF_8);
            // The junk datagram is sent first; since the first message heard must be the request,
            // the junk is dropped rather than delivered.
            socket.send(new DatagramPacket(junk, junk.length, InetAddress.getLoopbackAddress(), UDPMessageListener.PORT));
        }
        IPMSGProtocol request = new IPMSGProtocol();
        request.senderIP = "127.0.0.1";
        request.targetIP = "127.0.0.1";
        request.commandNo = 512;
        request.packetNo = "42";
        // The request goes to loopback, so the listener hears the request itself and then its own
        // answer.
        listener.sendUDPdata(request);

        // At least two messages are awaited: the request and the answer.
        waitUntil(() -> heard.size() >= 2);
        assertEquals(512, heard.get(0).commandNo);
        assertEquals("127.0.0.1", heard.get(0).senderIP);
        IPMSGProtocol reply = heard.get(1);
        // The answer is command 513 and keeps the request's packet number, so it can be matched to
        // the request.
        assertEquals(513, reply.commandNo);
        assertEquals("42", reply.packetNo);
        assertEquals("127.0.0.1", reply.targetIP);
    }

    /** The menu as the main screen's menu button opens it, covering the main screen. */
    private ActivityController<MenuActivity> openMenu() {
        // A fresh main screen each time; this field is what later steps resume.
        main = open(MainActivity.class, new Intent(app, MainActivity.class));
        main.get().findViewById(R.id.menu_nav).performClick();
        Intent next = shadowOf(main.get()).getNextStartedActivity();
        assertEquals(MenuActivity.class.getName(), next.getComponent().getClassName());
        // The main screen is paused before the menu starts and stopped after, matching the order
        // in which Android covers one activity with another.
        main.pause();
        ActivityController<MenuActivity> menu = open(MenuActivity.class, next);
        main.stop();
        // Lets the menu's posted work run before a test looks at it.
        shadowOf(Looper.getMainLooper()).idle();
        return menu;
    }

    private <T extends android.app.Activity> ActivityController<T> open(Class<T> type, Intent intent) {
        ActivityController<T> controller = Robolectric.buildActivity(type, intent);
        // Registered before setup, so closeAll also closes it if setup throws.
        opened.add(controller);
        return controller.setup();
    }

    private static String text(android.app.Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static int avatarOf(MenuActivity menu) {
        return shadowOf(((ImageView) menu.findViewById(R.id.img_avatar)).getDrawable()).getCreatedFromResId();
    }

    private String realFile(String name) throws IOException {
        File file = new File(app.getFilesDir(), name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(name.getBytes(StandardCharsets.UTF_8));
        }
        // The file holds its own name as content, so it exists and is not empty, and its absolute
        // path is what the history row stores.
        return file.getAbsolutePath();
    }

    private static ScanResult scan(String ssid) {
        // The BSSID's last digit is the SSID's length mod 10: AndroidShare_12345 has 18 characters
        // and gets 08, HomeNet gets 07. Level -50 and frequency 2437 MHz are passed as is.
        return ShadowScanResult.newInstance(ssid, "02:00:00:00:00:0" + ssid.length() % 10, "[WPA2-PSK]", -50, 2437);
    }

    /**
     * The other phone: other_phone.py in a network namespace of its own, joined to this machine by
     * a veth pair, with what it heard line by line.
     */
    private static class OtherPhone {
        /**
         * Both addresses share one /24 subnet, so the two ends of the veth pair reach each other
         * directly.
         */
        static final String ADDRESS = "10.77.0.2";
        static final String APP_ADDRESS = "10.77.0.1";
        /**
         * Lines the other process prints after ready, added as they arrive; this copy-on-write
         * list can be polled from the test thread.
         */
        final List<String> heard = new CopyOnWriteArrayList<>();
        private final Process process;

        OtherPhone() throws Exception {
            String script = new File(getClass().getResource("/other_phone.py").toURI()).getPath();
            // unshare -n starts the process in a new network namespace, cut off from this
            // machine's interfaces.
            process = new ProcessBuilder("unshare", "-n", "python3", script, ADDRESS)
                    .redirectError(ProcessBuilder.Redirect.INHERIT).start();
            BufferedReader out = new BufferedReader(new InputStreamReader(process.getInputStream(), StandardCharsets.UTF_8));
            // The process prints ready before anything else; the test waits for it so the
            // namespace exists before links are moved into it.
            assertEquals("ready", out.readLine());
            String pid = String.valueOf(process.pid());
            // The veth pair's peer end goes into the process's namespace, found by its pid.
            run("ip", "link", "add", "sxapp", "type", "veth", "peer", "name", "sxphone", "netns", pid);
            run("ip", "addr", "add", APP_ADDRESS + "/24", "dev", "sxapp");
            run("ip", "link", "set", "sxapp", "up");
            // nsenter enters that namespace to give the peer its address and bring it up.
            run("nsenter", "-t", pid, "-n", "ip", "addr", "add", ADDRESS + "/24", "dev", "sxphone");
            run("nsenter", "-t", pid, "-n", "ip", "link", "set", "sxphone", "up");
            // A daemon thread keeps reading output into heard without keeping the JVM alive.
            Thread listen = new Thread(() -> out.lines().forEach(heard::add));
            listen.setDaemon(true);
            listen.start();
        }

        void connectTo(String address) throws IOException {
            // Commands are newline-terminated lines, flushed so the process gets them at once.
            process.getOutputStream().write(("connect " + address + "\n").getBytes(StandardCharsets.UTF_8));
            process.getOutputStream().flush();
        }

        /** Its namespace, and the veth pair with it, goes with the process. */
        void close() throws InterruptedException {
            process.destroy();
            // Waiting for the process to exit removes its namespace, with the veth pair, before
            // the next test creates links with the same names.
            process.waitFor();
        }

        private static void run(String... command) throws Exception {
            // A nonzero exit fails the test, with the command line as the message.
            assertEquals(String.join(" ", command), 0, new ProcessBuilder(command).inheritIO().start().waitFor());
        }
    }

    /** The texts a user sees in the list, row by row. */
    private static List<String> rowTexts(RecyclerView list) {
        // Robolectric lays views out only when asked, so the list is measured and laid out at its
        // own size to make its children match the adapter.
        list.measure(View.MeasureSpec.makeMeasureSpec(list.getWidth(), View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(list.getHeight(), View.MeasureSpec.EXACTLY));
        list.layout(list.getLeft(), list.getTop(), list.getRight(), list.getBottom());
        List<String> texts = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            collectTexts(list.getChildAt(i), texts);
        }
        return texts;
    }

    private static void collectTexts(View view, List<String> texts) {
        // Hidden views and everything beneath them are skipped, so folded or gone rows add
        // nothing.
        if (view.getVisibility() != View.VISIBLE) return;
        // Checkboxes and radio buttons are left out because they are TextViews; empty texts are
        // dropped too.
        if (view instanceof TextView && !(view instanceof android.widget.CompoundButton)) {
            String text = ((TextView) view).getText().toString();
            if (!text.isEmpty()) texts.add(text);
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collectTexts(((ViewGroup) view).getChildAt(i), texts);
            }
        }
    }

    /**
     * Polls the condition while driving the main looper and delivering started services.
     */
    private void waitUntil(BooleanSupplier condition) {
        // background loads need real time, list animations the looper's clock, started services
        // the system
        for (int i = 0; i < 200; i++) {
            // Started service intents are fed to the service controller, standing in for the
            // system starting the service.
            Intent started;
            while ((started = shadowOf(app).getNextStartedService()) != null) {
                // Each delivery gets the next startId, so no two are the same.
                hotspotService.withIntent(started).startCommand(0, ++startId);
            }
            // 100 ms of looper time per round moves animations and delayed posts along.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            if (condition.getAsBoolean()) return;
            try {
                // The real sleep gives background threads time; 200 rounds of 25 ms come to the 5
                // s in the failure message.
                Thread.sleep(25);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        fail("condition not met in 5 s");
    }
}
