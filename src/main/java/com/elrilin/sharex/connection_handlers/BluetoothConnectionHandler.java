/*
 * Switches the default Bluetooth adapter on or off. turn reports ON or OFF straight from the
 * requested type, even on a device without an adapter, while isEnable reads the adapter's real
 * state.
 */
package com.elrilin.sharex.connection_handlers;

import android.bluetooth.BluetoothAdapter;

import androidx.fragment.app.FragmentActivity;

public class BluetoothConnectionHandler implements IConnectionHandler {
    private FragmentActivity _activity;
    private BluetoothAdapter _adapter;

    public BluetoothConnectionHandler(FragmentActivity activity){
        _activity = activity;
        // getDefaultAdapter returns null on devices without Bluetooth, which is why every use
        // checks for null.
        _adapter = BluetoothAdapter.getDefaultAdapter();
    }

    @Override
    public SWITCH_STATUS turn(TURNTYPE type) {
        if(type == TURNTYPE.ON) {
            if (_adapter != null) {
                _adapter.enable();
            }

            return SWITCH_STATUS.ON;
        }

        if(_adapter != null){
            _adapter.disable();
        }

        return SWITCH_STATUS.OFF;
    }

    @Override
    public boolean isEnable() {
        return _adapter != null && _adapter.isEnabled();
    }
}
