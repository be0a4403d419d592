/*
 * Callback through which the permission list reports whether its required radios are all on.
 */
package com.elrilin.sharex.ui.permission;

import com.elrilin.sharex.util.EnumUtil;

public interface IEnablePermissionAction {
    public void NotifyEnableAllPermissions(EnumUtil.SystemAction  action, Boolean isEnable);
    void dismissPermissionSheet();
}
