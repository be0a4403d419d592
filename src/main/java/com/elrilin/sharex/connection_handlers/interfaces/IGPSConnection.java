/*
 * Contract for checking location status through a LocationManager and switching it on or off from
 * an Activity, with each switch returning a Promise.
 */
package com.elrilin.sharex.connection_handlers.interfaces;

import android.app.Activity;
import android.location.LocationManager;

import com.elrilin.sharex.util.Promise;

public interface IGPSConnection {
    boolean isEnableGPS(LocationManager locationManager);

    Promise enableGPS(LocationManager locationManager, Activity activity);

    Promise disableGPS(LocationManager locationManager, Activity activity);
}
