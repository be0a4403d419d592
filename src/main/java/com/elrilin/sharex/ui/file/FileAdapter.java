/*
 * Shows a folder's entries in a RecyclerView and filters them by name. It keeps two lists.
 * listdata is the full list, shared with whoever created the adapter. listdataFiltered is the list
 * that every position and count refers to, and it starts as the same object. getFilter matches
 * names without case on a worker thread and swaps the shown list in publishResults, and setData
 * refills listdata and drops any filter. Row clicks go to the FileItemClickListener and user-made
 * checkbox changes go to the OnSelectItemShareListener, so both must be set before rows are
 * touched.
 */
package com.elrilin.sharex.ui.file;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.elrilin.sharex.R;
import com.elrilin.sharex.base.OnSelectItemShareListener;
import com.elrilin.sharex.connection_handlers.connection.MessageType;
import com.elrilin.sharex.module.FilePath;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class FileAdapter extends RecyclerView.Adapter<FileAdapter.ViewHolder> implements Filterable {
    /**
     * Package-visible so the owning fragment can copy the full, unfiltered list; it is the same
     * list object passed to the constructor.
     */
    ArrayList<FilePath> listdata;
    /**
     * The list the RecyclerView actually shows: either listdata itself or a new list built by the
     * filter.
     */
    private ArrayList<FilePath> listdataFiltered;
    private OnSelectItemShareListener onSelectItemShareListener;
    private FileItemClickListener fileItemClickListener;

    public FileAdapter(ArrayList<FilePath> listdata) {
        this.listdata = listdata;
        // Both fields start as one object, so until a filter runs, changes made to listdata show
        // up directly.
        this.listdataFiltered = listdata;
    }

    public void setOnSelectItemShareListener(OnSelectItemShareListener onSelectItemShareListener) {
        this.onSelectItemShareListener = onSelectItemShareListener;
    }

    public void setFileItemClickListener(FileItemClickListener fileItemClickListener) {
        this.fileItemClickListener = fileItemClickListener;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View listItem = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_file, parent, false);
        return new ViewHolder(listItem);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        // Indexes the filtered list, matching getItemCount.
        FilePath item = listdataFiltered.get(position);

        holder.tvTitle.setText(item.getName());
        // For folders, shows the number of entries listFiles returns, e.g. "(12)", or "(0)" when
        // it returns null.
        holder.tvFileSize.setText("(" + (item.listFiles() != null ? item.listFiles().length : 0) + ")");

        // Title, icon and card all report the same click with item.getPath() and the item.
        holder.tvTitle.setOnClickListener(view -> fileItemClickListener.onFileItemClickListener(item.getPath(), item));

        holder.imgIcon.setOnClickListener(view -> fileItemClickListener.onFileItemClickListener(item.getPath(), item));

        holder.cardView.setOnClickListener(view -> fileItemClickListener.onFileItemClickListener(item.getPath(), item));

        // Views are recycled, so every branch below sets the visibility of checkbox, size and
        // extension again; leaving one out would carry a state over from another row.
        if (item.isDirectory()) {
            holder.checkbox.setVisibility(View.GONE);
            holder.tvFileSize.setVisibility(View.VISIBLE);
            holder.imgIcon.setScaleType(ImageView.ScaleType.FIT_CENTER);
            holder.imgIcon.setImageResource(R.drawable.ic_directory);
            holder.tvExtension.setVisibility(View.GONE);
        } else {

            // Removes every dot, so an extension of ".pdf" becomes "pdf".
            String fileExtension = item.getExtension().replace(".", "");

            if (item.getName().length() > 32) {
                int lenExtension = fileExtension.length();
                // Long names keep 28 minus the extension length in chars, then "..." and the
                // extension: a 40-char name with "pdf" becomes 25 chars + "..." + "pdf", 31 chars
                // in all.
                holder.tvTitle.setText(item.getName().substring(0, 28 - lenExtension) + "..." + fileExtension);
            }

            holder.imgIcon.setScaleType(ImageView.ScaleType.FIT_CENTER);
            if (item.getType() == MessageType.photo || item.getType() == MessageType.video) {
                holder.checkbox.setVisibility(View.VISIBLE);
                holder.tvFileSize.setVisibility(View.GONE);
                // Photo and video files get a thumbnail loaded from the file itself, with a
                // loading drawable matched to the type until it is ready.
                Glide.with(holder.imgIcon.getContext())
                        .load(new File(item.getAbsolutePath()))
                        .diskCacheStrategy(DiskCacheStrategy.ALL)
                        .placeholder(item.getType() == MessageType.photo ? R.drawable.icon_image_loading : R.drawable.icon_video_loading)
                        .into(holder.imgIcon);
                holder.tvExtension.setVisibility(View.GONE);
            } else {
                holder.imgIcon.setScaleType(ImageView.ScaleType.FIT_CENTER);
                if (item.getType() == MessageType.music) {
                    holder.checkbox.setVisibility(View.VISIBLE);
                    holder.tvFileSize.setVisibility(View.GONE);
                    holder.imgIcon.setImageResource(R.drawable.ic_music);
                    holder.tvExtension.setVisibility(View.GONE);
                } else {
                    holder.checkbox.setVisibility(View.VISIBLE);
                    holder.tvFileSize.setVisibility(View.GONE);
                    holder.imgIcon.setImageResource(item.getFileIcon());
                    // Shows the extension only when it has 1 to 4 chars: "docx" stays, while "" or
                    // "backup" shows "file".
                    holder.tvExtension.setText((fileExtension.length() <= 4 && fileExtension.length() > 0 ? fileExtension : "file"));
                    holder.tvExtension.setVisibility(View.VISIBLE);
                }
            }
        }

        // Set before the new listener: the listener from this view's last binding is still
        // attached, and its isPressed check keeps this programmatic change from reaching the
        // previous item.
        holder.checkbox.setChecked(item.isCheck());
        holder.checkbox.setOnCheckedChangeListener((compoundButton, isChecked) -> {
            // Only a touch by the user marks the item and tells the share listener; setChecked
            // calls made during binding fall through.
            if (compoundButton.isPressed()) {
                item.setCheck(isChecked);
                onSelectItemShareListener.onSelect(item, isChecked);
            }
        });
    }


    @Override
    public int getItemCount() {
        return listdataFiltered.size();
    }

    @Override
    public Filter getFilter() {
        return new Filter() {
            @Override
            protected FilterResults performFiltering(CharSequence charSequence) {
                String charString = charSequence.toString();
                // Runs on the filter's worker thread, so the result is only handed to
                // publishResults, which swaps it in on the UI thread.
                ArrayList<FilePath> shown;
                // An empty query shows the full list itself, not a copy.
                if (charString.isEmpty()) {
                    shown = listdata;
                } else {
                    ArrayList<FilePath> filteredList = new ArrayList<>();
                    for (FilePath row : listdata) {
                        // Matches a substring of the name without regard to case: "rep" matches
                        // "Report.pdf" and "prep.txt".
                        if (row.getName().toLowerCase().contains(charString.toLowerCase())) {
                            filteredList.add(row);
                        }
                    }
                    shown = filteredList;
                }
                FilterResults filterResults = new FilterResults();
                filterResults.values = shown;
                return filterResults;
            }

            @Override
            protected void publishResults(CharSequence charSequence, FilterResults filterResults) {
                // The shown list changes only here, on the UI thread, and is redrawn at once.
                listdataFiltered = (ArrayList<FilePath>) filterResults.values;
                notifyDataSetChanged();
            }
        };
    }

    /**
     * Looks up each row's views once, when the row is inflated, so binding only sets their
     * content.
     */
    public static class ViewHolder extends RecyclerView.ViewHolder {
        public TextView tvTitle, tvFileSize, tvExtension;
        public CheckBox checkbox;
        public ImageView imgIcon;
        public CardView cardView;
        public ViewHolder(View itemView) {
            super(itemView);
            tvTitle = itemView.findViewById(R.id.tvTitle);
            tvFileSize = itemView.findViewById(R.id.tvFileSize);
            checkbox = itemView.findViewById(R.id.checkbox);
            imgIcon = itemView.findViewById(R.id.imgIcon);
            tvExtension = itemView.findViewById(R.id.tvExtension);
            cardView = itemView.findViewById(R.id.cvItemFile);
        }
    }

    /**
     * Replaces the contents of listdata in place, so the fragment's list also changes, and shows
     * all of it, dropping any filter of the previous folder.
     */
    public void setData(List<FilePath> filePathList) {
        listdata.clear();
        listdata.addAll(filePathList);
        listdataFiltered = listdata;
        notifyDataSetChanged();
    }
}
