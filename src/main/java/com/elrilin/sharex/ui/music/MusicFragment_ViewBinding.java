/*
 * Attaches MusicFragment's list, refresh, search and empty-state views from a given root view and
 * later detaches them. The constructor stores the fragment as target, which unbind checks and
 * clears first, so unbinding twice throws instead of nulling the fields again.
 */
package com.elrilin.sharex.ui.music;

import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.elrilin.sharex.R;

/**
 * Binds the six views of MusicFragment by id; each must be present in the layout or lookup fails.
 */
public class MusicFragment_ViewBinding implements Unbinder {
  private MusicFragment target;

  /**
   * There is no one-argument form here, so the caller must pass the inflated fragment view as
   * source, on the main thread.
   */
  @UiThread
  public MusicFragment_ViewBinding(MusicFragment target, View source) {
    this.target = target;

    target.rcvMusic = Utils.findRequiredViewAsType(source, R.id.rcvMusic, "field 'rcvMusic'", RecyclerView.class);
    // The field name and the layout id differ here: swipeLayout comes from id pullToRefresh.
    target.swipeLayout = Utils.findRequiredViewAsType(source, R.id.pullToRefresh, "field 'swipeLayout'", SwipeRefreshLayout.class);
    target.edtSearch = Utils.findRequiredViewAsType(source, R.id.edtSearch, "field 'edtSearch'", EditText.class);
    target.txtNoData = Utils.findRequiredViewAsType(source, R.id.txtNoData, "field 'txtNoData'", TextView.class);
    target.imgNodata = Utils.findRequiredViewAsType(source, R.id.imgNodata, "field 'imgNodata'", ImageView.class);
    target.coverContent = Utils.findRequiredViewAsType(source, R.id.coverContent, "field 'coverContent'", LinearLayout.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    MusicFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.rcvMusic = null;
    target.swipeLayout = null;
    target.edtSearch = null;
    target.txtNoData = null;
    target.imgNodata = null;
    target.coverContent = null;
  }
}
