/*
 * Listens for Bluetooth peers as soon as it is built, registering an RFCOMM service record under
 * NAME_SECURE and SERVER_UUID. Each accepted BluetoothSocket is wrapped in an
 * XBluetoothClientSocket.
 */
package com.elrilin.sharex.connection_handlers.connection.bluetooth;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothServerSocket;
import android.os.Handler;

import com.elrilin.sharex.connection_handlers.connection.IXClientSocket;
import com.elrilin.sharex.connection_handlers.connection.base.XServerSocket;

import java.io.IOException;
import java.util.ArrayList;
import java.util.UUID;

public class XBluetoothServerSocket extends XServerSocket {
    public static final UUID SERVER_UUID = UUID.fromString("a21a29bd-7556-45d9-aaee-c413d2e8b0ff");
    public static final UUID SERVER_DATA_UUID = UUID.fromString("a21a29bd-7556-45d9-aaee-c413d2e8b0fe");
    final String NAME_SECURE = "XShare_Bluetooth";
    private BluetoothServerSocket _socket;

    public XBluetoothServerSocket(Handler handler) throws IOException {
        // Listening starts here, before _sockets and _handler are set.
        this._socket = BluetoothAdapter.getDefaultAdapter().listenUsingRfcommWithServiceRecord(NAME_SECURE, SERVER_UUID);
        this._sockets = new ArrayList<>();
        this._handler = handler;
    }

    @Override
    public void stop() throws IOException {
        // The client sockets and the accept thread stop first; closing the listening socket after
        // that makes a blocked accept() throw.
        super.stop();
        if (_socket != null) {
            _socket.close();
        }
    }

    @Override
    public boolean isClosed() {
        return false;
    }

    @Override
    public IXClientSocket accept() throws IOException {
        // Blocks until a peer connects.
        return new XBluetoothClientSocket(_socket.accept());
    }
}
