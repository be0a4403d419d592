package com.elrilin.sharex.ui.gallery;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.elrilin.sharex.R;

/**
 * Holder for a folder header of the photo grid; a tap on the whole row expands or collapses it.
 */
public class HeaderViewHolder extends RecyclerView.ViewHolder {
    public View rootView;
    public TextView tvTitle;
    public ImageView imgArrow;

    public HeaderViewHolder(View itemView) {
        super(itemView);

        rootView = itemView;
        tvTitle = itemView.findViewById(R.id.tvTitle);
        imgArrow = itemView.findViewById(R.id.imgArrow);
    }
}
