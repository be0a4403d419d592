/*
 * Fragment base that is registered with the default EventBus only between onStart and onStop. Its
 * helpers let subclass subscriber methods keep list check states in step with AddPathEvent and
 * clear-all events. It also shows a permission dialog: Ok opens the app's system settings page,
 * and Cancel with the checkbox ticked sets the isDeny flag of the fragment matching the tag.
 */
package com.elrilin.sharex.base;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.elrilin.sharex.R;
import com.elrilin.sharex.eventbus.AddPathEvent;
import com.elrilin.sharex.module.ISelectedItem;
import com.elrilin.sharex.ui.contact.ContactFragment;
import com.elrilin.sharex.ui.file.FileFragment;
import com.elrilin.sharex.ui.gallery.GalleryFragment;
import com.elrilin.sharex.ui.music.MusicFragment;
import com.elrilin.sharex.ui.video.VideoFragment;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

public abstract class BaseFragmentSubscriber extends BaseFragment {

    @Override
    public void onStart() {
        super.onStart();
        // Paired with unregister in onStop, so events reach this fragment only while it is
        // started.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onStop() {
        super.onStop();
        EventBus.getDefault().unregister(this);
    }

    /**
     * Finds the first item whose identity equals the event's identity, sets its check from
     * event.isAdd(), and refreshes only that row. The loop index is declared outside the loop so
     * it still holds the matched position afterwards. If nothing matches, nothing changes. For
     * example, a match at index 3 with isAdd false unchecks item 3 and calls notifyItemChanged(3).
     */
    protected void subscribeFilePathEvent(final RecyclerView.Adapter adapter, AddPathEvent event, ArrayList<ISelectedItem> model) {
        if (model == null) return;
        int i;
        ISelectedItem selectedItem = null;
        for (i = 0; i < model.size(); i++) {
            // event.getIdentity() must not be null, because equals is called on it.
            if (event.getIdentity().equals(model.get(i).getIdentity())) {
                selectedItem = model.get(i);
                break;
            }
        }
        if (selectedItem != null) {
            selectedItem.setCheck(event.isAdd());
            adapter.notifyItemChanged(i);
        }
    }

    /**
     * Unchecks every item and redraws the whole list, since any row may have changed.
     */
    protected void subscribeClearAllEvent(RecyclerView.Adapter adapter, List<ISelectedItem> data) {
        for (int i = 0; i < data.size(); i++) {
            data.get(i).setCheck(false);
        }
        adapter.notifyDataSetChanged();
    }

    /**
     * tag chooses which fragment's isDeny flag Cancel sets: "music", "video", "photo", "file" or
     * "contact". Any other tag just closes the dialog. The checkbox is read only when Cancel is
     * pressed.
     */
    protected void showPermissionDialog(String message, final String tag) {
        final Dialog dialog = new Dialog(getContext());
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.layout_dialog_permission);

        Window window = dialog.getWindow();
        // Without a window the dialog cannot be laid out, so nothing is shown.
        if (window == null) {
            return;
        }

        window.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
        // The window is full width and centred, with a transparent background so only the inflated
        // layout's own background is drawn.
        window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        WindowManager.LayoutParams wlp = window.getAttributes();
        wlp.gravity = Gravity.CENTER;
        window.setAttributes(wlp);
        // Back presses and outside taps do not close it; only the two buttons do.
        dialog.setCancelable(false);

        final CheckBox checkBox = dialog.findViewById(R.id.checkBox);
        TextView okButton = dialog.findViewById(R.id.txtOK);
        TextView cancelButton = dialog.findViewById(R.id.txtCancel);
        TextView txtMessage = dialog.findViewById(R.id.txtMessage);

        txtMessage.setText(message);
        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                openSettingPermisstion(tag);
                dialog.dismiss();
            }
        });
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (checkBox.isChecked()) {
                    switch (tag) {
                        case "music":
                            MusicFragment.isDeny = true;
                            break;
                        case "video":
                            VideoFragment.isDeny = true;
                            break;
                        case "photo":
                            GalleryFragment.isDeny = true;
                            break;
                        case "file":
                            FileFragment.isDeny = true;
                            break;
                        case "contact":
                            ContactFragment.isDeny = true;
                            break;
                    }
                }
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    /**
     * Opens the system app-details settings screen, addressed by a package URI built from this
     * app's package name.
     */
    private void openSettingPermisstion(final String tag){
        Intent intent = null;
        if (Build.VERSION.SDK_INT >= 30 && tag.compareTo("file") == 0 ) {
            intent = new Intent(Settings.ACTION_MANAGE_APP_ALL_FILES_ACCESS_PERMISSION);
        } else {
            intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        }
        Uri uri = Uri.fromParts("package", getContext().getPackageName(), null);
        intent.setData(uri);
        startActivity(intent);
    }
}
