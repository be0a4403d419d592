/*
 * Runs the hotspot-sharing screen in one of three modes chosen from the launching intent: joining,
 * creating a new hotspot, or showing a hotspot whose name and password were saved before. Scan
 * broadcasts, hotspot start, the one-second join check and UDP protocol messages are all posted to
 * mHandler, which switches on a message code and updates views. When the creator's hotspot is up
 * (203) or the joiner has valid addresses (202), that side opens the socket manager and the UDP
 * listener. The joiner then sends command 512, and the creator answers it by moving to the chat
 * screen.
 */
package com.elrilin.sharex.ui.search_hotspot;

import android.Manifest;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.OvershootInterpolator;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import butterknife.BindView;

import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.integration.android.IntentIntegrator;
import com.google.zxing.integration.android.IntentResult;
import com.elrilin.sharex.util.Config;
import com.elrilin.sharex.R;
import com.elrilin.sharex.base.BaseActivity;
import com.elrilin.sharex.connection_handlers.connection.SocketData;
import com.elrilin.sharex.connection_handlers.connection.SocketManager;
import com.elrilin.sharex.connection_handlers.connection.wifi.XWifiServerSocket;
import com.elrilin.sharex.hotspot.HotspotService;
import com.elrilin.sharex.hotspot.LocationCallbacks;
import com.elrilin.sharex.hotspot.LocationServicesHelper;
import com.elrilin.sharex.hotspot.WifiUtils;
import com.elrilin.sharex.hotspot.ZimHostCallbacks;
import com.elrilin.sharex.module.Users;
import com.elrilin.sharex.socket.udp.IPMSGProtocol;
import com.elrilin.sharex.socket.udp.UDPMessageListener;
import com.elrilin.sharex.ui.MainActivity;
import com.elrilin.sharex.ui.chat.ChatActivity;
import com.elrilin.sharex.ui.discovery.AccessPointView;
import com.elrilin.sharex.ui.discovery.ConnectedDeviceModel;
import com.elrilin.sharex.util.HotspotUtils;
import com.elrilin.sharex.util.SharedPrefsUtils;
import com.elrilin.sharex.util.StringUtil;
import com.elrilin.sharex.util.TextUtils;
import com.elrilin.sharex.util.Utils;
import com.elrilin.sharex.widget.SearchView;

import java.io.IOException;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.ArrayList;
import java.util.Date;
import java.util.Enumeration;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONObject;

/**
 * Implements three callback interfaces. UDP packets arrive through processMessage. HotspotService
 * reports through onHotspotTurnedOn, onHotspotFailedToStart and requestLocationAccess, and the
 * location helper answers through onLocationSet.
 */
public class SearchHotspotActivity extends BaseActivity implements UDPMessageListener.OnNewMsgListener, ZimHostCallbacks, LocationCallbacks {

    /**
     * Request code that createAP and toggleHotspot both pass to requestPermissions;
     * onRequestPermissionsResult matches on it.
     */
    private static final int MY_PERMISSIONS_ACCESS_FINE_LOCATION = 2;

    @BindView(R.id.create)
    ImageView mCreate;
    @BindView(R.id.join)
    ImageView mJoin;
    @BindView(R.id.centerSearch)
    RelativeLayout mCenterSearch;
    @BindView(R.id.centerCircle)
    RelativeLayout mCenterCircle;
    @BindView(R.id.searchView)
    SearchView mSearchView;
    @BindView(R.id.hideButton)
    ImageView mHideButton;
    @BindView(R.id.qrCoderView)
    ImageView qrCoderView;
    @BindView(R.id.rl_hotspotInfo)
    RelativeLayout rl_hotspotInfo;
    @BindView(R.id.tv_curNetwork)
    TextView tv_curNetwork;
    @BindView(R.id.tv_hotspotPass)
    TextView tv_hotspotPass;
    @BindView(R.id.btnQrCode)
    CheckBox btnQrCode;
    /**
     * Latest scan list, written by mWifiScanReceiver just before it posts 201 and read by
     * handleList when that message runs.
     */
    List<ScanResult> mScanResults;
    @BindView(R.id.status)
    TextView mStatus;

    /**
     * Mode flags from the intent extras. They default to join (true) and not-yet-created (false)
     * when no intent is present.
     */
    private boolean isJoin = true;
    private boolean isCreated = false;
    /**
     * SSIDs already drawn as access-point views, so a repeated scan result is not added twice;
     * startJoinAnim empties it for each new search.
     */
    private List<String> mList = new ArrayList<>();
    /**
     * Credentials of the hotspot shown on screen. createAP first generates them, onHotspotTurnedOn
     * may overwrite them with the system's values, and createApSuccess persists them under the
     * same preference keys that restore mode reads.
     */
    private String localHostName;
    private String localHostPassword;

    private HotspotService hotspotService;
    private ServiceConnection serviceConnection;

    private LocationServicesHelper locationServicesHelper;
    /**
     * JSON text encoded into the QR image; a joining device scans it and reads the hotspotname and
     * password keys in onActivityResult.
     */
    private String qrCodeValue = "";
    /**
     * Activity reference used by the socket callbacks, which run inside anonymous classes, to
     * start the chat screen.
     */
    private Activity activity;
    private UDPMessageListener mUDPListener;
    private Timer cennectTimer, timer;

    @Override
    public int getLayoutId() {
        return R.layout.activity_search_hotspot;
    }

    @Override
    public void initViews() {

        // Picks the mode from the two extras. IS_JOIN true starts scanning. IS_JOIN false and
        // IS_CREATED false builds a new hotspot. IS_JOIN false and IS_CREATED true only redraws
        // the saved hotspot; for example, saved values "AndroidShare_12345" and a password give a
        // QR with those two keys and a status line naming them.
        mHideButton.setOnClickListener(view -> finish());

        Intent intent = getIntent();
        if (intent != null) {
            isJoin = intent.getExtras().getBoolean("IS_JOIN", false);
            isCreated = intent.getExtras().getBoolean("IS_CREATED", false);
        }

        if (isJoin) {
            onJoinButtonClick();
        } else if (!isJoin && !isCreated) {
            onCreateButtonClick();
        } else {
            localHostName = SharedPrefsUtils.getStringPreference(this, "localHostName");
            localHostPassword = SharedPrefsUtils.getStringPreference(this, "localHostPassword");

            // In the restored mode the QR payload carries the name and password, with no IP or
            // port.
            qrCodeValue = String.format("{\"hotspotname\": \"%s\", \"password\": \"%s\"}", localHostName, localHostPassword);
            createQrCode(qrCodeValue);
            startCreateAnim();
            createApSuccess(localHostName, localHostPassword);
        }

        // Checked shows the animated circle and unchecked shows the QR code; startCreateAnim
        // checks it and then hides the box.
        btnQrCode.setOnCheckedChangeListener((buttonView, isChecked) -> {
            if (isChecked) {
                qrCoderView.setVisibility(View.GONE);
                mCenterCircle.setVisibility(View.VISIBLE);
            } else {
                qrCoderView.setVisibility(View.VISIBLE);
                mCenterCircle.setVisibility(View.GONE);
            }
        });

        locationServicesHelper = new LocationServicesHelper(this);

        // The binder is cast to HotspotService.HotspotBinder, and this activity is registered with
        // the service. Until that happens, hotspot and location events cannot reach the callbacks
        // below.
        serviceConnection = new ServiceConnection() {
            @Override
            public void onServiceConnected(ComponentName className, IBinder iBinder) {
                HotspotService.HotspotBinder hotspotBinder = (HotspotService.HotspotBinder) iBinder;
                hotspotService = hotspotBinder.getService();
                hotspotService.registerCallBack(SearchHotspotActivity.this);
            }

            @Override
            public void onServiceDisconnected(ComponentName componentName) {

            }
        };
        activity = this;
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Binding in onStart and unbinding in onStop keeps the service connection tied to the
        // visible period of the screen.
        bindService();
    }

    @Override
    protected void onStop() {
        super.onStop();
        unbindService();
    }

    @Override
    protected void onDestroy() {
        // The address check that connectAp started stops with the screen.
        if (cennectTimer != null)
            cennectTimer.cancel();
        super.onDestroy();
    }

    private void bindService() {
        Intent intent = new Intent(this, HotspotService.class);
        // BIND_AUTO_CREATE creates HotspotService if it is not already running.
        bindService(intent, serviceConnection, Context.BIND_AUTO_CREATE);
    }

    /**
     * unmap/unbind the service, killing the connection to the service
     */
    private void unbindService() {
        // hotspotService is only set in onServiceConnected, so unbinding is skipped when the
        // connection was never established.
        if (hotspotService != null) {
            unbindService(serviceConnection);
        }
    }

    /**
     * Builds, without showing, a dialog that tells a device without the scanner to join by hand.
     * The two %s markers take localHostName and localHostPassword in that order.
     */
    public AlertDialog openConnectiOs() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(Utils.getString(R.string.connect_ios));
        String message = Utils.getString(R.string.enter_sys_setting_join_network) + "\nHotpot Name: %s \nPassword: %s";
        builder.setMessage(String.format(message, localHostName, localHostPassword));
        builder.setCancelable(true);

        builder.setPositiveButton(Utils.getString(R.string.ok_i_got_it), null);
        return builder.create();
    }

    private void onCreateButtonClick() {
        startCreateAnim();
        // createAP runs 2000 ms later, after the 1000 ms circle animation started by
        // startCreateAnim has ended.
        mHandler.postDelayed(() -> createAP(), 2000);
    }

    private void onJoinButtonClick() {
        startJoinAnim();
        // Any hotspot this device is running is closed first, so Wi-Fi can come on in client mode
        // for the scan.
        WifiUtils.closeWifiAp();
        // Scanning starts once OpenWifi has switched Wi-Fi on; it calls back at once when Wi-Fi is
        // already on.
        WifiUtils.OpenWifi(new AccessPointView.WifiCallback() {
            @Override
            public void onDone(boolean isSuccess) {
                WifiUtils.startScan(mWifiScanReceiver);
                // Tapping the avatar turns Wi-Fi on and opens the QR scanner; the scanned text
                // comes back in onActivityResult.
                mSearchView.setOnAvatarClickListener(view -> {
                    HotspotUtils.enableWifi(SearchHotspotActivity.this);
                    HotspotUtils.scanQrCodeHotspot(SearchHotspotActivity.this);
                });
            }
        });

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // The scanned text must be JSON with hotspotname and password keys; the IP and port keys
        // are not read here. optString gives "" for a missing key, so the prefix check in
        // connectAp rejects it. Text that is not JSON throws and is ignored.
        IntentResult result = IntentIntegrator.parseActivityResult(resultCode, data);
        if (result.getContents() != null) {
            try {
                JSONObject object = new JSONObject(result.getContents());
                connectAp(object.optString("hotspotname"), object.optString("password"));
            } catch (Throwable tx) {
            }
        }

    }

    /**
     * Grows the circle out of the create button. Both views' top-left corners are measured on
     * screen, and the circle starts at 20 % scale, shifted by the difference. For example, a
     * button at (100, 900) and a circle at (300, 400) give a shift of (-200, 500), which animates
     * to zero in 1000 ms while the button shrinks away in 200 ms.
     */
    private void startCreateAnim() {
        btnQrCode.setChecked(true);
        btnQrCode.setVisibility(View.GONE);
        mJoin.setVisibility(View.GONE);
        hideButtonFlip();

        int[] createLocation = new int[2];
        mCreate.getLocationOnScreen(createLocation);
        int[] centerLocation = new int[2];
        mCenterCircle.getLocationOnScreen(centerLocation);
        int deltaX = createLocation[0] - centerLocation[0];
        int deltaY = createLocation[1] - centerLocation[1];

        mCenterCircle.setVisibility(View.VISIBLE);
        // Pivot at (0, 0) makes scaling keep the top-left corner fixed, the same corner
        // getLocationOnScreen reports, so the small circle sits exactly over the button.
        mCenterCircle.setPivotX(0);
        mCenterCircle.setPivotY(0);
        mCenterCircle.setScaleX(0.2f);
        mCenterCircle.setScaleY(0.2f);
        mCenterCircle.setTranslationX(deltaX);
        mCenterCircle.setTranslationY(deltaY);
        mCenterCircle.animate().scaleX(1).scaleY(1).translationX(0).translationY(0).setDuration(1000).setInterpolator(new DecelerateInterpolator()).start();
        mCreate.animate()
                .scaleX(0f)
                .scaleY(0f)
                .alpha(0f)
                .setDuration(200)
                .setInterpolator(new DecelerateInterpolator())
                .start();

    }

    /**
     * Same grow-from-button motion as startCreateAnim, applied to the search area. The old
     * access-point views and the seen-SSID list are cleared first, so a new scan starts from an
     * empty radar.
     */
    private void startJoinAnim() {
        btnQrCode.setVisibility(View.GONE);
        mCreate.setVisibility(View.GONE);
        hideButtonFlip();
        mSearchView.clearApView();
        mList.clear();

        int[] joinLocaltion = new int[2];
        mJoin.getLocationOnScreen(joinLocaltion);
        int[] centerLocation = new int[2];
        mCenterSearch.getLocationOnScreen(centerLocation);

        int deltaX = joinLocaltion[0] - centerLocation[0];
        int deltaY = joinLocaltion[1] - centerLocation[1];

        mCenterSearch.setVisibility(View.VISIBLE);
        mCenterSearch.setPivotX(0);
        mCenterSearch.setPivotY(0);
        mCenterSearch.setScaleX(0.2f);
        mCenterSearch.setScaleY(0.2f);
        mCenterSearch.setTranslationX(deltaX);
        mCenterSearch.setTranslationY(deltaY);
        mCenterSearch.animate()
                .scaleX(1)
                .scaleY(1)
                .translationX(0)
                .translationY(0)
                .setDuration(1000)
                .setInterpolator(new DecelerateInterpolator())
                .start();
        mJoin.animate()
                .scaleX(0f)
                .scaleY(0f)
                .alpha(0f)
                .setDuration(200)
                .setInterpolator(new DecelerateInterpolator())
                .start();
        mSearchView.startSearchAnim(1000);
    }

    /**
     * Spins the close button 180° around Y over 1000 ms with an overshoot. The image is swapped
     * once the value passes 0.5, when the button is edge-on at 90°, and the first flag limits the
     * swap to a single call.
     */
    private void hideButtonFlip() {

        ValueAnimator flipAnimator = ValueAnimator.ofFloat(0, 1).setDuration(1000);
        flipAnimator.setInterpolator(new OvershootInterpolator());
        flipAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {

            boolean first = true;

            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float value = (float) animation.getAnimatedValue();

                mHideButton.setRotationY(180 * value);
                if (value > 0.5 && first) {
                    mHideButton.setImageResource(R.drawable.btn_delete_normal);
                    first = false;
                }
            }
        });
        flipAnimator.start();
    }

    /**
     * Receiver handed to WifiUtils.startScan. It copies the scan list into mScanResults and posts
     * 201, so handleList runs through mHandler.
     */
    private final BroadcastReceiver mWifiScanReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (action.equals(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION)) {
                mScanResults = WifiUtils.getWifiManager().getScanResults();
                mHandler.sendEmptyMessage(201);
            }
        }
    };

    /**
     * Switches on a single code per message. 201 means scan results are ready, 202 is the join
     * timer tick, and 203 means the hotspot is on. 512 and 513 are UDP command numbers that
     * processMessage copies into what.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                // Posted by onHotspotTurnedOn. The labels are refreshed with the final name and
                // password, which may differ from the ones createAP showed, and this device starts
                // listening for socket and UDP traffic.
                case 203:
                    createApSuccess(localHostName, localHostPassword);
                    tv_curNetwork.setText(localHostName);
                    tv_hotspotPass.setText(localHostPassword);
                    rl_hotspotInfo.setVisibility(View.VISIBLE);
                    initSocket();
                    // The joining side's connect (512) arrives over UDP.
                    mUDPListener = UDPMessageListener.getInstance(SearchHotspotActivity.this);
                    mUDPListener.addMsgListener(SearchHotspotActivity.this);
                    mUDPListener.connectUDPSocket();
                    break;
                case 201:
                    handleList(mScanResults);
                    break;
                case 202:
                    // isValidated calls setIPaddress, so localIPaddress and serverIPaddres hold
                    // fresh values when the packet below is filled.
                    if (isValidated()) {
                        mStatus.setText(Utils.getString(R.string.connect_success));
                        // The timer is stopped once both addresses are valid (or in onDestroy).
                        // Until then the 1 s task keeps posting 202, and each delivery re-reads
                        // the addresses through isValidated().
                        cennectTimer.cancel();
                        initSocket();
                        mUDPListener = UDPMessageListener.getInstance(SearchHotspotActivity.this);
                        mUDPListener.addMsgListener(SearchHotspotActivity.this);
                        mUDPListener.connectUDPSocket();
                        //发送connect
                        IPMSGProtocol iPMeg = new IPMSGProtocol();
                        iPMeg.senderIP = localIPaddress;
                        iPMeg.targetIP = serverIPaddres;
                        iPMeg.commandNo = 512;
                        // The packet number is the current time in milliseconds as a string, for
                        // example "1700000000000".
                        iPMeg.packetNo = "" + new Date().getTime();
                        mUDPListener.sendUDPdata(iPMeg);
                    }
                    break;
                case 512:
                    // The creator learns the joiner's address from the packet's senderIP, and that
                    // address becomes the chat partner. The device field is filled from this
                    // phone's own model.
                    IPMSGProtocol ipmsgProtocol = (IPMSGProtocol) msg.obj;
                    Users users = new Users();
                    users.setIpaddress(ipmsgProtocol.senderIP);
                    users.setDevice(WifiUtils.getPhoneModel());
                    goChatActivity(users);
                    break;
                case 513:
                    // Here the partner address is serverIPaddres as last set by setIPaddress.
                    Users userMe = new Users();
                    userMe.setDevice(WifiUtils.getPhoneModel());
                    userMe.setIpaddress(serverIPaddres);
                    goChatActivity(userMe);
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Persists the credentials under the keys that initViews reads in restore mode, writes them
     * into the status line, and swaps the circle for the QR image.
     */
    private void createApSuccess(String hotspotName, String hotspotPass) {
        SharedPrefsUtils.setStringPreference(SearchHotspotActivity.this,
                "localHostName", hotspotName);
        SharedPrefsUtils.setStringPreference(SearchHotspotActivity.this,
                "localHostPassword", hotspotPass);
        String statusMsg = Utils.getString(R.string.create_success_hotspot) + hotspotName +
                Utils.getString(R.string.passwork) + hotspotPass;
        mStatus.setText(statusMsg);
        mCenterCircle.setVisibility(View.GONE);
        qrCoderView.setVisibility(View.VISIBLE);
    }

    /**
     * Adds a radar view only for SSIDs that start with "AndroidShare_" and are not yet in mList.
     * For example, results "AndroidShare_12345", "Home" and "AndroidShare_12345" add one view, and
     * later scans with the same SSID add none.
     */
    private void handleList(List<ScanResult> results) {
        for (ScanResult result : results) {
            String ssid = result.SSID;
            if (ssid.startsWith("AndroidShare_") && !mList.contains(ssid)) {
                mList.add(result.SSID);
                mSearchView.addApView(result);
            }
        }
    }

    /**
     * Turns the 200×200 matrix from Utils.generateQRCodeImage into an RGB_565 bitmap one pixel at
     * a time, black where a module is set and white elsewhere.
     */
    private void createQrCode(String contents) {
        BitMatrix result = null;
        try {
            result = Utils.generateQRCodeImage(contents, 200, 200);
        } catch (WriterException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        // The matrix is square, so taking w from the height and h from the width still yields a
        // 200×200 bitmap.
        int w = result.getHeight();
        int h = result.getWidth();
        Bitmap bitmap = Bitmap.createBitmap(h, w, Bitmap.Config.RGB_565);
        for (int x = 0; x < h; x++) {
            for (int y = 0; y < w; y++) {
                bitmap.setPixel(x, y, result.get(x, y) ? Color.BLACK : Color.WHITE);
            }
        }
        qrCoderView.setImageBitmap(bitmap);

    }

    /**
     * Address used for both ends when this device is the hotspot; it is also written into the QR
     * payload.
     */
    private static final String SERVER_IP = Config.AccessPoint_IP;
    private String localIPaddress;
    private String serverIPaddres;

    public void setIPaddress() {

        if (WifiUtils.isWifiApEnabled()) {
            localIPaddress = SERVER_IP;
            serverIPaddres = SERVER_IP;
        } else {
            localIPaddress = WifiUtils.getLocalIPAddress();
            serverIPaddres = WifiUtils.getServerIPAddress();
        }
    }

    private boolean isValidated() {
        setIPaddress();
        if ("0.0.0.0".equals(localIPaddress) ||
                "0.0.0.0".equals(serverIPaddres) ||
                localIPaddress == null ||
                serverIPaddres == null) {
            return false;
        } else {
            return true;
        }
    }

    public void createAP() {
        // Client Wi-Fi is turned off before the hotspot is started.
        if (WifiUtils.isWifiEnabled()) {
            WifiUtils.closeWifi();
        }
        // The name is "AndroidShare_" plus getLocalHostName(), for example "AndroidShare_48213",
        // and the password is generated with length 12. The prefix is what handleList and
        // connectAp filter on.
        localHostName = "AndroidShare_" + getLocalHostName();
        localHostPassword = StringUtil.generatePassword(12);

        // Unlike the restore-mode payload, this one also carries SERVER_IP and
        // XWifiServerSocket.SERVER_PORT.
        qrCodeValue = String.format("{\"hotspotname\": \"%s\", \"password\": \"%s\", \"IP\": \"%s\", \"port\": \"%s\"}", localHostName, localHostPassword, SERVER_IP, XWifiServerSocket.SERVER_PORT);

        tv_hotspotPass.setText(localHostPassword);
        tv_curNetwork.setText(localHostName);

        createQrCode(qrCodeValue);

        // From Android O the hotspot is started through WifiUtils.turnOnHotspot, which needs fine
        // location. The name and password generated above then fill the labels and the first QR
        // code until onHotspotTurnedOn replaces them with the system-chosen SSID and key.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
                WifiUtils.turnOnHotspot();
            } else {
                ActivityCompat.requestPermissions(this,
                        new String[]{Manifest.permission.ACCESS_FINE_LOCATION},
                        MY_PERMISSIONS_ACCESS_FINE_LOCATION);
            }
        } else
            WifiUtils.startWifiAp(localHostName, localHostPassword, mHandler);
    }

    /**
     * Sets up the shared SocketManager instance. Every callback moves to the UI thread through
     * runOnUiThread before it shows a toast or starts an activity. An incoming message records its
     * sender as the chat partner and opens ChatActivity.
     */
    private void initSocket() {
        SocketManager.initInstance(false, new SocketManager.ConnectionCallback() {
            @Override
            public void sendStatus(float progress, SocketManager.SendStatus sendStatus, SocketData socketData) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(getApplicationContext(), Utils.getString(R.string.sending), Toast.LENGTH_SHORT).show();
                    }
                });
            }

            @Override
            public void receiveMessage(final SocketData socketData, final String message) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(getApplicationContext(), message, Toast.LENGTH_SHORT).show();
                        Log.i("receiveMessage", "run: " + socketData.getAddress());
                        Users users = new Users();
                        users.setIpaddress(socketData.getAddress());
                        users.setDevice(WifiUtils.getPhoneModel());
                        setChatPartner(users);
                        ChatActivity.goChatActivity(activity, users, null);
                    }
                });
            }

            @Override
            public void receiveProgress(final SocketData socketData, final float progress) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // The receiving string resource is used as a format pattern, and the
                        // progress float fills it.
                        Toast.makeText(getApplicationContext(), String.format(Utils.getString(R.string.receiving), progress), Toast.LENGTH_SHORT).show();
                    }
                });
            }

            @Override
            public void disconnected() {

            }
        });
    }

    /**
     * Walks every network interface and returns the first address that is not loopback, which may
     * be IPv6. It returns "" when none is found or the interfaces cannot be listed, and logs the
     * SocketException in that case.
     */
    private String getLocalIPaddress() {

        String ipaddress = "";
        try {
            Enumeration<NetworkInterface> en = NetworkInterface.getNetworkInterfaces();
            while (en.hasMoreElements()) {
                NetworkInterface networkInterface = en.nextElement();
                Enumeration<InetAddress> inetAddresses = networkInterface.getInetAddresses();
                while (inetAddresses.hasMoreElements()) {
                    InetAddress inetAddress = inetAddresses.nextElement();
                    if (!inetAddress.isLoopbackAddress()) {
                        ipaddress = inetAddress.getHostAddress().toString();
                        return ipaddress;
                    }
                }
            }
        } catch (SocketException ex) {

            Log.e("ServerActivity", ex.toString());
        }
        return ipaddress;
    }

    /**
     * With location permission granted, HotspotService receives the "toggle_hotspot" action.
     * Without it, permission is requested, and a later grant leads onRequestPermissionsResult to
     * call WifiUtils.turnOnHotspot.
     */
    private void toggleHotspot() {
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
            startService(createHotspotIntent("toggle_hotspot"));
        } else {
            ActivityCompat.requestPermissions(this,
                    new String[]{Manifest.permission.ACCESS_FINE_LOCATION},
                    MY_PERMISSIONS_ACCESS_FINE_LOCATION);
        }
    }

    /**
     * HotspotService tells requests apart by this action string, for example "toggle_hotspot" or
     * "location_access_granted".
     */
    private Intent createHotspotIntent(String action) {
        return new Intent(this, HotspotService.class).setAction(action);
    }

    public String getLocalHostName() {
        // Suffix that createAP appends to "AndroidShare_".
        return TextUtils.getRandomNumStr(5);
    }

    /**
     * Only names with the "AndroidShare_" prefix are tried. Android Q and later use
     * WifiUtils.connectToWifi with a handler that leaves every message unhandled, while older
     * versions use WifiUtils.connectWifi.
     */
    private void connectAp(final String hostname, final String password) {
        if (hostname.startsWith("AndroidShare_")) {
            boolean flag = false;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                flag = WifiUtils.connectToWifi(hostname, password, new Handler(new Handler.Callback() {
                    @Override
                    public boolean handleMessage(Message msg) {
                        return false;
                    }
                }));
            } else {
                flag = WifiUtils.connectWifi(hostname, password);
            }
            if (flag) {
                // A second join replaces the address check of the first.
                if (cennectTimer != null)
                    cennectTimer.cancel();
                // The task starts at once and repeats every 1000 ms on the Timer's own thread.
                // Message.obtain hands each tick to mHandler, so case 202 runs on the handler's
                // thread.
                cennectTimer = new Timer();
                cennectTimer.schedule(new TimerTask() {
                    @Override
                    public void run() {
                        Message.obtain(mHandler, 202, hostname).sendToTarget();
                    }
                }, new Date(), 1000);
            }
        }
    }

    /**
     * The chat reads its partner from MainActivity.connectedUserInfo.
     */
    private static void setChatPartner(Users users) {
        // Replaces any earlier partner: the device name becomes the user name, together with the
        // partner's IP address.
        MainActivity.connectedUserInfo = new ConnectedDeviceModel.ConnectedUser();
        MainActivity.connectedUserInfo.setUserName(users.getDevice());
        MainActivity.connectedUserInfo.setIpAddress(users.getIpaddress());
    }

    /**
     * Records the partner, starts ChatActivity with the Users object under "chat_user", and closes
     * this screen.
     */
    private void goChatActivity(Users users) {
        setChatPartner(users);
        Intent intent = new Intent(this, ChatActivity.class);
        intent.putExtra("chat_user", users);
        goOtherActivityFinish(this, intent);
    }

    /*
     * 跳转到其他界面，销毁当前Activity
     */
    public static void goOtherActivityFinish(Context cxt, Intent intent) {
        // cxt must be an Activity, because it is cast in order to finish it. The transition is set
        // after finish so it applies to this switch of screens.
        cxt.startActivity(intent);
        ((Activity) cxt).finish();
        ((Activity) cxt).overridePendingTransition(R.anim.activity_right_enter, R.anim.activity_left_exit);
    }

    /**
     * Copies the UDP command number into what and the packet into obj, so mHandler picks the case;
     * for example, a packet with commandNo 512 reaches case 512.
     */
    @Override
    public void processMessage(IPMSGProtocol pMsg) {
        Message msg = Message.obtain();
        msg.what = pMsg.commandNo;
        msg.obj = pMsg;
        mHandler.sendMessage(msg);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        switch (requestCode) {
            case MY_PERMISSIONS_ACCESS_FINE_LOCATION: {
                // Only the first result is checked, since one permission was requested; on a grant
                // the hotspot is started on Android O and later.
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
                        WifiUtils.turnOnHotspot();
                }
                return;
            }
        }
    }

    /**
     * The SSID and pre-shared key come from the system's hotspot configuration and replace the
     * values createAP generated. The QR code is rebuilt with them, and 203 is posted so that the
     * UI update and socket setup run through mHandler.
     */
    @Override
    public void onHotspotTurnedOn(WifiConfiguration wifiConfiguration) {

        Log.d("RLV", "onHotspotTurnedOn");

        localHostName = wifiConfiguration.SSID;
        localHostPassword = wifiConfiguration.preSharedKey;

        qrCodeValue = String.format("{\"hotspotname\": \"%s\", \"password\": \"%s\", \"IP\": \"%s\", \"port\": \"%s\"}", localHostName, localHostPassword, SERVER_IP, XWifiServerSocket.SERVER_PORT);

        createQrCode(qrCodeValue);

        Message.obtain(mHandler, 203).sendToTarget();
    }

    @Override
    public void onHotspotFailedToStart() {
        Log.d("RLV", "onHotspotFailedToStart");
    }

    @Override
    public void requestLocationAccess() {
        // ask system settings
        locationServicesHelper.setupLocationServices();

        Log.d("RLV", "requestLocationAccess");
    }

    @Override
    public void onLocationSet() {
        startService(createHotspotIntent("location_access_granted"));
    }

    private void startAvatarClickAnim(final View targetView) {
    }
}
