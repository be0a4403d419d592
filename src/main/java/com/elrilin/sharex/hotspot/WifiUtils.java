package com.elrilin.sharex.hotspot;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.DhcpInfo;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.net.NetworkInfo;
import android.net.NetworkRequest;
import android.net.wifi.SupplicantState;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.net.wifi.WifiNetworkSpecifier;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.provider.Settings;
import android.util.Log;

import com.elrilin.sharex.XShareApplication;
import com.elrilin.sharex.ui.connect.ConnectingActivity;
import com.elrilin.sharex.ui.discovery.AccessPointView;

import java.lang.reflect.Method;

/**
 * Wi-Fi, hotspot and network helpers on the application context. Most callers run on worker
 * threads; the switches that wait for the radio check again on the main looper, so they do not
 * block the caller, and always end with onDone.
 */
public class WifiUtils {
    private static final String TAG = "WifiUtils";
    /**
     * How long connectToWifi waits for the hotspot before reporting a failure.
     */
    private static final int CONNECT_TIMEOUT_MS = 30000;

    /**
     * The hotspot network joined through connectToWifi (Android 10+); sockets to the peer are
     * opened on it.
     */
    public static Network networkInstance;
    /**
     * The local-only hotspot this phone holds (Android 8+), kept by HotspotService.
     */
    static WifiManager.LocalOnlyHotspotReservation hotspotReservation;
    private static ConnectivityManager.NetworkCallback networkCallback;

    private static Context getContext() {
        return XShareApplication.app;
    }

    public static WifiManager getWifiManager() {
        return (WifiManager) getContext().getSystemService(Context.WIFI_SERVICE);
    }

    private static ConnectivityManager getConnectivityManager() {
        return (ConnectivityManager) getContext().getSystemService(Context.CONNECTIVITY_SERVICE);
    }

    public static boolean isWifiEnabled() {
        return getWifiManager().isWifiEnabled();
    }

    public static void OpenWifi(AccessPointView.WifiCallback callback) {
        switchWifi(true, callback);
    }

    public static void closeWifi(AccessPointView.WifiCallback callback) {
        switchWifi(false, callback);
    }

    public static void closeWifi() {
        getWifiManager().setWifiEnabled(false);
    }

    /**
     * From Android 10 an app cannot switch Wi-Fi (setWifiEnabled returns false): the callback then
     * learns at once that the state did not change.
     */
    private static void switchWifi(final boolean enable, final AccessPointView.WifiCallback callback) {
        final WifiManager manager = getWifiManager();
        final int wanted = enable ? WifiManager.WIFI_STATE_ENABLED : WifiManager.WIFI_STATE_DISABLED;
        if (manager.getWifiState() == wanted || !manager.setWifiEnabled(enable) || manager.getWifiState() == wanted) {
            callback.onDone(manager.getWifiState() == wanted);
            return;
        }
        // the radio takes a moment: look again every 200 ms, 5 s at most
        final Handler handler = new Handler(Looper.getMainLooper());
        handler.postDelayed(new Runnable() {
            int tries = 25;

            @Override
            public void run() {
                if (manager.getWifiState() == wanted || --tries <= 0)
                    callback.onDone(manager.getWifiState() == wanted);
                else
                    handler.postDelayed(this, 200);
            }
        }, 200);
    }

    /**
     * Turns off this phone's hotspot: the local-only one, or before Android 8 the access point.
     */
    public static void closeWifiAp() {
        if (hotspotReservation != null) {
            hotspotReservation.close();
            hotspotReservation = null;
        }
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O && isWifiApEnabled()) {
            try {
                Method method = WifiManager.class.getMethod("setWifiApEnabled", WifiConfiguration.class, boolean.class);
                method.invoke(getWifiManager(), null, false);
            } catch (Exception e) {
                Log.e(TAG, "closeWifiAp", e);
            }
        }
    }

    public static boolean isWifiApEnabled() {
        if (hotspotReservation != null)
            return true;
        try {
            Method method = WifiManager.class.getDeclaredMethod("isWifiApEnabled");
            method.setAccessible(true);
            return (Boolean) method.invoke(getWifiManager());
        } catch (Exception e) {
            return false;
        }
    }

    public static String getApSSID() {
        if (hotspotReservation != null)
            return hotspotReservation.getWifiConfiguration().SSID;
        try {
            Method method = WifiManager.class.getDeclaredMethod("getWifiApConfiguration");
            method.setAccessible(true);
            WifiConfiguration config = (WifiConfiguration) method.invoke(getWifiManager());
            return config != null && config.SSID != null ? config.SSID : "";
        } catch (Exception e) {
            return "";
        }
    }

    public static void startScan(BroadcastReceiver receiver) {
        getContext().registerReceiver(receiver, new IntentFilter(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION));
        getWifiManager().startScan();
    }

    public static String getPhoneModel() {
        return Build.MODEL;
    }

    public static boolean isWifiConnect() {
        NetworkInfo info = getConnectivityManager().getNetworkInfo(ConnectivityManager.TYPE_WIFI);
        return networkInstance != null || (info != null && info.isConnected());
    }

    /**
     * Quoted, as Android gives it, for example "\"AndroidShare_12345\"".
     */
    public static String getSSID() {
        WifiInfo info = getWifiManager().getConnectionInfo();
        return info != null && info.getSSID() != null ? info.getSSID() : "";
    }

    public static String getLocalIPAddress() {
        WifiInfo info = getWifiManager().getConnectionInfo();
        return intToIp(info != null ? info.getIpAddress() : 0);
    }

    /**
     * The hotspot owner's address (its DHCP server) once joined; "0.0.0.0" before.
     */
    public static String getServerIPAddress() {
        DhcpInfo info = getWifiManager().getDhcpInfo();
        return intToIp(info != null ? info.serverAddress : 0);
    }

    private static String intToIp(int ip) {
        return (ip & 0xFF) + "." + ((ip >> 8) & 0xFF) + "." + ((ip >> 16) & 0xFF) + "." + ((ip >> 24) & 0xFF);
    }

    /**
     * Through HotspotService, which tells its registered callback once the hotspot is up.
     */
    public static void turnOnHotspot() {
        Context context = getContext();
        context.startService(new Intent(context, HotspotService.class).setAction(HotspotService.ACTION_TURN_ON_HOTSPOT));
    }

    /**
     * Callers run on worker threads: the service is started from the handler's thread.
     */
    public static void turnOnHotspot(Handler handler) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                turnOnHotspot();
            }
        });
    }

    /**
     * Before Android 8: opens the access point with these credentials and posts 203 with an
     * AccessPointModel once it is up (checked every 100 ms, 5 s at most).
     */
    public static void startWifiAp(String ssid, String password, final Handler handler) {
        WifiManager manager = getWifiManager();
        if (manager.isWifiEnabled())
            manager.setWifiEnabled(false);
        WifiConfiguration config = new WifiConfiguration();
        config.SSID = ssid;
        config.preSharedKey = password;
        config.allowedAuthAlgorithms.set(WifiConfiguration.AuthAlgorithm.OPEN);
        config.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.WPA_PSK);
        try {
            Method method = WifiManager.class.getMethod("setWifiApEnabled", WifiConfiguration.class, boolean.class);
            method.invoke(manager, config, true);
        } catch (Exception e) {
            Log.e(TAG, "startWifiAp", e);
            return;
        }
        final AccessPointView.AccessPointModel model = new AccessPointView.AccessPointModel(ssid, password);
        handler.post(new Runnable() {
            int tries = 50;

            @Override
            public void run() {
                if (isWifiApEnabled())
                    Message.obtain(handler, 203, model).sendToTarget();
                else if (--tries > 0)
                    handler.postDelayed(this, 100);
            }
        });
    }

    /**
     * Android 10+: asks the system for the hotspot's network and posts
     * ConnectingActivity.ACCESS_WIFI_HOTSPOT once it is joined, or ACCESS_WIFI_HOTSPOT_FAIL.
     * Returns whether the request was made.
     */
    public static boolean connectToWifi(String ssid, String password, final Handler handler) {
        final ConnectivityManager manager = getConnectivityManager();
        NetworkRequest request;
        try {
            WifiNetworkSpecifier specifier = new WifiNetworkSpecifier.Builder()
                    .setSsid(ssid)
                    .setWpa2Passphrase(password)
                    .build();
            request = new NetworkRequest.Builder()
                    .addTransportType(NetworkCapabilities.TRANSPORT_WIFI)
                    .removeCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)
                    .setNetworkSpecifier(specifier)
                    .build();
        } catch (IllegalArgumentException e) {
            // not a hotspot name / password the system takes
            Log.e(TAG, "connectToWifi", e);
            Message.obtain(handler, ConnectingActivity.ACCESS_WIFI_HOTSPOT_FAIL).sendToTarget();
            return false;
        }
        if (networkCallback != null) {
            try {
                manager.unregisterNetworkCallback(networkCallback);
            } catch (IllegalArgumentException e) {
                // already released
            }
        }
        networkCallback = new ConnectivityManager.NetworkCallback() {
            @Override
            public void onAvailable(Network network) {
                networkInstance = network;
                manager.bindProcessToNetwork(network);
                Message.obtain(handler, ConnectingActivity.ACCESS_WIFI_HOTSPOT).sendToTarget();
            }

            @Override
            public void onUnavailable() {
                networkInstance = null;
                Message.obtain(handler, ConnectingActivity.ACCESS_WIFI_HOTSPOT_FAIL).sendToTarget();
            }

            @Override
            public void onLost(Network network) {
                if (network.equals(networkInstance)) {
                    networkInstance = null;
                    manager.bindProcessToNetwork(null);
                }
            }
        };
        manager.requestNetwork(request, networkCallback, CONNECT_TIMEOUT_MS);
        return true;
    }

    /**
     * Before Android 10: joins the hotspot and waits (10 s at most) until the link is up.
     */
    public static boolean connectWifi(String ssid, String password) {
        WifiManager manager = getWifiManager();
        if (!manager.isWifiEnabled())
            manager.setWifiEnabled(true);
        WifiConfiguration config = new WifiConfiguration();
        config.SSID = "\"" + ssid + "\"";
        config.preSharedKey = "\"" + password + "\"";
        config.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.WPA_PSK);
        int networkId = manager.addNetwork(config);
        if (networkId == -1)
            return false;
        manager.disconnect();
        if (!manager.enableNetwork(networkId, true))
            return false;
        manager.reconnect();
        for (int i = 0; i < 100; i++) {
            WifiInfo info = manager.getConnectionInfo();
            if (info != null && config.SSID.equals(info.getSSID()) && info.getSupplicantState() == SupplicantState.COMPLETED)
                return true;
            try {
                Thread.sleep(100);
            } catch (InterruptedException e) {
                return false;
            }
        }
        return false;
    }

    public static boolean isAirplaneModeOn(Context context) {
        return Settings.Global.getInt(context.getContentResolver(), Settings.Global.AIRPLANE_MODE_ON, 0) != 0;
    }
}
