/*
 * Runs the sending side of discovery. It starts a Wi-Fi hotspot and shows its credentials and a QR
 * code. It also runs a Bluetooth LE GATT server and advertisement so nearby receivers can find
 * this device and read the hotspot credentials. StartListening binds HotspotService, restarts
 * Wi-Fi and creates the hotspot, opens the GATT server, starts advertising and publishes one
 * service with hotspot-info and user-info characteristics. When the service reports the hotspot is
 * up, the real credentials replace the generated ones, a Wi-Fi socket listener starts, and the
 * owner's Handler is told. Every later event goes back through that Handler, and stopListening
 * undoes the binding, advertising and GATT state.
 */
package com.elrilin.sharex.ui.discovery;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattServer;
import android.bluetooth.BluetoothGattServerCallback;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.bluetooth.le.AdvertiseCallback;
import android.bluetooth.le.AdvertiseData;
import android.bluetooth.le.AdvertiseSettings;
import android.bluetooth.le.BluetoothLeAdvertiser;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.wifi.WifiConfiguration;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.Parcel;
import android.os.ParcelUuid;
import android.os.Parcelable;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.google.gson.Gson;
import com.elrilin.sharex.util.Config;
import com.elrilin.sharex.R;
import com.elrilin.sharex.connection_handlers.connection.MessageType;
import com.elrilin.sharex.connection_handlers.connection.SocketData;
import com.elrilin.sharex.connection_handlers.connection.SocketManager;
import com.elrilin.sharex.connection_handlers.connection.bluetooth.XBluetoothServerSocket;
import com.elrilin.sharex.connection_handlers.connection.wifi.XWifiServerSocket;
import com.elrilin.sharex.hotspot.HotspotService;
import com.elrilin.sharex.hotspot.LocationCallbacks;
import com.elrilin.sharex.hotspot.LocationServicesHelper;
import com.elrilin.sharex.hotspot.WifiUtils;
import com.elrilin.sharex.hotspot.ZimHostCallbacks;
import com.elrilin.sharex.ui.MainActivity;
import com.elrilin.sharex.util.SharedPrefsUtils;
import com.elrilin.sharex.util.StringUtil;
import com.elrilin.sharex.util.TextUtils;
import com.elrilin.sharex.util.Utils;

import java.util.ArrayList;

/**
 * Once the service is bound, this view is registered with HotspotService, so the location and
 * hotspot callbacks below are invoked by that service.
 */
public class AccessPointView extends RelativeLayout implements LocationCallbacks, ZimHostCallbacks {

    private LocationServicesHelper locationServicesHelper;

    private TextView tvHotspotName, tvHotspotPass;
    private ImageView iv_qrCoderView;
    private RelativeLayout rl_centerCircle, rl_hotspotInfo;
    private Context context;
    /**
     * Handler of the owning screen. Message 203, FIND_NEW_RECEIVER_DEVICE and
     * FIND_NEW_SCANNER_DEVICE are all posted to it, so StartListening must set it before any
     * callback fires.
     */
    private Handler _handler;
    private Activity _activity;
    /**
     * Hotspot credentials. createHotspot first sets them to generated values, and
     * onHotspotTurnedOn overwrites them with the actual configuration. They are handed to a
     * receiver only when the user accepts its hotspot-info read.
     */
    public String localHostName
            , localHostPassword;

    private BluetoothAdapter _adapter;
    private BluetoothLeAdvertiser _advertiser;
    private AdvertiseCallback _advertiseCallback;
    private SocketManager _socketManager;
    private BluetoothGattServer _gattServer;
    /**
     * Bluetooth devices tracked by address; stopListening cancels the GATT connection of each one.
     */
    private ArrayList<DeviceModel> _devices;

    private HotspotService hotspotService;
    private ServiceConnection serviceConnection;

    public AccessPointView(Context context) {
        this(context, null);
    }

    public AccessPointView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * The other constructors end here, so the layout is inflated once whichever constructor the
     * inflater uses.
     */
    public AccessPointView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    private void initView(Context context) {
        this.context = context;
        // Passing this as the root attaches the inflated layout as children of this view.
        View view = inflate(context, R.layout.layout_access_point_view, this);
        RelativeLayout.LayoutParams layoutParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);

        rl_centerCircle = view.findViewById(R.id.centerCircle);
        iv_qrCoderView = view.findViewById(R.id.qrCoderView);
        rl_hotspotInfo = view.findViewById(R.id.rl_hotspotInfo);
        tvHotspotName = view.findViewById(R.id.tv_curNetwork);
        tvHotspotPass = view.findViewById(R.id.tv_hotspotPass);

        this._devices = new ArrayList<DeviceModel>();

        // Created here but bound only in StartListening. When it connects, the view registers
        // itself for hotspot callbacks.
        this.serviceConnection = new ServiceConnection() {
            @Override
            public void onServiceConnected(ComponentName className, IBinder service) {
                AccessPointView.this.hotspotService = ((HotspotService.HotspotBinder) service).getService();
                AccessPointView.this.hotspotService.registerCallBack(AccessPointView.this);
            }

            @Override
            public void onServiceDisconnected(ComponentName arg0) {

            }
        };
    }

    /**
     * Must be called before stopListening or any hotspot or GATT callback, because it sets the
     * Activity, Handler, location helper and GATT server those use. Hotspot creation only starts
     * here; it finishes asynchronously through the Wi-Fi callbacks and onHotspotTurnedOn.
     */
    public void StartListening(Activity activity, Handler handler) {
        this._handler = handler;
        this._activity = activity;
        locationServicesHelper = new LocationServicesHelper(_activity);
        bindService();

        createHotspot();

        // Must run before the advertiser check and addService below, since it assigns _advertiser
        // and _gattServer.
        initGattServer();
        // Without an advertiser (Bluetooth off, or no LE advertising) receivers can still scan the
        // QR code, so the rest goes on.
        if (_advertiser != null) _advertiser.startAdvertising(
                new AdvertiseSettings.Builder()
                        .setAdvertiseMode(AdvertiseSettings.ADVERTISE_MODE_BALANCED)
                        .setConnectable(true)
                        .setTxPowerLevel(AdvertiseSettings.ADVERTISE_TX_POWER_MEDIUM)
                        .build(),
                new AdvertiseData.Builder()
                        .setIncludeDeviceName(false)
                        .setIncludeTxPowerLevel(false)
                        .addServiceUuid(new ParcelUuid(XBluetoothServerSocket.SERVER_UUID))
                        .build(),
                _advertiseCallback
        );

        //Initializes a Bluetooth gatt service.
        BluetoothGattService service = new BluetoothGattService(
                XBluetoothServerSocket.SERVER_UUID,
                BluetoothGattService.SERVICE_TYPE_PRIMARY
        );

        //Add a characteristic
        BluetoothGattCharacteristic userInfoCharacteristic = new BluetoothGattCharacteristic(
                DiscoveryActivity.CHARACTERISTIC_USERINFO,
                BluetoothGattCharacteristic.PROPERTY_READ | BluetoothGattCharacteristic.PROPERTY_WRITE
                        | BluetoothGattCharacteristic.PROPERTY_NOTIFY,
                BluetoothGattCharacteristic.PERMISSION_READ | BluetoothGattCharacteristic.PERMISSION_WRITE
        );

        //Add a characteristic descriptor
        userInfoCharacteristic.addDescriptor(
                new BluetoothGattDescriptor(
                        DiscoveryActivity.DESCRIPTOR_USERINFO,
                        BluetoothGattCharacteristic.PERMISSION_READ | BluetoothGattCharacteristic.PERMISSION_WRITE
                )
        );

        // A non-empty value lets read requests pass the length check in
        // onCharacteristicReadRequest. The reply itself is composed there, not taken from this
        // value.
        userInfoCharacteristic.setValue("haha");

        BluetoothGattCharacteristic hotspotInfoCharacteristic = new BluetoothGattCharacteristic(
                DiscoveryActivity.CHARACTERISTIC_HOTSPOTINFO,
                BluetoothGattCharacteristic.PROPERTY_READ | BluetoothGattCharacteristic.PROPERTY_WRITE
                        | BluetoothGattCharacteristic.PROPERTY_NOTIFY,
                BluetoothGattCharacteristic.PERMISSION_READ | BluetoothGattCharacteristic.PERMISSION_WRITE
        );

        hotspotInfoCharacteristic.addDescriptor(
                new BluetoothGattDescriptor(
                        DiscoveryActivity.DESCRIPTOR_HOTSPOTINFO,
                        BluetoothGattCharacteristic.PERMISSION_READ | BluetoothGattCharacteristic.PERMISSION_WRITE
                )
        );

        // Also non-empty for the same length check; the credentials sent back are built in the
        // read handler.
        hotspotInfoCharacteristic.setValue("haha haha");

        // Both characteristics go into one primary service under SERVER_UUID, the same UUID that
        // is advertised, so a scanner that finds the advertisement knows which service to read.
        service.addCharacteristic(hotspotInfoCharacteristic);
        service.addCharacteristic(userInfoCharacteristic);

        // Once the service is added, connected clients can read both characteristics, and their
        // reads arrive in onCharacteristicReadRequest.
        _gattServer.addService(service);
    }

    /**
     * Undoes StartListening. It unbinds only if the service connected, stops advertising only if
     * an advertiser exists, drops the connection of every tracked device, then clears and closes
     * the GATT server. StartListening must have run first, because _gattServer is used without a
     * check.
     */
    public void stopListening() {
        unbindService();

        if (_advertiser != null)
            _advertiser.stopAdvertising(_advertiseCallback);

        for (DeviceModel model : _devices)
            _gattServer.cancelConnection(model.device);

        _gattServer.clearServices();
        _gattServer.close();
    }

    /**
     * Adds the device unless one with the same Bluetooth address is already tracked. Two different
     * BluetoothDevice objects for one address therefore give a single entry.
     */
    private void addNewDevice(BluetoothDevice device) {
        boolean found = false;

        for (DeviceModel model : _devices) {
            // found is reassigned on each pass, but the break keeps the first match, so a true
            // result is not lost.
            found = model.device.getAddress().equals(device.getAddress());
            if (found)
                break;
        }

        if (!found) {
            _devices.add(new DeviceModel(device));
        }
    }

    /**
     * Removes the first entry with a matching address. The break right after remove stops the
     * for-each loop from continuing over a list it has just changed, which would throw
     * ConcurrentModificationException.
     */
    private void removeDevice(BluetoothDevice device) {
        for (DeviceModel model : _devices) {
            if (model.device.getAddress().equals(device.getAddress())) {
                _devices.remove(model);
                break;
            }
        }
    }

    /**
     * Builds the advertise callback and the server callback, then opens the GATT server and
     * fetches the LE advertiser; both are fields used by StartListening and stopListening.
     */
    private void initGattServer() {
        BluetoothManager manager = (BluetoothManager) context.getSystemService(Context.BLUETOOTH_SERVICE);
        _adapter = manager.getAdapter();

        // Advertising results are only logged; a failure does not stop the hotspot or QR path.
        _advertiseCallback = new AdvertiseCallback() {
            @Override
            public void onStartSuccess(AdvertiseSettings settingsInEffect) {
                Log.i("BLE onStartSuccess", "LE Advertise Started.");
            }

            @Override
            public void onStartFailure(int errorCode) {
                Log.w("BLE onStartFailure", "LE Advertise Failed: " + errorCode);
            }
        };

        // Connection changes and MTU changes are only logged; all the server's behaviour is in
        // read requests.
        final BluetoothGattServerCallback _gattServerCallback = new BluetoothGattServerCallback() {
            @Override
            public void onConnectionStateChange(final BluetoothDevice device, int status, int newState) {
                if (newState == BluetoothGatt.STATE_CONNECTED) {
                    Log.i("BluetoothGattCallback", "BluetoothDevice CONNECTED: " + device);
                } else if (newState == BluetoothGatt.STATE_DISCONNECTED) {
                    Log.i("BluetoothGattCallback", "BluetoothDevice DISCONNECTED: " + device);
                }
            }

            @Override
            public void onMtuChanged(BluetoothDevice device, int mtu) {
                super.onMtuChanged(device, mtu);
            }

            @Override
            public void onCharacteristicReadRequest(BluetoothDevice device, int requestId, int offset, BluetoothGattCharacteristic characteristic) {
                super.onCharacteristicReadRequest(device, requestId, offset, characteristic);

                // A characteristic with an empty value gets no response at all. Both published
                // characteristics are given non-empty values in StartListening.
                if (characteristic.getValue().length <= 0)
                    return;


                // Dispatch is on the UUID's string form, which UUID.toString gives in lowercase,
                // so the case constants must match that text exactly.
                switch (characteristic.getUuid().toString()) {
                    // hotspot info: ask the user before handing out the credentials
                    case DiscoveryActivity.S_CHARACTERISTIC_HOTSPOT_INFO:

                        // GATT server callbacks do not run on the main thread, so the dialog is
                        // built on the UI thread. The read response is held back until the user
                        // chooses.
                        _activity.runOnUiThread(() -> {
                            AlertDialog.Builder builder = new AlertDialog.Builder(context);
                            builder.setTitle(Utils.getString(R.string.t_new_device_connect));
                            builder.setMessage(String.format(Utils.getString(R.string.do_you_want_connected) + " (" + device.getAddress() + ")?"));
                            // Not cancelable, so the user must press one of the two buttons, and
                            // each button answers the pending request.
                            builder.setCancelable(false);
                            // Declining answers with status GATT_REQUEST_NOT_SUPPORTED and an
                            // empty payload. The fourth argument is the offset, passed as
                            // GATT_SUCCESS, which is 0.
                            builder.setNegativeButton(Utils.getString(R.string.disconnect), (dialog, which) ->
                                    _gattServer.sendResponse(device,
                                            requestId,
                                            BluetoothGatt.GATT_REQUEST_NOT_SUPPORTED,
                                            BluetoothGatt.GATT_SUCCESS,
                                            "".getBytes())
                            );
                            builder.setPositiveButton(Utils.getString(R.string.connect), (dialog, which) -> {
                                // Accepting returns "name::password" as bytes in the platform
                                // default charset. For example, name "Net1" and password "pw" give
                                // "Net1::pw", which the reader must split on "::".
                                _gattServer.sendResponse(device,
                                        requestId,
                                        BluetoothGatt.GATT_SUCCESS,
                                        BluetoothGatt.GATT_SUCCESS,
                                        (localHostName + "::" + localHostPassword).getBytes());
                                // The owner hears about the device only after access is granted,
                                // through FIND_NEW_RECEIVER_DEVICE with the BluetoothDevice as
                                // obj.
                                Message msg = new Message();
                                msg.what = DiscoveryActivity.FIND_NEW_RECEIVER_DEVICE;
                                msg.obj = device;
                                _handler.sendMessage(msg);

                            });

                            AlertDialog ad = builder.create();
                            ad.show();
                        });
                        break;

                    // user info
                    case DiscoveryActivity.S_CHARACTERISTIC_USER_INFO:

                        // User info is answered at once, with no confirmation, from the "user"
                        // preferences.
                        SharedPreferences preferences = context.getSharedPreferences("user", Context.MODE_PRIVATE);

                        ConnectedDeviceModel.ConnectedUser user = new ConnectedDeviceModel.ConnectedUser();
                        // The stored drawable id becomes its entry name. A missing key gives id 0,
                        // which cannot be resolved, so the name becomes "".
                        user.setResourceName(context, preferences.getInt("img_drawable", 0));
                        user.setUserName(preferences.getString("name", null));

                        // Payload is "userName::resourceName". For example, "Ann" and "male1" give
                        // "Ann::male1". A missing name appears as the text "null" through string
                        // concatenation.
                        byte[] data = (user.getUserName() + "::" + user.getResourceName()).getBytes();

                        _gattServer.sendResponse(device,
                                requestId,
                                BluetoothGatt.GATT_SUCCESS,
                                BluetoothGatt.GATT_SUCCESS,
                                data);
                        break;

                    // Any other characteristic gets a success status carrying the text "Invalid
                    // request", not an error status, so a client has to inspect the payload to
                    // tell.
                    default:
                        _gattServer.sendResponse(device,
                                requestId,
                                BluetoothGatt.GATT_SUCCESS,
                                BluetoothGatt.GATT_SUCCESS,
                                "Invalid request".getBytes());
                        break;
                }
            }
        };

        // The server is opened only after its callback exists. getBluetoothLeAdvertiser returns
        // null when LE advertising is unavailable, which is why later uses check for null.
        _gattServer = manager.openGattServer(context, _gattServerCallback);
        _advertiser = _adapter.getBluetoothLeAdvertiser();
    }

    /**
     * Called by HotspotService once the hotspot is up. Its SSID and key replace the values
     * generated in createHotspot, so the credentials given out over GATT match the real network.
     */
    @Override
    public void onHotspotTurnedOn(WifiConfiguration config) {
        Log.d("RLV", "onHotspotTurnedOn");

        localHostName = config.SSID;
        localHostPassword = config.preSharedKey;

        // The socket listener starts only now, when the network it listens on exists.
        startListenWifiSocket();
        // Posted with what = 203 and an AccessPointModel carrying the credentials as obj.
        Message.obtain(_handler, 203, new AccessPointModel(config.SSID, config.preSharedKey)).sendToTarget();
    }

    @Override
    public void onLocationSet() {

    }

    /**
     * Only logged; the view stays as it was.
     */
    @Override
    public void onHotspotFailedToStart() {
        Log.d("RLV", "onHotspotFailedToStart");

    }

    /**
     * Uses the helper created in StartListening, so this must not run before StartListening.
     */
    @Override
    public void requestLocationAccess() {
        locationServicesHelper.setupLocationServices();
        Log.d("RLV", "requestLocationAccess");
    }

    /**
     * BIND_AUTO_CREATE starts the service if needed. Callback registration happens later, in
     * onServiceConnected.
     */
    private void bindService() {
        _activity.bindService(
                new Intent(_activity,
                        HotspotService.class),
                this.serviceConnection,
                Context.BIND_AUTO_CREATE
        );
    }

    private void unbindService()
    {
        // hotspotService is set only in onServiceConnected, so unbinding is skipped if the
        // connection never completed.
        if (hotspotService!=null)
            _activity.unbindService(this.serviceConnection);
    }

    /**
     * Parcelable pair of hotspot credentials, sent to the owner in message 203.
     */
    public static class AccessPointModel implements Parcelable {
        public String localHostName
                , localHostPassword;

        public AccessPointModel(String localHostName, String localHostPassword) {
            this.localHostName = localHostName;
            this.localHostPassword = localHostPassword;
        }

        public AccessPointModel() {
        }

        /**
         * Reads the fields in the same order writeToParcel writes them; changing the order in one
         * place alone would swap the name and password.
         */
        public AccessPointModel(Parcel in) {
            localHostName = in.readString();
            localHostPassword = in.readString();
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(localHostName);
            dest.writeString(localHostPassword);
        }

        /**
         * Parcelable requires this static CREATOR to rebuild instances from a Parcel.
         */
        public static final Creator<AccessPointModel> CREATOR = new Creator<AccessPointModel>() {
            @Override
            public AccessPointModel createFromParcel(Parcel in) {
                return new AccessPointModel(in);
            }

            @Override
            public AccessPointModel[] newArray(int size) {
                return new AccessPointModel[size];
            }
        };
    }


    /**
     * Restarts Wi-Fi first, then generates a name from "AndroidShare_" plus
     * TextUtils.getRandomNumStr(5) and a password from StringUtil.generatePassword(12).
     */
    public void createHotspot() {

        restartWifi(new WifiCallback() {

            @Override
            public void onDone(boolean status) {
                localHostName = "AndroidShare_" + TextUtils.getRandomNumStr(5);
                localHostPassword = StringUtil.generatePassword(12);

                // On Android 8.0 (API 26) and above, the hotspot is started with only the Handler
                // and needs fine location permission. The generated name and password are not used
                // on that path; onHotspotTurnedOn replaces them. Below 8.0 the generated
                // credentials go to startWifiAp.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {


                    if (ContextCompat.checkSelfPermission(context,
                            Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
                        WifiUtils.turnOnHotspot(_handler);
                    } else {
                        // Without the permission, it is requested on the Activity with code 2.
                        // This method does not retry, so the hotspot starts only if createHotspot
                        // runs again after the grant.
                        ActivityCompat.requestPermissions(_activity,
                                new String[]{Manifest.permission.ACCESS_FINE_LOCATION},
                                MY_PERMISSIONS_ACCESS_FINE_LOCATION);
                    }
                } else {
                    WifiUtils.startWifiAp(localHostName, localHostPassword, _handler);
                }
            }
        });
    }

    /**
     * Request code that the Activity's permission result handler receives for this request.
     */
    private final int MY_PERMISSIONS_ACCESS_FINE_LOCATION = 2;

    /**
     * Saves the credentials to preferences and builds a QR code from them. Then it swaps the
     * centre circle for the QR image and the name and password panel.
     */
    public void createApSuccess(String hostName, String hostPassword) {
        SharedPrefsUtils.setStringPreference(context, "localHostName", hostName);
        SharedPrefsUtils.setStringPreference(context, "localHostPassword", hostPassword);

        SharedPreferences preferences = context.getSharedPreferences("user", Context.MODE_PRIVATE);

        ConnectedDeviceModel.ConnectedUser user = new ConnectedDeviceModel.ConnectedUser();
        user.setResourceName(context, preferences.getInt("img_drawable", 0));
        user.setUserName(preferences.getString("name", null));

        String ipAddress = Config.AccessPoint_IP;
        // Encodes a 200x200 QR code of JSON such as {"hotspotname": "...", "password": "...",
        // "IP": "...", "port": "...", ...}. The port and every other value are written as JSON
        // strings.
        Bitmap bitmap = Utils.createQrCode(String.
                format("{\"hotspotname\": \"%s\", \"password\": \"%s\", \"IP\": \"%s\", \"port\": \"%s\", \"userName\": \"%s\", \"resourceName\": \"%s\"}",
                        hostName, hostPassword, ipAddress, XWifiServerSocket.SERVER_PORT, user.getUserName(), user.getResourceName()), 200, 200);


        iv_qrCoderView.setImageBitmap(bitmap);

        tvHotspotName.setText(hostName);
        tvHotspotPass.setText(hostPassword);
        rl_centerCircle.setVisibility(GONE);
        iv_qrCoderView.setVisibility(VISIBLE);
        rl_hotspotInfo.setVisibility(VISIBLE);

    }


    /**
     * Stops the hotspot. The callback runs only when Wi-Fi was off and OpenWifi is called; if
     * Wi-Fi is already on, callback is not invoked here.
     */
    public void closeHotspot(WifiCallback callback) {
        WifiUtils.closeWifiAp();
        if (!WifiUtils.isWifiEnabled())
            WifiUtils.OpenWifi(callback);
    }

    /**
     * Leaves both the hotspot and Wi-Fi off before calling back. If Wi-Fi is off, it is turned on
     * first and then closed; if it still isn't on after that, the callback gets true directly. If
     * Wi-Fi is on, it is closed straight away.
     */
    public void restartWifi(WifiCallback callback) {
        WifiUtils.closeWifiAp();
        if (!WifiUtils.isWifiEnabled())
            WifiUtils.OpenWifi(new WifiCallback() {
                @Override
                public void onDone(boolean status) {
                    if (WifiUtils.isWifiEnabled())
                        WifiUtils.closeWifi(callback);
                    else
                        callback.onDone(true);
                }
            });
        else
            WifiUtils.closeWifi(callback);
    }


    /**
     * Completion callback for WifiUtils operations; the status value comes from WifiUtils.
     */
    public interface WifiCallback {
        void onDone(boolean status);
    }


    /**
     * Creates the shared SocketManager with initInstance(false, ...). Each callback that notifies
     * the owner posts FIND_NEW_SCANNER_DEVICE.
     */
    private void startListenWifiSocket() {
        this._socketManager = SocketManager.initInstance(false,
                new SocketManager.ConnectionCallback() {
                    @Override
                    public void sendStatus(float percent, SocketManager.SendStatus status, SocketData socketData) {
                        // Only a completed send notifies the owner; intermediate progress is
                        // ignored.
                        if (status == SocketManager.SendStatus.COMPLETED) {
                            Message.obtain(_handler, DiscoveryActivity.FIND_NEW_SCANNER_DEVICE).sendToTarget();
                        }
                    }

                    @Override
                    public void receiveMessage(SocketData socketData, String message) {

                        try {
                            // Text messages carry the peer's profile as JSON for ConnectedUser;
                            // other message types are ignored.
                            if (socketData.getMessageType() == MessageType.text) {
                                Log.e("AccessPointView", "receiveMessage: " + message);
                                // The shared static peer profile is created on first use, then
                                // updated field by field.
                                if(MainActivity.connectedUserInfo==null)
                                    MainActivity.connectedUserInfo = new ConnectedDeviceModel.ConnectedUser();
                                ConnectedDeviceModel.ConnectedUser user = new Gson().fromJson(message, ConnectedDeviceModel.ConnectedUser.class);
                                SharedPreferences.Editor editor = context.getSharedPreferences("user", Context.MODE_PRIVATE).edit();
                                // getIdentifier returns 0 when no drawable has that name, and that
                                // 0 is stored as is.
                                editor.putInt("connected_img_id", context.getResources().getIdentifier(user.getResourceName(), "drawable", context.getPackageName()));
                                editor.putString("connected_name", user.getUserName());
                                editor.apply();
                                MainActivity.connectedUserInfo.setUserName(user.getUserName());
                                MainActivity.connectedUserInfo.setResourceName(user.getResourceName());
                                // The peer's address comes from the socket;
                                // ConnectedUser.getIpAddress strips any "/" when it is read.
                                MainActivity.connectedUserInfo.setIpAddress(socketData.getAddress());
                                Message.obtain(_handler, DiscoveryActivity.FIND_NEW_SCANNER_DEVICE).sendToTarget();
                            }
                        } catch (Exception e) {
                            // Any failure, such as malformed JSON, is logged and the owner is not
                            // notified.
                            e.printStackTrace();
                            Log.e("receive message", e.getMessage());
                        }
                    }

                    @Override
                    public void disconnected() {

                    }

                    @Override
                    public void receiveProgress(SocketData socketData, float progress) {
                    }
                });
    }


}
