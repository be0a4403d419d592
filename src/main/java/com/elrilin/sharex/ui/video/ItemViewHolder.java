/*
 * Holds the views of one video row, looked up once by id so ExpandableVideoSection can bind them
 * directly through its public fields.
 */
package com.elrilin.sharex.ui.video;

import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.elrilin.sharex.R;

public class ItemViewHolder extends RecyclerView.ViewHolder {
    public ImageView imgThumb;
    public TextView tvNameVideo;
    public TextView tvDuration;
    public TextView tvFileSize;
    public CheckBox checkbox;
    public CardView rootView;

    /**
     * Package-private, so only classes in this package, such as ExpandableVideoSection, can create
     * it.
     */
    ItemViewHolder(View itemView) {
        super(itemView);

        imgThumb = itemView.findViewById(R.id.imgThumb);
        tvNameVideo = itemView.findViewById(R.id.tvNameVideo);
        tvDuration = itemView.findViewById(R.id.tvDuration);
        // The row's root view is the card itself, so the item layout's root must be a CardView or
        // this cast throws ClassCastException.
        rootView = (CardView) itemView;
        checkbox = itemView.findViewById(R.id.checkbox);
        tvFileSize = itemView.findViewById(R.id.tv_file_size);
    }
}
