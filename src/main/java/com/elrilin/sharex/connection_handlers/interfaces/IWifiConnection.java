/*
 * Contract for checking and toggling Wi-Fi through a WifiManager, with each toggle returning a
 * Promise.
 */
package com.elrilin.sharex.connection_handlers.interfaces;

import android.net.wifi.WifiManager;

import com.elrilin.sharex.util.Promise;

public interface IWifiConnection {
    boolean isEnableWifi(WifiManager wifiManager);

    Promise enableWifi(WifiManager wifiManager);

    Promise disableWifi(WifiManager wifiManager);
}
