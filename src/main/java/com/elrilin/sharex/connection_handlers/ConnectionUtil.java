/*
 * Switches GPS and the Wi-Fi hotspot and returns Promise objects that callers chain on. GPS
 * changes open the system location settings with a Utils.Callback extra; when that callback runs,
 * it resolves the promise with the provider state. On Android O and later the hotspot is
 * local-only, and its reservation is kept in _reservation between enableHotspot and
 * disableHotspot. Earlier versions call WifiManager's setWifiApEnabled through reflection, and
 * hotspot state is read through reflection on getWifiApState.
 */
package com.elrilin.sharex.connection_handlers;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Handler;
import android.provider.Settings;

import com.elrilin.sharex.connection_handlers.interfaces.IGPSConnection;
import com.elrilin.sharex.connection_handlers.interfaces.IHotspotConnection;
import com.elrilin.sharex.util.Promise;
import com.elrilin.sharex.util.Utils;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class ConnectionUtil implements IGPSConnection, IHotspotConnection {
    /**
     * Request code used when opening the location settings screen with startActivityForResult.
     */
    public static final int REQUEST_LOCATION_CODE = 7000;
    public static final int REQUEST_WIFI_CODE = 7001;
    /**
     * Values compared with the integer that getWifiApState returns; only AP_STATE_ENABLED is
     * checked here. They are public and not final, so other code can reassign them.
     */
    public static int AP_STATE_DISABLED = 11;
    public static int AP_STATE_DISABLING = 10;
    public static int AP_STATE_ENABLED = 13;
    public static int AP_STATE_ENABLING = 12;
    public static int AP_STATE_FAILED = 14;
    /**
     * Set in onStarted so that disableHotspot can close the hotspot later; it is null when no
     * reservation is held.
     */
    WifiManager.LocalOnlyHotspotReservation _reservation;

    @Override
    public Promise enableGPS(final LocationManager manager, final Activity activity) {
        final Promise promise = new Promise();
        Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
        // The promise carries the GPS provider state read when the callback runs, not when the
        // settings screen opens.
        intent.putExtra("callback", new Utils.Callback(() -> promise.resolve(isEnableGPS(manager))));
        activity.startActivityForResult(intent, REQUEST_LOCATION_CODE);
        return promise;
    }

    /**
     * Opens the same settings screen as enableGPS. The user can change the setting either way
     * there, and the promise carries the state read when the callback runs.
     */
    @Override
    public Promise disableGPS(final LocationManager manager, Activity activity) {
        final Promise promise = new Promise();
        Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
        intent.putExtra("callback", new Utils.Callback(() -> promise.resolve(isEnableGPS(manager))));
        activity.startActivityForResult(intent, REQUEST_LOCATION_CODE);
        return promise;
    }

    @Override
    public boolean isEnableGPS(LocationManager manager) {
        // Only the GPS provider is checked; other location providers being on does not count.
        return manager.isProviderEnabled(LocationManager.GPS_PROVIDER);
    }

    @Override
    public Promise enableHotspot(final WifiManager manager, final Activity activity) {
        final Promise promise = new Promise();
        final LocationManager locationManager = (LocationManager) activity.getSystemService(Context.LOCATION_SERVICE);
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                // On O and later, when GPS is off, the location settings screen is opened first
                // and the hotspot is started in the then step; otherwise it starts at once.
                if (!isEnableGPS(locationManager)) {
                    // The then step starts the hotspot whatever value the promise carries, because
                    // data is not checked.
                    enableGPS(locationManager, activity).then(data -> {
                                manager.startLocalOnlyHotspot(new WifiManager.LocalOnlyHotspotCallback() {

                                    @Override
                                    public void onStarted(WifiManager.LocalOnlyHotspotReservation reservation) {
                                        super.onStarted(reservation);
                                        // The reservation is kept for disableHotspot, and the
                                        // promise resolves true once the hotspot reports started.
                                        _reservation = reservation;
                                        _reservation.getWifiConfiguration();
                                        promise.resolve(true);
                                    }

                                    @Override
                                    public void onStopped() {
                                        super.onStopped();
                                        // onStopped also resolves true, so the promise value does
                                        // not tell a start from a stop.
                                        promise.resolve(true);
                                    }

                                    @Override
                                    public void onFailed(int reason) {
                                        super.onFailed(reason);
                                        promise.resolve(false);
                                    }
                                }, new Handler());
                                return true;
                            }
                    );
                } else {
                    manager.startLocalOnlyHotspot(new WifiManager.LocalOnlyHotspotCallback() {

                        @Override
                        public void onStarted(WifiManager.LocalOnlyHotspotReservation reservation) {
                            super.onStarted(reservation);
                            _reservation = reservation;
                            _reservation.getWifiConfiguration();
                            promise.resolve(true);
                        }

                        @Override
                        public void onStopped() {
                            super.onStopped();
                            promise.resolve(true);
                        }

                        @Override
                        public void onFailed(int reason) {
                            super.onFailed(reason);
                            // The system refused the hotspot, e.g. while tethering is on.
                            promise.resolve(false);
                        }
                    }, new Handler());
                }
            } else {
                // Before O, setWifiApEnabled(config, true) is invoked by reflection with an empty
                // WifiConfiguration. If the method is missing or throws, the stack trace is
                // printed and the promise resolves false.
                try {
                    Method method = manager.getClass().getDeclaredMethod("setWifiApEnabled", WifiConfiguration.class, boolean.class);
                    method.invoke(manager, new WifiConfiguration(), true);
                    promise.resolve(true);
                } catch (Exception e) {
                    e.printStackTrace();
                    promise.resolve(false);
                }
            }
        } catch (Exception e) {
            // Starting threw, e.g. a request is already active or a permission is missing.
            promise.resolve(false);
        }
        return promise;
    }

    @Override
    public Promise disableHotspot(WifiManager manager) {
        Promise result = new Promise();
        // On O and later, any held reservation is closed and cleared. The promise resolves true
        // even when nothing was running.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            if (_reservation != null) {
                _reservation.close();
                _reservation = null;
            }
            result.resolve(true);
        } else {
            // Before O, the same reflective call is made with false; a failure prints the trace
            // and resolves the promise false.
            try {
                Method method = manager.getClass().getDeclaredMethod("setWifiApEnabled", WifiConfiguration.class, boolean.class);
                method.invoke(manager, new WifiConfiguration(), false);
                result.resolve(true);
            } catch (Exception e) {
                e.printStackTrace();
                result.resolve(false);
            }
        }
        return result;
    }

    @Override
    public boolean isEnableHotspot(WifiManager wifiManager) {
        // setAccessible lets the reflective call go through even when getWifiApState is not
        // public. Any of the three caught reflection failures yields false, as if the hotspot were
        // off.
        try {
            Method method = wifiManager.getClass().getDeclaredMethod("getWifiApState");
            method.setAccessible(true);
            int actualState = (Integer) method.invoke(wifiManager, (Object[]) null);
            // Only the ENABLED state counts, so a hotspot that is still enabling reads as false.
            return (actualState == AP_STATE_ENABLED);
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            e.printStackTrace();
        }
        return false;
    }
}
