/*
 * Binds the four views of ConnectingActivity by id into its fields and clears them on unbind. The
 * one-argument constructor uses the window's decor view as the search root. Each lookup fails when
 * its id is missing or the view found has another type. unbind may run only once: it drops the
 * target and nulls each field, and a second call throws IllegalStateException.
 */
package com.elrilin.sharex.ui.connect;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.elrilin.sharex.R;

public class ConnectingActivity_ViewBinding implements Unbinder {
  private ConnectingActivity target;

  public ConnectingActivity_ViewBinding(ConnectingActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  public ConnectingActivity_ViewBinding(ConnectingActivity target, View source) {
    this.target = target;

    target.ivRocket = Utils.findRequiredViewAsType(source, R.id.iv_rocket, "field 'ivRocket'", ImageView.class);
    target.progressBar_connecting = Utils.findRequiredViewAsType(source, R.id.progressBar_connecting, "field 'progressBar_connecting'", ProgressBar.class);
    target.llCntFail = Utils.findRequiredViewAsType(source, R.id.llCntFail, "field 'llCntFail'", LinearLayout.class);
    target.txtConnect = Utils.findRequiredViewAsType(source, R.id.txtConnect, "field 'txtConnect'", TextView.class);
  }

  @Override
  public void unbind() {
    ConnectingActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.ivRocket = null;
    target.progressBar_connecting = null;
    target.llCntFail = null;
    target.txtConnect = null;
  }
}
