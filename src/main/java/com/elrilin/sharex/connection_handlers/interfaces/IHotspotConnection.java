/*
 * Contract for checking and toggling the hotspot through a WifiManager, with toggles returning a
 * Promise; only enabling needs an Activity.
 */
package com.elrilin.sharex.connection_handlers.interfaces;

import android.app.Activity;
import android.net.wifi.WifiManager;

import com.elrilin.sharex.util.Promise;

public interface IHotspotConnection {
    boolean isEnableHotspot(WifiManager wifiManager);

    Promise enableHotspot(WifiManager wifiManager, Activity activity);

    Promise disableHotspot(WifiManager wifiManager);
}
