/*
 * Connects ContactFragment's view fields to the views in its inflated layout and clears them
 * again. Each lookup also casts to the declared class, so a view of another type fails at bind
 * time as well. unbind nulls every field so the fragment keeps no views after its layout is gone.
 * It can run only once per binding.
 */
package com.elrilin.sharex.ui.contact;

import android.view.View;
import android.widget.CheckBox;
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
 * Binds the eight views of ContactFragment by id; each must be present in the layout or lookup fails.
 */
public class ContactFragment_ViewBinding implements Unbinder {
  /**
   * Set by the constructor and null after unbind; it doubles as the bound flag.
   */
  private ContactFragment target;

  @UiThread
  public ContactFragment_ViewBinding(ContactFragment target, View source) {
    this.target = target;

    target.edtSearch = Utils.findRequiredViewAsType(source, R.id.edtSearch, "field 'edtSearch'", EditText.class);
    // The field checkBoxAll is filled from the id checkbox, so renaming either the field or the id
    // must keep this pairing.
    target.checkBoxAll = Utils.findRequiredViewAsType(source, R.id.checkbox, "field 'checkBoxAll'", CheckBox.class);
    target.recyclerView = Utils.findRequiredViewAsType(source, R.id.recyclerView, "field 'recyclerView'", RecyclerView.class);
    // swipeLayout comes from the id pullToRefresh, another place where the field and id names
    // differ.
    target.swipeLayout = Utils.findRequiredViewAsType(source, R.id.pullToRefresh, "field 'swipeLayout'", SwipeRefreshLayout.class);
    target.allContactNumber = Utils.findRequiredViewAsType(source, R.id.allContactNumber, "field 'allContactNumber'", TextView.class);
    target.coverContent = Utils.findRequiredViewAsType(source, R.id.coverContent, "field 'coverContent'", LinearLayout.class);
    target.txtNoData = Utils.findRequiredViewAsType(source, R.id.txtNoData, "field 'txtNoData'", TextView.class);
    target.imgNodata = Utils.findRequiredViewAsType(source, R.id.imgNodata, "field 'imgNodata'", ImageView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    ContactFragment target = this.target;
    // A second unbind finds target already null and throws instead of clearing fields twice.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // After this, every view field is null, so fragment code that runs later must not touch these
    // views.
    target.edtSearch = null;
    target.checkBoxAll = null;
    target.recyclerView = null;
    target.swipeLayout = null;
    target.allContactNumber = null;
    target.coverContent = null;
    target.txtNoData = null;
    target.imgNodata = null;
  }
}
