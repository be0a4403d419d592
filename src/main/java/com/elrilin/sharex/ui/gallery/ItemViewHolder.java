package com.elrilin.sharex.ui.gallery;

import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.elrilin.sharex.R;

/**
 * Holder for one photo cell: the thumbnail, and the checkbox with the larger area around it that
 * also toggles the selection.
 */
public class ItemViewHolder extends RecyclerView.ViewHolder {
    public View rootView;
    public ImageView imgItem;
    public CheckBox checkbox;
    public View areaCheckbox;

    ItemViewHolder(View itemView) {
        super(itemView);

        rootView = itemView;
        imgItem = itemView.findViewById(R.id.imgItem);
        checkbox = itemView.findViewById(R.id.checkbox);
        areaCheckbox = itemView.findViewById(R.id.areaCheckbox);
    }
}
