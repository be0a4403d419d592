package com.elrilin.sharex.ui.history;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.elrilin.sharex.R;

/**
 * Holds the views of a date header: the whole row (a tap toggles the section), the title and the
 * expand arrow.
 */
public class HeaderViewHolder extends RecyclerView.ViewHolder {

    final View rootView;
    final TextView tvTitle;
    final ImageView imgArrow;

    public HeaderViewHolder(View view) {
        super(view);

        rootView = view;
        tvTitle = view.findViewById(R.id.tvTitle);
        imgArrow = view.findViewById(R.id.imgArrow);
    }

    public TextView getTvTitle() {
        return tvTitle;
    }

    public ImageView getImgArrow() {
        return imgArrow;
    }
}
