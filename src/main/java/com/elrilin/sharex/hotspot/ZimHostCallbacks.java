package com.elrilin.sharex.hotspot;

import android.net.wifi.WifiConfiguration;

/**
 * What HotspotService tells the screen that registered with it.
 */
public interface ZimHostCallbacks {

    void onHotspotTurnedOn(WifiConfiguration wifiConfiguration);

    void onHotspotFailedToStart();

    /**
     * The hotspot needs location services, which are off.
     */
    void requestLocationAccess();
}
