/*
 * Lists the items selected for sending and lets the user remove one, clear all, or close. It
 * builds a SelectedItemsAdapter over XShareApplication.getSendSelectedItems() and acts as that
 * adapter's listener. Each removal updates the shared map, posts an AddPathEvent on the default
 * EventBus, refreshes the list and title, and dismisses the dialog once nothing is left.
 */
package com.elrilin.sharex.ui.selecteditems;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.elrilin.sharex.R;
import com.elrilin.sharex.XShareApplication;
import com.elrilin.sharex.base.OnSelectItemShareListener;
import com.elrilin.sharex.eventbus.AddPathEvent;
import com.elrilin.sharex.eventbus.ClearAllEvent;
import com.elrilin.sharex.module.FileState;
import com.elrilin.sharex.module.ISelectedItem;
import com.elrilin.sharex.module.Message;
import com.elrilin.sharex.util.StringUtil;
import com.elrilin.sharex.util.Utils;

import java.util.Map;
import java.util.Objects;

import org.greenrobot.eventbus.EventBus;

public class SelectedItemsDialog extends Dialog implements View.OnClickListener, OnSelectItemShareListener {
    TextView tvTitle;
    LinearLayout btnClearAll, btnClose;
    RecyclerView rcvSelected;
    /**
     * True only when the selection map is non-empty and every entry is a contact; recomputed by
     * checkAllContact.
     */
    boolean isAllContact;
    @Override
    public void onClick(View view) {
        switch (view.getId())
        {
            // Empties the shared selection map and posts ClearAllEvent so other subscribers can
            // reset, then closes.
            case R.id.btnClearAll:
                XShareApplication.sendSelectedItems.clear();
                EventBus.getDefault().post(new ClearAllEvent());
                this.dismiss();
                break;
        }
        // Close is matched by a separate id check after the switch; both buttons end by
        // dismissing.
        if (view.getId() == R.id.btnClose)
        {
            this.dismiss();
        }
    }

    public SelectedItemsDialog(Activity activity) {
        super(activity);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Window features must be requested before setContentView, otherwise the window throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.selected_dialog);

        btnClearAll = findViewById(R.id.btnClearAll);
        btnClearAll.setOnClickListener(this);
        rcvSelected = findViewById(R.id.rcvSelected);
        tvTitle = findViewById(R.id.tvTitle);
        btnClose = findViewById(R.id.btnClose);
        btnClose.setOnClickListener(this);

        // Must run after tvTitle is found, since it writes the title text.
        checkAllContact();

        SelectedItemsAdapter adapter = new SelectedItemsAdapter(XShareApplication.getSendSelectedItems());
        adapter.setOnSelectItemShareListener(this);
        rcvSelected.setHasFixedSize(true);
        rcvSelected.setLayoutManager(new LinearLayoutManager(getContext()));
        rcvSelected.setAdapter(adapter);
    }

    @Override
    public void onSelect(ISelectedItem item, boolean select) {
        // The adapter has already removed the item from its own list. Here it is removed from the
        // map by its identity key, and the posted event carries the select flag plus a FileState
        // whose type is the item's type.
        XShareApplication.sendSelectedItems.remove(item.getIdentity());
        FileState fileState = new FileState();
        fileState.type = item.getSelectedType();
        EventBus.getDefault().post(new AddPathEvent(item, select, fileState));
        // A full refresh is needed because the adapter does not notify itself; requireNonNull
        // throws if no adapter is set.
        Objects.requireNonNull(rcvSelected.getAdapter()).notifyDataSetChanged();
        checkAllContact();
        // Closes the dialog after the last item is removed.
        if (XShareApplication.sendSelectedItems.size() <= 0)
        {
            this.dismiss();
        }
    }

    public void checkAllContact()
    {
        // Starts false; each contact sets it true, and the first non-contact sets it false and
        // stops the loop. {contact, file} ends false, {contact, contact} ends true, and an empty
        // map stays false.
        isAllContact = false;
        for (Map.Entry<String, ISelectedItem> entry : XShareApplication.sendSelectedItems.entrySet()) {
            ISelectedItem item = entry.getValue();
            Message.CONTENT_TYPE type = item.getSelectedType();
            if (type != Message.CONTENT_TYPE.CONTACT)
            {
                isAllContact = false;
                break;
            }
            isAllContact = true;
        }
        if (isAllContact)
        {
            // The count is joined directly to the string, using singular wording for exactly 1.
            // The files branch also appends the readable total of getSendFileSize().
            if (XShareApplication.sendSelectedItems.size() == 1)
            {
                tvTitle.setText(XShareApplication.sendSelectedItems.size() + Utils.getString(R.string.contact));
            }
            else
            {
                tvTitle.setText(XShareApplication.sendSelectedItems.size() + Utils.getString(R.string.contacts));
            }
        }
        else
        {
            if (XShareApplication.sendSelectedItems.size() == 1)
            {
                tvTitle.setText(XShareApplication.sendSelectedItems.size() + Utils.getString(R.string.file_n) + StringUtil.readableFileSize(XShareApplication.getSendFileSize()));
            }
            else
            {
                tvTitle.setText(XShareApplication.sendSelectedItems.size() + Utils.getString(R.string.files_n) + StringUtil.readableFileSize(XShareApplication.getSendFileSize()));
            }
        }
    }

    /**
     * Defers entirely to Dialog's default back handling.
     */
    @Override
    public void onBackPressed()
    {
        super.onBackPressed();
    }
}
