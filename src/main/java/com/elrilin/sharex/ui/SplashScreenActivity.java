/*
 * Launch screen that requests storage, location, camera and contacts permissions, then routes the
 * user. Granted or denied, it checks the "user" preferences for a saved "name". If one is there it
 * opens MainActivity, and if not it opens ProfileActivity for a result. A result of OK from the
 * profile screen then moves on to MainActivity and closes the splash.
 */
package com.elrilin.sharex.ui;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Handler;

import com.elrilin.sharex.R;
import com.elrilin.sharex.base.BaseActivity;
import com.elrilin.sharex.ui.profile.ProfileActivity;
import com.nabinbhandari.android.permissions.PermissionHandler;
import com.nabinbhandari.android.permissions.Permissions;

import java.util.ArrayList;

public class SplashScreenActivity extends BaseActivity {
    /**
     * Request code that ties onActivityResult to the profile launch.
     */
    public static final int LAUNCH_PROFILE_ACTIVITY = 1;

    @Override
    public void initViews() {
        final PermissionHandler handle = new PermissionHandler() {
            @Override
            public void onGranted() {
                // When all permissions are granted, routing runs after 500 ms on the handler's
                // looper.
                new Handler().postDelayed(() -> {
                    final SharedPreferences sharedPref = getSharedPreferences("user", Context.MODE_PRIVATE);
                    // The presence of the "name" key alone decides whether a profile already
                    // exists, whatever its value.
                    if (sharedPref.contains("name"))
                        startActivity(MainActivity.class, true);
                    else {
                        Intent intent = new Intent(SplashScreenActivity.this, ProfileActivity.class);
                        // Marks the profile screen as required on this first run.
                        intent.putExtra("isRequire", true);
                        startActivityForResult(intent, LAUNCH_PROFILE_ACTIVITY);
                    }
                }, 500);
            }

            @Override
            public void onDenied(Context context, ArrayList<String> deniedPermissions) {
                // Routing is the same as in onGranted, but after a longer delay of 1500 ms.
                new Handler().postDelayed(() -> {
                    final SharedPreferences sharedPref = getSharedPreferences("user", Context.MODE_PRIVATE);
                    if (sharedPref.contains("name"))
                        startActivity(MainActivity.class, true);
                    else {
                        Intent intent = new Intent(SplashScreenActivity.this, ProfileActivity.class);
                        intent.putExtra("isRequire", true);
                        startActivityForResult(intent, LAUNCH_PROFILE_ACTIVITY);
                    }
                }, 1500);
            }
        };
        String[] permissions = new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.CAMERA,
                Manifest.permission.READ_CONTACTS};
        // The rationale message and both dialog titles come from string resources; the handler
        // above receives the outcome.
        Permissions.check(this, permissions
                , getString(R.string.location_permission_messsage), new Permissions.Options()
                        .setRationaleDialogTitle(getString(R.string.info))
                        .setSettingsDialogTitle(getString(R.string.warning)), handle);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any other request code or result leaves the splash screen open with nothing further
        // started.
        if (requestCode == LAUNCH_PROFILE_ACTIVITY && resultCode == RESULT_OK) {
            startActivity(MainActivity.class, true);
            finish();
        }
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_splash_screen;
    }

}
