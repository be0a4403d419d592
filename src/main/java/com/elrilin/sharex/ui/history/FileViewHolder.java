/*
 * Holds the title, size, extension, icon and checkbox views of one file row, looked up once when
 * the holder is created so binding code reuses them instead of searching the layout again. The
 * fields are public, so adapters in other packages can set them directly.
 */
package com.elrilin.sharex.ui.history;

import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.elrilin.sharex.R;

public class FileViewHolder extends RecyclerView.ViewHolder {
    public TextView tvTitle, tvFileSize;
    public ImageView imgIcon;
    public CheckBox checkbox;
    public TextView tvExtension;
    public FileViewHolder(@NonNull View itemView) {
        super(itemView);
        tvTitle = itemView.findViewById(R.id.tvTitle);
        tvFileSize = itemView.findViewById(R.id.tvFileSize);
        checkbox = itemView.findViewById(R.id.checkbox);
        imgIcon = itemView.findViewById(R.id.imgIcon);
        tvExtension = itemView.findViewById(R.id.tvExtension);
    }
}
