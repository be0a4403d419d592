package com.elrilin.sharex.eventbus;

import com.elrilin.sharex.module.FileState;
import com.elrilin.sharex.module.ISelectedItem;

/**
 * Posted when an item is ticked or unticked, so every screen and the shared selection map follow
 * the change.
 */
public class AddPathEvent {
    private final ISelectedItem item;
    private final boolean isAdd;
    private final FileState state;

    public AddPathEvent(ISelectedItem item, boolean isAdd, FileState state) {
        this.item = item;
        this.isAdd = isAdd;
        this.state = state;
    }

    public ISelectedItem getItem() {
        return item;
    }

    /**
     * Taken from the item, not the state, because contacts carry a state without a path.
     */
    public String getIdentity() {
        return item.getIdentity();
    }

    public boolean isAdd() {
        return isAdd;
    }
}
