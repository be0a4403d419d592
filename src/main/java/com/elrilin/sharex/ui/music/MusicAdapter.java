/*
 * Shows a list of audio entries as rows with title, album, artist, a checkbox and tap targets, and
 * narrows them by search text. Two list references are kept: listdata holds every entry and is the
 * same object the caller passed in, and listdataFiltered is what the rows actually show. getFilter
 * builds a matching subset from listdata and swaps it into listdataFiltered. Checkbox ticks and
 * taps go to the two listeners, which must both be set before rows are bound.
 */
package com.elrilin.sharex.ui.music;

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

import com.elrilin.sharex.R;
import com.elrilin.sharex.base.OnSelectItemShareListener;
import com.elrilin.sharex.module.FilePath;
import com.elrilin.sharex.ui.file.FileItemClickListener;

import java.util.ArrayList;
import java.util.List;

public class MusicAdapter extends RecyclerView.Adapter<MusicAdapter.ViewHolder> implements Filterable {
    /**
     * Full, unfiltered list; package-visible so the owning fragment can snapshot it when handling
     * selection events.
     */
    List<FilePath> listdata;
    /**
     * Starts as the very same object as listdata, so until a filter has run, changes made to
     * listdata show directly in the rows.
     */
    private List<FilePath> listdataFiltered;
    private OnSelectItemShareListener onSelectItemShareListener;
    private FileItemClickListener fileItemClickListener;

    public MusicAdapter(List<FilePath> listdata) {
        this.listdata = listdata;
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
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_music, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder viewHolder, int position) {
        // Positions index the filtered list, not listdata.
        FilePath filePath = listdataFiltered.get(position);
        viewHolder.tvTitle.setText(filePath.getName());
        viewHolder.tvAlbum.setText(filePath.getAlbumName());
        viewHolder.tvAuthor.setText(filePath.getArtistName());
        // This runs while the listener from the row's previous binding is still attached; the
        // isPressed check below makes that programmatic change, which is not a user press, do
        // nothing.
        viewHolder.checkbox.setChecked(filePath.isCheck());
        viewHolder.checkbox.setOnCheckedChangeListener((compoundButton, isCheck) -> {
            if (compoundButton.isPressed()) {
                // The tick is stored on the model so a recycled row shows it again when rebound.
                filePath.setCheck(isCheck);
                onSelectItemShareListener.onSelect(filePath, isCheck);
            }
        });
        // The card and the image both open the same file, so a tap anywhere on the row behaves the
        // same.
        viewHolder.cardview_music.setOnClickListener(view -> fileItemClickListener.onFileItemClickListener(filePath.getPath(), filePath));
        viewHolder.ivMusic.setOnClickListener(view -> fileItemClickListener.onFileItemClickListener(filePath.getPath(), filePath));

    }

    @Override
    public int getItemCount() {
        return listdataFiltered.size();
    }

    @Override
    public Filter getFilter() {
        return new Filter() {
            protected FilterResults performFiltering(CharSequence charSequence) {
                String searchText = charSequence.toString();
                // Runs on the filter's worker thread, so the result is only handed to
                // publishResults, which swaps it in on the UI thread with its notify.
                List<FilePath> shown;
                if (searchText.isEmpty()) {
                    // An empty query shows listdata itself rather than a copy.
                    shown = listdata;
                } else {
                    List<FilePath> filteredList = new ArrayList<>();
                    for (FilePath filePath : listdata) {
                        // Case-insensitive substring match on any of the three fields, e.g. "rock"
                        // matches an album named "Classic Rock".
                        if (filePath.getName().toLowerCase().contains(searchText.toLowerCase())
                                || filePath.getAlbumName().toLowerCase().contains(searchText.toLowerCase())
                                || filePath.getArtistName().toLowerCase().contains(searchText.toLowerCase()))
                            filteredList.add(filePath);
                    }
                    shown = filteredList;
                }
                FilterResults results = new FilterResults();
                results.values = shown;
                return results;
            }

            protected void publishResults(CharSequence charSequence, FilterResults results) {
                listdataFiltered = (ArrayList<FilePath>) results.values;
                // The whole list is redrawn because the new subset can differ in size and order
                // from the old one.
                notifyDataSetChanged();
            }
        };
    }

    /**
     * Looks up each row's views once per inflated layout so binding does not search the view tree
     * again.
     */
    public static class ViewHolder extends RecyclerView.ViewHolder {
        public TextView tvTitle;
        public TextView tvAlbum;
        public TextView tvAuthor;
        public CheckBox checkbox;
        public CardView cardview_music;
        public ImageView ivMusic;

        public ViewHolder(View itemView) {
            super(itemView);
            this.tvTitle = itemView.findViewById(R.id.tvTitle);
            this.tvAlbum = itemView.findViewById(R.id.tvAlbum);
            this.tvAuthor = itemView.findViewById(R.id.tvAuthor);
            this.checkbox = itemView.findViewById(R.id.checkbox);
            this.ivMusic = itemView.findViewById(R.id.ivMusic);
            this.cardview_music = itemView.findViewById(R.id.cardview_music);
        }
    }

    public void setData(List<FilePath> data) {
        // Cleared and refilled in place so the object shared with the caller stays the same; after
        // a search the rows keep showing the old subset until the filter runs again.
        listdata.clear();
        listdata.addAll(data);
        notifyDataSetChanged();

    }
}
