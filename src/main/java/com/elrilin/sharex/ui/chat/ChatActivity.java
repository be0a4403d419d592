/*
 * Runs the chat screen for one peer connection. It lists text, contact and file messages in a
 * RecyclerView backed by MessageAdapter, whose conversation holds the messages, and it sends items
 * the user picked elsewhere. Items queued in XShareApplication's shared selection list become
 * XMessage objects in sendData and go to SocketManager; transfer progress comes back through the
 * adapter's INewMessageCallback and updates or inserts rows on the UI thread. Connection state
 * sits in static fields shared with MainActivity, chiefly MainActivity.connectedUserInfo, which
 * the disconnect paths clear before starting SummaryActivity with the completed file messages.
 * While resumed, timers ping the partner and treat a missing pong as a disconnect, and a Wi-Fi
 * receiver reports Wi-Fi being turned off on the client side.
 */
package com.elrilin.sharex.ui.chat;

import android.app.Activity;
import android.app.AlertDialog;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.Editable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.style.StyleSpan;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnFocusChangeListener;
import android.view.View.OnTouchListener;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import butterknife.BindView;

import com.google.gson.Gson;
import com.elrilin.sharex.R;
import com.elrilin.sharex.XShareApplication;
import com.elrilin.sharex.base.BaseActivity;
import com.elrilin.sharex.connection_handlers.connection.MessageType;
import com.elrilin.sharex.connection_handlers.connection.SocketManager;
import com.elrilin.sharex.connection_handlers.connection.wifi.XWifiServerSocket;
import com.elrilin.sharex.module.FilePath;
import com.elrilin.sharex.module.ISelectedItem;
import com.elrilin.sharex.module.Users;
import com.elrilin.sharex.ui.MainActivity;
import com.elrilin.sharex.ui.chat.adpter.ExpressionAdapter;
import com.elrilin.sharex.ui.chat.adpter.ExpressionPagerAdapter;
import com.elrilin.sharex.ui.chat.adpter.MessageAdapter;
import com.elrilin.sharex.ui.chat.models.XMessage;
import com.elrilin.sharex.ui.chat.widght.ExpandGridView;
import com.elrilin.sharex.ui.chat.widght.PasteEditText;
import com.elrilin.sharex.ui.contact.model.ContactModel;
import com.elrilin.sharex.ui.discovery.ConnectedDeviceModel;
import com.elrilin.sharex.ui.summary.SummaryActivity;
import com.elrilin.sharex.util.Utils;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.UUID;

import me.everything.android.ui.overscroll.OverScrollDecoratorHelper;

/**
 * Activity that holds the chat session state. Several fields are touched from Timer threads and
 * socket callbacks, so view changes are routed through runOnUiThread or a Handler instead of being
 * made directly.
 */
public class ChatActivity extends BaseActivity implements OnClickListener {
    public static final String COPY_IMAGE = "EASEMOBIMG";
    /**
     * Set in setUpView and cleared in onDestroy. The static disconected method and several dialog
     * callbacks read it, so they need a live instance.
     */
    public static ChatActivity activityInstance;
    /**
     * The what code that wifiStateReceiver posts to mHandler; initHandler maps it to
     * showDialogTurnOffWifi.
     */
    public static final int MESSAGE_TURN_OFF_WIFI = 999;

    /**
     * Static because goChatActivity stores it before the activity exists; setUpView later hands it
     * to the MessageAdapter constructor.
     */
    private static BluetoothDevice bluetoothDevice;
    private Handler mHandler;
    private WifiManager mWifiManager;
    private InputMethodManager manager;
    private List<String> reslist;
    MessageAdapter adapter;
    private String username;
    private NewMessageBroadcastReceiver receiver;
    public static boolean isDisconect = false;
    /**
     * Set to true by wifiStateReceiver when a client loses Wi-Fi. While true, initViews and
     * onActivityResult do not call sendData.
     */
    public static boolean isTurnOffWifi = false;
    /**
     * more() clears this before leaving for the picker, and onResume sets it again. While it is
     * false, notificate returns right after its null check, so no row is updated.
     */
    boolean needUpdateUi = true;
    /**
     * Set in onPause and checked in initViews before pending items are sent.
     */
    private boolean isPause = false;
    private Drawable[] micImages;
    ConnectedDeviceModel.ConnectedUser connectedUser;
    private int position;
    /**
     * Registered in onStart and unregistered in onStop, so it only reacts while the activity is
     * started.
     */
    private BroadcastReceiver wifiStateReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // A missing extra falls back to WIFI_STATE_UNKNOWN, which never matches the disabled
            // check below.
            int extra = intent.getIntExtra(WifiManager.EXTRA_WIFI_STATE, WifiManager.WIFI_STATE_UNKNOWN);
            // Only the client side reacts. When MainActivity.isServer is true, Wi-Fi being
            // switched off is ignored here.
            if (extra == WifiManager.WIFI_STATE_DISABLED && !MainActivity.isServer) {
                isTurnOffWifi = true;
                // The socket manager is reset at once on the broadcast thread. The dialog is shown
                // later through mHandler, which initViews creates.
                SocketManager.resetManager();
                Message message = new Message();
                message.what = MESSAGE_TURN_OFF_WIFI;
                mHandler.sendMessage(message);
            }
        }
    };
    @BindView(R.id.list)
    RecyclerView recyclerView;

    @BindView(R.id.et_sendmessage)
    PasteEditText mEditTextContent;
    @BindView(R.id.btn_send)
    View buttonSend;
    @BindView(R.id.btn_more)
    Button btnMore;
    @BindView(R.id.img_left)
    ImageView imgLeft;
    @BindView(R.id.img_right)
    ImageView imgRight;
    @BindView(R.id.txt_statusUserConnected)
    TextView txtStatusUserConnected;
    @BindView(R.id.edittext_layout)
    RelativeLayout edittext_layout;
    @BindView(R.id.vPager)
    ViewPager expressionViewpager;
    @BindView(R.id.txt_title)
    TextView txt_title;
    private String Name;
    private int chatType;
    public static final int REQUEST_CODE_COPY_AND_PASTE = 11;
    public static final int REQUEST_CODE_SEND_MORE = 111;


    /**
     * Does nothing when no user is connected. The device goes into the static field and the user
     * into the "chat_user" extra, and the activity is then started from the caller.
     */
    public static void goChatActivity(Activity activity, Users u, BluetoothDevice bluetoothDevice) {
        if (MainActivity.connectedUserInfo == null){
            return;
        }
        ChatActivity.bluetoothDevice = bluetoothDevice;
        Intent intent = new Intent(activity, ChatActivity.class)
            .putExtra("chat_user", u);
        activity.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Marks the shared connected user as connected as soon as the screen is created.
        if (MainActivity.connectedUserInfo != null){
            MainActivity.connectedUserInfo.setConnected(true);
        }
    }

    @Override
    public int getLayoutId() {
        return (R.layout.activity_chat);
    }

    @Override
    public void initViews() {
        // Tells MainActivity that the chat screen is active.
        MainActivity.isChat = true;
        edittext_layout.setBackgroundResource(R.drawable.input_bar_bg_normal);
        // Builds 63 expression names, indices 0 to 62, because getExpressionRes includes its upper
        // bound.
        reslist = getExpressionRes(62);
        Log.i("DEBUG", "init chat");
        List<View> views = new ArrayList<View>();
        // Three grid pages are inflated up front and placed in the emoji ViewPager.
        View gv1 = getGridChildView(1);
        View gv2 = getGridChildView(2);
        View gv3 = getGridChildView(3);
        views.add(gv1);
        views.add(gv2);
        views.add(gv3);
        expressionViewpager.setAdapter(new ExpressionPagerAdapter(views));

        // Swaps the input bar background between active and normal as focus moves. A tap sets it
        // active even when focus does not change.
        mEditTextContent.setOnFocusChangeListener(new OnFocusChangeListener() {
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    edittext_layout.setBackgroundResource(R.drawable.input_bar_bg_active);
                } else {
                    edittext_layout.setBackgroundResource(R.drawable.input_bar_bg_normal);
                }
            }
        });
        mEditTextContent.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                edittext_layout.setBackgroundResource(R.drawable.input_bar_bg_active);
            }
        });
        // Shows either the send button or the more button, never both. Typing the first character
        // hides more and shows send, and deleting the last character reverses this.
        mEditTextContent.addTextChangedListener(new TextWatcher() {
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (!TextUtils.isEmpty(s)) {
                    btnMore.setVisibility(View.GONE);
                    buttonSend.setVisibility(View.VISIBLE);
                } else {
                    btnMore.setVisibility(View.VISIBLE);
                    buttonSend.setVisibility(View.GONE);
                }
            }

            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            public void afterTextChanged(Editable s) {
            }
        });
        if (MainActivity.connectedUserInfo != null) {
            imgLeft.setImageDrawable(MainActivity.connectedUserInfo.getDrawable(this));
            // Titles longer than 20 characters are cut. For example, a 25-character name shows its
            // first 20 characters plus "...", which is 23 characters in all.
            if (MainActivity.connectedUserInfo.getUserName().length() > 20){
                txt_title.setText((MainActivity.connectedUserInfo.getUserName().substring(0,20))+"...");
            }else{
                txt_title.setText(MainActivity.connectedUserInfo.getUserName());
            }
        }
        // Must run before sendData, because sendData uses the adapter and connectedUser that
        // setUpView creates.
        setUpView();
        // Pending picks are sent only when a partner is connected, Wi-Fi has not been reported off
        // and the activity has not been paused. In every other case the shared list is emptied, so
        // stale picks are not sent later.
        if (XShareApplication.getSendSelectedItems().size() > 0 && MainActivity.connectedUserInfo != null
                && !isTurnOffWifi && !isPause) {
            sendData();
        } else {
            XShareApplication.getSendSelectedItems().clear();
        }

        // Creates mHandler, which wifiStateReceiver needs in order to post MESSAGE_TURN_OFF_WIFI.
        initHandler();
    }

    private void initHandler() {
        // Built on the calling thread's looper. handleMessage returns true for every what, so
        // every message counts as handled, including unknown ones.
        mHandler = new Handler(new Handler.Callback() {
            @Override
            public boolean handleMessage(Message msg) {
                switch (msg.what) {
                    case MESSAGE_TURN_OFF_WIFI:
                        showDialogTurnOffWifi();
                        break;
                    default:
                }
                return true;
            }
        });
    }

    /**
     * Pressing OK ends the session: it clears the shared connection, opens SummaryActivity with
     * the completed file messages and sets the title back to the app name.
     */
    private void showDialogTurnOffWifi() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("");
        builder.setMessage(Utils.getString(R.string.wifi_was_turn_off));
        builder.setPositiveButton(Utils.getString(R.string.ok), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                // Runs on the UI thread because it touches views and starts an activity.
                runOnUiThread(() -> {
                    MainActivity.connectedUserInfo = null;
                    connectedUser = null;
                    Intent intent = new Intent(activityInstance.getApplicationContext(), SummaryActivity.class);
                    // The static summaryMessage is replaced with the completed file messages,
                    // passed as the "ChatMessage" extra and emptied once startActivity has
                    // returned.
                    summaryMessage = (ArrayList<XMessage>) adapter.getConversation().getFileMessagesComplete();
                    intent.putExtra("ChatMessage", summaryMessage);
                    startActivity(intent);
                    txt_title.setText(Utils.getString(R.string.app_name));
                    summaryMessage.clear();
                });
            }
        });
        builder.show();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Consumes the back key and shows the disconnect confirmation instead of closing, asking
        // disconnect to send status.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            disconnect(true);
            return true;
        }

        return super.onKeyDown(keyCode, event);
    }

    /**
     * Finishes with the slide-right animation pair.
     */
    private void closeActivity() {
        finish();
        overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
    }

    private void setUpView() {
        activityInstance = this;
        manager = ((InputMethodManager) this.getSystemService(INPUT_METHOD_SERVICE));
        // Keeps the soft keyboard hidden when the window first appears.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        // The "TYPE" extra defaults to CHATTYPE_SINGLE when absent. A non-empty "NAME" extra
        // replaces the title set in initViews.
        chatType = getIntent().getIntExtra("TYPE", CHATTYPE_SINGLE);
        Name = getIntent().getStringExtra("NAME");
        imgRight.setVisibility(View.VISIBLE);
        // Takes a snapshot of the shared connected user. username stays unset when no one is
        // connected.
        connectedUser = MainActivity.connectedUserInfo;
        if (connectedUser != null) {
            username = connectedUser.getUserName();
        }

        txtStatusUserConnected.setText(username + Utils.getString(R.string.is_connected));
        imgRight.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                disconnect(true);
            }
        });

        if (chatType == CHATTYPE_SINGLE) {
            imgRight.setImageResource((R.drawable.icon_link));
            if (!TextUtils.isEmpty(Name))
                txt_title.setText(Name);

        } else {
            if (!TextUtils.isEmpty(Name))
                txt_title.setText(Name);
            imgRight.setImageResource(R.drawable.icon_link);
        }

        // The callback passed here is how transfer progress, completion and partner loss come back
        // from MessageAdapter.
        adapter = new MessageAdapter(this, connectedUser, bluetoothDevice,
                new XChatManager.INewMessageCallback() {
                    @Override
                    public void notificate(float percents, XMessage socketMessage) {
                        // A null message means the partner is gone, so the disconnect dialog is
                        // shown without sending status.
                        if (socketMessage == null) {
                            partnerDisconnected(false);
                            return;
                        }
                        if (!needUpdateUi) return;
                        // For messages this side receives, a finished photo or video transfer
                        // (progress 100 or more) is handed to the media scanner.
                        if (socketMessage.isSendDirection() == false) {
                            if (socketMessage.getProgress() >= 100 &&
                                    (socketMessage.getType() == MessageType.photo ||
                                            socketMessage.getType() == MessageType.video)) {
                                for (int i = 0; i < Math.min(socketMessage.getFileNames().size(), socketMessage.getFilePaths().size()); i++) {
                                    try {
                                        // Collects the absolute path of every received file into
                                        // one array for a single scan request.
                                        String[] paths = new String[socketMessage.getFilePaths().size()];
                                        int index = 0;
                                        for (FilePath filePath : socketMessage.getFilePaths()) {
                                            paths[index] = filePath.getAbsolutePath();
                                            index++;
                                        }
                                        // MediaScannerConnection.scanFile adds the files to the
                                        // media store. Its completion callback only logs the path.
                                        MediaScannerConnection.scanFile(ChatActivity.this,
                                                paths, null,
                                                new MediaScannerConnection.OnScanCompletedListener() {

                                                    @Override
                                                    public void onScanCompleted(String path, Uri uri) {
                                                        Log.i("ExternalStorage", "Scanned " + path + ":");
                                                    }
                                                });
                                    } catch (Exception ex) {
                                        ex.printStackTrace();
                                        Log.e("ChatActivity gallery", ex.getMessage());
                                    }
                                }
                            }
                        }

                        // Finds the row by message id. A negative position means the message is
                        // not in the conversation, and nothing is updated.
                        int pos = adapter.getConversation().getMessagePosition(socketMessage.getMessageId());
                        if (pos >= 0) {
                            // View holders and adapter notifications must be handled on the UI
                            // thread.
                            activityInstance.runOnUiThread(() -> {
                                // Returns null when the row is not currently laid out, for example
                                // when it is off screen or was just added.
                                BaseViewHolder holder = (BaseViewHolder) recyclerView.findViewHolderForAdapterPosition(pos);
                                Log.e("notificate", "holder: " + ((holder == null) ? "null" : "not null"));
                                if (holder != null) {
                                    // A completed transfer rebinds its row after a 100 ms delay on
                                    // the main looper, then scrolls to the end if auto-scroll is
                                    // on.
                                    if (SocketManager.SendStatus.COMPLETED == socketMessage.getStatus()) {
                                        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                                            @Override
                                            public void run() {
                                                adapter.notifyItemChanged(pos);
                                                scrollToBottomDelay(adapter.getItemCount() - 1);
                                            }
                                        }, 100);
                                        Log.i("DEBUG", "sender send paths " + socketMessage.getFilePaths());
                                    } else if (socketMessage.getProgress() < 0) {
                                        socketMessage.setStatus(SocketManager.SendStatus.FAILED);
                                        if (holder.percentage != null)
                                            holder.percentage.setVisibility(View.GONE);
                                        if (holder.pb != null)
                                            holder.pb.setVisibility(View.GONE);
                                        if (holder.msg_status != null)
                                            holder.msg_status.setVisibility(View.VISIBLE);
                                    } else {
                                        if (holder != null) {
                                            // Progress is truncated to an int, so 57.8 is shown as
                                            // "57 %" and the bar is set to 57.
                                            int progress = (int) socketMessage.getProgress();
                                            if (holder.percentage != null)
                                                holder.percentage.setText(String.valueOf(progress) + " %");
                                            if (holder.pb != null) {
                                                holder.pb.setProgress(progress);
                                            }
                                        }
                                    }
                                } else {
                                    // With no bound holder, the row is announced as inserted and
                                    // the list is refreshed and scrolled.
                                    adapter.notifyItemInserted(pos);
                                    adapter.refresh();
                                    scrollToBottomDelay(adapter.getItemCount() - 1);
                                }
                            });
                        }

                    }


                    @Override
                    public void pong() {
                        // Clears the flag that the pong timer checks, so a reply received within
                        // its window does not count as a disconnect.
                        isPinging = false;
                    }
                });
        recyclerView.setAdapter(adapter);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));

        // Returns false so the list still gets the touch and scrolls after the keyboard is hidden.
        recyclerView.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                hideKeyboard();
                return false;
            }
        });
        // Decides isPositionNextView, which is the switch that lets scrollToBottomDelay follow new
        // messages.
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            boolean isScoll = false;
            int spaceing = 0;

            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // Dragging turns auto-scroll off. When the scroll settles, it is turned back on
                // only if the last item is visible and the last dy was positive. For example,
                // releasing mid-list leaves it off, and flinging down to the final message turns
                // it on.
                switch (newState) {
                    case RecyclerView.SCROLL_STATE_IDLE:
                        if (isScoll == true) {
                            if (getCurrentItem() == adapter.getItemCount() - 1) {
                                if (spaceing > 0) {
                                    isPositionNextView = true;
                                } else {
                                    isPositionNextView = false;
                                }
                            } else {
                                isPositionNextView = false;
                            }
                            isScoll = false;
                        }
                        break;
                    case RecyclerView.SCROLL_STATE_DRAGGING:
                        isPositionNextView = false;
                        isScoll = true;
                        break;
                }
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                spaceing = dy;
            }
        });
        // Adds a vertical overscroll bounce effect to the list.
        OverScrollDecoratorHelper.setUpOverScroll(recyclerView, OverScrollDecoratorHelper.ORIENTATION_VERTICAL);
    }

    /**
     * Returns the last visible adapter position, or RecyclerView.NO_POSITION (-1) when nothing is
     * visible.
     */
    private int getCurrentItem() {
        LinearLayoutManager llm = ((LinearLayoutManager) recyclerView.getLayoutManager());
        return llm.findLastVisibleItemPosition();
    }

    /**
     * Turns every queued selection into a chat message, sends them in a single batch and empties
     * the shared queue.
     */
    public void sendData() {
        List<FilePath> files = new ArrayList<>();
        List<XMessage> messages = new ArrayList<>();
        for (int i = 0; i < XShareApplication.sendSelectedItems.size(); i++) {
            ISelectedItem m = XShareApplication.getSendSelectedItems().get(i);
            if (m.getSelectedType() == com.elrilin.sharex.module.
                    Message.CONTENT_TYPE.CONTACT) {
                ContactModel contact = (ContactModel) m;
                // A contact is serialized to JSON with Gson and sent as a contact message with no
                // file list.
                XMessage message = new XMessage(new Gson().toJson(contact), MessageType.contact, null);
                // With no socket manager, the message is still shown but is marked FAILED from the
                // start.
                if (SocketManager.getInstance() == null) {
                    message.setStatus(SocketManager.SendStatus.FAILED);
                }
                adapter.getConversation().addMessage(
                        message);
                messages.add(message);
            } else {
                FilePath filePath = (FilePath) m;
                files.add(filePath);

                // Each file gets its own message holding a one-element list. Its type comes from
                // the lowercased extension, so "IMG.PNG" becomes a photo message.
                List<FilePath> fs = new ArrayList<>();
                fs.add(filePath);
                XMessage xmessage = new XMessage("", getFileType(filePath.getExtension().toLowerCase()), fs);
                if (SocketManager.getInstance() == null) {
                    xmessage.setStatus(SocketManager.SendStatus.FAILED);
                }
                adapter.getConversation().addMessage(xmessage);
                messages.add(xmessage);
            }
        }
        // All messages go to connectedUser's IP address in one call. The call is skipped when
        // nothing was queued or no manager exists, and connectedUser must be set when it runs.
        if (messages.size() > 0 && SocketManager.getInstance() != null)
            SocketManager.getInstance().sendFilesMessages(messages, "",
                    connectedUser.getIpAddress(), 0, null, true);
        adapter.refresh();
        scrollToBottomDelay(adapter.getItemCount() - 1);
        // Clears the shared selection so these items are not sent again by a later initViews or
        // onActivityResult.
        XShareApplication.sendSelectedItems.clear();
    }

    @Override
    public void onClick(View view) {
        // The keyboard is hidden on every click, before the view id is checked.
        hideKeyboard();
        switch (view.getId()) {
            case R.id.btn_send:
                // With no connected partner, the disconnect dialog replaces sending.
                if (MainActivity.connectedUserInfo == null) {
                    showDialogDisconnect();
                } else {
                    sendText(mEditTextContent.getText().toString());
                }
                break;
            default:
                break;
        }
    }

    private void sendText(String content) {
        // Empty input is ignored. Otherwise a text XMessage is added to the conversation, the list
        // is refreshed and scrolled, and the input is cleared.
        if (content.length() > 0) {
            adapter.getConversation().addMessage(
                    new XMessage(content, MessageType.text));
            adapter.refresh();
            scrollToBottomDelay(adapter.getItemCount() - 1);
            mEditTextContent.setText("");
        }
    }

    /**
     * Handles an ordered broadcast and stops it from reaching lower-priority receivers. The list
     * is refreshed only when the "from" extra matches the connected user's name.
     */
    private class NewMessageBroadcastReceiver extends
            BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            abortBroadcast();
            String from = intent.getStringExtra("from");
            String msgId = intent.getStringExtra("msgid");
            XMessage message = adapter.getConversation().getMessage(msgId);
            Log.i("DEBUG", "receiver is send direction " + message.isSendDirection());
            if (from.equals(connectedUser.getUserName()) && message != null) {
                adapter.refresh();
                scrollToBottomDelay(adapter.getItemCount() - 1);
            }
        }
    }

    /**
     * Maps a lowercased extension, including its leading dot, to a message type. For example,
     * ".JPG" becomes ".jpg" and maps to photo, ".Mp3" maps to music, and an unlisted ".docx" falls
     * back to file.
     */
    private MessageType getFileType(String ext) {
        MessageType type = MessageType.file;
        switch (ext.toLowerCase()) {
            case ".jpg":
            case ".gif":

            case ".png":
            case ".jpeg":
            case ".ai":
            case ".pd":
            case ".ps":
            case ".3dm":
            case ".3ds":
            case ".abr":
            case ".bmp":
            case ".cdr":
            case ".cfm":
            case ".cmp":
            case ".dcr":
            case ".dzp":
            case ".emf":
            case ".eps":
            case ".ico":
            case ".irs":
            case ".kom":
            case ".mng":
            case ".mtx":
            case ".mtz":
            case ".ncd":
            case ".nef":
            case ".odg":
            case ".pbw":
            case ".psd":
            case ".psf":
            case ".raw":
            case ".rd5":
            case ".skp":
            case ".svf":
            case ".svg":
            case ".szn":
            case ".tga":
            case ".thm":
            case ".tif":
            case ".wdp":
            case ".wmf":
            case ".wrl":
            case ".xcf":
            case ".webp":
            case ".svgz":
            case ".sh3d":
            case ".jpgh":
            case ".ma":
            case ".ani":
            case ".apm":
            case ".ase":
            case ".c4d":
            case ".cdg":
            case ".cr2":
            case ".ddd":
            case ".dgn":
            case ".dwf":
            case ".dxf":
            case ".fig":
            case ".fpx":
            case ".i3d":
            case ".ica":
            case ".jps":
            case ".m3d":
            case ".max":
            case ".pat":
            case ".pcs":
            case ".pgm":
            case ".ras":
            case ".rle":
            case ".rpf":
            case ".sai":
            case ".vsd":
            case ".xsf":
            case ".jpgx":
            case ".hip":
            case ".pxs":
            case ".rw2":
            case ".sto":
            case ".sva":
            case ".tiff":
                type = MessageType.photo;
                break;
            case ".mp3":
            case ".aac":
            case ".ac3":
            case ".wma":
            case ".ogg":
            case ".flac":
            case ".au":
            case ".it":
            case ".ra":
            case ".rm":
            case ".sw":
            case ".wv":
            case ".xi":
            case ".xm":
            case ".3ga":
            case ".699":
            case ".aif":
            case ".aifc":
            case ".aiff":
            case ".alp":
            case ".amr":
            case ".amz":
            case ".ape":
            case ".awb":
            case ".axa":
            case ".caf":
            case ".cda":
            case ".cue":
            case ".dts":
            case ".f4a":
            case ".f4b":
            case ".gp2":
            case ".gp3":
            case ".gp4":
            case ".gp5":
            case ".gpk":
            case ".gsm":
            case ".gtp":
            case ".kar":
            case ".m3u":
            case ".m4a":
            case ".m4b":
            case ".m4r":
            case ".med":
            case ".mid":
            case ".mka":
            case ".mmf":
            case ".mo3":
            case ".mpc":
            case ".mtm":
            case ".nwc":
            case ".oga":
            case ".pls":
            case ".ram":
            case ".rax":
            case ".rbs":
            case ".s3m":
            case ".sf2":
            case ".sid":
            case ".snd":
            case ".sns":
            case ".spx":
            case ".stm":
            case ".syx":
            case ".tta":
            case ".ult":
            case ".uni":
            case ".vdj":
            case ".vlc":
            case ".voc":
            case ".way":
            case ".wave":
            case ".wax":
            case ".wvc":
            case ".wvx":
            case ".xmf":
            case ".mpga":
            case ".midi":
            case ".xspf":
            case ".psflib":
            case ".minipsf":
            case ".kfn":
            case ".ksf":
            case ".mus":
            case ".ptb":
            case ".rfl":
            case ".sib":
            case ".vpl":
            case ".opus":
            case ".mpcpl":
            case ".sb":
            case ".aax":
            case ".adg":
            case ".df2":
            case ".dss":
            case ".sap":
            case ".sdx":
            case ".svx":
                type = MessageType.music;
                break;
            case ".avi":
            case ".mp4":
            case ".mkv":
            case ".3gp":
            case ".wmv":
            case ".flv":
            case ".swf":
            case ".dv":
            case ".ts":
            case ".rv":
            case ".qt":
            case ".3g2":
            case ".3gp2":
            case ".3gpx":
            case ".3gpp":
            case ".3gpp2":
            case ".3p2":
            case ".a2e":
            case ".amc":
            case ".are":
            case ".asf":
            case ".asx":
            case ".axv":
            case ".f4v":
            case ".fid":
            case ".flc":
            case ".fli":
            case ".gvp":
            case ".iva":
            case ".m15":
            case ".m2t":
            case ".m2ts":
            case ".m4u":
            case ".m4v":
            case ".mod":
            case ".mov":
            case ".mp2":
            case ".mpe":
            case ".mpg":
            case ".mpl":
            case ".mts":
            case ".nsv":
            case ".ogm":
            case ".ogv":
            case ".qtl":
            case ".rms":
            case ".rvx":
            case ".sdp":
            case ".smi":
            case ".vls":
            case ".viv":
            case ".vob":
            case ".wmx":
            case ".wvp":
            case ".vivo":
            case ".qtrv":
            case ".webm":
            case ".rmvb":
            case ".divx":
            case ".mpeg":
            case ".vdat":
            case ".moov":
            case ".mp4v":
            case ".mpls":
            case ".bdmv":
            case ".anim":
            case ".movie":
            case ".fmpeg":
            case ".mpeg4":
            case ".otrkey":
            case ".gvi":
            case ".ifo":
            case ".kmv":
            case ".qtz":
            case ".tvs":
            case ".wtv":
            case ".arf":
            case ".fbz":
            case ".r3d":
            case ".vep":
            case ".hls":
                type = MessageType.video;
                break;
            case ".jsp":
            case ".html":
            case ".htm":
            case ".js":
            case ".php":
            case ".txt":
            case ".c":
            case ".cpp":
            case ".xml":
            case ".py":
            case ".json":
            case ".log":
            case ".xls":
            case ".xlsx":
            case ".ppt":
            case ".pptx":
            case ".pdf":
            case ".jar":
            case ".zip":
            case ".rar":
            case ".gz":
            case ".apk":
                // Documents and archives are listed explicitly but end up with the same file type
                // as the default.
                type = MessageType.file;
                break;
        }
        return type;
    }


    /**
     * Opens the item picker to send more content.
     *
     * @param view
     */
    public void more(View view) {
        // UI updates are paused before any check, so progress rows are not refreshed while the
        // picker is open. onResume turns them back on.
        needUpdateUi = false;
        mWifiManager = (WifiManager) this.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        // A client with Wi-Fi off gets the same session-ending dialog as the Wi-Fi receiver path.
        if (!mWifiManager.isWifiEnabled() && !MainActivity.isServer) {
            showDialogTurnOffWifi();
            return;
        }
        if (MainActivity.connectedUserInfo == null) {
            showDialogDisconnect();
            return;
        }
        // Opens MainActivity as a picker with an empty Users extra. Its RESULT_OK is handled in
        // onActivityResult.
        Intent intent = new Intent(this, MainActivity.class)
                .putExtra("chat_user", new Users());
        startActivityForResult(intent, REQUEST_CODE_SEND_MORE);
    }

    public void showDialogDisconnect() {
        // Bolds the first username.length() characters of the formatted message. For example, the
        // name "Ann" bolds characters 0 to 2.
        String partnerName = String.format(getString(R.string.partner_disconnect_message), username);
        SpannableString spannableString = new SpannableString(partnerName);
        spannableString.setSpan(new StyleSpan(Typeface.BOLD), 0, username.length(),
                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("");
        builder.setMessage(spannableString);
        builder.setPositiveButton(Utils.getString(R.string.ok), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // OK opens SummaryActivity with the completed file messages and resets the title.
                // It does not clear the shared connection itself.
                Intent intent = new Intent(activityInstance.getApplicationContext(), SummaryActivity.class);
                summaryMessage = (ArrayList<XMessage>) adapter.getConversation().getFileMessagesComplete();
                intent.putExtra("ChatMessage", summaryMessage);
                startActivity(intent);
                txt_title.setText(Utils.getString(R.string.t_sharex));
                summaryMessage.clear();
                dialog.dismiss();
            }
        });
        builder.show();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // After the picker returns OK, queued items are sent only when the session has not been
        // marked disconnected or Wi-Fi-off.
        if (requestCode == REQUEST_CODE_SEND_MORE) {
            if (resultCode == Activity.RESULT_OK) {
                if (XShareApplication.sendSelectedItems.size() > 0 && !isDisconect
                        && !isTurnOffWifi)
                    sendData();
            }
        }
    }

    /**
     * Jumps to position p right away, then smooth-scrolls there 80 ms later. Nothing happens while
     * the user has scrolled away from the end.
     */
    private void scrollToBottomDelay(int p) {
        if (isPositionNextView) {
            recyclerView.scrollToPosition(p);
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    recyclerView.smoothScrollToPosition(p);
                }
            }, 80);
        }
    }


   /**
    * Starts true so the list follows new messages until the user drags it.
    */
   boolean isPositionNextView = true;

    /**
     * Scrolls the message list to the bottom.
     *
     * @param v
     */
    public void editClick(View v) {
        // Linked from the layout. It scrolls to the newest message under the same auto-scroll
        // rule.
        scrollToBottomDelay(adapter.getItemCount() - 1);
    }


    /**
     * Page 1 holds names 0 to 20, which is 21 icons, plus a final "delete_expression" cell, for 22
     * cells in total.
     */
    private View getGridChildView(int i) {
        View view = View.inflate(this, R.layout.expression_gridview, null);
        ExpandGridView gv = view.findViewById(R.id.gridview);
        List<String> list = new ArrayList<String>();
        if (i == 1) {
            list.addAll(reslist.subList(0, 21));
        } else if (i == 2) {
            list.addAll(reslist.subList(21, reslist.size()));
        } else if (i == 3) {
            list.addAll(reslist.subList(42, reslist.size()));
        }
        list.add("delete_expression");
        final ExpressionAdapter expressionAdapter = new ExpressionAdapter(this, 1, list);
        gv.setAdapter(expressionAdapter);
        gv.setOnItemClickListener(new OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                String filename = expressionAdapter.getItem(position);
                try {
                    if (filename != "delete_expression") {
                        Field field = Class.forName("com.elrilin.sharex.ui.chat.utils.SmileUtils").getField(filename);
                    } else {
                        // The delete cell removes the single character before the cursor. Nothing
                        // happens when the input is empty or the cursor is at 0.
                        if (!TextUtils.isEmpty(mEditTextContent.getText())) {
                            int selectionStart = mEditTextContent.getSelectionStart();// Get the cursor position
                            if (selectionStart > 0) {
                                String body = mEditTextContent.getText().toString().substring(0, selectionStart);
                                int i = body.lastIndexOf("[");// Get the last "["
                                if (i != -1) {
                                    CharSequence cs = body.substring(i, selectionStart);
                                    mEditTextContent.getEditableText().delete(selectionStart - 1, selectionStart);
                                } else {
                                    mEditTextContent.getEditableText().delete(selectionStart - 1, selectionStart);
                                }
                            }
                        }
                    }
                } catch (Exception e) {
                }
            }
        });
        return view;
    }

    /**
     * Builds the expression resource names "f_static_0" + 0..getSum.
     *
     * @param getSum highest index to include
     * @return
     */
    public List<String> getExpressionRes(int getSum) {
        // The upper bound is inclusive, so getSum + 1 names are built. For example, 62 yields
        // "f_static_00" through "f_static_062".
        List<String> reslist = new ArrayList<String>();
        for (int x = 0; x <= getSum; x++) {
            reslist.add("f_static_0" + x);
        }
        return reslist;
    }

    /**
     * Default chat type read in setUpView when the intent has no "TYPE" extra.
     */
    public static final int CHATTYPE_SINGLE = 1;


    @Override
    protected void onStart() {
        super.onStart();
        // Paired with the unregisterReceiver call in onStop, so the receiver is registered only
        // between start and stop.
        IntentFilter filter = new IntentFilter(WifiManager.WIFI_STATE_CHANGED_ACTION);
        registerReceiver(wifiStateReceiver, filter);
    }

    @Override
    protected void onStop() {
        super.onStop();
        unregisterReceiver(wifiStateReceiver);
    }

    @Override
    protected void onDestroy() {
        // Clears the static instance and resets the socket manager. Any exception from
        // unregistering is ignored.
        super.onDestroy();
        activityInstance = null;
        try {
            SocketManager.resetManager();
            if (receiver != null)
                unregisterReceiver(receiver);
            receiver = null;
        } catch (Exception e) {
        }
    }

    /**
     * Static list that holds the summary messages. Each exit path reassigns it, passes it to
     * SummaryActivity and then clears it.
     */
    static ArrayList<XMessage> summaryMessage = new ArrayList<XMessage>();

    @Override
    protected void onResume() {
        super.onResume();
        // Jumps to the last message, using index size - 1.
        recyclerView.scrollToPosition(adapter.getConversation().getMessages().size() - 1);
        needUpdateUi = true;
        // New timers are made on every resume, because onPause cancels the ping timer and a
        // cancelled Timer cannot schedule again.
        timerPing = new Timer();
        timerPong = new Timer();
        TimerTask timerTask = new TimerTask() {
            @Override
            public void run() {
                SocketManager mgr = SocketManager.getInstance();
                if (mgr != null) {
                    // No ping is sent when no partner is set or a transfer job is running.
                    if (connectedUser == null) return;
                    if (mgr.isSendingJob()) return;
                    // Raised before sending. pong() lowers it, and the pong timer reads it
                    // afterwards.
                    isPinging = true;
                    // Sends a ping to the partner's IP on XWifiServerSocket.SERVER_PORT, using a
                    // random UUID as the message id.
                    mgr.send(MessageType.ping, null, "Ping", connectedUser.getUserName(), connectedUser.getIpAddress(),
                            XWifiServerSocket.SERVER_PORT, null, UUID.randomUUID().toString());

                    // Each ping gets a new one-shot pong timer.
                    timerPong = new Timer();

                    TimerTask timerTask = new TimerTask() {
                        @Override
                        public void run() {
                            // Timeline: the ping goes out at 30 s and the check runs at 33 s. If
                            // no pong arrived by then, the partner is treated as disconnected and
                            // pinging stops for good.
                            if (isPinging == true) {
                                partnerDisconnected(false);
                                isPinging = false;
                                timerPing.cancel();
                                timerPing = null;
                            }
                            // Cancels the pong timer so its thread ends after this single check.
                            timerPong.cancel();
                            Log.i("tag", "A Kiss after 5 seconds");
                        }
                    };
                    timerPong.schedule(timerTask, 3000);
                }
            }
        };
        // The first ping runs 30000 ms after resume, then one runs every 15000 ms.
        timerPing.scheduleAtFixedRate(timerTask, 30000, 15000);
        // Keeps the screen on while the chat is in the foreground. onPause clears the flag.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Stops pinging while paused, and onResume starts it again.
        if (timerPing != null)
            timerPing.cancel();
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        isPause = true;
    }

    private void hideKeyboard() {
        // Only hides the keyboard when the window's soft-input state is not already HIDDEN and
        // some view has focus to supply a window token.
        if (getWindow().getAttributes().softInputMode != WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN) {
            if (getCurrentFocus() != null)
                manager.hideSoftInputFromWindow(getCurrentFocus()
                        .getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }

    /**
     * Closes this screen.
     *
     * @param view
     */
    public void back(View view) {
        // Linked from the layout. It finishes the screen without ending the session.
        finish();
    }

    /**
     * Shows a confirmation dialog. Confirming tells the adapter to disconnect, clears the shared
     * connection and opens SummaryActivity with the completed file messages. Cancelling does
     * nothing.
     */
    private void disconnect(boolean isSendStatus) {
        runOnUiThread(() -> super.showConfirmDialog(SpannableString.valueOf(getString(R.string.confirm_disconnect_message)),

                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        // The adapter is told to disconnect before the shared state is cleared.
                        // isSendStatus is passed through as given.
                        adapter.disconnect(isSendStatus);
                        runOnUiThread(() -> {
                            MainActivity.connectedUserInfo = null;
                            connectedUser = null;
                            Intent intent = new Intent(activityInstance.getApplicationContext(), SummaryActivity.class);
                            summaryMessage = (ArrayList<XMessage>) adapter.getConversation().getFileMessagesComplete();
                            intent.putExtra("ChatMessage", summaryMessage);
                            startActivity(intent);
                            txt_title.setText(Utils.getString(R.string.t_sharex));
                            summaryMessage.clear();
                        });
                    }
                },
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                    }
                }));
    }

    private boolean isPinging = false;
    private Timer timerPing = new Timer();
    private Timer timerPong = new Timer();

    /**
     * Reacts to losing the partner. The status line and the adapter are updated at once, then the
     * user chooses between opening the summary and staying on the screen.
     */
    private void partnerDisconnected(boolean isSendStatus) {
        runOnUiThread(() -> {
            String partnerName = String.format(getString(R.string.partner_disconnect_message), username);
            SpannableString spannableString = new SpannableString(partnerName);
            spannableString.setSpan(new StyleSpan(Typeface.BOLD), 0, username.length(),
                    Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            // The status text changes immediately, before the user answers the dialog.
            txtStatusUserConnected.setText(username + Utils.getString(R.string.is_disconnected));
            // The adapter is disconnected before the dialog is shown, so the transfer ends
            // whichever button is pressed.
            adapter.disconnect(isSendStatus);
            super.showConfirmDialog(spannableString,
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            runOnUiThread(() -> {
                                MainActivity.connectedUserInfo = null;
                                connectedUser = null;
                                Intent intent = new Intent(activityInstance.getApplicationContext(), SummaryActivity.class);
                                summaryMessage = (ArrayList<XMessage>) adapter.getConversation().getFileMessagesComplete();
                                intent.putExtra("ChatMessage", summaryMessage);
                                startActivity(intent);
                                txt_title.setText(Utils.getString(R.string.t_sharex));
                                summaryMessage.clear();
                            });
                        }
                    },
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            // The second button clears the connection but keeps this screen open,
                            // with no summary.
                            MainActivity.connectedUserInfo = null;
                            connectedUser = null;
                        }
                    });
        });
    }

    /**
     * Static exit path. It needs activityInstance to be set, which happens between setUpView and
     * onDestroy, and it must be called on the main thread because it starts an activity and sets
     * view text.
     */
    public static void disconected(){
        MainActivity.connectedUserInfo = null;
        activityInstance.connectedUser = null;
        Intent intent = new Intent(activityInstance.getApplicationContext(), SummaryActivity.class);
        summaryMessage = (ArrayList<XMessage>) activityInstance.adapter.getConversation().getFileMessagesComplete();
        intent.putExtra("ChatMessage", summaryMessage);
        activityInstance.startActivity(intent);
        activityInstance.txt_title.setText(Utils.getString(R.string.t_sharex));
        summaryMessage.clear();
    }

    @Override
    public void onBackPressed() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("");
        builder.setMessage(String.format(Utils.getString(R.string.do_you_want_disconnected) + " (" + connectedUser.getUserName() + ")?"));
        builder.setCancelable(false);
        builder.setNegativeButton(Utils.getString(R.string.disconnect), (dialogInterface, i) -> disconnect(true));
        builder.setPositiveButton(Utils.getString(R.string.keep_connected), (dialogInterface, i) -> {

        });
        AlertDialog alert = builder.create();
        alert.show();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        // Reuses this screen when the "userId" extra matches the current partner's user name.
        // Otherwise it finishes and restarts with the new intent.
        String newId = intent.getStringExtra("userId");
        if (connectedUser.getUserName().equals(newId)) {
            super.onNewIntent(intent);
        } else {
            finish();
            startActivity(intent);
        }
    }
}
