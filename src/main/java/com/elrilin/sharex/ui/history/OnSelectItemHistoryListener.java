/*
 * Callback receiving a history row and whether it was selected or cleared.
 */
package com.elrilin.sharex.ui.history;

import com.elrilin.sharex.ui.history.model.History;

public interface OnSelectItemHistoryListener {
    void onSelect(History file, boolean isSelect);
}
