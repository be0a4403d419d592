/*
 * Manages peer connections for chat and file transfer over Wi-Fi or Bluetooth, with one static
 * manager for each transport and one for the transport chosen last. Each manager owns a server
 * socket that accepts incoming connections and a list of outgoing client sockets that getSocket
 * reuses or opens on demand. Incoming frames and progress reports from every socket go through the
 * shared receiverHandler to the registered ConnectionCallback. Callers must run initInstance
 * before getInstance or setCallback. A file batch is spread over up to MAX_THREAD parallel
 * sockets, each of which pulls the next waiting message when its current send ends.
 */
package com.elrilin.sharex.connection_handlers.connection;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.os.Build;
import android.util.Log;

import com.elrilin.sharex.R;
import com.elrilin.sharex.connection_handlers.connection.base.XClientSocket;
import com.elrilin.sharex.connection_handlers.connection.base.XServerSocket;
import com.elrilin.sharex.connection_handlers.connection.bluetooth.XBluetoothClientSocket;
import com.elrilin.sharex.connection_handlers.connection.bluetooth.XBluetoothServerSocket;
import com.elrilin.sharex.connection_handlers.connection.wifi.XWifiClientSocket;
import com.elrilin.sharex.connection_handlers.connection.wifi.XWifiServerSocket;
import com.elrilin.sharex.hotspot.WifiUtils;
import com.elrilin.sharex.module.FilePath;
import com.elrilin.sharex.ui.MainActivity;
import com.elrilin.sharex.ui.chat.models.XMessage;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.core.Observable;
import io.reactivex.rxjava3.observers.DefaultObserver;
import io.reactivex.rxjava3.schedulers.Schedulers;

import java.io.IOException;
import java.net.InetAddress;
import java.net.Socket;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.locks.ReentrantLock;

import javax.net.SocketFactory;

public class SocketManager {

    /**
     * Upper bound on how many client sockets one file batch opens and sends on at the same time.
     */
    public static final int MAX_THREAD = 4;
    /**
     * Read from app resources when the class loads, so MainActivity must already have a context at
     * that point.
     */
    private static final String TAG = MainActivity.getContext().getString(R.string.socket_manager);
    private static SocketManager bluetoothSocketManager;
    private static SocketManager wifiSocketManager;
    /**
     * Transport chosen by the last initInstance call; getInstance uses it to pick a manager and
     * getSocket uses it to pick how to connect.
     */
    private static boolean isBluetooth;
    private ConnectionCallback connectionCallback;
    Map<String, Map<String, Integer>> maskListFile = new HashMap<String, Map<String, Integer>>();
    public boolean isSendingJob() {
        return isSendingJob;
    }

    /**
     * Taken by startNewFile while it picks the next waiting message from the shared mask.
     */
    private final ReentrantLock lock = new ReentrantLock();
    List<Socket> sockets = new ArrayList<>();
    /**
     * Outgoing sockets opened by getSocket, which scans them for reuse; closeSocket and
     * clearAllSocket search or empty the same list.
     */
    List<XClientSocket> clientSockets = new ArrayList<XClientSocket>();
    /**
     * Set when an async file batch starts and cleared by the sending code once there is nothing
     * left to send or no socket could be opened.
     */
    private boolean isSendingJob = false;
    private interface SendCallback {
        void sendDone(FilePath file, XClientSocket clientSocket);
    }

    /**
     * Creates the transport's server socket and attaches receiverHandler, so frames on accepted
     * connections follow the same path as frames on outgoing sockets.
     */
    public SocketManager(boolean isBluetooth) {
        try {
            if (serverSocket == null) {
                if (isBluetooth)
                    serverSocket = new XBluetoothServerSocket(null);
                else serverSocket = new XWifiServerSocket();
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        serverSocket.setHandler(receiverHandler);
    }

    /**
     * Shared by the server socket and every client socket started in getSocket, so all incoming
     * traffic and progress funnels through here.
     */
    private IReceiverHandler receiverHandler = new IReceiverHandler() {

        @Override
        public void handler(IXClientSocket clientSock, Object msg, SocketData header) {
            Log.e(TAG, "Manager received msgType: " + header.messageType.toString());
            // A ping is answered with a pong sent to the connected user's stored address on the
            // Wi-Fi server port, not through the socket the ping came in on.
            if (header.messageType == MessageType.ping) {
                send(MessageType.pong, null, MainActivity.getContext().getString(R.string.pong), MainActivity.connectedUserInfo.getUserName(), MainActivity.connectedUserInfo.getIpAddress(), XWifiServerSocket.SERVER_PORT, null, UUID.randomUUID().toString());
            } else if (msg instanceof String) {
                String t = (String) msg;
                Log.e("AccessPointView", "receiveMessage: " + t + (connectionCallback != null));
                if (connectionCallback != null)
                    connectionCallback.receiveMessage(header, t);
            }
        }

        @Override
        public void progressUpdate(float progress, SocketData socketData) {
            // Ping and pong frames are internal keep-alives, so their progress never reaches the
            // UI callback.
            if (socketData != null && socketData.getMessageType() != MessageType.ping && socketData.getMessageType() != MessageType.pong)
                connectionCallback.receiveProgress(socketData, progress);
        }

        @Override
        public void progressUpdateSending(float progress, SocketData socketData) {
            if (socketData != null && socketData.getMessageType() != MessageType.ping && socketData.getMessageType() != MessageType.pong) {
                // Any value below 100 counts as still sending; for example 99.5 gives SENDING and
                // 100 gives COMPLETED.
                if (progress < 100)
                    connectionCallback.sendStatus(progress, SendStatus.SENDING, socketData);
                else
                    connectionCallback.sendStatus(progress, SendStatus.COMPLETED, socketData);
            }
        }

        // Reports a disconnect only when the server has no accepted sockets left and getSocket
        // cannot find or reopen a connection to the same peer. A successful reconnect therefore
        // hides the drop from the callback.
        @Override
        public void disconnected(IXClientSocket clientSock) {
            serverSocket.getSockets();
            if (serverSocket.getSockets().size() == 0 && getSocket(clientSock.getIpAddress(), XWifiServerSocket.SERVER_PORT, null, 0) == null) {
                if (connectionCallback != null)
                    connectionCallback.disconnected();
            }
        }

        @Override
        public void pingResult(boolean result) {
            // A failed ping counts as a lost connection; a successful one is ignored.
            if (!result) {
                connectionCallback.disconnected();
            }
        }
    };

    private XServerSocket serverSocket;

    /**
     * Releases the Wi-Fi manager's client sockets but leaves its server socket running.
     */
    public static void closeAllSocket() {
        wifiSocketManager.clearAllSocket();
    }

    /**
     * Fully tears down the Wi-Fi manager: client sockets are released, the server stops accepting,
     * and the static reference is dropped so the next initInstance builds a new one.
     */
    public static void resetManager() {
        if (wifiSocketManager != null) {
            wifiSocketManager.clearAllSocket();
            try {
                wifiSocketManager.serverSocket.stop();
            } catch (IOException e) {
                e.printStackTrace();
            }
            wifiSocketManager = null;
        }

    }

    /**
     * Exceptions from release are caught around the whole loop, so one failing socket stops the
     * loop and the list is left uncleared.
     */
    private void clearAllSocket() {

        try {
            if (clientSockets.size() > 0) {
                for (XClientSocket socket : clientSockets) {
                    socket.release();
                }
                clientSockets.clear();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Stored socket addresses carry a leading slash, so the plain address is prefixed before
     * comparing. If a match is found, a background thread optionally notifies the peer and then
     * resets the whole Wi-Fi manager, not just this socket.
     */
    public void closeSocket(String ipAddress, boolean sendStatus) {
        if (clientSockets.size() > 0) {
            XClientSocket sockClient = null;
            for (XClientSocket socket : clientSockets) {
                if (socket.getIpAddress().equals("/" + ipAddress)) {
                    sockClient = socket;
                    break;
                }
            }

            if (sockClient != null) {
                XClientSocket finalSockClient = sockClient;
                new Thread() {
                    @Override
                    public void run() {
                        if (sendStatus) {
                            finalSockClient.sendDisconnect();
                        }
                        resetManager();
                    }
                }.start();

            }
        }
    }

    public void setCallBack(ConnectionCallback callBack) {
        connectionCallback = callBack;
    }

    /**
     * Wi-Fi always gets a fresh manager: any old one is torn down first so its server port is
     * released before the new server starts accepting. A Bluetooth manager is built once and then
     * reused, with only its callback replaced.
     */
    public static SocketManager initInstance(boolean isBluetooth, ConnectionCallback connectionCallback) {
        SocketManager.isBluetooth = isBluetooth;
        if (!isBluetooth) {
            if (wifiSocketManager != null) {
                wifiSocketManager.clearAllSocket();
                try {
                    wifiSocketManager.serverSocket.stop();
                } catch (IOException e) {
                    e.printStackTrace();
                }
                wifiSocketManager = null;
            }
            wifiSocketManager = new SocketManager(isBluetooth);
            wifiSocketManager.setCallBack(connectionCallback);
            wifiSocketManager.serverSocket.StartAccept();
            Log.e(TAG, "Manager created");
            return wifiSocketManager;
        } else if (bluetoothSocketManager == null) {
            bluetoothSocketManager = new SocketManager(isBluetooth);
            bluetoothSocketManager.serverSocket.StartAccept();
        }
        bluetoothSocketManager.setCallBack(connectionCallback);
        return bluetoothSocketManager;
    }

    public static SocketManager getInstance() {
        return !isBluetooth ? wifiSocketManager : bluetoothSocketManager;
    }

    /**
     * Replaces the callback on whichever manager getInstance returns for the current transport.
     */
    public static SocketManager setCallback(ConnectionCallback connectionCallback) {
        SocketManager manager = getInstance();
        manager.setCallBack(connectionCallback);
        return manager;
    }

    /**
     * Returns a cached socket for this peer if one is available. Otherwise it opens, registers and
     * starts listening on a new one. Returns null when connecting fails or too many sockets
     * already exist for the address. Send threads call it at once, so one runs at a time.
     */
    private synchronized XClientSocket getSocket(String ipAddress, int port, BluetoothDevice device, int index) {
        XClientSocket sockClient = null;
        for (XClientSocket socket : clientSockets) {
            if (socket != null && socket.getIpAddress().equals("/" + ipAddress) && socket.isAvailable()) {
                // Index 0 accepts any available socket to the peer. A positive index, used by
                // batch sends, only accepts sockets whose own index is positive.
                if (index == 0 || (index > 0 && socket.getIndex() > 0)) {
                    sockClient = socket;
                    break;
                }
            }
        }
        if (sockClient == null) {
            try {
                if (isBluetooth) {
                    // Bluetooth connects to the RFCOMM service the server side registers under
                    // SERVER_UUID; ipAddress plays no part in this branch.
                    BluetoothSocket clientSocket = device.createRfcommSocketToServiceRecord(XBluetoothServerSocket.SERVER_UUID);
                    sockClient = new XBluetoothClientSocket(clientSocket);
                } else {
                    int countIp = 0;
                    for (XClientSocket socket : clientSockets) {
                        if (socket.getIpAddress().equals(ipAddress)) {
                            countIp++;
                        }
                    }
                    // Caps the number of parallel connections counted against one address.
                    if (countIp > 5) {
                        return null;
                    }
                    InetAddress serverIp = InetAddress.getByName(ipAddress);
                    Socket client = null;
                    int countTry = 5;
                    // Up to five connection attempts, each failure followed by a one-second sleep,
                    // so an unreachable peer costs about five seconds before null is returned.
                    while (countTry > 0) {
                        if (port == 0) {
                            port = XWifiServerSocket.SERVER_PORT;
                        }
                        try {
                            // On Android Q and later, when WifiUtils holds a network instance, its
                            // socket factory is used so the socket is created through that
                            // network.
                            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q && WifiUtils.networkInstance != null)
                                client = WifiUtils.networkInstance.getSocketFactory().createSocket(serverIp, port);
                            else
                                client = SocketFactory.getDefault().createSocket(serverIp, port);
                            break;
                        } catch (Exception e) {
                            countTry--;
                            Thread.sleep(1000);
                            Log.e("SocketManager", "Conect Socket", e);
                        }
                    }
                    if (client == null) {
                        return null;
                    }
                    // Busy-waits in 10 ms steps until the socket reports connected before wrapping
                    // it.
                    while (!client.isConnected()) {
                        try {
                            Thread.sleep(10);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                    }

                    sockClient = new XWifiClientSocket(client);
                    sockClient.setAvailable(true);
                }
                // The receive thread is started before the socket is listed, so replies can arrive
                // through receiverHandler as soon as another caller reuses it.
                sockClient.setReceiverThread(null, receiverHandler).start();
                clientSockets.add(sockClient);
            } catch (Exception e) {
                Log.e("Socket Client", "Can't init socket", e);
                return null;
            }
        }
        return sockClient;
    }

    /**
     * Only the async path does anything. isSendingJob stays true until startNewFile finds no
     * waiting files, no socket to the peer can be opened or the setup thread is interrupted.
     */
    public void sendFilesMessages(List<XMessage> messageList, String senderName, String ipAddress, int port, BluetoothDevice device, boolean async) {
        if (async) {
            isSendingJob = true;
            sendFilesAsync(messageList, senderName, ipAddress, port, device);
        }
    }

    /**
     * Every path delegates to the eight-argument send, so the async flag does not change the
     * outcome.
     */
    public String send(MessageType msgType, List<FilePath> filePathList, String message, String senderName, String ipAddress, int port, BluetoothDevice device, String messageID, boolean async) {
        if (async) {
            switch (msgType) {
                case text:
                case contact:
                case connected:
                case ping:
                case pong:
                    return send(msgType, filePathList, message, senderName, ipAddress, port, device, messageID);
                default:
                    break;
            }
        }
        return send(msgType, filePathList, message, senderName, ipAddress, port, device, messageID);
    }

    /**
     * Returns the message ID at once, before any data is written; connecting and sending happen on
     * a new thread and are silently dropped if no socket can be obtained.
     */
    public String send(MessageType msgType, List<FilePath> filePathList, String message, String senderName, String ipAddress, int port, BluetoothDevice device, String messageID) {
        Log.d("SocketManager:", message);
        new Thread() {
            @Override
            public void run() {
                XClientSocket socket = getSocket(ipAddress, port, device, 0);
                if (socket == null) {
                    return;
                }
                switch (msgType) {
                    case text:
                        socket.send(message, senderName, messageID, MessageType.text);
                        break;
                    case contact:
                    case photo:
                    case video:
                    case file:
                    case music:
                        // Each file in the list is sent in turn on the same socket under the one
                        // message ID.
                        for (FilePath filePath : filePathList) {
                            socket.sendFile(filePath, senderName, filePath.getName(), messageID);
                        }
                        break;
                    case connected:
                        socket.send(message, senderName, messageID, MessageType.connected);
                        break;
                    case ping:
                        socket.send(message, senderName, messageID, MessageType.ping);
                        break;
                    case pong:
                        socket.send(message, senderName, messageID, MessageType.pong);
                        break;
                    default:
                        break;

                }
            }
        }.start();
        return messageID;
    }

    /**
     * Runs setup on a new thread so the caller never blocks while connections are opened. The
     * method always returns true; failures show up only through isSendingJob and callbacks.
     */
    private boolean sendFilesAsync(List<XMessage> fileMessages, String senderName, String ipAddress, int port, BluetoothDevice device) {
        new Thread() {
            @Override
            public void run() {
                // Tracks each message's state by ID: -1 means waiting, a socket index means
                // assigned, and 4 means its send has ended.
                Map<String, Integer> mask = new HashMap<>();
                for(int i = 0; i < fileMessages.size(); i++){
                    mask.put(fileMessages.get(i).getMessageId(), -1);
                }
                // With 3 files, minThread is 3, so at most three sockets are opened. With 10 files
                // the cap is MAX_THREAD, 4.
                int minThread = Math.min(fileMessages.size(), MAX_THREAD);
                List<XClientSocket> sockets = new ArrayList<>();
                boolean retry;
                do {
                    retry = false;
                    // A retry round opens only the sockets still missing.
                    int opened = sockets.size();
                    for (int i = opened; i < minThread; i++) {
                        XClientSocket socket = getSocket(ipAddress, port, device, i + 1);
                        if (socket == null){
                            // retry while too few sockets could be opened
                            retry = sockets.size() <= Math.max(1, minThread / 2);
                            continue;
                        }
                        sockets.add(socket);
                    }
                    try {
                        // The longer pause gives the peer time to accept before the missing
                        // sockets are tried again.
                        if (retry) Thread.sleep(1500);
                        else Thread.sleep(500);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                        isSendingJob = false;
                        return;
                    }
                    // A round that opens no further socket ends the retries: the peer cannot be
                    // reached.
                    if (!retry || sockets.size() == opened) break;

                } while (true);
                if(sockets.size() > 0) {
                    // sockets holds at most minThread entries, which never exceeds the message
                    // count, so fileMessages.get(i) stays in range. Message i is the first one
                    // given to socket i.
                    int countThread = sockets.size();

                    for (int i = 0; i < countThread; i++) {
                        XMessage file = fileMessages.get(i);
                        mask.put(file.getMessageId(), i);
                        String MessageId = file.getMessageId();
                        sockets.get(i).setMessageId(MessageId);
                        FilePath filePath = null;
                        if (file.getFilePaths() != null && !file.getFilePaths().isEmpty())
                            filePath = file.getFilePaths().get(0);
                        // The callback marks the message done and chains the same socket onto the
                        // next waiting message, so each socket works through the queue one file at
                        // a time.
                        processSendFileAsync(sockets.get(i), file.getMessage(), senderName, filePath, MessageId, file.getType(), new SendCallback() {
                            @Override
                            public void sendDone(FilePath file, XClientSocket socket) {
                                mask.put(MessageId, 4);
                                startNewFile(socket, senderName, fileMessages, mask);
                            }
                        });
                    }
                } else {
                    isSendingJob = false;
                }
            }
        }.start();
        return true;
    }

    /**
     * Runs each time a socket finishes a message. It claims the first message still marked -1 for
     * this socket, tags it with the socket's index and starts sending it. When none is waiting, it
     * clears isSendingJob and returns false, ending that socket's chain.
     */
    private boolean startNewFile(XClientSocket socket, String senderName, List<XMessage> fileMessages, Map<String, Integer> mask) {
        lock.lock();
        XMessage mInfo = null;
        int fileIndex = 0;
        for (XMessage fileMessage : fileMessages) {
            // Messages are claimed in list order, so files are started in roughly the order given
            // even with several sockets.
            if (mask.get(fileMessage.getMessageId()) == -1) {
                mInfo = fileMessage;
                mask.put(mInfo.getMessageId(), socket.getIndex());
                break;
            }
            fileIndex++;
        }
        if (mInfo == null) {
            fileIndex = -1;
            for (int i = 0; i < fileMessages.size() && mask.get(fileMessages.get(i).getMessageId()) == 4; i++) {
            }
        }
        if (fileIndex < 0) {
            isSendingJob = false;
            return false;
        }
        // fileIndex counts the messages skipped before the claimed one, so it points at mInfo in
        // the list.
        XMessage msg = fileMessages.get(fileIndex);
        FilePath filePath = null;
        if (msg.getFilePaths() != null && !msg.getFilePaths().isEmpty()) {
            filePath = msg.getFilePaths().get(0);
        }
        // The completion callback marks this message done and recurses into startNewFile, which
        // keeps the chain going until the queue is empty.
        processSendFileAsync(socket, msg.getMessage(), senderName, filePath, msg.getMessageId(), msg.getType(), new SendCallback() {
            @Override
            public void sendDone(FilePath file, XClientSocket socket) {
                mask.put(msg.getMessageId(), 4);
                startNewFile(socket, senderName, fileMessages, mask);
            }
        });
        return true;
    }

    /**
     * defer delays the blocking send until subscription, so it runs on whatever scheduler the
     * caller subscribes on rather than on the calling thread. Contact messages go as text with
     * their message body; every other type is sent as a file from filePath.
     */
    private Observable<Boolean> sendObs(XClientSocket socket, String fileMsg, String senderName, FilePath filePath, String messageID, MessageType msgType) {
        if (msgType == MessageType.contact) {
            return Observable.defer(() -> {
                return Observable.just(socket.send(fileMsg, senderName, messageID, msgType));
            });
        } else
            return Observable.defer(() -> {
                return Observable.just(socket.sendFile(filePath, senderName, filePath.getName(), messageID));
            });
    }

    /**
     * The send runs on the IO scheduler and its completion is delivered on the main thread. An
     * error is reported as a failed send (progress -1) and, like completion, starts the next file.
     */
    private void processSendFileAsync(XClientSocket socket, String fileMsg, String senderName, FilePath filePath, String messageID, MessageType messageType, SendCallback callback) {
        sendObs(socket, fileMsg, senderName, filePath, messageID, messageType)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new DefaultObserver<Boolean>() {
                    @Override
                    public void onNext(Boolean aBoolean) {

                    }

                    @Override
                    public void onError(Throwable e) {
                        // Builds a one-off SocketData for the failed message, with file size 0
                        // when there is no path. Because -1 is below 100, progressUpdateSending
                        // delivers it with status SENDING, and the negative progress marks the
                        // failure.
                        receiverHandler.progressUpdateSending(-1f, SocketData.builder().sender(senderName).messageId(messageID)
                                .messageType(messageType).fileSize(filePath != null ? filePath.length() : 0).build());
                        if (callback != null) callback.sendDone(filePath, socket);
                    }

                    @Override
                    public void onComplete() {

                        // onNext ignores the send's result, so completion alone moves the chain to
                        // the next file.
                        if (callback != null) callback.sendDone(filePath, socket);
                    }
                });
    }

    public enum SendStatus {
        SENDING,
        COMPLETED,
        PROGRESS_UPDATE,
        FAILED
    }

    /**
     * Implemented by the UI layer. All methods are called from receiverHandler, and sendStatus
     * also receives batch-send failures.
     */
    public interface ConnectionCallback {
        void sendStatus(float progress, SendStatus responStatus, SocketData socketData);

        void receiveMessage(SocketData socketData, String content);

        void receiveProgress(SocketData socketData, float progress);

        void disconnected();
    }


}
