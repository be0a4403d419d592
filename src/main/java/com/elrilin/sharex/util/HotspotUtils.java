/*
 * Starts the hotspot join, create and QR-scan flows, each behind a runtime or settings permission,
 * and reads the device's neighbour tables to count and map peers. The join and create methods
 * start SearchHotspotActivity with the IS_JOIN extra selecting the mode. Peer data comes from two
 * sources: the output of the ip neigh show command and the lines of /proc/net/arp. When both are
 * merged, the command's entries take precedence.
 */
package com.elrilin.sharex.util;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.provider.Settings;

import com.google.zxing.integration.android.IntentIntegrator;
import com.elrilin.sharex.R;
import com.elrilin.sharex.ui.scan.ScanQrCodeActivity;
import com.elrilin.sharex.ui.search_hotspot.SearchHotspotActivity;
import com.nabinbhandari.android.permissions.PermissionHandler;
import com.nabinbhandari.android.permissions.Permissions;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.HashMap;

public class HotspotUtils {
    public static final String IS_CREATED = "IS_CREATED";
    /**
     * Boolean extra key, set to true by joinHotspotPermissions and to false by createHotpot.
     */
    public static final String IS_JOIN = "IS_JOIN";
    private static final int REQUEST_EXTERNAL_STORAGE = 1;
    private static String[] PERMISSIONS_STORAGE = {
            android.Manifest.permission.READ_EXTERNAL_STORAGE,
            android.Manifest.permission.WRITE_EXTERNAL_STORAGE
    };

    /**
     * Asks for coarse location through the Permissions library, with rationale and settings
     * dialogs. Only when it is granted does SearchHotspotActivity open in join mode; a denial does
     * nothing.
     */
    public static void joinHotspotPermissions(Context context) {
        Permissions.check(context,
                new String[]{
                        Manifest.permission.ACCESS_COARSE_LOCATION
                }, Utils.getString(R.string.please_provide_location_permision),
                new Permissions.Options().setRationaleDialogTitle(
                    Utils.getString(R.string.info))
                        .setSettingsDialogTitle(Utils.getString(R.string.warning)),
                new PermissionHandler() {
                    @Override
                    public void onGranted() {
                        Intent intent = new Intent(context, SearchHotspotActivity.class);
                        intent.putExtra(IS_JOIN, true);
                        context.startActivity(intent);
                    }

                    @Override
                    public void onDenied(Context context, ArrayList<String> deniedPermissions) {
                    }
                });
    }

    /**
     * On M and later without the write-settings grant, opens the system screen for this package
     * and returns without starting the create flow, so the user must trigger it again after
     * granting. The new-task flag lets that screen start from a non-Activity context.
     */
    public static void createHotpot(Context context) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M &&  !Settings.System.canWrite(context)) {
            Intent intent = new Intent(Settings.ACTION_MANAGE_WRITE_SETTINGS);
            intent.setData(Uri.parse("package:" + context.getPackageName()));
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        } else {
            Intent intent = new Intent(context, SearchHotspotActivity.class);
            intent.putExtra(IS_JOIN, false);
            context.startActivity(intent);
        }
    }

    /**
     * Turns Wi-Fi on before asking for the camera, so it ends up on whether or not the permission
     * is granted. On grant the context is cast to Activity, so callers must pass an Activity.
     * ZXing's IntentIntegrator delivers the scan result to that Activity's onActivityResult.
     */
    public static void scanQrCodeHotspot(Context context) {
        WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
        wifiManager.setWifiEnabled(true);
        Permissions.check(context,
                new String[]{
                        Manifest.permission.CAMERA
                }, Utils.getString(R.string.please_provide_camera_permision),
                new Permissions.Options().setRationaleDialogTitle(
                        Utils.getString(R.string.info))
                        .setSettingsDialogTitle(Utils.getString(R.string.warning)),
                new PermissionHandler() {
                    @Override
                    public void onGranted() {
                        new IntentIntegrator((Activity) context).setCaptureActivity(ScanQrCodeActivity.class).initiateScan();
                    }

                    @Override
                    public void onDenied(Context context, ArrayList<String> deniedPermissions) {
                    }
                });
    }

    /**
     * Counts /proc/net/arp lines whose fourth whitespace-separated field has the six-pair colon
     * shape, then subtracts one when the count is non-zero. For example, two matching lines return
     * 1 and none return 0. A read failure is printed and the count so far is used.
     */
    public static int countNumMac() {
        BufferedReader br = null;
        int size = 0;
        try {
            br = new BufferedReader(new FileReader("/proc/net/arp"));
            String line;
            while ((line = br.readLine()) != null) {
                String[] splitted = line.split(" +");
                if (splitted != null && splitted.length >= 4) {
                    // Basic sanity check
                    String mac = splitted[3];
                    if (mac.matches("..:..:..:..:..:..")) {
                        size++;
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (br != null) {
                try {
                    br.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        size = size == 0 ? 0 : size - 1;
        return size;
    }

    /**
     * From Q on, apps cannot switch Wi-Fi through WifiManager, so the system connectivity panel is
     * shown instead. That path uses request code 0 and requires an Activity context. Older
     * releases enable Wi-Fi directly.
     */
    public static void enableWifi(Context context) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            Intent panelIntent = new Intent(Settings.Panel.ACTION_INTERNET_CONNECTIVITY);
            ((Activity) context).startActivityForResult(panelIntent, 0);
        } else {
            WifiManager wifiManager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
            wifiManager.setWifiEnabled(true);
        }
    }

    public static HashMap<String, String> getAllIPAndMACAddressesInARPCache() {
        // ip neigh entries are loaded first. An ARP line adds its IP only when that IP is not
        // already present and its MAC has the six-pair shape and is not all zeros. An IP that both
        // sources report keeps the MAC from ip neigh.
        HashMap<String, String> ipmacs = getAllIPandMACAddressesFromIPSleigh();
        ArrayList<String> arpEntries = getLinesInARPCache();
        for (String arpEntry : arpEntries) {
            String[] splitted = arpEntry.split(" +");
            if (splitted.length >= 4 && splitted[3].matches("..:..:..:..:..:..") && !splitted[3].equals("00:00:00:00:00:00") &&
                    !ipmacs.containsKey(splitted[0])) {
                ipmacs.put(splitted[0], splitted[3]);
            }
        }
        return ipmacs;
    }

    /**
     * Returns every line of /proc/net/arp, header included. On a read error it returns whatever
     * lines were read before the failure.
     */
    private static ArrayList<String> getLinesInARPCache()
    {
        BufferedReader br = null;
        ArrayList<String> txt = new ArrayList<String>();
        try {
            br = new BufferedReader(new FileReader("/proc/net/arp"));
            String line;
            while ((line = br.readLine()) != null) {
                txt.add(line);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (br != null) {
                try {
                    br.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }

        return txt;
    }

    /**
     * Waits for ip neigh show to exit, then splits each output line on single spaces and maps
     * field 0 to field 4. In the usual layout (IP, dev, interface, lladdr, MAC, state) field 4 is
     * the MAC. Lines with fewer than five fields are skipped, and on failure the exception is
     * printed and the partial map is returned.
     */
    private static HashMap<String, String> getAllIPandMACAddressesFromIPSleigh() {
        HashMap<String, String> ipMacHashMap = new HashMap<>();
        try {
            Process process = Runtime.getRuntime().exec("ip neigh show");
            process.waitFor();
            int exitCode = process.exitValue();
            BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(process.getInputStream()));
            String line;
            while ((line = bufferedReader.readLine()) != null) {
                String[] arrayOfStrings = line.split(" ");
                if (arrayOfStrings.length < 5) {
                    continue;
                }
                ipMacHashMap.put(arrayOfStrings[0], arrayOfStrings[4]);
            }
            bufferedReader.close();
            process.destroy();
        } catch (IOException | InterruptedException e) {
            e.printStackTrace();
        }

        return ipMacHashMap;
    }
}
