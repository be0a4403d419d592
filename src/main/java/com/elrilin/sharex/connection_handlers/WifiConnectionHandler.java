/*
 * Switches Wi-Fi on or off for the given activity and reports the result as a SWITCH_STATUS. On
 * Android 10 and later it opens the system Wi-Fi panel for the user and returns CHANGING, and the
 * outcome comes back to the activity under ConnectionUtil.REQUEST_WIFI_CODE. On earlier versions
 * it calls WifiManager directly.
 */
package com.elrilin.sharex.connection_handlers;

import android.content.Context;
import android.content.Intent;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.provider.Settings;

import com.elrilin.sharex.base.BaseActivity;
import com.elrilin.sharex.hotspot.WifiUtils;

public class WifiConnectionHandler implements IConnectionHandler {
    private WifiManager _manager;
    private BaseActivity _activity;

    public WifiConnectionHandler(BaseActivity activity) {
        _activity = activity;
        _manager = (WifiManager) activity.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
    }

    @Override
    public SWITCH_STATUS turn(TURNTYPE turntype) {
        // From Android 10 the user switches Wi-Fi in the settings panel, so turntype is not used
        // on this branch.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            Intent intent = new Intent(Settings.Panel.ACTION_WIFI);
            _activity.startActivityForResult(intent, ConnectionUtil.REQUEST_WIFI_CODE);
            // The real state is not known yet, so callers must check isEnable() or wait for the
            // activity result.
            return SWITCH_STATUS.CHANGING;
        } else {
            if (turntype == TURNTYPE.ON) {
                // The hotspot is closed first, with a one-second pause, so that it is down before
                // Wi-Fi is enabled; turning Wi-Fi off skips this.
                WifiUtils.closeWifiAp();
                try {
                    Thread.sleep(1000);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
            // A successful switch reports the state asked for; a failed one the state kept.
            return _manager.setWifiEnabled(turntype == TURNTYPE.ON) == (turntype == TURNTYPE.ON) ? SWITCH_STATUS.ON : SWITCH_STATUS.OFF;
        }
    }


    @Override
    public boolean isEnable() {
        // Only WIFI_STATE_ENABLED counts; the enabling, disabling, disabled and unknown states all
        // give false.
        return _manager.getWifiState() == WifiManager.WIFI_STATE_ENABLED;
    }
}
