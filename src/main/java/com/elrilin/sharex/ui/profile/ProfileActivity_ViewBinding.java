/*
 * Binds ProfileActivity's view fields to views found by id, and clears them again. The constructor
 * assigns each field from the given root view. unbind sets every one back to null and can run only
 * once per binding.
 */
package com.elrilin.sharex.ui.profile;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.google.android.material.textfield.TextInputLayout;
import com.elrilin.sharex.R;

public class ProfileActivity_ViewBinding implements Unbinder {
  private ProfileActivity target;

  public ProfileActivity_ViewBinding(ProfileActivity target) {
    // Uses the window's decor view as the root, so the activity's content view must already be set
    // when this runs.
    this(target, target.getWindow().getDecorView());
  }

  public ProfileActivity_ViewBinding(ProfileActivity target, View source) {
    this.target = target;

    // findRequiredViewAsType throws if the id is missing or the view has the wrong class. The
    // quoted field name is used in that error message.
    target.editName = Utils.findRequiredViewAsType(source, R.id.name, "field 'editName'", EditText.class);
    target.btnMale1 = Utils.findRequiredViewAsType(source, R.id.male1, "field 'btnMale1'", ImageButton.class);
    target.btnMale2 = Utils.findRequiredViewAsType(source, R.id.male2, "field 'btnMale2'", ImageButton.class);
    target.btnMale3 = Utils.findRequiredViewAsType(source, R.id.male3, "field 'btnMale3'", ImageButton.class);
    target.btnFemale1 = Utils.findRequiredViewAsType(source, R.id.female1, "field 'btnFemale1'", ImageButton.class);
    target.btnFemale2 = Utils.findRequiredViewAsType(source, R.id.female2, "field 'btnFemale2'", ImageButton.class);
    target.btnFemale3 = Utils.findRequiredViewAsType(source, R.id.female3, "field 'btnFemale3'", ImageButton.class);
    target.btnSave = Utils.findRequiredViewAsType(source, R.id.save, "field 'btnSave'", Button.class);
    target.btnCancel = Utils.findRequiredViewAsType(source, R.id.btn_cancel, "field 'btnCancel'", Button.class);
    target.btnBack = Utils.findRequiredViewAsType(source, R.id.btnBack, "field 'btnBack'", ImageButton.class);
    target.textInputLayoutName = Utils.findRequiredViewAsType(source, R.id.textInputLayoutName, "field 'textInputLayoutName'", TextInputLayout.class);
  }

  @Override
  public void unbind() {
    ProfileActivity target = this.target;
    // A second unbind throws instead of silently doing nothing.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // The target reference is cleared first, so the check above fails on any later call.
    this.target = null;

    target.editName = null;
    target.btnMale1 = null;
    target.btnMale2 = null;
    target.btnMale3 = null;
    target.btnFemale1 = null;
    target.btnFemale2 = null;
    target.btnFemale3 = null;
    target.btnSave = null;
    target.btnCancel = null;
    target.btnBack = null;
    target.textInputLayoutName = null;
  }
}
