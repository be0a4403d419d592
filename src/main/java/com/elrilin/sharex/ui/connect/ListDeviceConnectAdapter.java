/*
 * RecyclerView adapter that reports zero items, so no rows are created or bound. Its ViewHolder
 * looks up a title, a file-size label and a checkbox in each row view.
 */
package com.elrilin.sharex.ui.connect;

import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.elrilin.sharex.R;

public class ListDeviceConnectAdapter extends RecyclerView.Adapter<ListDeviceConnectAdapter.ViewHolder> {

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {

    }

    @Override
    public int getItemCount() {
        return 0;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return null;
    }

    /**
     * Finds the row's views once per holder, so binding does not search the layout again. Any id
     * missing from the row leaves its field null.
     */
    public static class ViewHolder extends RecyclerView.ViewHolder {
        public TextView tvTitle;
        public TextView tvFileSize;
        public CheckBox checkbox;

        public ViewHolder(View itemView) {
            super(itemView);
            tvTitle = itemView.findViewById(R.id.tvTitle);
            tvFileSize = itemView.findViewById(R.id.tvFileSize);
            checkbox = itemView.findViewById(R.id.checkbox);
        }
    }

}
