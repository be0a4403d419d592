/*
 * Fills GalleryFragment's grid, refresh layout and empty-state views from its layout, and nulls
 * them again on unbind. Lookup also fails when a view has another class than the field expects.
 * unbind throws on a second call because target is already null.
 */
package com.elrilin.sharex.ui.gallery;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.elrilin.sharex.R;

/**
 * Binds the four views of GalleryFragment by id; each must be present in the layout or lookup fails.
 */
public class GalleryFragment_ViewBinding implements Unbinder {
  private GalleryFragment target;

  @UiThread
  public GalleryFragment_ViewBinding(GalleryFragment target, View source) {
    this.target = target;

    // The id here is the lower-case recyclerview, unlike the recyclerView id used by the contact
    // screen's binding.
    target.recyclerView = Utils.findRequiredViewAsType(source, R.id.recyclerview, "field 'recyclerView'", RecyclerView.class);
    target.swipeLayout = Utils.findRequiredViewAsType(source, R.id.pullToRefresh, "field 'swipeLayout'", SwipeRefreshLayout.class);
    target.txtNoData = Utils.findRequiredViewAsType(source, R.id.txtNoData, "field 'txtNoData'", TextView.class);
    target.imgNodata = Utils.findRequiredViewAsType(source, R.id.imgNodata, "field 'imgNodata'", ImageView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    GalleryFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // target is cleared first, which marks the binding as spent before any field is released.
    this.target = null;

    target.recyclerView = null;
    target.swipeLayout = null;
    target.txtNoData = null;
    target.imgNodata = null;
  }
}
