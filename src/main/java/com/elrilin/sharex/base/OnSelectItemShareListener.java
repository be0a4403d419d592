/*
 * Callback that receives an ISelectedItem together with its new check state.
 */
package com.elrilin.sharex.base;

import com.elrilin.sharex.module.ISelectedItem;

public interface OnSelectItemShareListener {
    void onSelect(ISelectedItem item, boolean check);
}
