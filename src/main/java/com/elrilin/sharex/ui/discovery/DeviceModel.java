/*
 * Holds one Bluetooth peer for the discovery screens: the device plus a display name, image id,
 * avatar and an optional GATT connection, all as public mutable fields.
 */
package com.elrilin.sharex.ui.discovery;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.graphics.drawable.Drawable;

public class DeviceModel {
    public BluetoothDevice device;
    public int imageId;
    public String name;
    public Drawable avatar;
    public BluetoothGatt gatt;

    public DeviceModel(BluetoothDevice device, int imageId, String name) {
        this.device = device;
        this.imageId = imageId;
        this.name = name;
    }

    /**
     * Both shorter constructors leave imageId 0 and name empty rather than null; only this one
     * stores a GATT handle.
     */
    public DeviceModel(BluetoothDevice device, BluetoothGatt connectGatt) {
        this.device = device;
        this.imageId = 0;
        this.name = "";
        gatt = connectGatt;
    }

    public DeviceModel(BluetoothDevice device) {
        this.device = device;
        this.imageId = 0;
        this.name = "";
        this.gatt = null;
    }

    public enum BluetoothDeviceType {
        GattServer,
        GattClient
    }
}
