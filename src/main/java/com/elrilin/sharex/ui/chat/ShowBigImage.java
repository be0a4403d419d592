/*
 * Shows the activity_show_big_image layout; initViews sets nothing up, so the screen is only that
 * layout.
 */
package com.elrilin.sharex.ui.chat;

import com.elrilin.sharex.R;
import com.elrilin.sharex.base.BaseActivity;

public class ShowBigImage extends BaseActivity {

    @Override
    public int getLayoutId() {
        return R.layout.activity_show_big_image;
    }

    @Override
    public void initViews() {

    }
}
