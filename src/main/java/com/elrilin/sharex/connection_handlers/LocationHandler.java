/*
 * Checks coarse location permission and, once it is granted, opens the system location settings so
 * the user can change location there. isEnable reports whether the GPS provider is on.
 */
package com.elrilin.sharex.connection_handlers;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;
import android.provider.Settings;

import com.elrilin.sharex.base.BaseActivity;
import com.elrilin.sharex.ui.permission.PermissionType;
import com.nabinbhandari.android.permissions.PermissionHandler;
import com.nabinbhandari.android.permissions.Permissions;

import java.util.ArrayList;

public class LocationHandler implements IConnectionHandler {
    public final int REQUEST_CODE = 1001;

    private LocationManager _manager;
    private BaseActivity _activity;
    String[] permissions = new String[]{Manifest.permission.ACCESS_COARSE_LOCATION};

    public LocationHandler(BaseActivity activity){
        _activity = activity;
        _manager = (LocationManager) activity.getSystemService(Context.LOCATION_SERVICE);
    }

    @Override
    public SWITCH_STATUS turn(TURNTYPE type) {

        // The check uses the application context with the shared rationale and options. A denial
        // does nothing.
        Permissions.check(_activity.getApplicationContext(), permissions, rationale, options, new PermissionHandler() {
            @Override
            public void onGranted() {
                Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                // The intent carries the LOCATION permission type name under the "PermissionType"
                // key.
                intent.putExtra("PermissionType", PermissionType.LOCATION.toString());
                // Uses ConnectionUtil.REQUEST_LOCATION_CODE rather than this class's REQUEST_CODE,
                // so the result comes back under the same code as ConnectionUtil's location
                // requests.
                _activity.startActivityForResult(intent, ConnectionUtil.REQUEST_LOCATION_CODE);
            }

            @Override
            public void onDenied(Context context, ArrayList<String> deniedPermissions) {

            }
        });
         // Returns CHANGING at once, because the permission check and settings screen complete
         // later. The type argument is ignored, so ON and OFF behave the same.
         return SWITCH_STATUS.CHANGING;
    }

    @Override
    public boolean isEnable() {
        // Only the GPS provider is read; other location providers being on does not count.
        return _manager.isProviderEnabled(LocationManager.GPS_PROVIDER);
    }
}
