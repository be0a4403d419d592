package com.elrilin.sharex.ui.video;

import android.view.View;

/**
 * Holder for a folder header of the video list: the same row as the photo grid's header.
 */
public class HeaderViewHolder extends com.elrilin.sharex.ui.gallery.HeaderViewHolder {

    HeaderViewHolder(View itemView) {
        super(itemView);
    }
}
