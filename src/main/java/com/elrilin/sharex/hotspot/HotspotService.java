package com.elrilin.sharex.hotspot;

import android.app.Service;
import android.content.Intent;
import android.net.wifi.WifiManager;
import android.os.Binder;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.util.Log;

/**
 * Holds this phone's local-only hotspot (Android 8+) and tells the screen bound to it when the
 * hotspot is up, failed, or needs location services. Started with ACTION_TURN_ON_HOTSPOT
 * (WifiUtils.turnOnHotspot), "toggle_hotspot" and "location_access_granted". The hotspot outlives
 * the binding, since the chat runs on it after the discovery screen is gone.
 */
public class HotspotService extends Service {
    private static final String TAG = "HotspotService";
    public static final String ACTION_TOGGLE_HOTSPOT = "toggle_hotspot";
    public static final String ACTION_LOCATION_ACCESS_GRANTED = "location_access_granted";
    public static final String ACTION_TURN_ON_HOTSPOT = "turn_on_hotspot";

    private final IBinder binder = new HotspotBinder();
    private ZimHostCallbacks callbacks;

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    @Override
    public boolean onUnbind(Intent intent) {
        callbacks = null;
        return false;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        String action = intent != null ? intent.getAction() : null;
        if (ACTION_TOGGLE_HOTSPOT.equals(action)) {
            if (WifiUtils.hotspotReservation != null)
                WifiUtils.closeWifiAp();
            else
                startHotspot();
        } else if (ACTION_TURN_ON_HOTSPOT.equals(action) || ACTION_LOCATION_ACCESS_GRANTED.equals(action)) {
            startHotspot();
        }
        return START_NOT_STICKY;
    }

    /**
     * A screen that registers after the hotspot came up learns of it at once.
     */
    public void registerCallBack(ZimHostCallbacks callbacks) {
        this.callbacks = callbacks;
        if (WifiUtils.hotspotReservation != null)
            callbacks.onHotspotTurnedOn(WifiUtils.hotspotReservation.getWifiConfiguration());
    }

    private void startHotspot() {
        if (WifiUtils.hotspotReservation != null) {
            if (callbacks != null)
                callbacks.onHotspotTurnedOn(WifiUtils.hotspotReservation.getWifiConfiguration());
            return;
        }
        // the system refuses a local-only hotspot while location services are off
        if (!LocationServicesHelper.isLocationEnabled(this)) {
            if (callbacks != null)
                callbacks.requestLocationAccess();
            return;
        }
        try {
            WifiUtils.getWifiManager().startLocalOnlyHotspot(new WifiManager.LocalOnlyHotspotCallback() {
                @Override
                public void onStarted(WifiManager.LocalOnlyHotspotReservation reservation) {
                    WifiUtils.hotspotReservation = reservation;
                    if (callbacks != null)
                        callbacks.onHotspotTurnedOn(reservation.getWifiConfiguration());
                }

                @Override
                public void onStopped() {
                    WifiUtils.hotspotReservation = null;
                }

                @Override
                public void onFailed(int reason) {
                    Log.w(TAG, "local-only hotspot failed: " + reason);
                    if (callbacks != null)
                        callbacks.onHotspotFailedToStart();
                }
            }, new Handler(Looper.getMainLooper()));
        } catch (IllegalStateException | SecurityException e) {
            Log.e(TAG, "startHotspot", e);
            if (callbacks != null)
                callbacks.onHotspotFailedToStart();
        }
    }

    public class HotspotBinder extends Binder {
        public HotspotService getService() {
            return HotspotService.this;
        }
    }
}
