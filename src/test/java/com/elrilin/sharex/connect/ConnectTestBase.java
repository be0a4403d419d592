package com.elrilin.sharex.connect;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.ActivityManager;
import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;
import android.os.Looper;

import com.elrilin.sharex.R;
import com.elrilin.sharex.connection_handlers.connection.SocketManager;
import com.elrilin.sharex.hotspot.HotspotService;
import com.elrilin.sharex.hotspot.WifiUtils;
import com.elrilin.sharex.ui.MainActivity;
import com.elrilin.sharex.ui.connect.ConnectingActivity;
import com.elrilin.sharex.ui.discovery.AccessPointView;

import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.function.BooleanSupplier;

/**
 * A phone with a profile ("Ann", avatar male2), the permissions granted, Bluetooth and location
 * on; the system's part for HotspotService (binding, delivering started intents); everything
 * opened is closed after each test.
 */
public abstract class ConnectTestBase {
    protected final Application app = RuntimeEnvironment.getApplication();
    protected final List<ActivityController<?>> opened = new ArrayList<>();
    protected ServiceController<HotspotService> hotspotService;
    private int startId;

    @Before
    public void phoneReady() {
        WifiUtils.closeWifiAp(); // no hotspot left from an earlier test
        app.getSharedPreferences("user", Context.MODE_PRIVATE).edit()
                .putString("name", "Ann").putInt("img_drawable", R.drawable.male2).commit();
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.CAMERA,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.BLUETOOTH_SCAN, Manifest.permission.BLUETOOTH_CONNECT,
                Manifest.permission.BLUETOOTH_ADVERTISE);
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        LocationManager location = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(location).setLocationEnabled(true);
        shadowOf(location).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        // the app's own task, as getRunningTasks reports it to DiscoveryActivity.goDiscoveryActivity
        ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
        task.numActivities = 1;
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setTasks(Collections.singletonList(task));

        hotspotService = Robolectric.buildService(HotspotService.class).create();
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, HotspotService.class),
                hotspotService.get().onBind(new Intent(app, HotspotService.class)));
    }

    @After
    public void closeAll() {
        Collections.reverse(opened);
        for (ActivityController<?> controller : opened) {
            if (!controller.get().isDestroyed())
                controller.pause().stop().destroy();
        }
        // SocketManager needs MainActivity's context; without it no socket was opened
        if (MainActivity.getContext() != null)
            SocketManager.resetManager();
        WifiUtils.closeWifiAp();
        WifiUtils.networkInstance = null;
        MainActivity.connectedUserInfo = null;
        hotspotService.destroy();
    }

    protected <T extends android.app.Activity> T open(Class<T> type, Intent intent) {
        ActivityController<T> controller = Robolectric.buildActivity(type, intent);
        opened.add(controller);
        return controller.setup().get();
    }

    /** The main screen, a moment after it opened (Send and Receive ignore taps in the first second). */
    protected MainActivity openMain() {
        MainActivity main = open(MainActivity.class, new Intent(app, MainActivity.class));
        idle(Duration.ofMillis(1500));
        return main;
    }

    /** The intent of the screen of this type that the activity started, or null. */
    protected static Intent started(android.app.Activity from, Class<?> type) {
        Intent next;
        while ((next = shadowOf(from).getNextStartedActivity()) != null) {
            if (next.getComponent() != null && type.getName().equals(next.getComponent().getClassName()))
                return next;
        }
        return null;
    }

    /** The activity started Connecting to join Bob's (female2, key k3yPass9word) hotspot of this name. */
    protected static void assertConnectsToBob(android.app.Activity from, String hotspotName) {
        Intent connecting = started(from, ConnectingActivity.class);
        assertEquals("FIND_NEW_SENDER_DEVICE", connecting.getStringExtra("ACTION"));
        AccessPointView.AccessPointModel hotspot = connecting.getParcelableExtra("DATA");
        assertEquals(hotspotName, hotspot.localHostName);
        assertEquals("k3yPass9word", hotspot.localHostPassword);
        assertEquals("Bob", MainActivity.connectedUserInfo.getUserName());
        assertEquals("female2", MainActivity.connectedUserInfo.getResourceName());
        assertEquals("127.0.0.1", MainActivity.connectedUserInfo.getIpAddress());
    }

    /** Opens the screen of this type that the activity started. */
    protected <T extends android.app.Activity> T follow(android.app.Activity from, Class<T> type) {
        Intent next = started(from, type);
        assertNotNull(type.getSimpleName() + " was started", next);
        return open(type, next);
    }

    protected static void idle(Duration duration) {
        shadowOf(Looper.getMainLooper()).idleFor(duration);
    }

    /** Runs the main looper and hands started service intents to HotspotService, 10 s at most. */
    protected void waitUntil(String what, BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end)
                fail("timed out waiting: " + what);
            Intent started;
            while ((started = shadowOf(app).getNextStartedService()) != null)
                hotspotService.withIntent(started).startCommand(0, ++startId);
            idle(Duration.ofMillis(50));
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                fail("interrupted");
            }
        }
    }
}
