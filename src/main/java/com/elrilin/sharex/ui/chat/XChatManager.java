/*
 * Keeps the in-memory conversation with one connected peer and bridges it to the shared
 * SocketManager. Outgoing ping, connected and text messages go out through SocketManager.send.
 * SocketManager reports back through the ConnectionCallback methods, which find the message by id
 * or create it, update its progress and status, and pass it to the single INewMessageCallback.
 * Completed file, media and contact transfers are also written once each to the history table
 * through DBHelper. One instance is shared through getInstance, which rebinds the callback, user
 * and device on each later call but keeps the message list.
 */
package com.elrilin.sharex.ui.chat;

import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.webkit.MimeTypeMap;
import android.widget.Toast;

import com.google.gson.Gson;

import com.elrilin.sharex.R;
import com.elrilin.sharex.connection_handlers.connection.MessageType;
import com.elrilin.sharex.connection_handlers.connection.SocketData;
import com.elrilin.sharex.connection_handlers.connection.SocketManager;
import com.elrilin.sharex.connection_handlers.connection.base.XClientSocket;
import com.elrilin.sharex.db.DBHelper;
import com.elrilin.sharex.module.FilePath;
import com.elrilin.sharex.ui.chat.models.XMessage;
import com.elrilin.sharex.ui.contact.model.ContactModel;
import com.elrilin.sharex.ui.discovery.ConnectedDeviceModel;
import com.elrilin.sharex.util.StringUtil;
import com.elrilin.sharex.util.Utils;

import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class XChatManager implements SocketManager.ConnectionCallback {

    /**
     * Shared instance set by the first getInstance call; later calls reuse it, so its context is
     * the first caller's.
     */
    public static XChatManager manager;
    private SocketManager _connectionManager;
    private INewMessageCallback _callback;
    /**
     * Messages in arrival order; indexes from getMessagePosition point into this list.
     */
    private ArrayList<XMessage> messages;
    private BluetoothDevice bluetoothDevice;
    private ConnectedDeviceModel.ConnectedUser connectedUser;
    private final String connectionString = "";
    Context context;
    /**
     * Keys of mode plus message id already written to history, so repeated COMPLETED reports add
     * no further rows.
     */
    private final Set<String> savedHistory = new HashSet<>();

    public XChatManager(Context context, ConnectedDeviceModel.ConnectedUser connectedUser, BluetoothDevice bluetoothServer, INewMessageCallback callback) {
        this.connectedUser = connectedUser;
        _connectionManager = SocketManager.getInstance();
        // Registers this object as the socket manager's callback; setCallback registers it again
        // on every later getInstance call.
        _connectionManager.setCallBack(this);
        messages = new ArrayList<>();
        _callback = callback;
        this.bluetoothDevice = bluetoothServer;
        this.context = context;


    }

    public void setCallback(INewMessageCallback callback, ConnectedDeviceModel.ConnectedUser connectedUser) {
        _callback = callback;
        _connectionManager.setCallBack(this);
        this.connectedUser = connectedUser;
    }

    /**
     * Synchronized so two first calls cannot both create an instance. Later calls keep the
     * original context and messages but take the new callback, user and device.
     */
    public static synchronized XChatManager getInstance(Context context, ConnectedDeviceModel.ConnectedUser connectedUser, BluetoothDevice deviceServer, INewMessageCallback callback) {
        if (manager == null)
            manager = new XChatManager(context, connectedUser, deviceServer, callback);
        else {
            manager.setCallback(callback, connectedUser);
            manager.bluetoothDevice = deviceServer;
        }
        return manager;
    }

    public void disconnect(String sourceIps, boolean sendStatus) {
        _connectionManager.closeSocket(sourceIps, sendStatus);
    }


    public List<XMessage> getMessages() {

        return messages;
    }

    /**
     * Keeps music, file, video and photo messages; contact and text messages are left out.
     */
    public List<XMessage> getFileMessages() {
        List<XMessage> messages = new ArrayList<>();
        for (XMessage message : this.messages) {
            if (message.getType() == MessageType.music || message.getType() == MessageType.file ||
                    message.getType() == MessageType.video || message.getType() == MessageType.photo)
                messages.add(message);
        }
        return messages;
    }

    /**
     * Same filter, keeping only messages whose status is COMPLETED.
     */
    public List<XMessage> getFileMessagesComplete() {
        List<XMessage> messages = new ArrayList<>();
        for (XMessage message : this.messages) {
            if ((message.getType() == MessageType.music || message.getType() == MessageType.file ||
                    message.getType() == MessageType.video || message.getType() == MessageType.photo) &&
                    message.getStatus() == SocketManager.SendStatus.COMPLETED)
                messages.add(message);
        }
        return messages;
    }

    public XMessage getMessage(int index) {
        return messages.get(index);
    }

    // Returns the last message with the given id
    public XMessage getMessage(String id) {
        XMessage found = null;
        for (XMessage message :
                messages) {

            if (message.getMessageId().equals(id)) {
                found = message;
            }
        }

        return found;
    }

    /**
     * Returns the index of the first message with this id, or -1 when there is none;
     * getMessage(String), by contrast, keeps the last match.
     */
    public int getMessagePosition(String id) {
        for (int i = 0; i < messages.size(); i++) {
            if (messages.get(i).getMessageId().equals(id)) {
                return i;
            }
        }

        return -1;
    }

    public void addMessage(XMessage message) {
        messages.add(message);
    }


    /**
     * Only ping, connected and text are sent from here, to the connected user's IP address over
     * the stored device; other types pass through the switch without a send.
     */
    public void sendMessage(XMessage xMessage, XClientSocket.ISendCallback callback) {
        switch (xMessage.getType()) {
            case ping:
            case connected:
            case text:
                _connectionManager.send(xMessage.getType(), xMessage.getFilePaths(), xMessage.getMessage(), "",
                        connectedUser.getIpAddress(), 0, bluetoothDevice, xMessage.getMessageId(), true);
                break;
        }

    }

    /**
     * Returns the first message with this id, or null; all three callbacks use it to merge updates
     * into an existing message.
     */
    private XMessage checkMessageExisted(String messageId) {

        for (XMessage message : messages) {
            if (message.getMessageId().equals(messageId)) {
                return message;
            }
        }
        return null;
    }

    /**
     * A progress of -1 marks the message FAILED whatever sendStatus says. An unknown id produces a
     * message built from the socket data's file name and size. Connected and disconnect reports
     * return before that message is added, with no history row and no callback.
     */
    @Override
    public void sendStatus(float progress, SocketManager.SendStatus sendStatus, SocketData s) {

        XMessage checkExitedMessage = checkMessageExisted(s.getMessageId());

        if (checkExitedMessage == null) {
            checkExitedMessage = new XMessage("", s.getMessageType(), Arrays.asList(new FilePath[]{new FilePath(s.getFileName())}), false);
            checkExitedMessage.setFileNames(Arrays.asList(s.getFileName()));
            checkExitedMessage.setMessageId(s.getMessageId());
            checkExitedMessage.setFileSize(s.getFileSize());
            checkExitedMessage.setProgress(progress);
            checkExitedMessage.setStatus(progress == -1 ? SocketManager.SendStatus.FAILED : sendStatus);
            if (s.getMessageType() == MessageType.connected || s.getMessageType() == MessageType.disconnect)
                return;

            messages.add(checkExitedMessage);

        } else {
            checkExitedMessage.setStatus(progress == -1 ? SocketManager.SendStatus.FAILED : sendStatus);
            checkExitedMessage.setFileSize(s.getFileSize());
            checkExitedMessage.setProgress(progress);

        }

        // Every COMPLETED report reaches saveHistory, and savedHistory keeps repeats from adding
        // rows.
        if (sendStatus == SocketManager.SendStatus.COMPLETED) {
            saveHistory("sent", checkExitedMessage, s);
        }

        if (_callback != null)
            _callback.notificate(progress, checkExitedMessage);

    }

    private void addMessageTracer(XMessage xMessage, String senderId) {
        xMessage.getType().ordinal();
    }

    @Override
    public void receiveMessage(SocketData s, String messageText) {
        // A disconnect is reported to the callback as progress 100 with a null message, as in
        // disconnected().
        if (s.getMessageType() == MessageType.disconnect) {
            _callback.notificate(100, null);
            return;
        }
        if (s.getMessageType() == MessageType.pong) {
            _callback.pong();
            return;
        }


        // Connection control messages carry no content to show.
        if (s.getMessageType() == MessageType.connected || s.getMessageType() == MessageType.ping)
            return;

        XMessage message = checkMessageExisted(s.getMessageId());


        // A received message is complete on arrival: progress 100 and status COMPLETED, whether it
        // is new or was already created by receiveProgress.
        if (message == null) {
            List<FilePath> filePaths = new ArrayList<>();
            // Only messages with a file name get a path; text messages keep an empty list.
            if (s.getFileName() != null)
                filePaths.add(receivedFile(s));

            message = new XMessage(messageText, s.getMessageType(), filePaths, false);
            message.setMessageId(s.getMessageId());

            message.setProgress(100.0f);
            message.setStatus(SocketManager.SendStatus.COMPLETED);
            message.setMessage(messageText);

            if (s.getMessageType() == MessageType.connected || s.getMessageType() == MessageType.disconnect)
                return;

            messages.add(message);
        } else {
            message.setMessage(messageText);

            message.setProgress(100.0f);
            message.setStatus(SocketManager.SendStatus.COMPLETED);
        }
        // saveHistory ignores text here, so only file, media and contact receipts are recorded.
        saveHistory("receiver", message, s);
        if (_callback != null)
            _callback.notificate(100.0f, message);
    }

    /**
     * FilePath reads the extension only from a file that exists, and a received file may not be on
     * disk yet (or at all, when it could not be stored), so the extension is then taken from the name.
     */
    private FilePath receivedFile(SocketData s) {
        FilePath filePath = new FilePath(s.getFilePath(context));
        // For example, a path ending in photo.jpg gives the extension ".jpg".
        if (filePath.extension == null)
            filePath.setExtension("." + MimeTypeMap.getFileExtensionFromUrl(Uri.fromFile(filePath).toString()));
        return filePath;
    }

    /**
     * Creates the message on the first progress report, with no text and with a null path list
     * when there is no file name. Progress then maps to status: -1 gives FAILED, 100 gives
     * COMPLETED, and anything else, such as 42.5, gives PROGRESS_UPDATE.
     */
    @Override
    public void receiveProgress(SocketData s, float progress) {
        if (s.getMessageType() != MessageType.disconnect)
            if (s.getMessageType() != MessageType.ping && s.getMessageType() != MessageType.pong) {
                XMessage message = checkMessageExisted(s.getMessageId());

                if (message == null) {
                    List<FilePath> filePaths = null;
                    if (s.getFileName() != null)
                        filePaths = Arrays.asList(receivedFile(s));
                    message = new XMessage("", s.getMessageType(), filePaths, false);
                    message.setMessageId(s.getMessageId());
                    message.setFileNames(s.getFileName() != null ? Arrays.asList(s.getFileName()) : null);
                    message.setFileSize(s.getFileSize());

                    if (s.getMessageType() == MessageType.connected || s.getMessageType() == MessageType.disconnect)
                        return;

                    messages.add(message);
                }
                message.setProgress(progress);
                message.setStatus(progress == -1.0f ? SocketManager.SendStatus.FAILED : progress == 100.0f ? SocketManager.SendStatus.COMPLETED : SocketManager.SendStatus.PROGRESS_UPDATE);
                if (_callback != null)
                    _callback.notificate(progress, message);
            }
    }

    @Override
    public void disconnected() {
        // The toast is posted to the main looper so it is shown on the main thread, whichever
        // thread reports the disconnect.
        new Handler(Looper.getMainLooper()).post(() -> Toast.makeText(context, Utils.getString(R.string.disconnect), Toast.LENGTH_SHORT).show());
        if (_callback != null)
            _callback.notificate(100, null);
    }

    /**
     * Adds one row per completed transfer to the history table, in the form HistoryFragment reads:
     * mode "sent" or "receiver", type image/video/music/file/contact, today's date as dateTime and
     * the contact's JSON in data. Text and control messages leave no row.
     */
    private synchronized void saveHistory(String mode, XMessage message, SocketData s) {
        String type;
        switch (message.getType()) {
            case photo:
                type = "image";
                break;
            case video:
            case music:
            case file:
            case contact:
                type = message.getType().name();
                break;
            default:
                return;
        }
        // Set.add returns false for a key already present, so each message id is recorded at most
        // once per mode; a sent and a received message with the same id each get a row.
        if (!savedHistory.add(mode + message.getMessageId()))
            return;
        String fileName;
        String path = "";
        String size = "";
        String data = null;
        // A contact keeps its JSON in data and takes the row's name from it. Gson gives null for
        // empty JSON, which leaves the name empty. Path and size stay empty strings.
        if (message.getType() == MessageType.contact) {
            data = message.getMessage();
            ContactModel contact = new Gson().fromJson(data, ContactModel.class);
            fileName = contact != null ? contact.name : "";
        } else {
            // Sent rows use the message's first path; received rows use the location the socket
            // data reports for the stored file.
            FilePath filePath = mode.equals("sent") ? message.getFilePaths().get(0) : new FilePath(s.getFilePath(context));
            fileName = filePath.getName();
            path = filePath.getAbsolutePath();
            size = StringUtil.readableFileSize(s.getFileSize());
        }
        // Stores the date only, in the default locale's medium style, with no time of day.
        String dateTime = DateFormat.getDateInstance(DateFormat.MEDIUM).format(new Date());
        new DBHelper(context).insertHistory(connectedUser != null ? connectedUser.getUserName() : "", fileName, size, path,
                type, dateTime, mode, data, null, "1");
    }

    /**
     * notificate with a null message signals a disconnect; pong is called when a pong message
     * arrives.
     */
    public interface INewMessageCallback {
        void notificate(float progress, XMessage message);

        void pong();
    }
}
