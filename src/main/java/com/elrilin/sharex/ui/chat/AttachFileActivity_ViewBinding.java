/*
 * Binds AttachFileActivity's send button and toolbar. The one-argument constructor searches the
 * window's decor view, and unbind nulls both fields so the activity's views can be released.
 */
package com.elrilin.sharex.ui.chat;

import android.view.View;
import android.widget.ImageButton;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.appcompat.widget.Toolbar;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.elrilin.sharex.R;

public class AttachFileActivity_ViewBinding implements Unbinder {
  private AttachFileActivity target;

  @UiThread
  public AttachFileActivity_ViewBinding(AttachFileActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public AttachFileActivity_ViewBinding(AttachFileActivity target, View source) {
    this.target = target;

    // findRequiredViewAsType throws if the view is missing or of the wrong type, and its message
    // names the field.
    target.btnSendFile = Utils.findRequiredViewAsType(source, R.id.btnSendFile, "field 'btnSendFile'", ImageButton.class);
    target.toolbar = Utils.findRequiredViewAsType(source, R.id.toolbar, "field 'toolbar'", Toolbar.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    AttachFileActivity target = this.target;
    // A second unbind call fails here.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.btnSendFile = null;
    target.toolbar = null;
  }
}
