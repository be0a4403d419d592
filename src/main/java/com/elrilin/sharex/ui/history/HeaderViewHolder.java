package com.elrilin.sharex.ui.history;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

/**
 * A date header: the same row as the photo grid's folder header (a tap toggles the section).
 */
public class HeaderViewHolder extends com.elrilin.sharex.ui.gallery.HeaderViewHolder {

    public HeaderViewHolder(View view) {
        super(view);
    }

    public TextView getTvTitle() {
        return tvTitle;
    }

    public ImageView getImgArrow() {
        return imgArrow;
    }
}
