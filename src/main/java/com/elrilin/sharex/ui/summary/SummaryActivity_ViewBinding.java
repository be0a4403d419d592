/*
 * Attaches SummaryActivity's nine views, from the sent and received radio buttons and the toolbar
 * to the list and its totals, by id under a root view, and clears them in unbind. The activity is
 * kept as target only so unbind can reach it; unbind nulls target first, so a second call throws
 * instead of clearing again.
 */
package com.elrilin.sharex.ui.summary;

import android.view.View;
import android.widget.ImageButton;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.elrilin.sharex.R;

public class SummaryActivity_ViewBinding implements Unbinder {
  private SummaryActivity target;

  @UiThread
  public SummaryActivity_ViewBinding(SummaryActivity target) {
    // Defaults the root to the window's decor view, which holds the layout's views only after
    // setContentView.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public SummaryActivity_ViewBinding(SummaryActivity target, View source) {
    this.target = target;

    // These two fields take names unlike their ids: rbReceivedText is id receivedText and
    // rbSentText is id sentText.
    target.rbReceivedText = Utils.findRequiredViewAsType(source, R.id.receivedText, "field 'rbReceivedText'", RadioButton.class);
    target.rbSentText = Utils.findRequiredViewAsType(source, R.id.sentText, "field 'rbSentText'", RadioButton.class);
    // An androidx Toolbar; a view with this id of any other class makes the lookup throw.
    target.toolbar = Utils.findRequiredViewAsType(source, R.id.toolbar, "field 'toolbar'", Toolbar.class);
    target.txtTitleToolbar = Utils.findRequiredViewAsType(source, R.id.txtTitleToolbar, "field 'txtTitleToolbar'", TextView.class);
    target.recyclerView = Utils.findRequiredViewAsType(source, R.id.recyclerView, "field 'recyclerView'", RecyclerView.class);
    target.txtTotalFiles = Utils.findRequiredViewAsType(source, R.id.txtTotalFiles, "field 'txtTotalFiles'", TextView.class);
    target.txtFileSize = Utils.findRequiredViewAsType(source, R.id.txtFileSize, "field 'txtFileSize'", TextView.class);
    target.txtNoData = Utils.findRequiredViewAsType(source, R.id.txtNoData, "field 'txtNoData'", TextView.class);
    target.btnBack = Utils.findRequiredViewAsType(source, R.id.btnBack, "field 'btnBack'", ImageButton.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    SummaryActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.rbReceivedText = null;
    target.rbSentText = null;
    target.toolbar = null;
    target.txtTitleToolbar = null;
    target.recyclerView = null;
    target.txtTotalFiles = null;
    target.txtFileSize = null;
    target.txtNoData = null;
    target.btnBack = null;
  }
}
