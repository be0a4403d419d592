/*
 * Mutable state for one radio row: its handler, whether the current request needs it, and its last
 * known on flag and switch status. Both are seeded from the handler when the model is built.
 */
package com.elrilin.sharex.ui.permission;

import com.elrilin.sharex.connection_handlers.IConnectionHandler;

public class PermissionModel {
    public String Title;
    public PermissionType PermissionType;
    public boolean needToAcquire;
    public boolean IsEnable;
    public IConnectionHandler Handler;
    public IConnectionHandler.SWITCH_STATUS status;

    public PermissionModel(String title, PermissionType type, IConnectionHandler handler){
        Title=title;
        PermissionType=type;
        Handler=handler;
        IsEnable = handler.isEnable();
        needToAcquire=false;
        status =  IsEnable ? IConnectionHandler.SWITCH_STATUS.ON : IConnectionHandler.SWITCH_STATUS.OFF;
    }

}
