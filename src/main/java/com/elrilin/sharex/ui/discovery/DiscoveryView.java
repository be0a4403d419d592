/*
 * Finds nearby devices that advertise the server service UUID over Bluetooth LE and shows an
 * avatar for each one. For each new device it opens a GATT client and reads the user info
 * characteristic, then places a view in a free grid spot. The callbacks run in this order:
 * connect, request a 512-byte MTU, discover services, read user info, add the view. Tapping an
 * avatar reads that device's hotspot info characteristic. The reply fills
 * MainActivity.connectedUserInfo and posts FIND_NEW_SENDER_DEVICE to the handler passed to
 * startDiscovery. startDiscovery must run first, because it sets the activity, handler, scanner,
 * lists and grid.
 */
package com.elrilin.sharex.ui.discovery;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothProfile;
import android.bluetooth.le.BluetoothLeScanner;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanFilter;
import android.bluetooth.le.ScanResult;
import android.bluetooth.le.ScanSettings;
import android.content.Context;
import android.graphics.Point;
import android.os.Handler;
import android.os.Message;
import android.os.ParcelUuid;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.view.animation.OvershootInterpolator;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.elrilin.sharex.util.Config;
import com.elrilin.sharex.R;
import com.elrilin.sharex.connection_handlers.connection.bluetooth.XBluetoothServerSocket;
import com.elrilin.sharex.ui.MainActivity;
import com.elrilin.sharex.util.PixelUtil;
import com.elrilin.sharex.util.Utils;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;
import java.util.concurrent.CopyOnWriteArrayList;

public class DiscoveryView extends RelativeLayout {
    private Context context;
    private View _view;
    private Activity _activity;
    /**
     * Models whose views have been added; changed only on the UI thread inside addNewDeviceView.
     */
    private List<ConnectedDeviceModel> _devices;
    /**
     * Every device reported by the scan, kept so repeated advertisements from one address are
     * ignored; initData replaces it with an empty list.
     */
    private List<BluetoothDevice> _devicesBLE = new ArrayList<>();
    /**
     * Free top-left positions for avatar views; each placed view removes its spot, so at most
     * twelve avatars appear per discovery run.
     */
    private List<Point> margins;
    private StringBuilder packet;
    private BluetoothLeScanner _scanner;
    private ScanCallback _leScanCallback;
    private Handler _handler;
    /**
     * Set when an avatar is tapped; the hotspot reply copies this device's user name and resource
     * name into connectedUserInfo.
     */
    private ConnectedDeviceModel selectedDevice;
    /**
     * Every GATT client opened by connectGattServer, so that disconnectAllClients can reach all of
     * them.
     */
    private List<BluetoothGatt> clientsGatts = new CopyOnWriteArrayList<>();

    public DiscoveryView(Context context) {
        this(context, null);
    }

    public DiscoveryView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public DiscoveryView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        // Only the layout is inflated here; the scanner, lists and callbacks are created later by
        // startDiscovery through initData.
        initView(context);
    }

    private final String TAG = "DiscoveryView";

    private void initView(Context context) {
        this.context = context;
        _view = inflate(context, R.layout.layout_discovery_view, this);
        LayoutParams params = new LayoutParams(
                LayoutParams.MATCH_PARENT,
                LayoutParams.MATCH_PARENT);
        params.addRule(CENTER_IN_PARENT, TRUE);
    }

    /**
     * Runs on every startDiscovery, so a restarted discovery begins with empty device lists and
     * all twelve grid spots free again.
     */
    private void initData() {
        _devices = new ArrayList<>();
        _devicesBLE = new ArrayList<>();
        packet = new StringBuilder();
        _leScanCallback = new ScanCallback() {
            @Override
            public void onScanResult(int callbackType, ScanResult result) {
                super.onScanResult(callbackType, result);
                // Each scan hit goes through findDevice, which drops addresses already seen.
                findDevice(result.getDevice());
            }

            @Override
            public void onScanFailed(int errorCode) {
                super.onScanFailed(errorCode);
            }
        };
        _scanner = BluetoothAdapter.getDefaultAdapter().getBluetoothLeScanner();
        initArray();
    }

    /**
     * Only the first result for an address is recorded and connected; later advertisements from
     * the same address return early.
     */
    private void findDevice(BluetoothDevice device) {
        if (getDevice(device.getAddress()) != null)
            return;
        _devicesBLE.add(device);
        connectGattServer(device);
    }

    /**
     * Returns true at once when already bonded; otherwise starts bonding and polls every 300 ms up
     * to 100 times (about 30 s), blocking the calling thread. The returned value is createBond's
     * result, not the final bond state.
     */
    private boolean createBond(final BluetoothDevice device) {
        if (device.getBondState() == BluetoothDevice.BOND_BONDED) return true;
        boolean result = device.createBond();
        try {
            int i = 0;
            while (device.getBondState() != BluetoothDevice.BOND_BONDED && i < 100) {
                Thread.sleep(300);
                i++;
            }
        } catch (InterruptedException e) {
            Log.e("Sleeping interrupted", e.getMessage());
        }
        return result;
    }

    private void connectGattServer(final BluetoothDevice device) {
        BluetoothGattCallback callback = new BluetoothGattCallback() {

            @Override
            public void onMtuChanged(BluetoothGatt gatt, int mtu, int status) {
                super.onMtuChanged(gatt, mtu, status);
                // Service discovery is started only after the MTU exchange succeeds, so the
                // callbacks run as connect, then MTU, then services.
                if (status == BluetoothGatt.GATT_SUCCESS) {
                    gatt.discoverServices();
                }
            }

            @Override
            public void onCharacteristicRead(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
                super.onCharacteristicRead(gatt, characteristic, status);
                // Decodes the whole characteristic value as a string, starting at offset 0.
                String value = characteristic.getStringValue(0);
                Log.i(TAG, value);
                // values are "::"-separated fields
                switch (characteristic.getUuid().toString()) {
                    // A value such as "a::b" splits into ["a", "b"]; the first two fields build
                    // the access point model, and any further fields are ignored.
                    case DiscoveryActivity.S_CHARACTERISTIC_HOTSPOT_INFO:
                        String[] data = value.split("::");
                        if (data.length >= 2) {
                            AccessPointView.AccessPointModel accessPoint = new AccessPointView.AccessPointModel(data[0], data[1]);
                            // The user fields come from selectedDevice, the avatar tapped last,
                            // not from the device that sent this reply; the IP is always
                            // Config.AccessPoint_IP.
                            if (MainActivity.connectedUserInfo == null) MainActivity.connectedUserInfo = new ConnectedDeviceModel.ConnectedUser();
                            MainActivity.connectedUserInfo.setUserName(selectedDevice.getUser().getUserName());
                            MainActivity.connectedUserInfo.setResourceName(selectedDevice.getUser().getResourceName());
                            MainActivity.connectedUserInfo.setIpAddress(Config.AccessPoint_IP);
                            Message message = new Message();
                            message.what = DiscoveryActivity.FIND_NEW_SENDER_DEVICE;
                            message.obj = accessPoint;
                            // Posting through the handler moves the work off the GATT callback
                            // thread and onto the handler's own thread.
                            _handler.sendMessage(message);
                        } else {
                            Log.w(TAG, "Unexpected hotspot info format");
                        }
                        break;
                    case DiscoveryActivity.S_CHARACTERISTIC_USER_INFO:
                        data = value.split("::");
                        // "x::y" gives user name x and resource name y; a value with fewer than
                        // two fields adds no view.
                        if (data.length >= 2) {
                            ConnectedDeviceModel.Builder builder = new ConnectedDeviceModel.Builder(gatt.getDevice());
                            ConnectedDeviceModel.ConnectedUser user = new ConnectedDeviceModel.ConnectedUser();
                            user.setUserName(data[0]);
                            user.setResourceName(data[1]);
                            builder.setUser(user);
                            // Build(gatt) ties the model to this client, so a later tap can read
                            // the hotspot characteristic over the same connection.
                            ConnectedDeviceModel device = builder.Build(gatt);
                            addNewDeviceView(device);
                        }
                        break;
                }
            }

            @Override
            public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
                super.onCharacteristicChanged(gatt, characteristic);
            }

            @Override
            public void onServicesDiscovered(BluetoothGatt gatt, int status) {
                if (status == BluetoothGatt.GATT_SUCCESS) {
                    for (BluetoothGattService service : gatt.getServices()) {
                        Log.i(TAG, "Service UUID Found: ".concat(service.getUuid().toString()));
                    }
                    // Same UUID as the scan filter, so devices reaching this point advertised this
                    // service.
                    BluetoothGattService serverService = gatt.getService(XBluetoothServerSocket.SERVER_UUID);
                    BluetoothGattCharacteristic chUserInfo = serverService.getCharacteristic(DiscoveryActivity.CHARACTERISTIC_USERINFO);
                    BluetoothGattCharacteristic chHotSpot = serverService.getCharacteristic(DiscoveryActivity.CHARACTERISTIC_HOTSPOTINFO);
                    chUserInfo.setWriteType(BluetoothGattCharacteristic.WRITE_TYPE_DEFAULT);
                    // Enables local notifications for both characteristics; updates arrive in
                    // onCharacteristicChanged, which does nothing beyond the superclass.
                    gatt.setCharacteristicNotification(chUserInfo, true);
                    chUserInfo.setWriteType(BluetoothGattCharacteristic.WRITE_TYPE_DEFAULT);
                    gatt.setCharacteristicNotification(chHotSpot, true);
                    readLength = 0;
                    // Only user info is read now; hotspot info is read later, when the user taps
                    // the avatar.
                    if (!gatt.readCharacteristic(chUserInfo)) {
                        Log.w(TAG, "Failed to read characteristic");
                    }
                }
            }

            @Override
            public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
                if (newState == BluetoothProfile.STATE_CONNECTED) {
                    Log.w(
                            "BluetoothGattCallback",
                            "Successfully connected to $deviceAddress"
                    );
                    // Discovery does not start here; it waits for onMtuChanged to report success.
                    gatt.requestMtu(512);
                } else if (newState == BluetoothProfile.STATE_DISCONNECTED) {
                    Log.w(
                            "BluetoothGattCallback",
                            "Successfully disconnected from $deviceAddress"
                    );
                    // On disconnect the client is closed and the device unpaired through
                    // DiscoveryActivity.
                    gatt.close();
                    DiscoveryActivity.unpairDevice(gatt.getDevice());
                    _activity.runOnUiThread(() -> {
                    });
                }
            }

        };
        // connectGatt is called on a new thread; autoConnect false makes it a direct connection
        // attempt.
        new Thread(new Runnable() {
            @Override
            public void run() {
                BluetoothGatt client = device.connectGatt(_activity, false, callback);
                client.requestMtu(512);
                client.connect();
                // clientsGatts is changed from these threads while disconnectAllClients may be
                // going through it; the copy-on-write list lets both run without locking.
                clientsGatts.add(client);
            }
        }).start();
    }

    private int readLength = 0;

    /**
     * Builds a 4-column by 3-row grid of margins, with columns 60 dp apart and rows 84 dp apart;
     * for example, the spot in column 3, row 2 is (120 dp, 84 dp) converted to pixels.
     */
    private void initArray() {
        int w = PixelUtil.dp2px(60);
        int h = PixelUtil.dp2px(84);
        margins = new ArrayList<>();
        margins.add(new Point(0, 0));
        margins.add(new Point(0, h));
        margins.add(new Point(0, h * 2));

        margins.add(new Point(w, 0));
        margins.add(new Point(w, h));
        margins.add(new Point(w, h * 2));

        margins.add(new Point(w * 2, 0));
        margins.add(new Point(w * 2, h));
        margins.add(new Point(w * 2, h * 2));

        margins.add(new Point(w * 3, 0));
        margins.add(new Point(w * 3, h));
        margins.add(new Point(w * 3, h * 2));
    }

    /**
     * Linear search by address string; returns null for an address not yet seen.
     */
    private BluetoothDevice getDevice(String address) {
        for (BluetoothDevice device : _devicesBLE) {
            if (device.getAddress().equals(address))
                return device;
        }
        return null;
    }

    /**
     * Called from the GATT callback thread. The outer size check skips posting once the grid is
     * full; view work is posted with runOnUiThread because views may only be changed on the UI
     * thread.
     */
    public void addNewDeviceView(ConnectedDeviceModel device) {
        if (margins.size() > 0) {
            _activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Checked again here: devices found together are all queued while a spot is
                    // left, and the earlier ones may have taken the last spots by now.
                    if (margins.isEmpty()) return;
                    _devices.add(device);
                    final View accessPoint = View.inflate(context, R.layout.layout_new_ap, null);
                    //set name
                    ((TextView) accessPoint.findViewById(R.id.apName)).setText(device.getUser().getUserName());
                    //set avatar
                    ((ImageView) accessPoint.findViewById(R.id.avatar)).setImageDrawable(device.getUser().getDrawable(context));
                    ((RelativeLayout) findViewById(R.id.container)).addView(accessPoint);
                    //set position
                    Random random = new Random();
                    // Picks a random free spot; removing it below keeps two avatars from sharing a
                    // position.
                    Point mar = margins.get(random.nextInt(margins.size()));
                    // The cast holds because addView into the RelativeLayout container gave the
                    // inflated view RelativeLayout parameters.
                    RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) accessPoint.getLayoutParams();
                    params.setMargins(mar.x, mar.y, 0, 0);
                    accessPoint.setLayoutParams(params);
                    margins.remove(mar);
                    //animate
                    accessPoint.setScaleX(.5f);
                    accessPoint.setScaleY(.5f);
                    accessPoint.animate().
                            scaleX(1.f)
                            .scaleY(1.f)
                            .setDuration(400)
                            .setInterpolator(new OvershootInterpolator())
                            .start();
                    //setup event
                    accessPoint.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) {

                            // Recorded before the read so that onCharacteristicRead knows which
                            // device's user to copy.
                            selectedDevice = device;
                            BluetoothGatt client = device.getClient();
                            readLength = 0;
                            BluetoothGattService serviceInfo = device.getClient().getService(XBluetoothServerSocket.SERVER_UUID);
                            BluetoothGattCharacteristic characteristic = serviceInfo.getCharacteristic(DiscoveryActivity.CHARACTERISTIC_HOTSPOTINFO);
                            // A false return means the read was not started; otherwise the result
                            // arrives in onCharacteristicRead.
                            if (!client.readCharacteristic(characteristic)) {
                                Toast.makeText(context, Utils.getString(R.string.can_not_get_hotspot_info), Toast.LENGTH_SHORT).show();
                            }
                        }
                    });
                }
            });
        }
    }

    /**
     * Stores the activity and handler that the callbacks use, then resets state through initData
     * before scanning.
     */
    public void startDiscovery(Activity activity, Handler handler) {
        _activity = activity;
        _handler = handler;
        initData();
        List<ScanFilter> filters = new ArrayList<>();
        // Only devices advertising SERVER_UUID are reported.
        filters.add(new ScanFilter.Builder().setServiceUuid(new ParcelUuid(XBluetoothServerSocket.SERVER_UUID)).build());
        // Low-latency mode with zero report delay delivers each result at once instead of in
        // batches.
        _scanner.startScan(filters, new ScanSettings.Builder()
                .setScanMode(ScanSettings.SCAN_MODE_LOW_LATENCY)
                .setReportDelay(0)
                .build(), _leScanCallback);
    }

    public void stopDiscovery() {
        _scanner.stopScan(_leScanCallback);
        // Stops any classic Bluetooth discovery on the adapter; this is separate from the LE scan
        // stopped above.
        BluetoothAdapter.getDefaultAdapter().cancelDiscovery();
        // Each disconnect later triggers STATE_DISCONNECTED, where that client is closed and its
        // device unpaired.
        disconnectAllClients();
        clearDiscoveryView();
    }

    private void clearDiscoveryView() {
        // Removal starts at child index 2, so the first two children are left in place.
        int childCount = getChildCount();
        for (int i = 2; i < childCount; i++)
            removeView(getChildAt(i));
    }

    public void disconnectAllClients() {
        for (BluetoothGatt client : clientsGatts) {
            client.disconnect();
        }
    }
}
