/*
 * Shows one row per item chosen for sending, with a title, a second line, an icon and an optional
 * extension label. Contacts show their name and first phone number. Files show a shortened name
 * and a readable size, plus a Glide thumbnail for photos and videos, a music icon for music, or a
 * type icon with an extension label. The clear button removes the item from the backing list and
 * reports it to the listener. Row count is read from XShareApplication.sendSelectedItems rather
 * than from listData, so every bound position must also be a valid index into listData.
 */
package com.elrilin.sharex.ui.selecteditems;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.elrilin.sharex.R;
import com.elrilin.sharex.XShareApplication;
import com.elrilin.sharex.base.OnSelectItemShareListener;
import com.elrilin.sharex.connection_handlers.connection.MessageType;
import com.elrilin.sharex.module.FilePath;
import com.elrilin.sharex.module.ISelectedItem;
import com.elrilin.sharex.ui.contact.model.ContactModel;
import com.elrilin.sharex.util.StringUtil;

import java.io.File;
import java.util.ArrayList;

public class SelectedItemsAdapter extends RecyclerView.Adapter<SelectedItemsAdapter.ViewHolder> {

    /**
     * Held by reference, so removals made by the clear button change the caller's list as well.
     */
    ArrayList<ISelectedItem> listData;

    public SelectedItemsAdapter(ArrayList<ISelectedItem> listData) {
        this.listData = listData;
    }

    /**
     * Called with select=false when a row's clear button is pressed; it is used without a null
     * check, so it must be set before any row is clicked.
     */
    private OnSelectItemShareListener onSelectItemShareListener;

    public void setOnSelectItemShareListener(OnSelectItemShareListener onSelectItemShareListener) {
        this.onSelectItemShareListener = onSelectItemShareListener;
    }

    /**
     * Caches the five child views of one item_selecteditems row, so each is found once per row
     * view rather than on every bind.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {
        public TextView tvTitle;
        public TextView tvFileSize;
        public ImageButton btnClear;
        public ImageView imgIcon;
        public TextView tvExtension;

        public ViewHolder(View itemView) {
            super(itemView);
            tvTitle = itemView.findViewById(R.id.tvTitle);
            tvFileSize = itemView.findViewById(R.id.tvFileSize);
            btnClear = itemView.findViewById(R.id.btnClear);
            imgIcon = itemView.findViewById(R.id.imgIcon);
            tvExtension = itemView.findViewById(R.id.tvExtension);
        }
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        Context context = parent.getContext();
        LayoutInflater inflater = LayoutInflater.from(context);
        // attachToRoot is false because RecyclerView attaches the row itself; parent is passed
        // only so the row's layout params are resolved.
        View contactView = inflater.inflate(R.layout.item_selecteditems, parent, false);
        return new ViewHolder(contactView);
    }

    @Override
    public void onBindViewHolder(ViewHolder viewHolder, int position)
    {
        ISelectedItem filePath = listData.get(position);
        // CONTACT items are cast to ContactModel; every other type falls to default and is cast to
        // FilePath.
        switch (filePath.getSelectedType())
        {
            case CONTACT:
                ContactModel model = (ContactModel)filePath;
                viewHolder.tvTitle.setText(model.name);
                // A contact with no numbers gets an empty second line, which also clears a number
                // left over from a recycled row.
                if (model.numbers.size() > 0)
                {
                    viewHolder.tvFileSize.setText(model.numbers.get(0).number);
                }
                else
                {
                    viewHolder.tvFileSize.setText("");
                }
                viewHolder.imgIcon.setImageResource(R.drawable.ic_contact);
                viewHolder.tvExtension.setVisibility(View.GONE);
                break;
            default:
                FilePath file = (FilePath)filePath;

                // Strips dots from the extension, e.g. ".pdf" becomes "pdf".
                String ext = file.getExtension().replace(".","");
                // Names over 30 characters keep their first 26 minus ext-length characters, then
                // "..." and the extension; a 40-character name with ext "pdf" becomes 23 + 3 + 3 =
                // 29 characters.
                if (file.getName().length() > 30)
                {
                    viewHolder.tvTitle.setText(file.getName().substring(0,26 - ext.length()) + "..."+ ext);
                }
                else
                {
                    viewHolder.tvTitle.setText(file.getName());
                }
                viewHolder.tvFileSize.setText(StringUtil.readableFileSize(file.length()));
                // Photos and videos use the file itself as the thumbnail, loaded by Glide with all
                // disk caching enabled, and the extension label is hidden.
                if (file.getType() == MessageType.photo || file.getType() == MessageType.video)
                {
                    viewHolder.tvExtension.setVisibility(View.GONE);
                    Glide.with(viewHolder.imgIcon.getContext())
                            .load(new File(file.getAbsolutePath()))
                            .diskCacheStrategy(DiskCacheStrategy.ALL)
                            .into(viewHolder.imgIcon);
                }
                else if (file.getType() == MessageType.music)
                {
                    viewHolder.tvExtension.setVisibility(View.GONE);
                    viewHolder.imgIcon.setImageResource(R.drawable.ic_music);
                }
                else
                {
                    viewHolder.tvExtension.setVisibility(View.VISIBLE);
                    // Only extensions of 1 to 4 characters are shown: "docx" stays "docx", while
                    // "torrent" or an empty extension shows "file".
                    viewHolder.tvExtension.setText((ext.length() > 4 || ext.length() <= 0) ? "file" : ext);
                    viewHolder.imgIcon.setImageResource(file.getFileIcon());
                }
                break;
        }

        // The click handler captures the item rather than the position and removes it by equality.
        // The adapter posts no change notification itself; SelectedItemsDialog.onSelect refreshes
        // the list.
        viewHolder.btnClear.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listData.remove(filePath);
                onSelectItemShareListener.onSelect(filePath, false);
            }
        });

    }

    @Override
    public int getItemCount()
    {
        // Counts the app-wide selection map, not listData.
        return XShareApplication.sendSelectedItems.size();
    }

}
