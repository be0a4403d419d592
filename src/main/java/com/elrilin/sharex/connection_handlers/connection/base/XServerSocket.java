/*
 * Holds the accepted client connections of a server and the single ServerThread that accepts them,
 * and shares a Handler and an IReceiverHandler with them. Subclasses must fill _sockets and
 * _handler, which the base constructor leaves unset. stop() shuts every client down before the
 * accept thread.
 */
package com.elrilin.sharex.connection_handlers.connection.base;

import android.os.Handler;

import com.elrilin.sharex.connection_handlers.connection.IReceiverHandler;
import com.elrilin.sharex.connection_handlers.connection.IXClientSocket;
import com.elrilin.sharex.connection_handlers.connection.IXServerSocket;
import com.elrilin.sharex.connection_handlers.connection.SocketInfo;

import java.io.IOException;
import java.util.ArrayList;

public abstract class XServerSocket implements IXServerSocket {
    protected ArrayList<SocketInfo> _sockets;
    protected Handler _handler;
    protected IXServerSocket.ServerThread serverThread;
    private IReceiverHandler _notiHandler;

    public XServerSocket() throws IOException {
    }

    @Override
    public void stop() throws IOException {
        for (SocketInfo socket : _sockets) {
            socket.socket.stop();
        }

        if (serverThread != null) {
            serverThread.setStopped(true);
            serverThread.interrupt();
        }
    }

    @Override
    public IXClientSocket accept() throws IOException {
        // Returns null here; a subclass such as XBluetoothServerSocket supplies the real
        // connection.
        return null;
    }

    @Override
    public IXServerSocket.ServerThread getCurrentThread() {
        return serverThread;
    }

    @Override
    public void StartAccept() {
        // Creates and starts the thread only once; later calls do nothing while a thread reference
        // is held.
        if (serverThread == null) {
            serverThread = new IXServerSocket.ServerThread(this);
            serverThread.start();
        }
    }

    @Override
    public IReceiverHandler setHandler(IReceiverHandler handler) {
        return _notiHandler = handler;
    }

    @Override
    public IReceiverHandler getReceiverHandler() {
        return _notiHandler;
    }

    @Override
    public ArrayList<SocketInfo> getSockets() {
        return _sockets;
    }

    @Override
    public void setSocket(IXClientSocket _socket) {
        // Wraps the client in a new SocketInfo, so adding the same client twice gives two entries.
        SocketInfo info = new SocketInfo();
        info.socket = _socket;
        _sockets.add(info);
    }

    @Override
    public Handler getHandler() {
        return _handler;
    }
}
