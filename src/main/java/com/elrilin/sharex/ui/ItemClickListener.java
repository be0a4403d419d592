/*
 * Callback contract that passes the clicked view, its list position and whether the press was
 * long.
 */
package com.elrilin.sharex.ui;

import android.view.View;

public interface ItemClickListener {
    void onClick(View view, final int position, boolean isLongClick);
}
