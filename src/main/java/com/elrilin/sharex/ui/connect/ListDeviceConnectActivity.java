/*
 * An activity shell whose layout id is 0 and whose view setup does nothing.
 */
package com.elrilin.sharex.ui.connect;

import com.elrilin.sharex.base.BaseActivity;

public class ListDeviceConnectActivity extends BaseActivity {

    @Override
    public int getLayoutId() {
        return 0;
    }

    @Override
    public void initViews() {

    }
}
