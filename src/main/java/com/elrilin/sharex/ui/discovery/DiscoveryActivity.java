/*
 * Runs the device discovery screen in one of two modes chosen by the "action" extra: SEND starts a
 * hotspot listener on a background thread and shows its credentials, while RECEIVES starts device
 * discovery on a background thread. Both workers report back through one shared Handler, whose
 * message codes either update the toolbar and access point view or open ConnectingActivity and
 * finish this screen. A QR scan result can skip discovery by supplying the hotspot name, password
 * and peer details directly. Airplane mode holds SEND back until the settings screen returns with
 * it turned off, and onDestroy stops whichever worker the mode started.
 */
package com.elrilin.sharex.ui.discovery;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.bluetooth.BluetoothDevice;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.PersistableBundle;
import android.provider.Settings;
import android.text.SpannableString;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.Toolbar;

import butterknife.BindView;

import com.google.zxing.integration.android.IntentIntegrator;
import com.google.zxing.integration.android.IntentResult;
import com.elrilin.sharex.util.Config;
import com.elrilin.sharex.R;
import com.elrilin.sharex.base.BaseActivity;
import com.elrilin.sharex.connection_handlers.connection.SocketManager;
import com.elrilin.sharex.connection_handlers.connection.bluetooth.XBluetoothServerSocket;
import com.elrilin.sharex.hotspot.WifiUtils;
import com.elrilin.sharex.ui.MainActivity;
import com.elrilin.sharex.ui.chat.ChatActivity;
import com.elrilin.sharex.ui.connect.ConnectingActivity;
import com.elrilin.sharex.util.EnumUtil;
import com.elrilin.sharex.util.HotspotUtils;
import com.elrilin.sharex.util.Utils;

import java.io.IOException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.UUID;

import org.json.JSONObject;

import pl.bclogic.pulsator4droid.library.PulsatorLayout;

public class DiscoveryActivity extends BaseActivity {
    /**
     * Values of Message.what that the background workers post to _handler; each one opens
     * ConnectingActivity with the matching tag string and finishes this screen.
     */
    public static final int FIND_NEW_SENDER_DEVICE = 1000;
    public static final int FIND_NEW_RECEIVER_DEVICE = 1001;
    public static final int FIND_NEW_SCANNER_DEVICE = 1002;
    /**
     * Request code for the airplane mode settings screen, matched in onActivityResult to retry
     * startAction.
     */
    public static final int TURNOFF_AIR_PLAN_MODE = 2002;
    /**
     * Each string constant holds the same value as the UUID constant of the matching name below,
     * so either form identifies the same characteristic or descriptor.
     */
    public static final String S_CHARACTERISTIC_HOTSPOT_INFO = "37c2a2ae-1893-4287-83a4-baa78c99286a";
    public static final String S_CHARACTERISTIC_USER_INFO = "37c2a2ae-1893-4287-83a4-baa78c99286b";
    public static final String S_DESCRIPTOR_HOTSPOTINFO = "8ec8382c-d0d7-4745-ad4a-b65aae6d1bcf";
    public static final String S_DESCRIPTOR_USERINFO = "d3a301c3-2ad0-401c-841b-054009d0857b";
    public static final UUID DESCRIPTOR_USERINFO = UUID.fromString("d3a301c3-2ad0-401c-841b-054009d0857b");
    public static final UUID DESCRIPTOR_HOTSPOTINFO = UUID.fromString("8ec8382c-d0d7-4745-ad4a-b65aae6d1bcf");
    public static final UUID CHARACTERISTIC_USERINFO = UUID.fromString("37c2a2ae-1893-4287-83a4-baa78c99286b");
    public static final UUID CHARACTERISTIC_HOTSPOTINFO = UUID.fromString("37c2a2ae-1893-4287-83a4-baa78c99286a");

    //region Instance fields
    @BindView(R.id.scanner_area)
    RelativeLayout scannerArea;
    @BindView(R.id.dv_DiscoveryDevice)
    DiscoveryView discoveryView;
    @BindView(R.id.ap_AccessPointView)
    AccessPointView accessPointView;
    @BindView(R.id.pulsator)
    PulsatorLayout pulsator;
    @BindView(R.id.toolbar)
    Toolbar toolbar;
    @BindView(R.id.btnConnectIOS)
    Button btnConnectIOS;

    /**
     * Mode parsed from the intent in initViews; it stays null when initViews leaves early for
     * ChatActivity, which onDestroy checks for.
     */
    private EnumUtil.SystemAction _action;
    private Handler _handler;
    private XBluetoothServerSocket _serverSocket;
    private Thread _connectionThread;
    private ArrayList<ConnectedDeviceModel> _devices;
    private String TAG = DiscoveryActivity.class.getSimpleName();
    /**
     * Set once the SEND listener thread has started; it stops startAction from starting a second
     * one and tells onDestroy whether stopListening is needed.
     */
    private boolean isStartedJobCreateHotspot = false;
    //endregion

    //region New instance
    public static void goDiscoveryActivity(Activity activity, String action) {
        Intent intent = new Intent(activity, DiscoveryActivity.class);
        intent.putExtra("action", action);
        // Finish the caller when the foreground task already holds more than 2 activities
        ActivityManager.RunningTaskInfo foregroundTaskInfo = ((ActivityManager) activity.getSystemService(ACTIVITY_SERVICE)).getRunningTasks(10).get(0);
        // getRunningTasks lists the most recent task first, so entry 0 is taken as the foreground
        // task.
        int foregroundNumActivities = foregroundTaskInfo.numActivities;
        // Example: a task holding 3 activities finishes the caller before this screen starts, so
        // the stack does not keep growing; with 2 or fewer the caller stays.
        if (foregroundNumActivities > 2) {
            activity.finish();
        }
        activity.startActivity(intent);
        // animation when start activity
        activity.overridePendingTransition(R.anim.activity_right_enter, R.anim.activity_left_exit);
    }
    //endregion

    //region Override Functions
    //================================================================================
    // Override Functions
    //================================================================================

    @Override
    public int getLayoutId() {
        return R.layout.activity_discovery;
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // Hides the QR scan item in SEND mode; it stays visible for RECEIVES and when _action is
        // null.
        menu.findItem(R.id.discovery_scan).setVisible(_action != EnumUtil.SystemAction.SEND);
        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    public boolean onSupportNavigateUp() {
        onBackPressed();
        return true;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_discovery, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Returns true for every item, so no selection reaches the superclass; the scan item's
        // result arrives later in onActivityResult.
        switch (item.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                break;
            case R.id.discovery_scan:
                HotspotUtils.scanQrCodeHotspot(this);
                break;
        }
        return true;
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    public void initViews() {
        setSupportActionBar(toolbar);

        // When a peer is already connected, this goes straight to chat and returns before _action,
        // the handler or any worker is set up, so this screen does nothing else.
        if (MainActivity.connectedUserInfo != null) {
            // go to chat activity
            startActivity(new Intent(DiscoveryActivity.this, ChatActivity.class));
            return;
        }

        final ActionBar actionBar = getSupportActionBar();
        // The up arrow stays hidden until the hotspot-created message turns it on.
        actionBar.setDisplayHomeAsUpEnabled(false);
        actionBar.setDisplayShowHomeEnabled(false);

        // valueOf needs the extra to be the exact name of a SystemAction constant, as
        // goDiscoveryActivity passes it; a missing or unknown value throws here.
        _action = EnumUtil.SystemAction.valueOf(getIntent().getStringExtra("action"));

        switch (_action) {
            case SEND:
                actionBar.setTitle(getString(R.string.wait_create_network));
                // The iOS button starts hidden and is shown only by the hotspot-created message;
                // only SEND mode gives it a click listener.
                btnConnectIOS.setVisibility(View.GONE);
                btnConnectIOS.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        openConnectiOs().show();

                    }
                });
                break;
            case RECEIVES:
                actionBar.setTitle(Utils.getString(R.string.scan_sender));
                btnConnectIOS.setVisibility(View.GONE);
                break;
        }
        pulsator.start();

        // Created before startAction because both worker threads receive it; built without a
        // Looper argument, it runs handleMessage on the thread that called initViews, so view
        // updates from worker messages happen there.
        _handler = new android.os.Handler(new android.os.Handler.Callback() {
            @Override
            public boolean handleMessage(Message msg) {
                switch (msg.what) {
                    case FIND_NEW_SENDER_DEVICE:
                        // msg.obj must be an AccessPointModel for this code and a BluetoothDevice
                        // for the next one; a mismatch throws ClassCastException.
                        ConnectingActivity.goConnectingActivity(DiscoveryActivity.this, "", "FIND_NEW_SENDER_DEVICE", (AccessPointView.AccessPointModel) msg.obj);
                        finish();
                        break;
                    case FIND_NEW_RECEIVER_DEVICE: {
                        BluetoothDevice device = (BluetoothDevice) msg.obj;
                        ConnectingActivity.goConnectingActivity(DiscoveryActivity.this, device.getAddress(), "FIND_NEW_RECEIVER_DEVICE", null);
                        finish();
                        break;
                    }
                    case FIND_NEW_SCANNER_DEVICE: {

                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                ConnectingActivity.goConnectingActivity(DiscoveryActivity.this, null, "FIND_NEW_SCANNER_DEVICE", null);
                                finish();
                            }
                        });
                        break;
                    }
                    // hotspot created: show its credentials and wait for a receiver
                    case 203: {
                        AccessPointView.AccessPointModel apModel = (AccessPointView.AccessPointModel) msg.obj;
                        accessPointView.createApSuccess(apModel.localHostName, apModel.localHostPassword);
                        actionBar.setTitle(getString(R.string.wait_for_receiver));
                        // Showing the iOS button only here means its dialog can be opened only
                        // after this message has arrived.
                        btnConnectIOS.setVisibility(View.VISIBLE);
                        actionBar.setDisplayHomeAsUpEnabled(true);
                        actionBar.setDisplayShowHomeEnabled(true);
                        break;
                    }
                }
                // Returning false lets Handler also run its own handleMessage after this callback.
                return false;
            }
        });

        // An IOException from startAction is only printed, and the screen stays open.
        try {
            startAction();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Handled before QR parsing and returned early so the settings screen's result is never
        // read as a scan; if airplane mode is still on, nothing restarts and the screen stays
        // idle.
        if (requestCode == TURNOFF_AIR_PLAN_MODE) {
            if (!WifiUtils.isAirplaneModeOn(this)) {
                try {
                    startAction();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            return;
        }

        // Every other request is treated as a QR scan started from the scan menu item.
        IntentResult result = IntentIntegrator.parseActivityResult(resultCode, data);

        if (result.getContents() != null) {
            // Invalid JSON or any other failure inside this block is swallowed, leaving the screen
            // open with no navigation.
            try {
                String jsonData = result.getContents();
                JSONObject jsonObject = new JSONObject(jsonData);

                // optString returns a default instead of throwing for a missing key; for example,
                // {"hotspotname":"X","password":"p"} still leads to an AccessPointModel of X and
                // p.
                String hotspotName = jsonObject.optString("hotspotname");
                String hotspotPassword = jsonObject.optString("password");

                // Reuses any existing connected user record, creating one only when none exists,
                // then overwrites its fields from the payload.
                if (MainActivity.connectedUserInfo == null)
                    MainActivity.connectedUserInfo = new ConnectedDeviceModel.ConnectedUser();

                MainActivity.connectedUserInfo.setUserName(jsonObject.optString("userName"));
                MainActivity.connectedUserInfo.setResourceName(jsonObject.optString("resourceName"));

                // The peer address is a fixed value, not one read from the payload.
                MainActivity.connectedUserInfo.setIpAddress(Config.AccessPoint_IP);

                // Uses the same tag and model type as the FIND_NEW_SENDER_DEVICE message, so a
                // scan takes the same path as that handler case.
                ConnectingActivity.goConnectingActivity(DiscoveryActivity.this, "", "FIND_NEW_SENDER_DEVICE", new AccessPointView.AccessPointModel(hotspotName, hotspotPassword));
                finish();

            } catch (Throwable e) {
            }
        }
        // Reached for scans with or without contents, but never for the airplane mode request.
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onCreate(Bundle savedInstanceState, PersistableBundle persistentState) {
        super.onCreate(savedInstanceState, persistentState);
    }

    @Override
    protected void onDestroy() {
        // _action is null when initViews left early for chat, in which case no worker was started.
        if (_action != null) {
            switch (_action) {
                case SEND:
                    // stopListening runs only if startAction actually launched the listener, not
                    // when airplane mode stopped it at the dialog.
                    if (isStartedJobCreateHotspot)
                        accessPointView.stopListening();
                    break;
                case RECEIVES:
                    discoveryView.stopDiscovery();
                    break;
            }
        }
        // interrupt only sets the thread's flag, so the worker ends only if the code it runs
        // reacts to it; the reference is dropped afterwards.
        if (_connectionThread != null && !_connectionThread.isInterrupted()) {
            _connectionThread.interrupt();
            _connectionThread = null;
        }
        super.onDestroy();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    public static void unpairDevice(BluetoothDevice device) {
        try {
            // Looks up a public no-argument removeBond method on the device's runtime class and
            // invokes it; any failure, including the method being absent, is only logged.
            Method m = device.getClass().getMethod("removeBond", (Class[]) null);
            m.invoke(device, (Object[]) null);
        } catch (Exception e) {
            Log.e("Unpair device", e.getMessage());
        }
    }

    //endregion

    //region Func
    //================================================================================
    // Func
    //================================================================================
    public AlertDialog openConnectiOs() {

        final AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(this);

        dialogBuilder.setTitle(Utils.getString(R.string.connect_ios));

        // Puts the current hotspot name and password from the access point view after the
        // localized instruction text.
        dialogBuilder.setMessage(String.format(Utils.getString(R.string.enter_sys_setting_join_network) + "\nHotspot Name: %s \nPassword: %s",
                accessPointView.localHostName, accessPointView.localHostPassword));

        dialogBuilder.setCancelable(true);
        // A null listener means the button only dismisses the dialog.
        dialogBuilder.setPositiveButton(Utils.getString(R.string.ok_i_got_it), null);

        return dialogBuilder.create();
    }

    private void startAction() throws IOException {
        // Captured for the runnables below, where this would refer to the Runnable.
        final Activity activity = this;

        switch (_action) {
            case SEND: {
                // With airplane mode on, asks the user to turn it off: confirming opens the
                // settings screen for a result handled in onActivityResult, and declining finishes
                // the activity; nothing else starts now.
                if (WifiUtils.isAirplaneModeOn(this)) {
                    super.showConfirmDialog(SpannableString.valueOf(getString(R.string.turn_off_flight_mode_message)),
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    startActivityForResult(new Intent(Settings.ACTION_AIRPLANE_MODE_SETTINGS), TURNOFF_AIR_PLAN_MODE);
                                }
                            }, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    finish();
                                }
                            });
                    break;
                }

                // Guards against a second listener thread when startAction runs again from
                // onActivityResult.
                if (isStartedJobCreateHotspot) break;

                isStartedJobCreateHotspot = true;
                accessPointView.setVisibility(View.VISIBLE);
                discoveryView.setVisibility(View.GONE);
                _connectionThread = new Thread(new Runnable() {
                    @Override
                    public void run() {
                        // StartListening runs on this worker thread and receives _handler so it
                        // can post results back to the screen.
                        accessPointView.StartListening(activity, _handler);
                    }
                });
                _connectionThread.start();
                break;
            }
            case RECEIVES: {
                // RECEIVES has no started flag, so each call starts a new discovery thread and
                // replaces _connectionThread.
                accessPointView.setVisibility(View.GONE);
                discoveryView.setVisibility(View.VISIBLE);
                _connectionThread = new Thread(new Runnable() {
                    @Override
                    public void run() {
                        discoveryView.startDiscovery(activity, _handler);
                    }
                });
                _connectionThread.start();
                break;
            }
        }
    }


    //endregion

    //region Override Listener
    //================================================================================
    // Override Listener
    //================================================================================
    @Override
    public void onBackPressed() {

        // Resets the shared socket state before leaving; super is not called, so finish alone
        // closes the screen and onDestroy then stops the worker.
        SocketManager.resetManager();

        finish();
    }

    //endregion
}
