/*
 * Binds a fake screen to HotspotService and records which callbacks reach it. One test brings the
 * hotspot up first and registers afterwards, expecting the configuration to be handed over at
 * once. The other turns both location providers off and expects exactly one location request and
 * no hotspot.
 */
package com.elrilin.sharex.connect;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.location.LocationManager;
import android.net.wifi.WifiConfiguration;

import com.elrilin.sharex.hotspot.WifiUtils;
import com.elrilin.sharex.hotspot.ZimHostCallbacks;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

/**
 * The hotspot service's rules: a screen that binds late still learns of the hotspot; without
 * location services it asks for them instead of starting one.
 */
@RunWith(RobolectricTestRunner.class)
public class HotspotServiceTest extends ConnectTestBase {

    /**
     * Keeps the last configuration reported and counts location requests; failures are ignored.
     */
    static class Screen implements ZimHostCallbacks {
        WifiConfiguration turnedOn;
        int locationRequests;

        @Override
        public void onHotspotTurnedOn(WifiConfiguration wifiConfiguration) {
            turnedOn = wifiConfiguration;
        }

        @Override
        public void onHotspotFailedToStart() {
        }

        @Override
        public void requestLocationAccess() {
            locationRequests++;
        }
    }

    @Test
    public void aScreenRegisteringAfterTheHotspotCameUpStillLearnsOfIt() {
        WifiUtils.turnOnHotspot();
        // waitUntil also hands the started service intents to HotspotService, which is what brings
        // the hotspot up here.
        waitUntil("the hotspot is up", WifiUtils::isWifiApEnabled);

        Screen late = new Screen();
        hotspotService.get().registerCallBack(late);
        // registerCallBack must report right away, since nothing runs between it and this check.
        assertTrue(late.turnedOn.SSID, late.turnedOn.SSID.startsWith("AndroidShare_"));
        assertEquals(WifiUtils.getApSSID(), late.turnedOn.SSID);
        // The generated key is 12 characters long.
        assertEquals(12, late.turnedOn.preSharedKey.length());
    }

    @Test
    public void withLocationOffItAsksForLocationAndStartsNoHotspot() {
        LocationManager location = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(location).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        shadowOf(location).setProviderEnabled(LocationManager.NETWORK_PROVIDER, false);
        Screen screen = new Screen();
        hotspotService.get().registerCallBack(screen);

        WifiUtils.turnOnHotspot();
        waitUntil("location is asked for", () -> screen.locationRequests == 1);
        // Extra time, so that a hotspot starting late would still fail the checks below.
        idle(Duration.ofMillis(200));
        assertFalse(WifiUtils.isWifiApEnabled());
        assertNull(screen.turnedOn);
    }
}
