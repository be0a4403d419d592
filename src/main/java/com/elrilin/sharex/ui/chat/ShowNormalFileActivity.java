/*
 * Shows the activity_show_normal_file layout with no further setup, since initViews is empty.
 */
package com.elrilin.sharex.ui.chat;

import com.elrilin.sharex.R;
import com.elrilin.sharex.base.BaseActivity;

public class ShowNormalFileActivity extends BaseActivity {

    @Override
    public int getLayoutId() {
        return R.layout.activity_show_normal_file;
    }

    @Override
    public void initViews() {

    }
}
