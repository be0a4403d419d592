/*
 * Serializable holder that pairs a data type tag with a string message.
 */
package com.elrilin.sharex.ui.discovery;

import java.io.Serializable;

public class GattDataModel implements Serializable {
    public enum DataType {
        message, user_info, hotspot_info
    }

    public DataType type;
    public String message;
}
