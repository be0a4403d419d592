/*
 * Fills the form once from the saved profile, keeps the avatar choice in selectedAvatar as the
 * user taps, and on save checks the name and writes both values to preferences. onClick is the
 * single listener for every button: avatar taps update selectedAvatar and redraw the highlight,
 * while save, cancel and back end the screen.
 */
package com.elrilin.sharex.ui.profile;

import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;

import com.google.android.material.textfield.TextInputLayout;
import com.elrilin.sharex.R;
import com.elrilin.sharex.base.BaseActivity;
import com.elrilin.sharex.util.StringUtil;

/**
 * Name and avatar of this phone's user, kept in the "user" preferences. Opened with isRequire
 * from the splash screen on a new install, or from the menu to edit the saved profile.
 */
public class ProfileActivity extends BaseActivity implements View.OnClickListener {

    EditText editName;
    ImageButton btnMale1;
    ImageButton btnMale2;
    ImageButton btnMale3;
    ImageButton btnFemale1;
    ImageButton btnFemale2;
    ImageButton btnFemale3;
    Button btnSave;
    Button btnCancel;
    ImageButton btnBack;
    TextInputLayout textInputLayoutName;

    // drawable id of the chosen avatar; 0 until the screen is first filled
    private int selectedAvatar = 0;

    @Override
    public int getLayoutId() {
        return R.layout.activity_profile;
    }

    @Override
    public void initViews() {
        // initViews runs on every onStart: fill the screen only once, so edits are kept
        if (selectedAvatar == 0) {
            // Male1 is the default choice; with isRequire it stays so and the name field stays
            // empty, since saved values are not read.
            selectedAvatar = R.drawable.male1;
            if (!getIntent().getBooleanExtra("isRequire", false)) {
                resetUserInfo();
                if (userName != null) {
                    editName.setText(userName);
                    // Puts the cursor after the restored name rather than at its start.
                    editName.setSelection(userName.length());
                }
                // A stored avatar of 0 is taken as none, leaving male1 selected.
                if (avatarDrawable != 0) {
                    selectedAvatar = avatarDrawable;
                }
            }
        }
        btnMale1.setOnClickListener(this);
        btnMale2.setOnClickListener(this);
        btnMale3.setOnClickListener(this);
        btnFemale1.setOnClickListener(this);
        btnFemale2.setOnClickListener(this);
        btnFemale3.setOnClickListener(this);
        btnSave.setOnClickListener(this);
        btnCancel.setOnClickListener(this);
        btnBack.setOnClickListener(this);
        showSelectedAvatar();
    }

    /**
     * Highlights the one button whose drawable equals selectedAvatar; if it matches none of the
     * six, no button is highlighted.
     */
    private void showSelectedAvatar() {
        btnMale1.setSelected(selectedAvatar == R.drawable.male1);
        btnMale2.setSelected(selectedAvatar == R.drawable.male2);
        btnMale3.setSelected(selectedAvatar == R.drawable.male3);
        btnFemale1.setSelected(selectedAvatar == R.drawable.female1);
        btnFemale2.setSelected(selectedAvatar == R.drawable.female2);
        btnFemale3.setSelected(selectedAvatar == R.drawable.female3);
    }

    private void save() {
        // Trimmed so a name of only spaces is refused and the saved name has no outer spaces.
        String name = editName.getText().toString().trim();
        if (StringUtil.isEmpty(name)) {
            textInputLayoutName.setError(getString(R.string.profile_name_empty));
            editName.requestFocus();
            return;
        }
        // Clears an error left by an earlier failed save.
        textInputLayoutName.setError(null);
        // apply updates the preferences in memory at once and writes to disk in the background, so
        // finish does not wait on storage.
        getSharedPreferences("user", Context.MODE_PRIVATE).edit()
                .putString("name", name)
                .putInt("img_drawable", selectedAvatar)
                .apply();
        hideSoftInputView();
        // Only a successful save sets RESULT_OK; cancel and back finish without a result, which
        // the caller receives as RESULT_CANCELED.
        setResult(RESULT_OK);
        finish();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.male1:
                selectedAvatar = R.drawable.male1;
                break;
            case R.id.male2:
                selectedAvatar = R.drawable.male2;
                break;
            case R.id.male3:
                selectedAvatar = R.drawable.male3;
                break;
            case R.id.female1:
                selectedAvatar = R.drawable.female1;
                break;
            case R.id.female2:
                selectedAvatar = R.drawable.female2;
                break;
            case R.id.female3:
                selectedAvatar = R.drawable.female3;
                break;
            // Returns rather than redrawing the avatars, whether save finished the screen or
            // stopped on an empty name.
            case R.id.save:
                save();
                return;
            case R.id.btn_cancel:
            case R.id.btnBack:
                hideSoftInputView();
                finish();
                return;
            default:
                return;
        }
        // Reached only through the six avatar cases, which break instead of returning.
        showSelectedAvatar();
    }
}
