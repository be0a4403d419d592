/*
 * Shows one image per list entry, looking up each entry as a drawable name at display time and
 * reusing recycled cells.
 */
package com.elrilin.sharex.ui.chat.adpter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;

import com.elrilin.sharex.R;

import java.util.List;

/**
 * Grid cells of the expression pages; each name is the name of the drawable the cell shows.
 */
public class ExpressionAdapter extends ArrayAdapter<String> {

    public ExpressionAdapter(Context context, int textViewResourceId, List<String> objects) {
        super(context, textViewResourceId, objects);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            // The cell is inflated without a parent, so the layout root's own layout parameters
            // are not applied.
            convertView = View.inflate(getContext(), R.layout.row_expression, null);
        }

        ImageView imageView = convertView.findViewById(R.id.iv_expression);

        String filename = getItem(position);
        // getIdentifier returns 0 for a name that has no drawable, and the cell then shows no
        // image.
        int resId = getContext().getResources().getIdentifier(filename, "drawable", getContext().getPackageName());
        imageView.setImageResource(resId);

        return convertView;
    }
}
