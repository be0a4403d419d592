/*
 * The home screen, where the user picks Send, Receive or Scan. Each choice first goes through a
 * permission bottom sheet, which is told the state of Bluetooth, location and Wi-Fi; the sheet
 * calls back into startAction, which opens discovery or the QR scanner. The selection lives in the
 * static XShareApplication.sendSelectedItems. EventBus add and clear events change it, and each
 * change sets the count labels and animates the weight of the selected-items bar. The static
 * connectedUserInfo, isServer and isChat are shared with other screens. A scanned QR result
 * returns in onActivityResult as JSON, fills connectedUserInfo and opens the connecting screen.
 */
package com.elrilin.sharex.ui;

import android.Manifest;
import android.animation.ObjectAnimator;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.bluetooth.BluetoothAdapter;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.location.LocationManager;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.SystemClock;
import android.provider.Settings;
import android.text.SpannableString;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;
import androidx.fragment.app.Fragment;

import butterknife.BindView;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;
import com.google.zxing.integration.android.IntentIntegrator;
import com.google.zxing.integration.android.IntentResult;
import com.elrilin.sharex.util.Config;
import com.elrilin.sharex.R;
import com.elrilin.sharex.XShareApplication;
import com.elrilin.sharex.base.BaseActivity;
import com.elrilin.sharex.base.ICallbackAction;
import com.elrilin.sharex.base.IOnBackPress;
import com.elrilin.sharex.connection_handlers.ConnectionUtil;
import com.elrilin.sharex.eventbus.AddPathEvent;
import com.elrilin.sharex.eventbus.ClearAllEvent;
import com.elrilin.sharex.hotspot.WifiUtils;
import com.elrilin.sharex.module.FilePath;
import com.elrilin.sharex.module.ISelectedItem;
import com.elrilin.sharex.module.Message;
import com.elrilin.sharex.module.Users;
import com.elrilin.sharex.socket.udp.IPMSGProtocol;
import com.elrilin.sharex.socket.udp.UDPMessageListener;
import com.elrilin.sharex.ui.chat.ChatActivity;
import com.elrilin.sharex.ui.connect.ConnectingActivity;
import com.elrilin.sharex.ui.dashboard.DashBoardFragment;
import com.elrilin.sharex.ui.discovery.AccessPointView;
import com.elrilin.sharex.ui.discovery.ConnectedDeviceModel;
import com.elrilin.sharex.ui.discovery.DiscoveryActivity;
import com.elrilin.sharex.ui.menu.MenuActivity;
import com.elrilin.sharex.ui.permission.PermissionType;
import com.elrilin.sharex.ui.selecteditems.SelectedItemsDialog;
import com.elrilin.sharex.util.EnumUtil;
import com.elrilin.sharex.util.HotspotUtils;
import com.elrilin.sharex.util.Utils;
import com.elrilin.sharex.util.ViewWeightAnimationWrapper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONObject;

public class MainActivity extends BaseActivity implements View.OnClickListener, UDPMessageListener.OnNewMsgListener {

    /**
     * Hotspot state broadcast action, registered in onStart with the public Wi-Fi, Bluetooth and
     * location actions. The receiver's switch has no case for it, so such broadcasts only reach
     * the Wi-Fi-disabled check after the switch.
     */
    private final String WIFI_AP_STATE_CHANGED = "android.net.wifi.WIFI_AP_STATE_CHANGED";

    /**
     * Peer shared across screens. onActivityResult fills it from a scanned QR code. initViews
     * shows its avatar and name while it reports connected, and otherwise resets it to null.
     */
    public static ConnectedDeviceModel.ConnectedUser connectedUserInfo;
    /**
     * Read by the receiver together with isServer: while chatting as a client, Wi-Fi turning off
     * marks the chat as disconnected.
     */
    public static boolean isChat = false;
    @BindView(R.id.menu_nav)
    ImageView menu_nav;
    @BindView(R.id.btnSend)
    Button btnSend;

    @BindView(R.id.btnSelected)
    Button btnSelected;

    @BindView(R.id.toolbar)
    Toolbar toolbar;

    @BindView(R.id.llSend)
    LinearLayout llSend;

    @BindView(R.id.llScan)
    LinearLayout llScan;

    @BindView(R.id.llReceive)
    LinearLayout llReceive;

    @BindView(R.id.llSelected)
    LinearLayout llSelected;

    @BindView(R.id.tvCount)
    TextView tvCount;

    @BindView(R.id.coverSendReceive)
    LinearLayout coverSendReceive;

    @BindView(R.id.coverSelectedFile)
    LinearLayout coverSelectedFile;

    @BindView(R.id.coverNotSelectedFiles)
    RelativeLayout coverNotSelectedFiles;

    @BindView(R.id.img_avatarSelected)
    ImageView img_avatarSelected;

    @BindView(R.id.txtUsrNameNotSelected)
    TextView txtUsrNameNotSelected;

    @BindView(R.id.connected_avatar)
    ImageView avatar;

    @BindView(R.id.img_disconnect)
    ImageView img_disconnect;


    @BindView(R.id.btnClearSelect)
    Button btnClearSelect;

    @BindView(R.id.ad_view_container)
    FrameLayout adContainerView;

    /**
     * True while no selected-items dialog is open. Opening one sets it to false, and the dialog's
     * dismiss listener sets it back to true. onResume reads it to refresh an open dialog.
     */
    private boolean isDismissDialog = true;
    /**
     * Elapsed-realtime time of the last accepted Send or Receive tap, for a 1000 ms debounce.
     * Example: an accepted tap at 5000 ms and a second at 5600 ms give 600 < 1000, so the second
     * is ignored.
     */
    private long mLastClickTime = 0;

    /**
     * Request code for the runtime storage request, used only below API 30.
     */
    private static final int REQUEST_EXTERNAL_STORAGE = 1;
    private static String[] PERMISSIONS_STORAGE = {
            Manifest.permission.WRITE_EXTERNAL_STORAGE
    };

    /**
     * Role for the next session: true after a Send tap, false after Receive or Scan. The receiver
     * reads it to decide whether Wi-Fi loss ends a client chat.
     */
    public static boolean isServer;

    /**
     * Created once in initViews and reused for every action. systemActionHandler, onActivityResult
     * and handleConnection all talk to this same instance.
     */
    private PermissionBottomSheetFragment bottomSheetFragment;
    /**
     * Set on a background thread by checkConnectStatus: 0 for an own hotspot, 1 for a client
     * connection, -1 otherwise.
     */
    private int connectStatus = -1;

    private AdView adView;

    /**
     * On API 30 and above, opens the all-files-access settings screen for this package when that
     * access is missing. Below API 30, asks at runtime for the write permission. The permission
     * check is made first but only used on the older path.
     */
    public void verifyStoragePermissions() {
        int permission = ActivityCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            if (!Environment.isExternalStorageManager()) {
                Intent intent = new Intent(Settings.ACTION_MANAGE_APP_ALL_FILES_ACCESS_PERMISSION);
                Uri uri = Uri.fromParts("package", this.getPackageName(), null);
                intent.setData(uri);
                startActivity(intent);
            }
        } else {
            if (permission != PackageManager.PERMISSION_GRANTED) {
                ActivityCompat.requestPermissions(this, PERMISSIONS_STORAGE, REQUEST_EXTERNAL_STORAGE);
            }
        }
    }

    /**
     * Application context, set in initViews. It is null until then, so getContext and
     * checkPermissionLocation need initViews to have run.
     */
    private static Context appContext;
    public static Context getContext() {
        return appContext;
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_home;
    }

    @Override
    public void initViews() {
        appContext = getApplicationContext();
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        llSend.setOnClickListener(this);
        llScan.setOnClickListener(this);
        llReceive.setOnClickListener(this);
        llSelected.setOnClickListener(this);
        btnSelected.setOnClickListener(this);
        btnSend.setOnClickListener(this);
        menu_nav.setOnClickListener(this);
        img_disconnect.setOnClickListener(this);
        btnClearSelect.setOnClickListener(this);

        // The bottom sheet calls back into startAction with the chosen action once it lets the
        // user proceed. It is made once, so that the state updates reach the sheet on screen.
        if (bottomSheetFragment == null) bottomSheetFragment = new PermissionBottomSheetFragment(this, new ICallbackAction<Void, EnumUtil.SystemAction>() {
            @Override
            public Void execute(EnumUtil.SystemAction arg) {
                MainActivity.this.startAction(arg);
                return null;
            }

            @Override
            public Void execute() {
                return null;
            }
        });

        // A parcelable under "chat_user" marks a launch for chat. Afterwards the extras, action,
        // data, flags and stream extra are all cleared, so later reads of getIntent no longer see
        // them.
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            Log.i("DEBUG", " have user");
            Users user = bundle.getParcelable("chat_user");
            if (user != null) {
                isStartForChat = true;
            }
            getIntent().replaceExtras(new Bundle());
            getIntent().setAction("");
            getIntent().setData(null);
            getIntent().setFlags(0);
            getIntent().removeExtra(Intent.EXTRA_STREAM);
        }

        // Chat mode shows the peer avatar and the nothing-selected cover and hides Send/Receive.
        // Otherwise only the Send/Receive cover is visible.
        if (isStartForChat) {
            avatar.setVisibility(View.VISIBLE);
            coverSelectedFile.setVisibility(View.GONE);
            coverSendReceive.setVisibility(View.GONE);

            coverNotSelectedFiles.setVisibility(View.VISIBLE);
            img_avatarSelected.setVisibility(View.VISIBLE);
        } else {
            coverSendReceive.setVisibility(View.VISIBLE);
            coverSelectedFile.setVisibility(View.GONE);
            coverNotSelectedFiles.setVisibility(View.GONE);
            img_avatarSelected.setVisibility(View.GONE);
            avatar.setVisibility(View.INVISIBLE);
        }

        // A connected peer overrides both layouts above: the menu is hidden and the selected-file
        // cover replaces Send/Receive. Names over 20 characters are cut to the first 20 plus
        // "...". A 25-character name becomes 23 characters; a name of exactly 20 stays whole.
        if (connectedUserInfo != null && connectedUserInfo.isConnected()) {
            avatar.setImageDrawable(connectedUserInfo.getDrawable(this));
            menu_nav.setVisibility(View.GONE);
            findViewById(R.id.menu_nav_label).setVisibility(View.GONE);
            coverSelectedFile.setVisibility(View.VISIBLE);
            img_avatarSelected.setImageDrawable(avatar.getDrawable());
            if (connectedUserInfo.getUserName().length() > 20) {
                txtUsrNameNotSelected.setText(connectedUserInfo.getUserName().substring(0, 20) + "...");
            } else {
                txtUsrNameNotSelected.setText(connectedUserInfo.getUserName());
            }
            coverSendReceive.setVisibility(View.GONE);
        } else {
            // Clears a peer that is no longer connected, so other screens reading this static
            // field do not see it.
            connectedUserInfo = null;
        }

        // init for google ads
        // Initialize the Google Mobile Ads SDK.
        MobileAds.initialize(this, new OnInitializationCompleteListener() {
            @Override
            public void onInitializationComplete(InitializationStatus initializationStatus) {
            }
        });

        // Create an ad view.
        adView = new AdView(this);
        adView.setAdUnitId(getString(R.string.admob_id));
        adContainerView.addView(adView);
        loadBanner();
    }

    /**
     * Sets the adaptive size and then starts loading. The size has to be set before loadAd.
     */
    private void loadBanner() {
        // Create an ad request.
        AdRequest adRequest = new AdRequest.Builder().build();

        // Get the adaptive ad size.
        AdSize adSize = getAdSize();

        // Set the adaptive ad size to the ad view.
        adView.setAdSize(adSize);

        // Start loading the ad into the ad view.
        adView.loadAd(adRequest);
    }

    /**
     * Converts the screen width from pixels to dp by dividing by density, truncating the result.
     * Example: 1080 px at density 2.75 gives 392.7, cast to 392 dp, for the anchored adaptive
     * banner.
     */
    private AdSize getAdSize() {
        // Determine the screen width (less decorations) to use for the ad width.
        Display display = getWindowManager().getDefaultDisplay();
        DisplayMetrics outMetrics = new DisplayMetrics();
        display.getMetrics(outMetrics);

        float widthPixels = outMetrics.widthPixels;
        float density = outMetrics.density;

        int adWidth = (int) (widthPixels / density);

        // Return the adaptive banner size.
        return AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(this, adWidth);
    }

    /**
     * Releases the EventBus registration made in onStart, which stays active through onStop.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // The receiver is registered here and released in onStop. These calls must stay paired,
        // since unregistering an unregistered receiver throws. EventBus stays registered until
        // onDestroy, so ticks made while other screens cover this one still reach the selection.
        if (!EventBus.getDefault().isRegistered(this)) EventBus.getDefault().register(this);
        // Location provider, Bluetooth, hotspot and Wi-Fi changes are all handled by the one
        // receiver below.
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(LocationManager.PROVIDERS_CHANGED_ACTION);
        intentFilter.addAction(BluetoothAdapter.ACTION_STATE_CHANGED);
        intentFilter.addAction(WIFI_AP_STATE_CHANGED);
        intentFilter.addAction(WifiManager.WIFI_STATE_CHANGED_ACTION);
        registerReceiver(receiver, intentFilter);
        Log.i("MainActivity onStart", "onStart: Done ");
    }

    @Override
    protected void onStop() {
        super.onStop();
        unregisterReceiver(receiver);
    }

    @Override
    protected void onPause() {
        super.onPause();
        Log.d("RLV", "onPause");
    }

    boolean isInitialized = false;
    boolean isStartForChat = false;

    /**
     * Refreshes connection status, the selection and the controls each time the screen returns.
     */
    @Override
    protected void onResume() {
        super.onResume();
        Log.d("RLV", "onResume");
        // checkConnectStatus runs on a new thread, so connectStatus is written off the main thread
        // and may not be set yet when the rest of this method runs.
        new Thread() {
            @Override
            public void run() {
                checkConnectStatus();
            }
        }.start();

        // Done once per instance: shows the dashboard fragment and sets the starting weight of the
        // selected bar, collapsed to 0 when nothing is selected and expanded to 4 otherwise.
        if (!isInitialized) {
            isInitialized = true;
            replaceFragment(new DashBoardFragment(), DashBoardFragment.class.getName());

            if (XShareApplication.sendSelectedItems.size() == 0) {
                LayoutWeightAnimate(llSelected, 4, 0, 200);
            } else {
                LayoutWeightAnimate(llSelected, 0, 4, 200);
            }
        }

        // kiem tra, bo cac item loi ( Khong co thuc )
        for (ISelectedItem item : XShareApplication.getSendSelectedItems()) {
            // Every item that is not a contact is cast to FilePath. An item reporting length 0 is
            // removed from the selection by its identity.
            if (item.getSelectedType() != Message.CONTENT_TYPE.CONTACT) {
                if (((FilePath)item).length() == 0) {
                    XShareApplication.sendSelectedItems.remove(item.getIdentity());
                }
            }
        }

        // A selected-items dialog open while the screen was paused is dismissed. It is shown again
        // only if items remain after the cleanup above.
        if (!isDismissDialog) {
            dialog.dismiss();
            if (XShareApplication.getSendSelectedItems().size() > 0) {
                dialog.show();
            }
        }

        // Turns back on the controls that onClick turned off to block repeated taps: Scan here and
        // the menu below.
        llScan.setEnabled(true);
        llSend.setEnabled(true);
        llReceive.setEnabled(true);

        updateSeletedCount();

        Log.i("MainActivity onResume", "onResume: Done ");
        menu_nav.setEnabled(true);
    }

    /**
     * With N items, both labels read the "selected" string plus " (N)"; N = 3 gives "... (3)".
     * With none, the labels keep their old text and the bar collapses instead. In chat mode, the
     * count also switches between the nothing-selected cover and the selected-file cover.
     */
    private void updateSeletedCount() {
        if (XShareApplication.sendSelectedItems.size() > 0) {
            tvCount.setText(Utils.getString(R.string.selected) + " (" + XShareApplication.sendSelectedItems.size() + ")");
            btnSelected.setText(Utils.getString(R.string.selected) + " (" + XShareApplication.sendSelectedItems.size() + ")");

        } else {
            LayoutWeightAnimate(llSelected, 4, 0, 200);
        }

        if (isStartForChat) {
            if (XShareApplication.sendSelectedItems.size() == 0) {
                avatar.setVisibility(View.VISIBLE);
                coverSelectedFile.setVisibility(View.GONE);
                coverSendReceive.setVisibility(View.GONE);

                coverNotSelectedFiles.setVisibility(View.VISIBLE);
                img_avatarSelected.setVisibility(View.VISIBLE);
            } else {
                avatar.setVisibility(View.VISIBLE);
                coverSelectedFile.setVisibility(View.VISIBLE);
                coverSendReceive.setVisibility(View.GONE);

                coverNotSelectedFiles.setVisibility(View.GONE);
                img_avatarSelected.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Also delivered while another screen, such as the history, covers this one. The collapse or
     * expand of the selected bar follows the new count.
     */
    @Subscribe(threadMode = ThreadMode.MAIN, sticky = true)
    public void onEvent(AddPathEvent addPathEvent) {
        // isAdd stores the event's item under its identity; otherwise that identity is removed.
        // Both labels and covers are then refreshed.
        if (addPathEvent.isAdd()) {
            XShareApplication.sendSelectedItems.put(addPathEvent.getIdentity(), addPathEvent.getItem());
        } else {
            XShareApplication.sendSelectedItems.remove(addPathEvent.getIdentity());
        }
        updateSeletedCount();

        if (XShareApplication.sendSelectedItems.size() == 0) {
            LayoutWeightAnimate(llSelected, 4, 0, 200);
        } else {
            LayoutWeightAnimate(llSelected, 0, 4, 200);
        }
    }

    /**
     * Animates the wrapper's "weight" property from start to end over duration ms. ObjectAnimator
     * finds the property through the wrapper's setter, so the name must match it. Returns early
     * when the weight already equals end, so repeated collapse or expand calls do not restart the
     * animation.
     */
    private void LayoutWeightAnimate(View v, int start, int end, int duration) {
        ViewWeightAnimationWrapper animationWrapper = new ViewWeightAnimationWrapper(v);
        if (animationWrapper.getWeight() == end) {
            return;
        }

        ObjectAnimator anim = ObjectAnimator.ofFloat(animationWrapper,
                "weight",
                start,
                end);
        anim.setDuration(duration);
        anim.start();
    }

    /**
     * Stores the action on the sheet and hands it the list of requirements for that action: Send
     * needs Bluetooth and location, Receive needs Wi-Fi, Bluetooth and location, and Scan needs
     * Wi-Fi. notifyDataSetChanged returns whether all are ready. The sheet is shown only when they
     * are not.
     */
    private void systemActionHandler(EnumUtil.SystemAction action) {
        bottomSheetFragment.setAction(action);
        boolean isReady = false;
        switch (action) {
            case SEND: {
                isReady = bottomSheetFragment.notifyDataSetChanged(new ArrayList<>(Arrays.asList(
                        PermissionType.BLUETOOTH,
                        PermissionType.LOCATION
                )));
            }
            break;
            case RECEIVES: {
                isReady = bottomSheetFragment.notifyDataSetChanged(new ArrayList<>(Arrays.asList(
                        PermissionType.WIFI,
                        PermissionType.BLUETOOTH,
                        PermissionType.LOCATION
                )));
            }
            break;
            case SCAN: {
                isReady = bottomSheetFragment.notifyDataSetChanged(new ArrayList<>(Arrays.asList(
                        PermissionType.WIFI
                )));
            }
            break;
            default:
                break;
        }
        if (!isReady) {
            bottomSheetFragment.show(getSupportFragmentManager(), bottomSheetFragment.getTag());
        }
    }

    /**
     * Swaps the fragment in the container under the given tag. commit schedules the transaction
     * rather than running it at once.
     */
    protected void replaceFragment(Fragment fragment, String tag) {
        getSupportFragmentManager()
                .beginTransaction()
                .replace(R.id.container, fragment, tag)
                .commit();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btnClearSelect:
                // The OK button only posts ClearAllEvent. The subscriber further down clears the
                // selection and collapses the bar.
                AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(this);
                dialogBuilder.setTitle(Utils.getString(R.string.warning));
                dialogBuilder.setMessage(getString(R.string.confirm_clear_file));
                dialogBuilder.setPositiveButton(Utils.getString(R.string.ok), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        EventBus.getDefault().post(new ClearAllEvent());
                    }
                });
                dialogBuilder.setNegativeButton(Utils.getString(R.string.cancle), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                    }
                });
                dialogBuilder.show();
                break;
            case R.id.btnSelected:
                Log.i("DEBUG ", "selected");
                // A new dialog is built on each tap. The flag stays false until the dialog's
                // dismiss listener runs.
                dialog = new SelectedItemsDialog(this);
                isDismissDialog = false;
                dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialogInterface) {
                        isDismissDialog = true;
                    }
                });
                dialog.show();
                break;
            case R.id.menu_nav:
                // Turned off until onResume, so a second tap cannot open the menu twice.
                menu_nav.setEnabled(false);
                startActivity(new Intent(this, MenuActivity.class));
                break;
            case R.id.llSend:
                // Needs fine location first; without it a dialog points to settings. The debounce
                // comes after this check, so a refused tap does not record a click time.
                if (checkPermissionLocation()) {
                    if (SystemClock.elapsedRealtime() - mLastClickTime < 1000) return;
                    mLastClickTime = SystemClock.elapsedRealtime();
                    // Set before the sheet appears, so the receiver and the screens started later
                    // see the sending role.
                    MainActivity.isServer = true;
                    systemActionHandler(EnumUtil.SystemAction.SEND);
                }
                break;
            case R.id.llReceive:
                if (checkPermissionLocation()) {
                    if (SystemClock.elapsedRealtime() - mLastClickTime < 1000) return;
                    mLastClickTime = SystemClock.elapsedRealtime();
                    MainActivity.isServer = false;
                    systemActionHandler(EnumUtil.SystemAction.RECEIVES);
                }
                break;
            case R.id.llScan:
                // If items are selected, Scan first asks to drop them. On confirmation the
                // selection is cleared, ClearAllEvent clears it again, and the bar collapses. The
                // scan itself needs another tap.
                MainActivity.isServer = false;
                if (XShareApplication.sendSelectedItems.size() > 0) {
                    super.showFunctionDialog(getString(R.string.warning_clear_file_selected),
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface paramDialogInterface, int paramInt) {
                                    XShareApplication.sendSelectedItems.clear();
                                    EventBus.getDefault().post(new ClearAllEvent());
                                    LayoutWeightAnimate(llSelected, 4, 0, 200);
                                }
                            });
                } else {
                    // Scan is disabled until onResume re-enables it, which blocks repeated taps
                    // while the scanner opens. The clear dialog above does not pause this screen,
                    // so Scan stays enabled there.
                    view.setEnabled(false);
                    systemActionHandler(EnumUtil.SystemAction.SCAN);
                }
                break;
            case R.id.btnSend:
                Log.i("DEBUG ", "send");
                // Returns RESULT_OK with an empty intent to whichever screen started this one.
                setResult(RESULT_OK, new Intent());
                MainActivity.this.finish();
                break;

            case R.id.coverNotSelectedFiles:
            case R.id.img_avatarSelected:
            case R.id.txtUsrNameNotSelected:
                setResult(RESULT_OK, new Intent());
                MainActivity.this.finish();
                break;

            case R.id.img_disconnect:
                // OK calls ChatActivity.disconected; Cancel does nothing.
                super.showConfirmDialog(
                        SpannableString.valueOf(getString(R.string.confirm_disconnect_message)),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface paramDialogInterface, int paramInt) {
                                Log.i("DEBUG ", "disconnect");
                                ChatActivity.disconected();
                            }
                        },
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface paramDialogInterface, int paramInt) {

                            }
                        });
                break;
            case R.id.connected_avatar:
                MainActivity.this.finish();
                break;
            case R.id.llSelected:
                dialog = new SelectedItemsDialog(this);
                isDismissDialog = false;
                dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialogInterface) {
                        isDismissDialog = true;
                    }
                });
                dialog.show();
                break;
            default:
                break;
        }
    }

    /**
     * Status is 0 when this device's hotspot is on with an SSID starting "AndroidShare_". It is 1
     * when joined to Wi-Fi whose SSID, read from its second character on, has that prefix.
     * Otherwise it is -1. Any exception is printed, and connectStatus keeps its previous value.
     */
    private void checkConnectStatus() {
        try {
            if (WifiUtils.isWifiApEnabled() && WifiUtils.getApSSID().startsWith("AndroidShare_")) {
                connectStatus = 0;
            } else if (WifiUtils.isWifiConnect() && WifiUtils.getSSID().substring(1).startsWith("AndroidShare_")) {
                connectStatus = 1;
            } else {
                connectStatus = -1;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    SelectedItemsDialog dialog;

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case ConnectionUtil.REQUEST_LOCATION_CODE:
                bottomSheetFragment.setEnable(PermissionType.LOCATION, null);
                break;
            case ConnectionUtil.REQUEST_WIFI_CODE:
                bottomSheetFragment.setEnable(PermissionType.WIFI, null);
                break;
            default:
                break;
        }
        IntentResult result = IntentIntegrator.parseActivityResult(resultCode, data);
        if (result.getContents() != null) {
            try {
                // Reads the hotspot name, password, user name and resource name; a missing key
                // gives an empty string through optString. The IP is always Config.AccessPoint_IP.
                // Contents that are not JSON, or any throwable from starting the connecting
                // screen, end in the scan-failed dialog.
                JSONObject jsonObject = new JSONObject(result.getContents());
                String hot_name = jsonObject.optString("hotspotname");
                String password = jsonObject.optString("password");

                if (MainActivity.connectedUserInfo == null) {
                    MainActivity.connectedUserInfo = new ConnectedDeviceModel.ConnectedUser();
                }

                MainActivity.connectedUserInfo.setUserName(jsonObject.optString("userName"));
                MainActivity.connectedUserInfo.setResourceName(jsonObject.optString("resourceName"));
                MainActivity.connectedUserInfo.setIpAddress(Config.AccessPoint_IP);
                ConnectingActivity.goConnectingActivity(this, "", "FIND_NEW_SENDER_DEVICE",
                        new AccessPointView.AccessPointModel(hot_name, password));
            } catch (Throwable e) {
                AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(this);
                dialogBuilder.setTitle(Utils.getString(R.string.warning));
                dialogBuilder.setMessage(getString(R.string.scan_qr_code_fail));
                dialogBuilder.setPositiveButton(Utils.getString(R.string.ok), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                    }
                });
                dialogBuilder.show();
            }
        }
    }

    /**
     * The active fragment handles back first and returns true when it consumed it.
     */
    @Override
    public void onBackPressed() {

        Fragment fragment = getActiveFragment();

        if (fragment != null && fragment instanceof IOnBackPress) {
            boolean result = ((IOnBackPress)fragment).OnBackPressed();
            if ( result ) {
                return;
            }
        }

        ActivityManager mngr = (ActivityManager) getSystemService(ACTIVITY_SERVICE);

        // Looks at the foreground task. If it holds exactly two activities and this class is on
        // top, finishAffinity closes the whole task instead of returning to the activity beneath.
        List<ActivityManager.RunningTaskInfo> taskList = mngr.getRunningTasks(10);

        if (taskList.get(0).numActivities == 2 && taskList.
                get(0).topActivity.getClassName().
                equals(this.getClass().getName())) {
            this.finishAffinity();
            return;
        }
        super.onBackPressed();
    }

    /**
     * Default thread mode, so this runs on the posting thread. The posts in onClick come from
     * dialog buttons on the main thread.
     */
    @Subscribe
    public void onEvent(ClearAllEvent clearAllEvent) {
        XShareApplication.sendSelectedItems.clear();
        updateSeletedCount();
        LayoutWeightAnimate(llSelected, 4, 0, 200);
    }

    /**
     * Sends system state changes to the sheet. Location counts as on when either GPS or the
     * network provider is on. Bluetooth and Wi-Fi report only their final on and off states,
     * skipping the states in between.
     */
    private final BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            switch (action) {
                case LocationManager.PROVIDERS_CHANGED_ACTION: {
                    LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
                    boolean gpsEnabled = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
                    boolean networkEnabled = locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
                    handleConnection(PermissionType.LOCATION, gpsEnabled || networkEnabled);
                }
                break;
                case BluetoothAdapter.ACTION_STATE_CHANGED: {
                    int bluetoothState = intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, -1);
                    if (bluetoothState == BluetoothAdapter.STATE_ON || bluetoothState == BluetoothAdapter.STATE_OFF) {
                        handleConnection(PermissionType.BLUETOOTH, bluetoothState == BluetoothAdapter.STATE_ON);
                    }
                }
                break;
                case WifiManager.WIFI_STATE_CHANGED_ACTION: {
                    int wifiState = intent.getIntExtra(WifiManager.EXTRA_WIFI_STATE, WifiManager.WIFI_STATE_UNKNOWN);
                    if (wifiState == WifiManager.WIFI_STATE_ENABLED || wifiState == WifiManager.WIFI_STATE_DISABLED) {
                        handleConnection(PermissionType.WIFI, wifiState == WifiManager.WIFI_STATE_ENABLED);
                    }
                }
                break;
                default:
                    break;
            }

            // Runs for every action. Broadcasts without the Wi-Fi extra give UNKNOWN, so only a
            // Wi-Fi-disabled state marks a client chat for disconnection.
            int wifistate = intent.getIntExtra(WifiManager.EXTRA_WIFI_STATE, WifiManager.WIFI_STATE_UNKNOWN);
            if (wifistate == WifiManager.WIFI_STATE_DISABLED) {
                if (isChat && (!isServer)) {
                    ChatActivity.isTurnOffWifi = true;
                    ChatActivity.isDisconect = true;
                }
            }
        }
    };

    /**
     * Guarded because broadcasts can arrive before initViews has built the sheet.
     */
    private void handleConnection(PermissionType permissionType, boolean status) {
        if (bottomSheetFragment != null) {
            bottomSheetFragment.setEnable(permissionType, status);
        }
    }

    /**
     * Called through the sheet's callback. Send and Receive open discovery with a mode string.
     * Scan starts the QR scanner, whose result comes back in onActivityResult.
     */
    private void startAction(EnumUtil.SystemAction action) {
        switch (action) {
            case SEND: {
                DiscoveryActivity.goDiscoveryActivity(this, "SEND");
            }
            break;
            case RECEIVES: {
                DiscoveryActivity.goDiscoveryActivity(this, "RECEIVES");
            }
            break;
            case SCAN: {
                HotspotUtils.scanQrCodeHotspot(this);
            }
            break;
            default: {
            }
        }
    }

    /**
     * Uses the static appContext, so initViews must have run. When fine location is missing it
     * shows a dialog and returns false, without making a runtime request.
     */
    private boolean checkPermissionLocation() {
        int permission = ActivityCompat.checkSelfPermission(MainActivity.getContext(),
                Manifest.permission.ACCESS_FINE_LOCATION);

        if (permission != PackageManager.PERMISSION_GRANTED) {
            // We don't have permission so prompt the user
            showPermissionDialog();
            return false;
        } else {
            return true;
        }
    }

    /**
     * OK opens this package's app details settings, where the user can grant location by hand.
     * Cancel only closes the dialog.
     */
    private void showPermissionDialog() {
        String message = Utils.getString(R.string.access_to_the_location);
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(Utils.getString(R.string.error));
        builder.setMessage(message);
        builder.setPositiveButton(Utils.getString(R.string.ok), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                Uri uri = Uri.fromParts("package", MainActivity.getContext().getPackageName(), null);
                intent.setData(uri);
                startActivity(intent);
                dialog.dismiss();
            }
        });

        //Cancel button
        builder.setNegativeButton(Utils.getString(R.string.cancle), new
                DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                        dialog.dismiss();
                    }
                });

        builder.show();
    }

    /**
     * UDP protocol messages are ignored on this screen.
     */
    @Override
    public void processMessage(IPMSGProtocol pMsg) {

    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
    }
}
