/*
 * Shows a connecting screen and runs one of three handshakes chosen by the ACTION extra, then
 * opens ChatActivity on success or shows a failure panel. Background Wi-Fi work and socket
 * callbacks only post message codes to _handler, which does all view changes and socket sends in
 * one place. The scanner path sends a connected message after a short pause. The receiver path
 * waits for the peer's user info as JSON, records it and then replies. The sender path joins the
 * peer's hotspot, sends its own user info and waits for the answer. MainActivity.connectedUserInfo
 * is shared state that is read and written here, and it is cleared when the user backs out of a
 * failure.
 */
package com.elrilin.sharex.ui.connect;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.os.Parcelable;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;

import com.google.gson.Gson;
import com.elrilin.sharex.R;
import com.elrilin.sharex.base.BaseActivity;
import com.elrilin.sharex.connection_handlers.connection.MessageType;
import com.elrilin.sharex.connection_handlers.connection.SocketData;
import com.elrilin.sharex.connection_handlers.connection.SocketManager;
import com.elrilin.sharex.connection_handlers.connection.wifi.XWifiServerSocket;
import com.elrilin.sharex.hotspot.WifiUtils;
import com.elrilin.sharex.ui.MainActivity;
import com.elrilin.sharex.ui.chat.ChatActivity;
import com.elrilin.sharex.ui.discovery.AccessPointView;
import com.elrilin.sharex.ui.discovery.ConnectedDeviceModel;
import com.elrilin.sharex.util.Utils;

import java.util.UUID;

public class ConnectingActivity extends BaseActivity {


    @BindView(R.id.iv_rocket)
    ImageView  ivRocket;
    @BindView(R.id.progressBar_connecting)
    ProgressBar  progressBar_connecting;
    @BindView(R.id.llCntFail)
    LinearLayout  llCntFail;
    @BindView(R.id.txtConnect)
    TextView  txtConnect;
    /**
     * Message codes handled by _handler, which stores each one in status when it handles it; the
     * public ones can also be posted from outside this class.
     */
    public final static int  ACCESS_WIFI_HOTSPOT = 130;
    public final static int  ACCESS_WIFI_HOTSPOT_FAIL = 135;
    private final  int  SEND_CONNECTED_RESPONSE = 120;
    private final  int  CONNECTED_COMPLETE = 125;
    public final static int  CONNECTED_FAIL = 140;

    private Activity activity;
    private Context context;
    private int status;

    private float endPosition;

    /**
     * Opens this screen and finishes the caller, so going back from here skips the caller. DATA
     * carries the parcelable when one is given and the string otherwise; startAction reads it, as
     * an AccessPointModel, only for FIND_NEW_SENDER_DEVICE.
     */
    public static void goConnectingActivity(Activity activity, String data, String action, Parcelable parcelable){

        Intent intent = new Intent(activity, ConnectingActivity.class);
        intent.putExtra("ACTION", action);
        if (parcelable != null) {
            intent.putExtra("DATA", parcelable);
        }else{
            intent.putExtra("DATA", data);
        }
        activity.startActivity(intent);
        activity.finish();
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_connecting;
    }

    @Override
    public void initViews() {
        this.activity = this;
        this.context = this;
        // Leaving after a failure clears the shared peer record before going back.
        llCntFail.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MainActivity.connectedUserInfo = null;
                onBackPressed();

            }
        });
        startAction();

    }

    private void startAction() {
        // A missing ACTION makes the switch throw, because switching on a null String throws
        // NullPointerException; an unknown action matches no case and does nothing.
        String action = getIntent().getExtras().getString("ACTION");
        switch (action) {

            case "FIND_NEW_SCANNER_DEVICE":
                try {

                    // Pauses one second on the calling thread before asking _handler to send the
                    // connected message.
                    Thread.sleep(1000);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                Message.obtain(_handler,SEND_CONNECTED_RESPONSE).sendToTarget();

                break;
            case "FIND_NEW_RECEIVER_DEVICE":
                // Nothing is sent yet: this path waits for the peer's user info, which
                // connectionCallbackNewReceiver turns into SEND_CONNECTED_RESPONSE.
                SocketManager.setCallback(connectionCallbackNewReceiver);
                break;
            case "FIND_NEW_SENDER_DEVICE":
                AccessPointView.AccessPointModel accessPointModel  = getIntent().getExtras().getParcelable("DATA");
                String SSID = accessPointModel.localHostName;
                String password = accessPointModel.localHostPassword;

                // From Android 10 (API 29) on, WifiUtils.connectToWifi receives _handler directly.
                // Older versions join by SSID and password on a worker thread and post the result
                // themselves.
                if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q){
                    WifiUtils.connectToWifi(SSID,password,_handler);
                }
                else {
                    new Thread(){
                        @Override
                        public void run() {
                            boolean check_connect_success =  WifiUtils.connectWifi(SSID,password);
                            if (check_connect_success) {
                                // wait up to 20 * 500 ms for the hotspot to hand out an address
                                int count = 20;
                                while (count > 0) {
                                    if(WifiUtils.getServerIPAddress().equals("0.0.0.0"))
                                    {
                                        count--;
                                        try {
                                            Thread.sleep(500);
                                        } catch (InterruptedException e) {
                                            e.printStackTrace();
                                        }
                                    }
                                    else {
                                        count = 0;
                                    }
                                }
                            }

                            // The code posted depends only on the connectWifi result, not on
                            // whether the polling found an address.
                            Message.obtain(_handler,check_connect_success?ACCESS_WIFI_HOTSPOT:ACCESS_WIFI_HOTSPOT_FAIL).sendToTarget();
                        }
                    }.start();

                }
                break;
        }
    }

    /**
     * Callback for the outgoing handshake, used by SEND_CONNECTED_RESPONSE and
     * ACCESS_WIFI_HOTSPOT. A completed send or a non-empty reply moves to the chat; a null or
     * empty reply shows the failure panel.
     */
    SocketManager.ConnectionCallback connectionCallback = new SocketManager.ConnectionCallback() {
        @Override
        public void sendStatus(float progress, SocketManager.SendStatus status, SocketData data) {
            if (status == SocketManager.SendStatus.COMPLETED) {
                Message.obtain(_handler, CONNECTED_COMPLETE).sendToTarget();
            }
        }

        @Override
        public void receiveProgress(SocketData data, float progress) {

        }

        @Override
        public void receiveMessage(SocketData data, String message) {
        if(message==null||message.isEmpty())
        {
           Log.d("Connecting","Connecting fail");
            Message.obtain(_handler,CONNECTED_FAIL).sendToTarget();

        }
        else {
          Message.obtain(_handler,CONNECTED_COMPLETE).sendToTarget();
        }
        }

        @Override
        public void disconnected() {
        }
    };




    /**
     * Callback for the receiving path, registered in startAction. It learns who the peer is from
     * the peer's text message and then replies through SEND_CONNECTED_RESPONSE.
     */
    SocketManager.ConnectionCallback connectionCallbackNewReceiver = new SocketManager.ConnectionCallback() {
        @Override
        public void sendStatus(float progress, SocketManager.SendStatus status, SocketData data) {
            if (status == SocketManager.SendStatus.COMPLETED) {
                txtConnect.setText(Utils.getString(R.string.connected));
                Message.obtain(_handler, CONNECTED_COMPLETE).sendToTarget();
            }
        }

        @Override
        public void receiveProgress(SocketData data, float progress) {

        }

        @Override
        public void receiveMessage(SocketData data, String message) {
            // Only text messages are read; any other type is ignored and the screen keeps waiting.
            if (data.getMessageType() == MessageType.text) {
                // message is the sender's user info as JSON
                ConnectedDeviceModel.ConnectedUser userSender = new Gson().fromJson(message, ConnectedDeviceModel.ConnectedUser.class);
                // Creates the shared record on first contact and overwrites name and resource on
                // later ones. The address is taken from the socket data rather than from the JSON.
                if (MainActivity.connectedUserInfo == null) {
                    MainActivity.connectedUserInfo = new ConnectedDeviceModel.ConnectedUser();
                }
                MainActivity.connectedUserInfo.setUserName(userSender.getUserName());
                MainActivity.connectedUserInfo.setResourceName(userSender.getResourceName());

                MainActivity.connectedUserInfo.setIpAddress(data.getAddress());
                Message.obtain(_handler, SEND_CONNECTED_RESPONSE).sendToTarget();
            }
        }

        @Override
        public void disconnected() {
        }
    };

    SocketManager socketManager = null;
    /**
     * Built while the activity is constructed, so it runs on the main thread's looper and every
     * case below may touch views.
     */
    Handler _handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message message) {
            status = message.what;
            switch (status) {
                case SEND_CONNECTED_RESPONSE:
                    // Needs MainActivity.connectedUserInfo with an IP address, or the send below
                    // throws NullPointerException. Setting connectionCallback routes the peer's
                    // reply to the complete or fail cases.
                    socketManager = SocketManager.getInstance();
                    socketManager.setCallBack(connectionCallback);
                    socketManager.send(MessageType.connected, null, "Connected", "sender", MainActivity.connectedUserInfo.getIpAddress(),
                            XWifiServerSocket.SERVER_PORT, null, UUID.randomUUID().toString());
                    break;
                case ACCESS_WIFI_HOTSPOT_FAIL:
                    Toast.makeText(context, Utils.getString(R.string.can_not_connected_sender), Toast.LENGTH_SHORT).show();
                    ivRocket.setVisibility(View.GONE);
                    progressBar_connecting.setVisibility(View.GONE);
                    // Sets the same listener as initViews again: clear the shared peer and go
                    // back.
                    llCntFail.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            MainActivity.connectedUserInfo = null;
                            onBackPressed();

                        }
                    });
                    llCntFail.setVisibility(View.VISIBLE);
                    txtConnect.setVisibility(View.GONE);

                    break;
                case ACCESS_WIFI_HOTSPOT:
                    String msgId =  UUID.randomUUID().toString();
                    // Builds this device's own user info from the "user" preferences, using image
                    // 0 and a null name when they are unset, with the hotspot's address as its IP.
                    // MainActivity.connectedUserInfo must already exist here.
                    SharedPreferences sharedPreferences = context.getSharedPreferences("user", Context.MODE_PRIVATE);
                    ConnectedDeviceModel.ConnectedUser user = new ConnectedDeviceModel.ConnectedUser();
                    user.setResourceName(context,sharedPreferences.getInt("img_drawable", 0));
                    user.setUserName(sharedPreferences.getString("name",null));
                    user.setIpAddress(WifiUtils.getServerIPAddress());
                    // store sender Ip to current connectedUserInfo
                    MainActivity.connectedUserInfo.setIpAddress(WifiUtils.getServerIPAddress());

                    // Creates the manager with connectionCallback, so send completion or the
                    // peer's reply decides between CONNECTED_COMPLETE and CONNECTED_FAIL; msgId is
                    // new for each attempt.
                    SocketManager.initInstance(false, connectionCallback).send(MessageType.text, null, new Gson().toJson(user),user.getUserName(), WifiUtils.getServerIPAddress(),  XWifiServerSocket.SERVER_PORT, null, msgId);
                    break;
                case CONNECTED_COMPLETE:
                    status = CONNECTED_COMPLETE;
                    // Opens the chat and finishes this screen, so going back from the chat does
                    // not return here.
                    Intent intent = new Intent(context, ChatActivity.class);
                    startActivity(intent);
                    activity.finish();
                    break;
                // Shows the same failure panel as ACCESS_WIFI_HOTSPOT_FAIL; this case is reached
                // when the peer's reply is null or empty.
                case CONNECTED_FAIL:
                    Toast.makeText(context, Utils.getString(R.string.can_not_connected_sender), Toast.LENGTH_SHORT).show();
                    ivRocket.setVisibility(View.GONE);
                    progressBar_connecting.setVisibility(View.GONE);
                    llCntFail.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            MainActivity.connectedUserInfo = null;
                            onBackPressed();
                        }
                    });
                    llCntFail.setVisibility(View.VISIBLE);
                    txtConnect.setVisibility(View.GONE);

                    break;
            }
            // Returning true marks every message as handled, including codes that match no case.
            return true;
        }
    });
}
