package com.elrilin.sharex.ui.video;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.elrilin.sharex.R;

/**
 * Holder for a folder header of the video list; a tap on the whole row expands or collapses it.
 */
public class HeaderViewHolder extends RecyclerView.ViewHolder {
    public View rootView;
    public TextView tvTitle;
    public ImageView imgArrow;

    HeaderViewHolder(View itemView) {
        super(itemView);

        rootView = itemView;
        tvTitle = itemView.findViewById(R.id.tvTitle);
        imgArrow = itemView.findViewById(R.id.imgArrow);
    }
}
