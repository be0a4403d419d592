/*
 * AsyncTask that stores a Context, a Handler and a BluetoothDevice; its background step returns
 * true without using any of them.
 */
package com.elrilin.sharex.ui.discovery;

import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Handler;

public class ConnectDeviceAsync extends AsyncTask<Void , Void , Boolean> {
    private Handler _handler;
    private BluetoothDevice _device;
    private Context _context;

    public ConnectDeviceAsync(Context context, Handler handler, BluetoothDevice device) {
        _handler = handler;
        _device = device;
        _context = context;
    }

    @Override
    protected Boolean doInBackground(Void... voids) {

        return true;
    }
}
