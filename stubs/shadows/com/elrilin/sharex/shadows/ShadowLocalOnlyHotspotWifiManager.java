package com.elrilin.sharex.shadows;

import android.net.wifi.SoftApConfiguration;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowWifiManager;

import java.util.Random;

/**
 * Stand-in for the phone's Wi-Fi radio under Robolectric (registered in robolectric.properties):
 * Robolectric's ShadowWifiManager has no startLocalOnlyHotspot, so this shadow, otherwise the same,
 * starts a local-only hotspot reservation the way the system does, named "AndroidShare_" and 5
 * digits with a 12-character WPA2 password, and reports it to the callback on the given handler.
 */
@Implements(WifiManager.class)
public class ShadowLocalOnlyHotspotWifiManager extends ShadowWifiManager {
    private static final String PASSWORD_CHARS = "abcdefghijkmnpqrstuvwxyzABCDEFGHJKLMNPQRSTUVWXYZ23456789";

    @RealObject
    private WifiManager realWifiManager;

    @Implementation(minSdk = Build.VERSION_CODES.O)
    protected void startLocalOnlyHotspot(final WifiManager.LocalOnlyHotspotCallback callback, Handler handler) {
        Random random = new Random();
        StringBuilder ssid = new StringBuilder("AndroidShare_");
        for (int i = 0; i < 5; i++)
            ssid.append(random.nextInt(10));
        StringBuilder password = new StringBuilder();
        for (int i = 0; i < 12; i++)
            password.append(PASSWORD_CHARS.charAt(random.nextInt(PASSWORD_CHARS.length())));

        SoftApConfiguration config = new SoftApConfiguration.Builder()
                .setSsid(ssid.toString())
                .setPassphrase(password.toString(), SoftApConfiguration.SECURITY_TYPE_WPA2_PSK)
                .build();
        final WifiManager.LocalOnlyHotspotReservation reservation = realWifiManager.new LocalOnlyHotspotReservation(config);
        new Handler(handler != null ? handler.getLooper() : Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                callback.onStarted(reservation);
            }
        });
    }
}
