/*
 * Common contract for switching a connection on or off. It carries the shared permission rationale
 * text and dialog options, which are read from string resources when the interface is initialised.
 */
package com.elrilin.sharex.connection_handlers;

import com.elrilin.sharex.R;
import com.elrilin.sharex.util.Utils;
import com.nabinbhandari.android.permissions.Permissions;

public interface IConnectionHandler {

    String rationale = Utils.getString(R.string.rationale);
    Permissions.Options options = new Permissions.Options().setRationaleDialogTitle(Utils.getString(R.string.info))
                                    .setSettingsDialogTitle(Utils.getString(R.string.warning));
    /**
     * CHANGING means the switch finishes later, as in LocationHandler after it opens the settings
     * screen.
     */
    enum SWITCH_STATUS
    {
        OFF,
        CHANGING,
        ON;
    }
    enum TURNTYPE
    {
        ON,
        OFF
    }
    public SWITCH_STATUS turn(TURNTYPE type);
    public boolean isEnable();
}
