/*
 * A single shared instance owns the socket bound to port 2425. connectUDPSocket must run first so
 * that a daemon thread can loop in run. That loop parses each datagram as JSON into an
 * IPMSGProtocol and passes it to every listener in the order they were added. Sends are queued on
 * one worker thread and go out through the bound socket, or through a throwaway socket when none
 * is open. The loop ends when receive throws, for example once the socket is closed.
 */
package com.elrilin.sharex.socket.udp;

import android.content.Context;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Listens on one UDP port for IPMSGProtocol packets (sent as JSON) and hands each one to the
 * registered listeners on the receiving thread. A connect request (512) is answered with a reply
 * (513) to its sender before the listeners hear of it.
 */
public class UDPMessageListener implements Runnable {

    private static final String TAG = "UDPMessageListener";
    public static final int PORT = 2425;
    /**
     * Datagrams longer than this are cut to this length by receive.
     */
    private static final int BUFFER_LENGTH = 2048;

    private static UDPMessageListener instance;

    private final List<OnNewMsgListener> listeners = new CopyOnWriteArrayList<>();
    private final ExecutorService sendExecutor = Executors.newSingleThreadExecutor();
    private final Gson gson = new Gson();
    private DatagramSocket udpSocket;

    private UDPMessageListener() {
    }

    public static synchronized UDPMessageListener getInstance(Context context) {
        if (instance == null) {
            instance = new UDPMessageListener();
        }
        return instance;
    }

    public void addMsgListener(OnNewMsgListener listener) {
        // Duplicates are ignored. The copy-on-write list lets run iterate over the listeners while
        // others are added from another thread.
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    /**
     * Opens the port and starts the receiving thread; a second call while open does nothing.
     */
    public synchronized void connectUDPSocket() {
        if (udpSocket != null && !udpSocket.isClosed()) {
            return;
        }
        try {
            // The socket is created unbound so that reuse-address can be set before binding; the
            // setting has no effect once a socket is bound.
            udpSocket = new DatagramSocket(null);
            udpSocket.setReuseAddress(true);
            udpSocket.bind(new InetSocketAddress(PORT));
        } catch (IOException e) {
            Log.e(TAG, "connectUDPSocket: ", e);
            // The field is reset to null on failure, so a later call tries again and senders fall
            // back to a temporary socket.
            udpSocket = null;
            return;
        }
        Thread receiveThread = new Thread(this, TAG);
        receiveThread.setDaemon(true);
        receiveThread.start();
    }

    /**
     * Sends on a worker thread, since the callers run on the main thread.
     */
    public void sendUDPdata(IPMSGProtocol msg) {
        // The message is serialized on the caller's thread; only the network send moves to the
        // executor.
        final byte[] data = gson.toJson(msg).getBytes(StandardCharsets.UTF_8);
        sendExecutor.execute(() -> {
            // The field is read once, so the socket that is checked is the one that is used, even
            // if connectUDPSocket replaces the field meanwhile.
            DatagramSocket socket = udpSocket;
            boolean temporary = socket == null || socket.isClosed();
            try {
                if (temporary) {
                    socket = new DatagramSocket();
                }
                socket.send(new DatagramPacket(data, data.length, InetAddress.getByName(msg.targetIP), PORT));
            } catch (IOException e) {
                Log.e(TAG, "sendUDPdata: ", e);
            } finally {
                if (temporary && socket != null) {
                    socket.close();
                }
            }
        });
    }

    @Override
    public void run() {
        DatagramSocket socket = udpSocket;
        byte[] buffer = new byte[BUFFER_LENGTH];
        while (socket != null && !socket.isClosed()) {
            DatagramPacket packet = new DatagramPacket(buffer, buffer.length);
            try {
                socket.receive(packet);
            } catch (IOException e) {
                Log.e(TAG, "receive: ", e);
                break;
            }
            IPMSGProtocol msg;
            try {
                msg = gson.fromJson(new String(packet.getData(), 0, packet.getLength(), StandardCharsets.UTF_8), IPMSGProtocol.class);
            } catch (JsonParseException e) {
                Log.w(TAG, "not a packet of ours from " + packet.getAddress());
                continue;
            }
            if (msg == null) {
                continue;
            }
            if (msg.commandNo == 512) {
                IPMSGProtocol reply = new IPMSGProtocol();
                reply.senderIP = msg.targetIP;
                reply.targetIP = packet.getAddress().getHostAddress();
                reply.commandNo = 513;
                reply.packetNo = msg.packetNo;
                sendUDPdata(reply);
            }
            for (OnNewMsgListener listener : listeners) {
                listener.processMessage(msg);
            }
        }
    }

    public interface OnNewMsgListener {
        void processMessage(IPMSGProtocol pMsg);
    }
}
