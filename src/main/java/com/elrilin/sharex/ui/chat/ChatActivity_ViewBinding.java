/*
 * Looks up the chat screen's views by id and stores them in ChatActivity's fields, then clears
 * those fields again when unbound.
 */
package com.elrilin.sharex.ui.chat;

import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.UiThread;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.elrilin.sharex.R;
import com.elrilin.sharex.ui.chat.widght.PasteEditText;

public class ChatActivity_ViewBinding implements Unbinder {
  private ChatActivity target;

  /**
   * Searches the whole window's decor view, so the activity's content view must already be set.
   */
  @UiThread
  public ChatActivity_ViewBinding(ChatActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  /**
   * Every lookup is required: a missing id or a view of another class throws an exception naming
   * the field, for example field 'imgRight'.
   */
  @UiThread
  public ChatActivity_ViewBinding(ChatActivity target, View source) {
    this.target = target;

    target.imgRight = Utils.findRequiredViewAsType(source, R.id.img_right, "field 'imgRight'", ImageView.class);
    target.imgLeft = Utils.findRequiredViewAsType(source, R.id.img_left, "field 'imgLeft'", ImageView.class);
    target.txt_title = Utils.findRequiredViewAsType(source, R.id.txt_title, "field 'txt_title'", TextView.class);
    target.recyclerView = Utils.findRequiredViewAsType(source, R.id.list, "field 'recyclerView'", RecyclerView.class);
    target.mEditTextContent = Utils.findRequiredViewAsType(source, R.id.et_sendmessage, "field 'mEditTextContent'", PasteEditText.class);
    target.edittext_layout = Utils.findRequiredViewAsType(source, R.id.edittext_layout, "field 'edittext_layout'", RelativeLayout.class);
    // Kept as a plain View with no class check, unlike the other fields.
    target.buttonSend = Utils.findRequiredView(source, R.id.btn_send, "field 'buttonSend'");
    target.expressionViewpager = Utils.findRequiredViewAsType(source, R.id.vPager, "field 'expressionViewpager'", ViewPager.class);
    target.btnMore = Utils.findRequiredViewAsType(source, R.id.btn_more, "field 'btnMore'", Button.class);
    target.txtStatusUserConnected = Utils.findRequiredViewAsType(source, R.id.txt_statusUserConnected, "field 'txtStatusUserConnected'", TextView.class);
  }

  /**
   * Only the first call succeeds: target is nulled before the fields are cleared, so a second call
   * throws IllegalStateException instead of touching the activity again.
   */
  @Override
  public void unbind() {
    ChatActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.imgRight = null;
    target.imgLeft = null;
    target.txt_title = null;
    target.recyclerView = null;
    target.mEditTextContent = null;
    target.edittext_layout = null;
    target.buttonSend = null;
    target.expressionViewpager = null;
    target.btnMore = null;
    target.txtStatusUserConnected = null;
  }
}
