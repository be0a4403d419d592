/*
 * Checks the GPS and network location providers first and, if either is on, reports at once.
 * Otherwise it registers a one-shot receiver for provider changes on the application context and
 * shows a dialog that opens the location settings screen. When that receiver sees a provider
 * turned on, it unregisters itself and reports through onLocationSet. onLocationSet reaches the
 * activity only if the activity implements LocationCallbacks.
 */
package com.elrilin.sharex.hotspot;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.location.LocationManager;
import android.provider.Settings;

import com.elrilin.sharex.R;
import com.elrilin.sharex.util.Utils;

/**
 * Asks the user to turn on location services, which the local-only hotspot needs, and tells the
 * activity (when it is a LocationCallbacks) once they are on.
 */
public class LocationServicesHelper {
    private Activity activity;
    private BroadcastReceiver locationReceiver;

    public LocationServicesHelper(Activity activity) {
        this.activity = activity;
    }

    public void setupLocationServices() {
        if (isLocationEnabled(activity)) {
            onLocationSet();
            return;
        }
        // The null check stops repeated calls from registering a second receiver while the first
        // is still waiting. The dialog is still shown again on each call.
        if (locationReceiver == null) {
            locationReceiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    if (isLocationEnabled(context)) {
                        // The receiver was registered on the application context, so it must be
                        // removed from that same context. Clearing the field lets a later
                        // setupLocationServices register a new one.
                        activity.getApplicationContext().unregisterReceiver(this);
                        locationReceiver = null;
                        onLocationSet();
                    }
                }
            };
            activity.getApplicationContext().registerReceiver(locationReceiver, new IntentFilter(LocationManager.PROVIDERS_CHANGED_ACTION));
        }
        new AlertDialog.Builder(activity)
                .setTitle(Utils.getString(R.string.info))
                .setMessage(Utils.getString(R.string.access_to_the_location))
                .setPositiveButton(Utils.getString(R.string.ok), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        activity.startActivity(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS));
                    }
                })
                .setNegativeButton(Utils.getString(R.string.cancle), null)
                .show();
    }

    private void onLocationSet() {
        if (activity instanceof LocationCallbacks)
            ((LocationCallbacks) activity).onLocationSet();
    }

    static boolean isLocationEnabled(Context context) {
        LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        return manager.isProviderEnabled(LocationManager.GPS_PROVIDER) || manager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
    }
}
