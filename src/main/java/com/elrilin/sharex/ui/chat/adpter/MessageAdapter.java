/*
 * Renders the messages of an XChatManager conversation as RecyclerView rows, picking one of twelve
 * layouts by message type and by direction. getItemViewType maps each message to a view-type id,
 * and onCreateViewHolder inflates the matching layout into one of six inner holder classes.
 * onBindViewHolder calls the holder's update, which runs the adapter's handler for that type and
 * then decides whether the row shows a timestamp header. Each handler fills content and avatar,
 * then sets the status widgets from the message's SendStatus. A message matching none of the
 * handled statuses is passed to sendMsgInBackground, so binding a new outgoing message is what
 * starts its send.
 */
package com.elrilin.sharex.ui.chat.adpter;

import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.net.Uri;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.google.gson.Gson;
import com.elrilin.sharex.R;
import com.elrilin.sharex.base.BaseActivity;
import com.elrilin.sharex.connection_handlers.connection.MessageType;
import com.elrilin.sharex.connection_handlers.connection.SocketData;
import com.elrilin.sharex.connection_handlers.connection.SocketManager;
import com.elrilin.sharex.connection_handlers.connection.base.XClientSocket;
import com.elrilin.sharex.module.FilePath;
import com.elrilin.sharex.ui.chat.BaseViewHolder;
import com.elrilin.sharex.ui.chat.XChatManager;
import com.elrilin.sharex.ui.chat.models.XMessage;
import com.elrilin.sharex.ui.chat.task.LoadImageTask;
import com.elrilin.sharex.ui.chat.utils.ImageCache;
import com.elrilin.sharex.ui.contact.model.ContactModel;
import com.elrilin.sharex.ui.discovery.ConnectedDeviceModel;
import com.elrilin.sharex.ui.gallery.FullScreenImageViewActivity;
import com.elrilin.sharex.util.DateUtils;
import com.elrilin.sharex.util.FileUtils;
import com.elrilin.sharex.util.TextUtils;
import com.elrilin.sharex.util.Utils;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;

/**
 * Row positions are indexes into conversation's message list, so getItemCount, getItem and
 * getItemViewType must all read the same list for the holders to line up with their data.
 */
public class MessageAdapter extends RecyclerView.Adapter<BaseViewHolder> {

    /**
     * Holder for both sent and received music rows. It is a non-static inner class so that update
     * can reach getItem, handleMusicMessage and the conversation's previous message.
     */
    public class MusicViewHolder extends BaseViewHolder {
        ImageView ivMusic;
        LinearLayout ll_music;
        TextView tvTitle;

        public MusicViewHolder(View itemView) {
            super(itemView);
        }

        /**
         * ll_music is looked up under R.id.rl_music. If any lookup throws, the rest of the block
         * is skipped, the later fields stay null, and only the exception's message is logged.
         */
        protected void bindViews(View view) {
            try {
                this.iv_userhead = view.findViewById(R.id.iv_userhead);
                this.percentage = view.findViewById(R.id.percentage);
                this.pb = view.findViewById(R.id.progressBar);
                this.msg_status = view.findViewById(R.id.msg_status);
                this.tvTitle = view.findViewById(R.id.tvTitle);
                this.ivMusic = view.findViewById(R.id.ivMusic);
                this.ll_music = view.findViewById(R.id.rl_music);
            } catch (Exception e) {
                Log.e(TAG, "bindViews: " + e.getMessage());
            }
        }

        /**
         * Content is filled before the timestamp is handled. Both outcomes set the header's
         * visibility explicitly, so a recycled row never keeps the state left by the message it
         * showed before.
         */
        public void update(int position) {
            final XMessage message = MessageAdapter.this.getItem(position);
            MessageAdapter.this.handleMusicMessage(message, this, position);
            TextView textView = itemView.findViewById(R.id.timestamp);
            // Row 0 has no earlier message to compare with, so its header is always shown, and the
            // return keeps getMessage from being asked for position -1.
            if (position == 0) {
                textView.setText(DateUtils.getTimestampString(new Date(message.getMsgTime())));
                textView.setVisibility(View.VISIBLE);
                return;
            }
            // For later rows, DateUtils.isCloseEnough compares this message's time with the one
            // just above it. For example, row 5 is checked against row 4, and its header is hidden
            // only when the two times count as close.
            if (DateUtils.isCloseEnough(message.getMsgTime(), MessageAdapter.this.conversation.getMessage(position - 1).getMsgTime())) {
                textView.setVisibility(View.GONE);
            } else {
                textView.setText(DateUtils.getTimestampString(new Date(message.getMsgTime())));
                textView.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Holder for sent and received contact cards. The avatar_Contact image doubles as the button
     * that saves a received contact to the device.
     */
    public class ContactViewHolder extends BaseViewHolder {
        ImageView avatar_Contact;
        TextView texNumber;
        TextView textName;

        public ContactViewHolder(View itemView) {
            super(itemView);
        }

        /**
         * Unlike the music and image holders, an exception here is swallowed without logging.
         * Fields after the failing lookup stay null.
         */
        protected void bindViews(View view) {
            try {
                this.avatar_Contact = view.findViewById(R.id.avatar_Contact);
                this.iv_userhead = view.findViewById(R.id.iv_userhead);
                this.percentage = view.findViewById(R.id.percentage);
                this.pb = view.findViewById(R.id.progressBar);
                this.msg_status = view.findViewById(R.id.msg_status);
                this.textName = view.findViewById(R.id.textName);
                this.texNumber = view.findViewById(R.id.textNumber);
            } catch (Exception e) {
            }
        }

        /**
         * A new click listener is set on every bind and replaces the old one, so a tap always acts
         * on the message bound to this row at that moment.
         */
        public void update(int position) {
            final XMessage message = MessageAdapter.this.getItem(position);
            MessageAdapter.this.handContactMessage(message, this, position);
            TextView textView = itemView.findViewById(R.id.timestamp);
            this.avatar_Contact.setOnClickListener(new View.OnClickListener() {
                public void onClick(View view) {
                    // Only a received contact whose transfer is COMPLETED can be saved. A sent
                    // card, or one still arriving, ignores taps.
                    if (!message.isSendDirection() && message.getStatus() == SocketManager.SendStatus.COMPLETED && message.getType() == MessageType.contact) {
                        MessageAdapter.this.activity.runOnUiThread(() -> {
                            // The JSON is parsed again at tap time rather than reused from
                            // handContactMessage, so this reads whatever text the message holds
                            // when tapped.
                            ContactModel contactModel = new Gson().fromJson(message.getMessage(), ContactModel.class);
                            if (contactModel != null) {
                                // The insert intent prefills the name, or an empty string when the
                                // name is null. It prefills the first number, or an empty string
                                // when the list is empty.
                                Intent intent = new Intent("android.intent.action.INSERT");
                                intent.setType("vnd.android.cursor.dir/raw_contact");
                                intent.putExtra("name", contactModel.name != null ? contactModel.name : "").putExtra("phone", contactModel.numbers.size() > 0 ? contactModel.numbers.get(0).number : "");
                                // A second number and its type are added only when the contact has
                                // at least two numbers. Any numbers after the second are not
                                // passed on.
                                if (contactModel.numbers.size() > 1) {
                                    intent.putExtra("secondary_phone", contactModel.numbers.get(1).number);
                                    intent.putExtra("secondary_phone_type", contactModel.numbers.get(1).type);
                                }
                                // Request code 1 is the value the activity receives back with the
                                // result of this insert screen.
                                MessageAdapter.this.activity.startActivityForResult(intent, 1);
                            }
                        });
                    }
                }
            });
            if (position == 0) {
                textView.setText(DateUtils.getTimestampString(new Date(message.getMsgTime())));
                textView.setVisibility(View.VISIBLE);
                return;
            }
            if (DateUtils.isCloseEnough(message.getMsgTime(), MessageAdapter.this.conversation.getMessage(position - 1).getMsgTime())) {
                textView.setVisibility(View.GONE);
            } else {
                textView.setText(DateUtils.getTimestampString(new Date(message.getMsgTime())));
                textView.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Holder for sent and received picture rows. iv_sendPicture receives the image or the loading
     * placeholder chosen by showImageView.
     */
    public class ImageViewHolder extends BaseViewHolder {
        ImageView iv_sendPicture;

        public ImageViewHolder(View itemView) {
            super(itemView);
        }

        protected void bindViews(View view) {
            try {
                this.iv_sendPicture = view.findViewById(R.id.iv_sendPicture);
                this.iv_userhead = view.findViewById(R.id.iv_userhead);
                this.percentage = view.findViewById(R.id.percentage);
                this.pb = view.findViewById(R.id.progressBar);
                this.msg_status = view.findViewById(R.id.msg_status);
            } catch (Exception e) {
                Log.e(TAG, "bindViews: " + e.getMessage());
            }
        }

        /**
         * The same header rule as the other holders applies: row 0 always shows the time, and
         * later rows show it only when it is not close to the previous message's time.
         */
        public void update(int position) {
            XMessage message = MessageAdapter.this.getItem(position);
            MessageAdapter.this.handImageMessage(message, this, position);
            TextView textView = itemView.findViewById(R.id.timestamp);
            if (position == 0) {
                textView.setText(DateUtils.getTimestampString(new Date(message.getMsgTime())));
                textView.setVisibility(View.VISIBLE);
                return;
            }
            if (DateUtils.isCloseEnough(message.getMsgTime(), MessageAdapter.this.conversation.getMessage(position - 1).getMsgTime())) {
                textView.setVisibility(View.GONE);
            } else {
                textView.setText(DateUtils.getTimestampString(new Date(message.getMsgTime())));
                textView.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Holder for sent and received video rows. chatting_content_iv shows the thumbnail and is
     * tapped to play, and chatting_status_btn switches between the loading and play icons.
     */
    public class VideoViewHolder extends BaseViewHolder {
        ImageView chatting_content_iv;
        TextView chatting_length_iv;
        TextView chatting_size_iv;
        ImageView chatting_status_btn;
        LinearLayout container_status_btn;
        TextView tv_userid;

        public VideoViewHolder(View itemView) {
            super(itemView);
        }

        /**
         * Exceptions are swallowed without logging, leaving any later fields null.
         */
        protected void bindViews(View view) {
            try {
                this.chatting_content_iv = view.findViewById(R.id.chatting_content_iv);
                this.iv_userhead = view.findViewById(R.id.iv_userhead);
                this.percentage = view.findViewById(R.id.percentage);
                this.pb = view.findViewById(R.id.progressBar);
                this.msg_status = view.findViewById(R.id.msg_status);
                this.chatting_length_iv = view.findViewById(R.id.chatting_length_iv);
                this.chatting_status_btn = view.findViewById(R.id.chatting_status_btn);
                this.container_status_btn = view.findViewById(R.id.container_status_btn);
                this.tv_userid = view.findViewById(R.id.tv_userid);
            } catch (Exception e) {
            }
        }

        /**
         * Content is filled by handleVideoMessage, and the timestamp header follows the shared
         * rule keyed on the previous message's time.
         */
        public void update(int position) {
            XMessage message = MessageAdapter.this.getItem(position);
            MessageAdapter.this.handleVideoMessage(message, this, position);
            TextView textView = itemView.findViewById(R.id.timestamp);
            if (position == 0) {
                textView.setText(DateUtils.getTimestampString(new Date(message.getMsgTime())));
                textView.setVisibility(View.VISIBLE);
                return;
            }
            if (DateUtils.isCloseEnough(message.getMsgTime(), MessageAdapter.this.conversation.getMessage(position - 1).getMsgTime())) {
                textView.setVisibility(View.GONE);
            } else {
                textView.setText(DateUtils.getTimestampString(new Date(message.getMsgTime())));
                textView.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Holder for plain text rows in both directions. tv holds the message text and tv_userId the
     * sender label.
     */
    public class TextViewHolder extends BaseViewHolder {
        TextView tv;
        TextView tv_userId;

        public TextViewHolder(View itemView) {
            super(itemView);
        }

        /**
         * pb is taken from R.id.pb_sending here, while the image, video, contact and music holders
         * use R.id.progressBar. A layout change must keep the id that its holder reads.
         */
        protected void bindViews(View view) {
            try {
                this.pb = view.findViewById(R.id.pb_sending);
                this.percentage = view.findViewById(R.id.percentage);
                this.msg_status = view.findViewById(R.id.msg_status);
                this.iv_userhead = view.findViewById(R.id.iv_userhead);
                this.tv = view.findViewById(R.id.tv_chatcontent);
                this.tv_userId = view.findViewById(R.id.tv_userid);
            } catch (Exception e) {
            }
        }

        /**
         * handleTextMessage sets the text and, for sent messages only, the status widgets. The
         * header then follows the shared previous-message rule.
         */
        public void update(int position) {
            XMessage message = MessageAdapter.this.getItem(position);
            MessageAdapter.this.handleTextMessage(message, this, position);
            TextView textView = itemView.findViewById(R.id.timestamp);
            if (position == 0) {
                textView.setText(DateUtils.getTimestampString(new Date(message.getMsgTime())));
                textView.setVisibility(View.VISIBLE);
                return;
            }
            if (DateUtils.isCloseEnough(message.getMsgTime(), MessageAdapter.this.conversation.getMessage(position - 1).getMsgTime())) {
                textView.setVisibility(View.GONE);
            } else {
                textView.setText(DateUtils.getTimestampString(new Date(message.getMsgTime())));
                textView.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Holder for generic file rows. tv is never looked up in bindViews, so it stays null and the
     * null checks in handleFileMessage skip it.
     */
    public class FileViewHolder extends BaseViewHolder {
        LinearLayout ll_container;
        TextView tv;
        TextView tv_file_download_state;
        TextView tv_file_name;
        TextView tv_file_size;
        TextView tv_userId;

        public FileViewHolder(View itemView) {
            super(itemView);
        }

        protected void bindViews(View view) {
            try {
                this.iv_userhead = view.findViewById(R.id.iv_userhead);
                this.tv_file_name = view.findViewById(R.id.tv_file_name);
                this.tv_file_size = view.findViewById(R.id.tv_file_size);
                this.pb = view.findViewById(R.id.pb_sending);
                this.msg_status = view.findViewById(R.id.msg_status);
                this.tv_file_download_state = view.findViewById(R.id.tv_file_state);
                this.ll_container = view.findViewById(R.id.ll_file_container);
                this.percentage = view.findViewById(R.id.percentage);
            } catch (Exception e) {
            }
            // tv_userId has its own try block, so an exception in the block above does not stop
            // this lookup.
            try {
                this.tv_userId = view.findViewById(R.id.tv_userid);
            } catch (Exception e) {
            }
        }

        /**
         * Besides the shared handler and header logic, this holder also fills the small extension
         * badge.
         */
        public void update(int position) {
            XMessage message = MessageAdapter.this.getItem(position);
            MessageAdapter.this.handleFileMessage(message, this, position);
            TextView textView = itemView.findViewById(R.id.timestamp);
            TextView extensionView = itemView.findViewById(R.id.tvExtension);
            // The badge shows the first file's extension without dots, but only when it is one to
            // four characters long. For example, ".docx" shows as "docx", while ".backup" (6
            // characters) or no extension falls back to "file". The message must carry at least
            // one file path.
            String extension = message.getFilePaths().get(0).getExtension().replace(".", "");
            if (extension.length() > 4 || extension.length() <= 0) {
                extension = "file";
            }
            extensionView.setText(extension);
            if (position == 0) {
                textView.setText(DateUtils.getTimestampString(new Date(message.getMsgTime())));
                textView.setVisibility(View.VISIBLE);
                return;
            }
            if (DateUtils.isCloseEnough(message.getMsgTime(), MessageAdapter.this.conversation.getMessage(position - 1).getMsgTime())) {
                textView.setVisibility(View.GONE);
            } else {
                textView.setText(DateUtils.getTimestampString(new Date(message.getMsgTime())));
                textView.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * The view-type ids below are the values returned by getItemViewType and switched on in
     * onCreateViewHolder.
     */
    private static final int MESSAGE_TYPE_RECV_CONTACT = 9;
    private static final int MESSAGE_TYPE_RECV_FILE = 7;
    private static final int MESSAGE_TYPE_RECV_IMAGE = 3;
    private static final int MESSAGE_TYPE_RECV_MUSIC = 11;
    private static final int MESSAGE_TYPE_RECV_TXT = 0;
    private static final int MESSAGE_TYPE_RECV_VIDEO = 5;
    private static final int MESSAGE_TYPE_SENT_CONTACT = 8;
    private static final int MESSAGE_TYPE_SENT_FILE = 6;
    private static final int MESSAGE_TYPE_SENT_IMAGE = 2;
    private static final int MESSAGE_TYPE_SENT_MUSIC = 10;
    private static final int MESSAGE_TYPE_SENT_TXT = 1;
    private static final int MESSAGE_TYPE_SENT_VIDEO = 4;
    /**
     * Log tag used by the bindViews failure messages.
     */
    private static final String TAG = "msg";
    /**
     * The same object as context, cast once in the constructor and used for runOnUiThread, toasts,
     * strings and starting activities.
     */
    private BaseActivity activity;
    /**
     * The remote peer. Its drawable is the avatar on received rows, and its IP address is what
     * disconnect passes on.
     */
    private ConnectedDeviceModel.ConnectedUser connectedUser;
    /**
     * The local user, built in the constructor from the "user" preferences. Its drawable is the
     * avatar on sent rows.
     */
    private ConnectedDeviceModel.ConnectedUser currentUser;
    /**
     * Holds every message shown and sends outgoing ones. All position lookups and sendMessage
     * calls go through it.
     */
    private XChatManager conversation;
    private Context context;
    /**
     * onCreateViewHolder builds its own inflater from the parent's context instead of using this
     * one.
     */
    private LayoutInflater inflater;

    /**
     * The context must be a BaseActivity, or the cast throws ClassCastException. The conversation
     * comes from XChatManager.getInstance with the peer, the Bluetooth device and the new-message
     * callback.
     */
    public MessageAdapter(Context context, ConnectedDeviceModel.ConnectedUser connectedUser, BluetoothDevice bluetoothDevice, XChatManager.INewMessageCallback callback) {
        this.connectedUser = connectedUser;
        this.context = context;
        this.inflater = LayoutInflater.from(context);
        this.activity = (BaseActivity) context;
        this.conversation = XChatManager.getInstance(context, connectedUser, bluetoothDevice, callback);
        SharedPreferences sharedPreferences = context.getSharedPreferences("user", Context.MODE_PRIVATE);
        this.currentUser = new ConnectedDeviceModel.ConnectedUser();
        // An unset "img_drawable" gives 0 and an unset "name" gives null. Both are passed to the
        // current user as they are.
        this.currentUser.setResourceName(context, sharedPreferences.getInt("img_drawable", 0));
        this.currentUser.setUserName(sharedPreferences.getString("name", null));
    }

    /**
     * Passes the peer's IP address and the flag straight through to the conversation.
     */
    public void disconnect(boolean isSendStatus) {
        this.conversation.disconnect(this.connectedUser.getIpAddress(), isSendStatus);
    }

    /**
     * Returns the same count as getItemCount.
     */
    public int getCount() {
        return this.conversation.getMessages().size();
    }

    public XChatManager getConversation() {
        return this.conversation;
    }

    /**
     * Rebinding every visible row re-runs the handlers, so any shown message whose status is still
     * unhandled gets passed to sendMsgInBackground during the refresh.
     */
    public void refresh() {
        notifyDataSetChanged();
    }

    public XMessage getItem(int position) {
        return this.conversation.getMessage(position);
    }

    /**
     * The position doubles as the id, so a message's id changes whenever messages before it are
     * inserted or removed.
     */
    public long getItemId(int position) {
        return position;
    }

    public int getItemCount() {
        return this.conversation.getMessages().size();
    }

    /**
     * Sent and received rows of one type share a holder class and differ only in layout. Any view
     * type outside the twelve ids, including the -1 that getItemViewType returns for other message
     * types, reaches the default branch and yields null.
     */
    public BaseViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        switch (viewType) {
            case MESSAGE_TYPE_RECV_TXT:
                return new TextViewHolder(LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.row_received_message, viewGroup, false));
            case MESSAGE_TYPE_SENT_TXT:
                return new TextViewHolder(LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.row_sent_message, viewGroup, false));
            case MESSAGE_TYPE_SENT_IMAGE:
                return new ImageViewHolder(LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.row_sent_picture, viewGroup, false));
            case MESSAGE_TYPE_RECV_IMAGE:
                return new ImageViewHolder(LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.row_received_picture, viewGroup, false));
            case MESSAGE_TYPE_SENT_VIDEO:
                return new VideoViewHolder(LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.row_sent_video, viewGroup, false));
            case MESSAGE_TYPE_RECV_VIDEO:
                return new VideoViewHolder(LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.row_received_video, viewGroup, false));
            case MESSAGE_TYPE_SENT_FILE:
                return new FileViewHolder(LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.row_sent_file, viewGroup, false));
            case MESSAGE_TYPE_RECV_FILE:
                return new FileViewHolder(LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.row_received_file, viewGroup, false));
            case MESSAGE_TYPE_SENT_CONTACT:
                return new ContactViewHolder(LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.row_sent_contact, viewGroup, false));
            case MESSAGE_TYPE_RECV_CONTACT:
                return new ContactViewHolder(LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.row_received_contact, viewGroup, false));
            case MESSAGE_TYPE_SENT_MUSIC:
                return new MusicViewHolder(LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.row_sent_music, viewGroup, false));
            case MESSAGE_TYPE_RECV_MUSIC:
                return new MusicViewHolder(LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.row_received_music, viewGroup, false));
            default:
                return null;
        }
    }

    /**
     * The holder's own update picks the matching handler. This works because onCreateViewHolder
     * chose the holder class from the view type of this same position.
     */
    public void onBindViewHolder(BaseViewHolder baseViewHolder, int position) {
        baseViewHolder.update(position);
    }

    /**
     * Each message type maps to a pair of view types: sent and received. Received is the even
     * value for text only; for images, videos, files, contacts and music it is the odd one.
     */
    public int getItemViewType(int position) {
        // The direction flag picks between the two ids of each pair. For example, a received photo
        // gives MESSAGE_TYPE_RECV_IMAGE (3) and a sent one gives MESSAGE_TYPE_SENT_IMAGE (2).
        XMessage message = this.conversation.getMessage(position);
        switch (message.getType()) {
            case text:
                return message.isSendDirection() ? MESSAGE_TYPE_SENT_TXT : MESSAGE_TYPE_RECV_TXT;
            case file:
                return message.isSendDirection() ? MESSAGE_TYPE_SENT_FILE : MESSAGE_TYPE_RECV_FILE;
            case photo:
                return message.isSendDirection() ? MESSAGE_TYPE_SENT_IMAGE : MESSAGE_TYPE_RECV_IMAGE;
            case video:
                return message.isSendDirection() ? MESSAGE_TYPE_SENT_VIDEO : MESSAGE_TYPE_RECV_VIDEO;
            case contact:
                return message.isSendDirection() ? MESSAGE_TYPE_SENT_CONTACT : MESSAGE_TYPE_RECV_CONTACT;
            case music:
                return message.isSendDirection() ? MESSAGE_TYPE_SENT_MUSIC : MESSAGE_TYPE_RECV_MUSIC;
            default:
                return -1;
        }
    }

    /**
     * Refreshes only the progress and status widgets of a holder already bound to xMessage. Text,
     * images and avatars are left as they are, and the work is posted to the UI thread.
     */
    public void updateView(XMessage xMessage, BaseViewHolder baseViewHolder) {
        updateSendedView(xMessage, baseViewHolder);
    }

    /**
     * Hides the error marker and shows pb. The send happens only while the status is still null,
     * and the status is set to SENDING before sendMessage is called, so a rebind during the send
     * takes the SENDING branch of a handler instead of sending again.
     */
    public void sendMsgInBackground(final XMessage xMessage, final BaseViewHolder baseViewHolder) {
        if (baseViewHolder.msg_status != null) {
            baseViewHolder.msg_status.setVisibility(View.GONE);
        }
        baseViewHolder.pb.setVisibility(View.VISIBLE);
        System.currentTimeMillis();
        if (xMessage.getStatus() == null) {
            xMessage.setStatus(SocketManager.SendStatus.SENDING);
            // The callback's progressUpdating ignores its arguments, so progress shown on screen
            // must come from other calls to updateView or from rebinds.
            this.conversation.sendMessage(xMessage, new XClientSocket.ISendCallback() {
                public void progressUpdating(float progress, SocketData dataHeader, String messageId) {
                }
            });
        }
    }

    /**
     * Posted through runOnUiThread so that callers on socket threads can use it. Only COMPLETED,
     * PROGRESS_UPDATE and FAILED change anything; any other status leaves the views as they are.
     */
    private void updateSendedView(final XMessage xMessage, final BaseViewHolder baseViewHolder) {
        this.activity.runOnUiThread(new Runnable() {
            public void run() {
                if (xMessage.getStatus() == SocketManager.SendStatus.COMPLETED) {
                    // File, photo, video and music rows hide their widgets with INVISIBLE, which
                    // keeps their space in the layout. Text and contact rows use GONE, which
                    // collapses it.
                    if (xMessage.getType() == MessageType.file || xMessage.getType() == MessageType.photo || xMessage.getType() == MessageType.video || xMessage.getType() == MessageType.music) { 
                        baseViewHolder.pb.setVisibility(View.INVISIBLE);
                        if (baseViewHolder.msg_status != null) {
                            baseViewHolder.msg_status.setVisibility(View.INVISIBLE);
                        }
                    } else {
                        if (baseViewHolder.pb != null) {
                            baseViewHolder.pb.setVisibility(View.GONE);
                        }
                        if (baseViewHolder.msg_status != null) {
                            baseViewHolder.msg_status.setVisibility(View.GONE);
                        }
                    }
                } else if (xMessage.getStatus() == SocketManager.SendStatus.PROGRESS_UPDATE) {
                    // Only the media types show live progress here. For example, a progress of
                    // 63.9 is set on pb as 63 because the cast truncates. Text and contact rows
                    // just collapse both widgets.
                    if (xMessage.getType() == MessageType.file || xMessage.getType() == MessageType.photo || xMessage.getType() == MessageType.video || xMessage.getType() == MessageType.music) {
                        baseViewHolder.pb.setVisibility(View.VISIBLE);
                        baseViewHolder.pb.setProgress((int) xMessage.getProgress());
                        if (baseViewHolder.msg_status != null) {
                            baseViewHolder.msg_status.setVisibility(View.INVISIBLE);
                        }
                    } else {
                        if (baseViewHolder.pb != null) {
                            baseViewHolder.pb.setVisibility(View.GONE);
                        }
                        if (baseViewHolder.msg_status != null) {
                            baseViewHolder.msg_status.setVisibility(View.GONE);
                        }
                    }
                } else if (xMessage.getStatus() == SocketManager.SendStatus.FAILED) {
                    // On failure pb is hidden, the error marker is shown, and a toast joins the
                    // send-fail and connection-failure strings into one message.
                    if (xMessage.getType() == MessageType.file || xMessage.getType() == MessageType.photo || xMessage.getType() == MessageType.video || xMessage.getType() == MessageType.music) { 
                        baseViewHolder.pb.setVisibility(View.INVISIBLE);
                    } else {
                        baseViewHolder.pb.setVisibility(View.GONE);
                    }
                    if (baseViewHolder.msg_status != null) {
                        baseViewHolder.msg_status.setVisibility(View.VISIBLE);
                    }
                    Toast.makeText(MessageAdapter.this.activity, MessageAdapter.this.activity.getString(R.string.send_fail) + MessageAdapter.this.activity.getString(R.string.connect_failuer_toast), Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    /**
     * Sent messages show the local user's avatar and received ones show the peer's. iv_userhead
     * must have been bound, or this throws.
     */
    private void SetAvatarItem(BaseViewHolder baseViewHolder, XMessage xMessage) {
        if (xMessage.isSendDirection()) {
            baseViewHolder.iv_userhead.setImageDrawable(this.currentUser.getDrawable(this.context));
        } else {
            baseViewHolder.iv_userhead.setImageDrawable(this.connectedUser.getDrawable(this.context));
        }
    }

    /**
     * Received text rows get only their text and avatar. Every status branch below applies to sent
     * messages only, so a received text message never starts a send from here.
     */
    private void handleTextMessage(XMessage xMessage, TextViewHolder textViewHolder, int position) {
        if (textViewHolder.tv != null) {
            textViewHolder.tv.setText(xMessage.getMessage(), TextView.BufferType.SPANNABLE);
        }
        SetAvatarItem(textViewHolder, xMessage);
        if (xMessage.isSendDirection()) {
            if (xMessage.getStatus() == SocketManager.SendStatus.COMPLETED) {
                textViewHolder.pb.setVisibility(View.GONE);
                if (textViewHolder.msg_status != null) {
                    textViewHolder.msg_status.setVisibility(View.GONE);
                }
            } else if (xMessage.getStatus() == SocketManager.SendStatus.FAILED) {
                textViewHolder.pb.setVisibility(View.GONE);
                if (textViewHolder.msg_status != null) {
                    textViewHolder.msg_status.setVisibility(View.VISIBLE);
                }
            } else if (xMessage.getStatus() == SocketManager.SendStatus.SENDING) {
                // A negative progress shows the error marker. Otherwise the truncated value is
                // written as a percentage; for example, 42.7 becomes "42 %".
                if (xMessage.getProgress() < 0.0f) {
                    textViewHolder.msg_status.setVisibility(View.VISIBLE);
                } else {
                    textViewHolder.percentage.setText(String.valueOf((int) xMessage.getProgress()) + " %");
                    if (textViewHolder.msg_status != null) {
                        textViewHolder.msg_status.setVisibility(View.GONE);
                    }
                }
            } else if (xMessage.getStatus() != SocketManager.SendStatus.PROGRESS_UPDATE) {
                Log.d("SocketManager:", xMessage.getMessage() + " - " + xMessage.getMessageId());
                sendMsgInBackground(xMessage, textViewHolder);
            } else if (xMessage.getProgress() < 0.0f) {
                textViewHolder.msg_status.setVisibility(View.VISIBLE);
            } else {
                textViewHolder.pb.setProgress((int) xMessage.getProgress());
                textViewHolder.percentage.setText(String.valueOf((int) xMessage.getProgress()) + " %");
                if (textViewHolder.msg_status != null) {
                    textViewHolder.msg_status.setVisibility(View.GONE);
                }
            }
        }
    }

    /**
     * Only the first file path is shown. The message must carry at least one, or get(0) throws.
     */
    private void handleFileMessage(final XMessage xMessage, final FileViewHolder fileViewHolder, int position) {
        final FilePath filePath = xMessage.getFilePaths().get(0);
        String absolutePath = filePath.getAbsolutePath();
        fileViewHolder.tv_file_size.setText(TextUtils.getDataSize(xMessage.getFileSize()));
        String extension = filePath.getExtension().replace(".", "");
        // Names longer than 26 characters are cut so the extension stays visible. For example, a
        // 30-character name ending in "pdf" keeps its first 20 characters (23 - 3), then "...",
        // then "pdf", for 26 characters in all.
        if (filePath.getName().length() > 26) {
            fileViewHolder.tv_file_name.setText(filePath.getName().substring(0, 23 - extension.length()) + "..." + extension);
        } else {
            fileViewHolder.tv_file_name.setText(filePath.getName());
        }
        String downloaded = this.context.getResources().getString(R.string.Have_downloaded);
        String notDownloaded = this.context.getResources().getString(R.string.Did_not_download);
        SetAvatarItem(fileViewHolder, xMessage);
        // The tap-to-open listener is only considered when the file exists at its path and
        // progress has reached 100. previewFile additionally requires the COMPLETED status.
        if (new File(absolutePath).exists() && xMessage.getProgress() >= 100.0f) {
            previewFile(xMessage.getFilePaths().get(0), fileViewHolder.ll_container, xMessage);
        }
        // For received files, the state label reports whether the file is present at its local
        // path. Sent rows leave the label untouched.
        if (!xMessage.isSendDirection()) {
            System.err.println("it is receive msg");
            if (new File(absolutePath).exists()) {
                fileViewHolder.tv_file_download_state.setText(downloaded);
            } else {
                fileViewHolder.tv_file_download_state.setText(notDownloaded);
            }
        }
        if (xMessage.getStatus() == SocketManager.SendStatus.COMPLETED) {
            fileViewHolder.pb.setVisibility(View.GONE);
            fileViewHolder.percentage.setVisibility(View.GONE);
            if (fileViewHolder.tv != null) {
                fileViewHolder.tv.setVisibility(View.GONE);
            }
            if (fileViewHolder.msg_status != null) {
                fileViewHolder.msg_status.setVisibility(View.GONE);
            }
        } else if (xMessage.getStatus() == SocketManager.SendStatus.FAILED) {
            fileViewHolder.pb.setVisibility(View.GONE);
            if (fileViewHolder.tv != null) {
                fileViewHolder.tv.setVisibility(View.GONE);
            }
            if (fileViewHolder.msg_status != null) {
                fileViewHolder.msg_status.setVisibility(View.VISIBLE);
            }
        } else if (xMessage.getStatus() == SocketManager.SendStatus.SENDING) {
            // A negative progress shows the error marker and returns at once, leaving the
            // percentage and pb as they were.
            if (xMessage.getProgress() < 0.0f) {
                fileViewHolder.msg_status.setVisibility(View.VISIBLE);
                return;
            }
            fileViewHolder.percentage.setText(String.valueOf((int) xMessage.getProgress()) + " %");
            fileViewHolder.pb.setProgress((int) xMessage.getProgress());
            if (fileViewHolder.msg_status != null) {
                fileViewHolder.msg_status.setVisibility(View.GONE);
            }
        } else if (xMessage.getStatus() == SocketManager.SendStatus.PROGRESS_UPDATE) {
            if (xMessage.getProgress() < 0.0f) {
                fileViewHolder.msg_status.setVisibility(View.VISIBLE);
                return;
            }
            // Both widgets are made visible again here, because an earlier bind of this recycled
            // row may have hidden them.
            fileViewHolder.percentage.setVisibility(View.VISIBLE);
            fileViewHolder.pb.setVisibility(View.VISIBLE);
            fileViewHolder.pb.setProgress((int) xMessage.getProgress());
            fileViewHolder.percentage.setText(String.valueOf((int) xMessage.getProgress()) + " %");
            if (fileViewHolder.msg_status != null) {
                fileViewHolder.msg_status.setVisibility(View.GONE);
            }
        } else {
            sendMsgInBackground(xMessage, fileViewHolder);
        }
    }

    /**
     * The thumbnail is loaded by Glide as a bitmap from the local file. The listener fills in the
     * duration and play icon only once that load succeeds.
     */
    public void handleVideoMessage(final XMessage xMessage, final VideoViewHolder videoViewHolder, int position) {
        final FilePath filePath = xMessage.getFilePaths().get(0);
        SetAvatarItem(videoViewHolder, xMessage);
        final String absolutePath = filePath.getAbsolutePath();
        // The duration is cleared first so that a recycled row does not show the previous video's
        // length while the new thumbnail loads.
        videoViewHolder.chatting_length_iv.setText("");
        RequestListener<Bitmap> requestListener = new RequestListener<Bitmap>() {
            // Sent videos always get their duration and play icon after loading. Received ones get
            // them only once the transfer is COMPLETED. Returning false lets Glide go on to place
            // the bitmap into the view.
            public boolean onResourceReady(Bitmap bitmap, Object model, Target<Bitmap> target, DataSource dataSource, boolean isFirstResource) {
                if (xMessage.isSendDirection()) {
                    videoViewHolder.chatting_length_iv.setText(FileUtils.getDuration(MessageAdapter.this.context, absolutePath));
                    Log.i("DEBUG", " duration" + filePath.getDurationTime());
                    videoViewHolder.chatting_status_btn.setImageResource(R.drawable.ic_play_temp);
                } else if (xMessage.getStatus() == SocketManager.SendStatus.COMPLETED) {
                    videoViewHolder.chatting_length_iv.setText(FileUtils.getDuration(MessageAdapter.this.context, absolutePath));
                    Log.i("DEBUG", " duration" + filePath.getDurationTime());
                    videoViewHolder.chatting_status_btn.setImageResource(R.drawable.ic_play_temp);
                }
                return false;
            }

            public boolean onLoadFailed(GlideException glideException, Object model, Target<Bitmap> target, boolean isFirstResource) {
                return false;
            }
        };
        Glide.with(this.context).asBitmap().load(Uri.fromFile(new File(absolutePath))).listener(requestListener).into(videoViewHolder.chatting_content_iv);
        // Tap-to-play is wired only when the file exists, and previewVideo further requires
        // COMPLETED.
        if (new File(absolutePath).exists()) {
            previewVideo(absolutePath, videoViewHolder.chatting_content_iv, xMessage);
        }
        if (xMessage.getStatus() == SocketManager.SendStatus.COMPLETED) {
            videoViewHolder.pb.setVisibility(View.GONE);
            videoViewHolder.percentage.setVisibility(View.GONE);
            videoViewHolder.chatting_status_btn.setVisibility(View.VISIBLE);
            if (videoViewHolder.msg_status != null) {
                videoViewHolder.msg_status.setVisibility(View.GONE);
            }
        } else if (xMessage.getStatus() == SocketManager.SendStatus.FAILED) {
            videoViewHolder.pb.setVisibility(View.GONE);
            videoViewHolder.percentage.setVisibility(View.GONE);
            if (videoViewHolder.msg_status != null) {
                videoViewHolder.msg_status.setVisibility(View.VISIBLE);
            }
        } else if (xMessage.getStatus() == SocketManager.SendStatus.SENDING) {
            if (xMessage.getProgress() < 0.0f) {
                videoViewHolder.msg_status.setVisibility(View.VISIBLE);
                return;
            }
            videoViewHolder.percentage.setText(String.valueOf((int) xMessage.getProgress()) + " %");
            if (videoViewHolder.msg_status != null) {
                videoViewHolder.msg_status.setVisibility(View.GONE);
            }
        } else if (xMessage.getStatus() == SocketManager.SendStatus.PROGRESS_UPDATE) {
            if (xMessage.getProgress() < 0.0f) {
                videoViewHolder.msg_status.setVisibility(View.VISIBLE);
                return;
            }
            // During progress the status button shows the loading icon, and the duration and play
            // icon are set again after the next successful thumbnail load.
            videoViewHolder.chatting_status_btn.setImageResource(R.drawable.icon_video_loading);
            videoViewHolder.pb.setVisibility(View.VISIBLE);
            videoViewHolder.pb.setProgress((int) xMessage.getProgress());
            videoViewHolder.percentage.setVisibility(View.VISIBLE);
            videoViewHolder.percentage.setText(String.valueOf((int) xMessage.getProgress()) + " %");
            if (videoViewHolder.msg_status != null) {
                videoViewHolder.msg_status.setVisibility(View.GONE);
            }
        } else {
            sendMsgInBackground(xMessage, videoViewHolder);
        }
    }

    /**
     * Plays the same role for audio as handleFileMessage does for files: title, tap-to-open when
     * the file exists and is COMPLETED, then the status widgets.
     */
    public void handleMusicMessage(final XMessage xMessage, final MusicViewHolder musicViewHolder, int position) {
        FilePath filePath = xMessage.getFilePaths().get(0);
        SetAvatarItem(musicViewHolder, xMessage);
        String absolutePath = filePath.getAbsolutePath();
        Log.i("DEBUG", " duration" + filePath.getDurationTime());
        if (new File(absolutePath).exists()) {
            previewMusic(filePath, musicViewHolder.ll_music, xMessage);
        }
        String extension = filePath.getExtension().replace(".", "");
        // Titles longer than 21 characters are shortened around the extension. For example, a
        // 25-character name ending in "mp3" keeps 15 characters (18 - 3), then "...", then "mp3",
        // for 21 characters in all.
        if (filePath.getName().length() > 21) {
            musicViewHolder.tvTitle.setText(filePath.getName().substring(0, 18 - extension.length()) + "..." + extension);
        } else {
            musicViewHolder.tvTitle.setText(filePath.getName());
        }
        if (xMessage.getStatus() == SocketManager.SendStatus.COMPLETED) {
            musicViewHolder.pb.setVisibility(View.GONE);
            musicViewHolder.percentage.setVisibility(View.GONE);
            if (musicViewHolder.msg_status != null) {
                musicViewHolder.msg_status.setVisibility(View.GONE);
            }
        } else if (xMessage.getStatus() == SocketManager.SendStatus.FAILED) {
            musicViewHolder.pb.setVisibility(View.GONE);
            musicViewHolder.percentage.setVisibility(View.GONE);
            if (musicViewHolder.msg_status != null) {
                musicViewHolder.msg_status.setVisibility(View.VISIBLE);
            }
        } else if (xMessage.getStatus() == SocketManager.SendStatus.SENDING) {
            if (xMessage.getProgress() < 0.0f) {
                musicViewHolder.msg_status.setVisibility(View.VISIBLE);
                return;
            }
            musicViewHolder.percentage.setText(String.valueOf((int) xMessage.getProgress()) + " %");
            if (musicViewHolder.msg_status != null) {
                musicViewHolder.msg_status.setVisibility(View.GONE);
            }
        } else if (xMessage.getStatus() == SocketManager.SendStatus.PROGRESS_UPDATE) {
            if (xMessage.getProgress() < 0.0f) {
                musicViewHolder.msg_status.setVisibility(View.VISIBLE);
                return;
            }
            // The progress value goes to pb without changing its visibility, so pb shows only if
            // an earlier step made it visible.
            musicViewHolder.pb.setProgress((int) xMessage.getProgress());
            musicViewHolder.percentage.setText(String.valueOf((int) xMessage.getProgress()) + " %");
            if (musicViewHolder.msg_status != null) {
                musicViewHolder.msg_status.setVisibility(View.GONE);
            }
        } else {
            sendMsgInBackground(xMessage, musicViewHolder);
        }
    }

    /**
     * pb is tagged with the row position. The picture is drawn only when the file exists locally,
     * and showImageView then chooses between the placeholder, the cached bitmap and a background
     * load.
     */
    public void handImageMessage(XMessage xMessage, ImageViewHolder imageViewHolder, int position) {
        imageViewHolder.pb.setTag(Integer.valueOf(position));
        SetAvatarItem(imageViewHolder, xMessage);
        String absolutePath = xMessage.getFilePaths().get(0).getAbsolutePath();
        if (new File(absolutePath).exists()) {
            showImageView(absolutePath, imageViewHolder.iv_sendPicture, absolutePath, null, xMessage);
        }
        if (xMessage.getStatus() == SocketManager.SendStatus.COMPLETED) {
            imageViewHolder.pb.setVisibility(View.GONE);
            imageViewHolder.percentage.setVisibility(View.GONE);
            // This handler calls msg_status without the null checks used elsewhere, so every
            // picture layout must provide msg_status.
            imageViewHolder.msg_status.setVisibility(View.GONE);
        } else if (xMessage.getStatus() == SocketManager.SendStatus.FAILED) {
            imageViewHolder.pb.setVisibility(View.GONE);
            imageViewHolder.percentage.setVisibility(View.GONE);
            imageViewHolder.msg_status.setVisibility(View.VISIBLE);
        } else if (xMessage.getStatus() == SocketManager.SendStatus.SENDING) {
            if (xMessage.getProgress() < 0.0f) {
                imageViewHolder.msg_status.setVisibility(View.VISIBLE);
            } else {
                imageViewHolder.percentage.setText(String.valueOf((int) xMessage.getProgress()) + " %");
            }
        } else if (xMessage.getStatus() == SocketManager.SendStatus.PROGRESS_UPDATE) {
            if (xMessage.getProgress() < 0.0f) {
                imageViewHolder.msg_status.setVisibility(View.VISIBLE);
                return;
            }
            imageViewHolder.pb.setVisibility(View.VISIBLE);
            imageViewHolder.percentage.setVisibility(View.VISIBLE);
            imageViewHolder.pb.setProgress((int) xMessage.getProgress());
            imageViewHolder.percentage.setText(String.valueOf((int) xMessage.getProgress()) + " %");
            if (imageViewHolder.msg_status != null) {
                imageViewHolder.msg_status.setVisibility(View.GONE);
            }
        } else {
            // For an unhandled status, the send is not started at once but handed to
            // Utils.setTimeout with 100. The holder captured here is the one bound at the time of
            // scheduling.
            Utils.setTimeout(new Runnable() {
                public void run() {
                    MessageAdapter.this.sendMsgInBackground(xMessage, imageViewHolder);
                }
            }, 100);
        }
    }

    public void handContactMessage(final XMessage xMessage, final ContactViewHolder contactViewHolder, int position) {
        // The contact is parsed from the message's JSON text. A contact still arriving, or cut off
        // on the way, has no text yet and shows without name or number.
        ContactModel contactModel = new Gson().fromJson(xMessage.getMessage(), ContactModel.class);
        // A null result from Gson is replaced by an empty model, so the steps below run with null
        // fields instead of a null model.
        if (contactModel == null) contactModel = new ContactModel();
        contactViewHolder.pb.setTag(Integer.valueOf(position));
        SetAvatarItem(contactViewHolder, xMessage);
        if (contactModel.numbers != null && contactModel.numbers.size() > 0) {
            contactViewHolder.texNumber.setText(contactModel.numbers.get(0).number);
        }
        String name = contactModel.name;
        String empty = "";
        // Names longer than 28 characters become their first 25 characters plus "...", which is 28
        // in all. A null name shows as an empty string.
        if (name == null || contactModel.name.length() <= 28) {
            TextView textView = contactViewHolder.textName;
            if (contactModel.name != null) {
                empty = contactModel.name;
            }
            textView.setText(empty);
            // empty is set back to "" so that the number line below shows nothing when the contact
            // has no numbers.
            empty = "";
        } else {
            contactViewHolder.textName.setText(contactModel.name.substring(0, 25) + "...");
        }
        boolean hasNumber = contactModel.numbers != null && !contactModel.numbers.isEmpty();
        // The first number follows the same 28-character rule as the name. For example, a
        // 32-character number shows its first 25 characters followed by "...".
        if (!hasNumber || contactModel.numbers.get(0).number.length() <= 28) {
            contactViewHolder.texNumber.setText(hasNumber ? contactModel.numbers.get(0).number : empty);
        } else {
            contactViewHolder.texNumber.setText(contactModel.numbers.get(0).number.substring(0, 25) + "...");
        }
        // These branches do not check msg_status for null, so every contact layout must provide
        // msg_status.
        if (xMessage.getStatus() == SocketManager.SendStatus.COMPLETED) {
            contactViewHolder.pb.setVisibility(View.GONE);
            contactViewHolder.percentage.setVisibility(View.GONE);
            contactViewHolder.msg_status.setVisibility(View.GONE);
        } else if (xMessage.getStatus() == SocketManager.SendStatus.FAILED) {
            contactViewHolder.pb.setVisibility(View.GONE);
            contactViewHolder.percentage.setVisibility(View.GONE);
            contactViewHolder.msg_status.setVisibility(View.VISIBLE);
        } else if (xMessage.getStatus() == SocketManager.SendStatus.SENDING) {
            if (xMessage.getProgress() < 0.0f) {
                contactViewHolder.msg_status.setVisibility(View.VISIBLE);
            } else {
                contactViewHolder.percentage.setText(String.valueOf((int) xMessage.getProgress()) + " %");
                if (contactViewHolder.msg_status != null) {
                    contactViewHolder.msg_status.setVisibility(View.GONE);
                }
            }
            contactViewHolder.percentage.setText(String.valueOf((int) xMessage.getProgress()));
            contactViewHolder.msg_status.setVisibility(View.GONE);
        } else if (xMessage.getStatus() == SocketManager.SendStatus.PROGRESS_UPDATE) {
            if (xMessage.getProgress() < 0.0f) {
                contactViewHolder.msg_status.setVisibility(View.VISIBLE);
            } else {
                contactViewHolder.percentage.setText(String.valueOf((int) xMessage.getProgress()) + " %");
                if (contactViewHolder.msg_status != null) {
                    contactViewHolder.msg_status.setVisibility(View.GONE);
                }
            }
        } else {
            sendMsgInBackground(xMessage, contactViewHolder);
        }
    }

    /**
     * The listener is attached only for COMPLETED messages. At tap time it opens the file only if
     * filePath.isFile() still holds.
     */
    private void previewFile(FilePath filePath, LinearLayout linearLayout, XMessage xMessage) {
        if (xMessage.getStatus() == SocketManager.SendStatus.COMPLETED) {
            linearLayout.setOnClickListener(new View.OnClickListener() {
                public void onClick(View view) {
                    if (filePath.isFile()) {
                        filePath.openFile(MessageAdapter.this.context);
                    }
                }
            });
        }
    }

    /**
     * As with previewFile, this applies only to COMPLETED messages, but the tap opens the path
     * without checking isFile first.
     */
    private void previewMusic(FilePath filePath, LinearLayout linearLayout, XMessage xMessage) {
        if (xMessage.getStatus() == SocketManager.SendStatus.COMPLETED) {
            linearLayout.setOnClickListener(new View.OnClickListener() {
                public void onClick(View view) {
                    filePath.openFile(MessageAdapter.this.context);
                }
            });
        }
    }

    /**
     * Applies only to COMPLETED messages. The tap builds a fresh FilePath from the stored path
     * string instead of reusing the message's own FilePath.
     */
    private void previewVideo(final String path, ImageView imageView, XMessage xMessage) {
        if (xMessage.getStatus() == SocketManager.SendStatus.COMPLETED) {
            imageView.setOnClickListener(new View.OnClickListener() {
                public void onClick(View view) {
                    // Opened as the other files are: a URI the player may read, with the file's
                    // video type, and a toast when no player is found.
                    new FilePath(path).openFile(MessageAdapter.this.context);
                }
            });
        }
    }

    /**
     * handImageMessage passes the same path as both thumbnailPath and localFullSizePath, and
     * passes null for remoteDir.
     */
    private void showImageView(final String thumbnailPath, final ImageView imageView, final String localFullSizePath, String remoteDir, final XMessage xMessage) {
        // Received images are not shown until the transfer has completed
        if (xMessage.getStatus() != SocketManager.SendStatus.COMPLETED && !xMessage.isSendDirection()) {
            imageView.setImageResource(R.drawable.icon_image_loading);
            return;
        }

        // The cache is keyed by thumbnailPath. On a hit, the bitmap is shown and a tap opens the
        // full-screen viewer with a one-element list holding localFullSizePath.
        Bitmap bitmap = ImageCache.getInstance().get(thumbnailPath);
        if (bitmap != null) {
            imageView.setImageBitmap(bitmap);
            imageView.setClickable(true);
            imageView.setOnClickListener(new View.OnClickListener() {
                public void onClick(View view) {
                    ArrayList arrayList = new ArrayList();
                    arrayList.add(localFullSizePath);
                    FullScreenImageViewActivity.goFullScreenImageActivity(MessageAdapter.this.activity, arrayList);
                }
            });
            return;
        }
        // On a cache miss, the work goes to LoadImageTask with an array of seven objects, in this
        // order: thumbnail path, full path, remote directory, a null, the target view, the
        // activity, and the message.
        new LoadImageTask().execute(new Object[]{thumbnailPath, localFullSizePath, remoteDir, null, imageView, this.activity, xMessage});
    }
}
