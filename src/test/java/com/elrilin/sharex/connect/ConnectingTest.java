package com.elrilin.sharex.connect;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.DhcpInfo;
import android.net.wifi.WifiManager;
import android.view.View;

import com.elrilin.sharex.R;
import com.elrilin.sharex.ui.MainActivity;
import com.elrilin.sharex.ui.chat.ChatActivity;
import com.elrilin.sharex.ui.connect.ConnectingActivity;
import com.elrilin.sharex.ui.discovery.AccessPointView;
import com.elrilin.sharex.ui.discovery.ConnectedDeviceModel;
import com.elrilin.sharex.util.Config;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowNetwork;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

/**
 * Connecting as the joining side: join the sender's hotspot, send this phone's profile to the
 * hotspot owner (this machine), then the chat.
 */
@RunWith(RobolectricTestRunner.class)
public class ConnectingTest extends ConnectTestBase {
    /**
     * Shadowed to reach the network callbacks the activity registers when it asks for the
     * hotspot's network.
     */
    private final ConnectivityManager connectivity = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);

    /** Connecting as a scan or a tapped sender opens it: the sender known, its hotspot to join. */
    private ConnectingActivity connectToSender() {
        // Sets the sender the way a scan or a tapped sender leaves it before Connecting opens.
        MainActivity.connectedUserInfo = new ConnectedDeviceModel.ConnectedUser();
        MainActivity.connectedUserInfo.setUserName("Bob");
        MainActivity.connectedUserInfo.setResourceName("female2");
        MainActivity.connectedUserInfo.setIpAddress(Config.AccessPoint_IP);
        ConnectingActivity connecting = open(ConnectingActivity.class, new Intent(app, ConnectingActivity.class)
                .putExtra("ACTION", "FIND_NEW_SENDER_DEVICE")
                .putExtra("DATA", new AccessPointView.AccessPointModel("AndroidShare_13579", "k3yPass9word")));
        // Until a callback is registered there is nothing to fire onAvailable or onUnavailable on.
        waitUntil("the hotspot's network is requested", () -> !shadowOf(connectivity).getNetworkCallbacks().isEmpty());
        return connecting;
    }

    /**
     * Joins every message logged under "Receive Data", so a profile logged across several entries
     * reads as one string.
     */
    private static String received() {
        StringBuilder text = new StringBuilder();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("Receive Data"))
            text.append(item.msg);
        return text.toString();
    }

    @Test
    public void joiningSendsTheProfileToTheHotspotOwnerAndOpensTheChat() throws Exception {
        openMain();
        DhcpInfo dhcp = new DhcpInfo();
        dhcp.serverAddress = 0x0100007F; // 127.0.0.1, as Android stores it
        shadowOf((WifiManager) app.getSystemService(Context.WIFI_SERVICE)).setDhcpInfo(dhcp);
        ConnectingActivity connecting = connectToSender();

        // Network id 101 is arbitrary; the join then goes on as if the hotspot came up.
        for (ConnectivityManager.NetworkCallback callback : shadowOf(connectivity).getNetworkCallbacks())
            callback.onAvailable(ShadowNetwork.newInstance(101));
        waitUntil("the profile reaches the server and the chat opens", () -> received().contains("userName")
                && shadowOf(connecting).peekNextStartedActivity() != null);

        // Parsing starts at the first brace to skip any text logged before the JSON.
        JSONObject profile = new JSONObject(received().substring(received().indexOf('{')));
        assertEquals("Ann", profile.getString("userName"));
        assertEquals("male2", profile.getString("resourceName"));
        assertEquals("127.0.0.1", profile.getString("ipAddress"));
        // After joining, Bob is reached at the DHCP server address set above.
        assertEquals("127.0.0.1", MainActivity.connectedUserInfo.getIpAddress());
        assertEquals(ChatActivity.class.getName(), shadowOf(connecting).getNextStartedActivity().getComponent().getClassName());
        assertTrue(connecting.isFinishing());
    }

    @Test
    public void aHotspotThatCannotBeJoinedShowsTheFailureAndGoesBack() {
        ConnectingActivity connecting = connectToSender();

        for (ConnectivityManager.NetworkCallback callback : shadowOf(connectivity).getNetworkCallbacks())
            callback.onUnavailable();
        // Gives the main looper time to show the toast and swap the views.
        idle(Duration.ofMillis(100));
        assertEquals(app.getString(R.string.can_not_connected_sender), ShadowToast.getTextOfLatestToast());
        assertEquals(View.VISIBLE, connecting.findViewById(R.id.llCntFail).getVisibility());
        assertEquals(View.GONE, connecting.findViewById(R.id.progressBar_connecting).getVisibility());
        assertNull(shadowOf(connecting).getNextStartedActivity());
        assertFalse(connecting.isFinishing());

        // The failure view is also the way back: a tap on it forgets the sender and closes the
        // screen.
        connecting.findViewById(R.id.llCntFail).performClick();
        assertNull(MainActivity.connectedUserInfo);
        assertTrue(connecting.isFinishing());
    }
}
