/*
 * Radios a permission request can ask for. Only HOTSPOT has no row.
 */
package com.elrilin.sharex.ui.permission;

public enum PermissionType {
    BLUETOOTH,
    WIFI,
    HOTSPOT,
    LOCATION
}
