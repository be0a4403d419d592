/*
 * Binds FileFragment's four view fields to views found by id in the given root view, and clears
 * them again in unbind. The constructor needs the inflated layout as source, and unbind may run
 * only once, since a second call throws IllegalStateException.
 */
package com.elrilin.sharex.ui.file;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.elrilin.sharex.R;

public class FileFragment_ViewBinding implements Unbinder {
    private FileFragment target;

    @UiThread
    public FileFragment_ViewBinding(FileFragment target, View source) {
        this.target = target;

        // Each lookup fails when the id is missing or holds another view type; the string names
        // the field in that error.
        target.rcvFile = Utils.findRequiredViewAsType(source, R.id.rcvFile, "field 'rcvFile'", RecyclerView.class);
        target.tvPath = Utils.findRequiredViewAsType(source, R.id.tvPath, "field 'tvPath'", TextView.class);
        target.llBack = Utils.findRequiredViewAsType(source, R.id.llBack, "field 'llBack'", LinearLayout.class);
        target.swipeLayout = Utils.findRequiredViewAsType(source, R.id.pullToRefresh, "field 'swipeLayout'",
                SwipeRefreshLayout.class);
    }

    @Override
    @CallSuper
    public void unbind() {
        FileFragment target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.rcvFile = null;
        target.tvPath = null;
        target.llBack = null;
        target.swipeLayout = null;
    }
}
