/*
 * Wraps a connected java.net.Socket as a client socket, caching its input and output streams once
 * in the constructor and returning those same streams afterwards; release tears the connection
 * down.
 */
package com.elrilin.sharex.connection_handlers.connection.wifi;

import com.elrilin.sharex.connection_handlers.connection.base.XClientSocket;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.Socket;

public class XWifiClientSocket extends XClientSocket {

    public static final int BLOCK = 65535;
    private Socket _socket;

    public XWifiClientSocket(Socket socket) throws IOException {
        _socket = socket;
        inputStream = socket.getInputStream();
        outputStream = socket.getOutputStream();
    }

    @Override
    public InputStream getReaderStream() throws IOException {
        return inputStream;
    }

    @Override
    public OutputStream getOutputStream() throws IOException {
        return outputStream;
    }

    @Override
    public String getIpAddress() {
        return _socket.getInetAddress().toString();
    }

    @Override
    public void release() {
        super.release();
        try {
            // If close throws, the stop call and the nulling are skipped and only the stack trace
            // is printed.
            _socket.close();
            super.stop();
            _socket = null;
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
}
