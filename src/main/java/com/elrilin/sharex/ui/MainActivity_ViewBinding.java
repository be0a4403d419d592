/*
 * Binds the views of a MainActivity to its fields and clears them again. The two-argument
 * constructor looks up each view by resource id under a source view and stores it in the matching
 * target field. The one-argument form uses the activity window's decor view as that source.
 * unbind() reverses this by nulling every field, and it can run only once per binding.
 */
package com.elrilin.sharex.ui;

import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.UiThread;
import androidx.appcompat.widget.Toolbar;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.elrilin.sharex.R;

public class MainActivity_ViewBinding implements Unbinder {
  /**
   * Holds the bound activity until unbind() runs, and is null afterwards; this null is what marks
   * the binding as cleared.
   */
  private MainActivity target;

  @UiThread
  public MainActivity_ViewBinding(MainActivity target) {
    // Searching from the decor view covers the whole window, so any view in the activity's content
    // can be found.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public MainActivity_ViewBinding(MainActivity target, View source) {
    this.target = target;

    // Each lookup fails with an exception if the id is absent under source or the view has another
    // type; the quoted field name only labels that error.
    target.menu_nav = Utils.findRequiredViewAsType(source, R.id.menu_nav, "field 'menu_nav'", ImageView.class);
    target.toolbar = Utils.findRequiredViewAsType(source, R.id.toolbar, "field 'toolbar'", Toolbar.class);
    target.llSend = Utils.findRequiredViewAsType(source, R.id.llSend, "field 'llSend'", LinearLayout.class);
    target.llScan = Utils.findRequiredViewAsType(source, R.id.llScan, "field 'llScan'", LinearLayout.class);
    target.llReceive = Utils.findRequiredViewAsType(source, R.id.llReceive, "field 'llReceive'", LinearLayout.class);
    target.tvCount = Utils.findRequiredViewAsType(source, R.id.tvCount, "field 'tvCount'", TextView.class);
    target.llSelected = Utils.findRequiredViewAsType(source, R.id.llSelected, "field 'llSelected'", LinearLayout.class);
    // The resource id and the field name differ here and for the avatar below, so renaming either
    // side needs this line changed.
    target.adContainerView = Utils.findRequiredViewAsType(source, R.id.ad_view_container, "field 'adContainerView'", FrameLayout.class);
    target.avatar = Utils.findRequiredViewAsType(source, R.id.connected_avatar, "field 'avatar'", ImageView.class);
    target.coverSendReceive = Utils.findRequiredViewAsType(source, R.id.coverSendReceive, "field 'coverSendReceive'", LinearLayout.class);
    target.coverSelectedFile = Utils.findRequiredViewAsType(source, R.id.coverSelectedFile, "field 'coverSelectedFile'", LinearLayout.class);
    target.btnClearSelect = Utils.findRequiredViewAsType(source, R.id.btnClearSelect, "field 'btnClearSelect'", Button.class);
    target.btnSelected = Utils.findRequiredViewAsType(source, R.id.btnSelected, "field 'btnSelected'", Button.class);
    target.btnSend = Utils.findRequiredViewAsType(source, R.id.btnSend, "field 'btnSend'", Button.class);
    target.coverNotSelectedFiles = Utils.findRequiredViewAsType(source, R.id.coverNotSelectedFiles, "field 'coverNotSelectedFiles'", RelativeLayout.class);
    target.img_avatarSelected = Utils.findRequiredViewAsType(source, R.id.img_avatarSelected, "field 'img_avatarSelected'", ImageView.class);
    target.txtUsrNameNotSelected = Utils.findRequiredViewAsType(source, R.id.txtUsrNameNotSelected, "field 'txtUsrNameNotSelected'", TextView.class);
    target.img_disconnect = Utils.findRequiredViewAsType(source, R.id.img_disconnect, "field 'img_disconnect'", ImageView.class);
  }

  @Override
  public void unbind() {
    // The target is copied to a local and the field is nulled first, so a second unbind() reaches
    // the exception instead of clearing an activity again.
    MainActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Nulling each field drops the activity's references to the views once they are no longer
    // bound.
    target.menu_nav = null;
    target.toolbar = null;
    target.llSend = null;
    target.llScan = null;
    target.llReceive = null;
    target.tvCount = null;
    target.llSelected = null;
    target.adContainerView = null;
    target.avatar = null;
    target.coverSendReceive = null;
    target.coverSelectedFile = null;
    target.btnClearSelect = null;
    target.btnSelected = null;
    target.btnSend = null;
    target.coverNotSelectedFiles = null;
    target.img_avatarSelected = null;
    target.txtUsrNameNotSelected = null;
    target.img_disconnect = null;
  }
}
