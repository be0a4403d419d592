/*
 * Listens for TCP clients on the fixed port 7078: the constructor binds the port, accept blocks
 * until a peer connects and wraps it as an XWifiClientSocket, and stop closes the listener.
 */
package com.elrilin.sharex.connection_handlers.connection.wifi;

import com.elrilin.sharex.connection_handlers.connection.IXClientSocket;
import com.elrilin.sharex.connection_handlers.connection.base.XServerSocket;

import java.io.IOException;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.ArrayList;

public class XWifiServerSocket extends XServerSocket {

    public static final int SERVER_PORT = 7078;


    private ServerSocket _socket;


    public XWifiServerSocket() throws IOException {
        super();
        // Binding throws IOException here if the port is already taken.
        _socket = new ServerSocket(SERVER_PORT);
        _sockets = new ArrayList<>();
    }

    @Override
    public void stop() throws IOException {
        super.stop();
        if (_socket != null) {
            // Closing the listener makes a thread blocked in accept throw a SocketException.
            _socket.close();
        }
    }

    @Override
    public IXClientSocket accept() throws IOException {
        super.accept();

        Socket socket = _socket.accept();
        return new XWifiClientSocket(socket);
    }

    @Override
    public boolean isClosed() {
        return _socket.isClosed();
    }
}
