/*
 * Turns the device hotspot on or off for a BaseActivity through the IConnectionHandler contract.
 * On Android O and later it starts a local-only hotspot and keeps the reservation so it can be
 * closed when turning OFF. Earlier versions call WifiManager's setWifiApEnabled through
 * reflection. isEnable reads getWifiApState by reflection and compares the result with
 * AP_STATE_ENABLED.
 */
package com.elrilin.sharex.connection_handlers;

import android.content.Context;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Handler;

import androidx.annotation.RequiresApi;

import com.elrilin.sharex.base.BaseActivity;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class HotspotConnectionHandler implements IConnectionHandler {
    private BaseActivity _activity;
    private WifiManager.LocalOnlyHotspotReservation _reservation;
    private WifiManager _manager;
    /**
     * Set when starting the hotspot throws, while LocationHandler asks for location; onStarted
     * clears it.
     */
    boolean canTry = false;

    public static int AP_STATE_DISABLED = 11;
    public static int AP_STATE_DISABLING = 10;
    public static int AP_STATE_ENABLED = 13;
    public static int AP_STATE_ENABLING = 12;
    public static int AP_STATE_FAILED = 14;

    public HotspotConnectionHandler(BaseActivity activity){
        _activity = activity;
        _manager = (WifiManager)_activity.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
    }
    @Override
    public SWITCH_STATUS turn(TURNTYPE type) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // A successful switch reports the state asked for; a failed one the state kept.
            return hotspotOreo(type == TURNTYPE.ON) == (type == TURNTYPE.ON) ? SWITCH_STATUS.ON : SWITCH_STATUS.OFF;
        }else
            return turnOnHotspotPreOreo(type == TURNTYPE.ON) == (type == TURNTYPE.ON) ? SWITCH_STATUS.ON : SWITCH_STATUS.OFF;
    }

    @RequiresApi(api = Build.VERSION_CODES.O)
    private boolean hotspotOreo(boolean isEnable){
        if(isEnable)
        {
            // When startLocalOnlyHotspot throws, LocationHandler.turn(ON) opens the location
            // settings, which return later, so the start reports failure and the next turn(ON)
            // tries again.
            try {
                _manager.startLocalOnlyHotspot(new WifiManager.LocalOnlyHotspotCallback() {
                    @Override
                    public void onStarted(WifiManager.LocalOnlyHotspotReservation reservation) {
                        super.onStarted(reservation);
                        _reservation = reservation;
                        _reservation.getWifiConfiguration();
                        canTry = false;
                    }

                    @Override
                    public void onStopped() {
                        super.onStopped();
                    }
                }, new Handler());
            }catch(Exception e){
                new LocationHandler(_activity).turn(TURNTYPE.ON);
                canTry = true;
                return false;
            }
        }else{
            // Closing the reservation ends the local-only hotspot, and the field is cleared so a
            // second OFF does nothing.
            if ( _reservation != null) {
                _reservation.close();
                _reservation = null;
            }
        }
        return true;
    }

    /**
     * Handles both directions: isEnabled is passed to setWifiApEnabled with an empty
     * WifiConfiguration. Returns false when reflection fails.
     */
    public boolean turnOnHotspotPreOreo(boolean isEnabled) {

        try {
            Method method = _manager.getClass().getDeclaredMethod("setWifiApEnabled", WifiConfiguration.class, boolean.class);
            method.invoke(_manager, new WifiConfiguration(), isEnabled);
            return true;
        }
        catch (Exception e) {
            e.printStackTrace();
            return false;
        }

    }

    /**
     * Returns true only for AP_STATE_ENABLED; any reflection failure reports false.
     */
    @Override
    public boolean isEnable() {
        try {
            Method method = _manager.getClass().getDeclaredMethod("getWifiApState");
            method.setAccessible(true);
            int actualState = (Integer) method.invoke(_manager, (Object[]) null);
            return(actualState == AP_STATE_ENABLED);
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
