/*
 * Holds data about a Bluetooth peer. ConnectedDeviceModel pairs a BluetoothDevice with either a
 * GATT client or a GATT server handle, a DeviceType recording which one, and a ConnectedUser
 * profile. ConnectedUser stores the peer's name, avatar drawable entry name and IP. It converts
 * between drawable ids and entry names so the avatar can travel as text. Builder sets the device
 * and user, and then one of two Build overloads fixes the role.
 */
package com.elrilin.sharex.ui.discovery;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattServer;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.Log;

import com.elrilin.sharex.R;

public class ConnectedDeviceModel {
    private BluetoothDevice device;
    private BluetoothGattServer server;
    private BluetoothGatt client;
    private ConnectedUser user;
    private DeviceType type;

    public void setClient(final BluetoothGatt client) {
        this.client = client;
    }

    public void setDevice(final BluetoothDevice device) {
        this.device = device;
    }

    public void setServer(final BluetoothGattServer server) {
        this.server = server;
    }

    public void setType(final DeviceType type) {
        this.type = type;
    }

    public void setUser(final ConnectedUser user) {
        this.user = user;
    }

    public BluetoothDevice getDevice() {
        return this.device;
    }

    public BluetoothGatt getClient() {
        return this.client;
    }

    public BluetoothGattServer getServer() {
        return this.server;
    }

    public ConnectedUser getUser() {
        return this.user;
    }

    public DeviceType getType() {
        return this.type;
    }


    /**
     * Starts with an empty user, so getUser returns non-null unless setUser(null) is called.
     */
    public ConnectedDeviceModel(BluetoothDevice device) {
        this.device = device;
        user = new ConnectedUser();
    }

    /**
     * Records which handle the model holds: GattClient means client is set, GattServer means
     * server is set.
     */
    public enum DeviceType {
        GattServer,
        GattClient;
    }


    public static class ConnectedUser {
        private String userName;
        private String resourceName;
        private String ipAddress;
        private boolean connected;

        public void setConnected(final boolean connected) {
            this.connected = connected;
        }

        public void setIpAddress(final String ipAddress) {
            this.ipAddress = ipAddress;
        }

        public void setResourceName(final String resourceName) {
            this.resourceName = resourceName;
        }

        public void setUserName(final String userName) {
            this.userName = userName;
        }

        public String getUserName() {
            return this.userName;
        }

        public String getResourceName() {
            return this.resourceName;
        }

        public boolean isConnected() {
            return connected;
        }

        /**
         * Stores the entry name of a resource id, so R.drawable.male1 becomes "male1". When the id
         * cannot be resolved, such as 0, it stores "". Either way it returns what was stored.
         */
        public String setResourceName(Context context, int resource) {
            try {
                this.resourceName = context.getResources().getResourceEntryName(resource);
            } catch (Exception e) {
                this.resourceName="";
            }

            return  this.resourceName;

        }

        /**
         * Reverse of setResourceName: looks the drawable up by its stored name in this package. A
         * null or empty name, or a failed lookup, falls back to male1. A name with no matching
         * drawable gives id 0, whose getDrawable throws and is caught, so that case falls back
         * too.
         */
        public Drawable getDrawable(Context context) {
            try {
                if (resourceName != null && !resourceName.isEmpty()) {
                    int resource = context.getResources().getIdentifier(resourceName, "drawable", context.getPackageName());
                    return context.getResources().getDrawable(resource);
                }
            } catch (Exception e) {
                Log.e("ConnectedDeviceModel", "getDrawable: ", e);
            }

            return context.getResources().getDrawable(R.drawable.male1);
        }

        public String getIpAddress() {
            return ipAddress.replace("/", "");
        }
    }


    /**
     * Each Build overload sets one handle and the matching type and returns the same model
     * instance, so calling Build again changes and returns that one model.
     */
    public static class Builder {
        private ConnectedDeviceModel _model;

        public Builder(BluetoothDevice device) {
            _model = new ConnectedDeviceModel(device);
        }

        public Builder setUser(ConnectedUser user) {
            _model.setUser(user);
            return this;
        }

        public ConnectedDeviceModel Build(BluetoothGatt client) {
            _model.setClient(client);
            _model.setType(DeviceType.GattClient);
            return _model;
        }

        public ConnectedDeviceModel Build(BluetoothGattServer server) {
            _model.setServer(server);
            _model.setType(DeviceType.GattServer);
            return _model;
        }
    }


}
