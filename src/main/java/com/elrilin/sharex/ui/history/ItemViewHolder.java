/*
 * Holds the views of one history row, looked up once by id, so binding code can set them directly
 * through the public fields.
 */
package com.elrilin.sharex.ui.history;

import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.elrilin.sharex.R;

public class ItemViewHolder extends RecyclerView.ViewHolder {

    public ViewGroup rootView;
    public RelativeLayout imgvd_thumb;

    public RelativeLayout other_thumb;
    public ImageView imgThumb;
    public TextView tvNameVideo;
    public TextView tvDuration;

    public TextView tvFileSize;

    public ImageView imgThumb_other;

    public CheckBox checkbox;

    /**
     * itemView must be a ViewGroup because it is cast for rootView. Ids missing from the inflated
     * layout leave their fields null.
     */
    ItemViewHolder(View itemView) {
        super(itemView);

        imgThumb = itemView.findViewById(R.id.imgThumb);
        tvNameVideo = itemView.findViewById(R.id.tvNameVideo);
        tvDuration = itemView.findViewById(R.id.tvDuration);

        rootView = (ViewGroup) itemView;

        checkbox = itemView.findViewById(R.id.checkbox);
        tvFileSize = itemView.findViewById(R.id.tv_file_size);

        other_thumb = itemView.findViewById(R.id.other_thumb);
        imgvd_thumb = itemView.findViewById(R.id.imgvd_thumb);
        imgThumb_other = itemView.findViewById(R.id.imgThumb_other);

    }
}
