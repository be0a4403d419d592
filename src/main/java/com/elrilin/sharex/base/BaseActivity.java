/*
 * Base for the app's activities. onCreate stores the activity in ctx and the saved state, then
 * inflates the layout from getLayoutId. onStart binds ButterKnife views and then calls initViews,
 * so subclasses can use bound views inside initViews. The class also holds user profile fields
 * loaded from the "user" preferences, and offers helpers for toasts, alert dialogs, starting
 * activities, toggling the soft keyboard and finding the fragment currently shown.
 */
package com.elrilin.sharex.base;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

import butterknife.ButterKnife;

import com.elrilin.sharex.R;
import com.elrilin.sharex.ui.dashboard.DashBoardFragment;
import com.elrilin.sharex.util.StringUtil;

import java.util.List;

public abstract class BaseActivity extends AppCompatActivity {

    /**
     * Set to this in onCreate and used as the Context for toasts and intents; it is null before
     * onCreate runs.
     */
    public BaseActivity ctx;
    public Bundle savedInstanceState;
    public ProgressDialog progress;
    /**
     * Filled by resetUserInfo from "img_drawable", with 0 when that key is absent.
     */
    public int avatarDrawable;
    public String userName;
    public SharedPreferences userPreferences;

    public BaseActivity() {
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ctx = this;
        this.savedInstanceState = savedInstanceState;
        // Must run before onStart's ButterKnife.bind, because binding looks up views in the
        // content set here.
        setContentView(getLayoutId());
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Binding happens on every onStart, so initViews also runs each time the activity is
        // started again, not only once.
        ButterKnife.bind(this);
        initViews();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    /**
     * Reloads avatarDrawable and userName only when a "name" entry exists; otherwise both fields
     * keep their previous values.
     */
    protected void resetUserInfo() {
        userPreferences = getSharedPreferences("user", Context.MODE_PRIVATE);
        if (userPreferences.contains("name")) {
            avatarDrawable = userPreferences.getInt("img_drawable", 0);
            userName = userPreferences.getString("name", null);
        }
    }
    public void showToast(String message) {
        // Messages that StringUtil.isEmpty reports as empty are skipped, so no blank toast is
        // shown.
        if (!StringUtil.isEmpty(message))
            Toast.makeText(ctx, message, Toast.LENGTH_SHORT).show();
    }

    /**
     * The caller's listener runs after the dialog is dismissed and is invoked on every Ok press,
     * so it must not be null.
     */
    public void showReminderDialog(String message, DialogInterface.OnClickListener onClickListener) {
        new AlertDialog.Builder(this)
                .setMessage(message)
                .setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        onClickListener.onClick(dialog, which);
                    }
                }).show();
    }

    public void showFunctionDialog(String message, DialogInterface.OnClickListener onClickListener) {
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);
        ForegroundColorSpan foregroundColorSpan = new ForegroundColorSpan(Color.BLACK);
        SpannableStringBuilder ssbuilder = new SpannableStringBuilder(getString(R.string.clear_file));
        // The black span runs from character 10 of the clear_file title to its end, so that string
        // must be at least 10 characters long or setSpan throws.
        ssbuilder.setSpan(foregroundColorSpan, 10, getString(R.string.clear_file).length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        alertDialog.setTitle(ssbuilder);
        // Concatenating with "" turns a null message into the text "null". Only the Ok button
        // forwards to the caller's listener; Cancel just dismisses.
        alertDialog.setMessage("" + message)
                .setPositiveButton(getString(R.string.text_ok), onClickListener)
                .setNegativeButton(getString(R.string.text_cancel), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.dismiss();
                    }
                })
                .show();
    }

    public void showConfirmDialog(SpannableString message, DialogInterface.OnClickListener onClickOkListener, DialogInterface.OnClickListener onClickCancelListener) {
        // Skips the dialog when the activity is finishing, since a dialog cannot be attached to a
        // window that is going away. The dialog is not cancelable, so the user must pick one of
        // the two buttons.
        if (ctx != null && !ctx.isFinishing()) {
            new AlertDialog.Builder(this)
                    .setTitle("")
                    .setCancelable(false)
                    .setMessage(message)
                    .setPositiveButton(getString(R.string.text_ok), onClickOkListener)
                    .setNegativeButton(getString(R.string.text_cancel), onClickCancelListener)
                    .show();
        }
    }

    public void startActivity(Class classs) {
        startActivity(classs, false);
    }

    /**
     * With removeTop, CLEAR_TOP removes any activities above an existing instance of the target,
     * and NEW_TASK is added with it.
     */
    public void startActivity(Class classs, boolean removeTop) {
        Intent intent = new Intent(ctx, classs);
        if (removeTop) {
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
                    | Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        startActivity(intent);
    }

    public void startActivityForResult(Class classs, int requestCode) {
        Intent intent = new Intent(ctx, classs);
        startActivityForResult(intent, requestCode);
    }

    /**
     * Sends a single string extra under the given key.
     */
    public void startActivityString(Class clazz, String key, String value) {
        Intent intent = new Intent(ctx, clazz);
        intent.putExtra(key, value);
        startActivity(intent);
    }

    public abstract int getLayoutId();

    public abstract void initViews();
    /**
     * Hides the keyboard only when the window's soft input mode is not the HIDDEN state and some
     * view has focus, using that view's window token.
     */
    public void hideSoftInputView() {
        InputMethodManager inputMethodManager = (InputMethodManager) this
                .getSystemService(Context.INPUT_METHOD_SERVICE);
        if (this.getWindow().getAttributes().softInputMode != WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN) {
            if (this.getCurrentFocus() != null)
                inputMethodManager.hideSoftInputFromWindow(this
                        .getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }
    /**
     * Acts only when the soft input mode is HIDDEN and some view has focus. The given view, not
     * the focused one, is passed to showSoftInput.
     */
    public void showSoftInputView(View view) {
        if (this.getWindow().getAttributes().softInputMode == WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN) {
            if (this.getCurrentFocus() != null) {
                InputMethodManager inputMethodManager = (InputMethodManager) this
                        .getSystemService(Context.INPUT_METHOD_SERVICE);
                inputMethodManager.showSoftInput(view, 0);
            }
        }
    }

    /**
     * Returns the ActiveFragment of the first visible DashBoardFragment. Without one, it returns
     * the last fragment in the manager's list, or null when the list is empty. For example,
     * fragments [A, B] with no visible dashboard return B.
     */
    protected Fragment getActiveFragment() {

        List<Fragment> fragmentList =  getSupportFragmentManager().getFragments();
        if(fragmentList.size()<1) return null;
        Fragment fragment = fragmentList.get(0);
        for(int i = 0; i < fragmentList.size(); i++){
            fragment = fragmentList.get(i);
            if(fragment.isVisible() && fragment instanceof DashBoardFragment){
                fragment = ((DashBoardFragment) fragment).ActiveFragment;
                break;
            }
        }
        return fragment;
    }
}
