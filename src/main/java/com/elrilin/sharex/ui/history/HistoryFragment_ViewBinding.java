/*
 * Connects HistoryFragment's list, empty-state views, sent and received radio buttons, their group
 * and the refresh layout to its layout, and clears them on unbind. Each lookup also casts to the
 * declared class, so a view of another type fails as well.
 */
package com.elrilin.sharex.ui.history;

import android.view.View;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.elrilin.sharex.R;

/**
 * Binds the fragment's view fields from its layout; each view is required, so a missing id fails
 * at bind time.
 */
public class HistoryFragment_ViewBinding implements Unbinder {
    private HistoryFragment target;

    @UiThread
    public HistoryFragment_ViewBinding(HistoryFragment target, View source) {
        this.target = target;

        target.recyclerView = Utils.findRequiredViewAsType(source, R.id.recyclerview, "field 'recyclerView'", RecyclerView.class);
        target.txtNoData = Utils.findRequiredViewAsType(source, R.id.txtNoData, "field 'txtNoData'", TextView.class);
        // The field receiveText is filled from the id receivedText. The names differ, so a rename
        // must change both sides.
        target.sentText = Utils.findRequiredViewAsType(source, R.id.sentText, "field 'sentText'", RadioButton.class);
        target.receiveText = Utils.findRequiredViewAsType(source, R.id.receivedText, "field 'receiveText'", RadioButton.class);
        target.swipeLayout = Utils.findRequiredViewAsType(source, R.id.pullToRefresh, "field 'swipeLayout'",
                SwipeRefreshLayout.class);
        target.imgNodata = Utils.findRequiredViewAsType(source, R.id.imgNodata, "field 'imgNodata'", ImageView.class);
        // radioGroup comes from the id toggle, a name that does not match the field.
        target.radioGroup = Utils.findRequiredViewAsType(source, R.id.toggle, "field 'radioGroup'", RadioGroup.class);
    }

    @Override
    @CallSuper
    public void unbind() {
        HistoryFragment target = this.target;
        // Unbinding twice throws, because target is cleared on the first call.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        // After these lines the fragment holds none of its views, so its code must not use these
        // fields until it binds again.
        target.recyclerView = null;
        target.txtNoData = null;
        target.sentText = null;
        target.receiveText = null;
        target.swipeLayout = null;
        target.imgNodata = null;
        target.radioGroup = null;
    }
}
