/*
 * Adapts a connected BluetoothSocket to the base framing by taking its streams at construction, so
 * every send writes straight to the RFCOMM link.
 */
package com.elrilin.sharex.connection_handlers.connection.bluetooth;

import android.bluetooth.BluetoothSocket;

import com.elrilin.sharex.connection_handlers.connection.base.XClientSocket;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class XBluetoothClientSocket extends XClientSocket {
    private BluetoothSocket _socket;

    public XBluetoothClientSocket(BluetoothSocket socket) throws IOException {
        this._socket = socket;
        this.outputStream = socket.getOutputStream();
        this.inputStream = socket.getInputStream();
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
        // Returns the remote device's Bluetooth hardware address, which stands in here as its
        // identifying address.
        return _socket.getRemoteDevice().getAddress();
    }
}
