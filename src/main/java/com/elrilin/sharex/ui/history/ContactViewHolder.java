/*
 * Caches the name, number, card and checkbox views of one contact row when the holder is created,
 * and attaches one shared click listener to the whole row.
 */
package com.elrilin.sharex.ui.history;

import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.elrilin.sharex.R;

public class ContactViewHolder extends RecyclerView.ViewHolder {
    CardView cardview_contact;
    TextView textName;
    TextView textNumber;
    CheckBox checkbox;

    ContactViewHolder(View v, View.OnClickListener mOnItemClickListener) {
        super(v);
        textName = v.findViewById(R.id.textName);
        textNumber = v.findViewById(R.id.textNumber);
        cardview_contact = v.findViewById(R.id.cardview_contact);
        // Storing the holder as the view's tag lets the shared listener get this holder, and so
        // its row, back from the clicked view.
        v.setTag(this);
        v.setOnClickListener(mOnItemClickListener);
        checkbox = v.findViewById(R.id.checkbox);
    }
}
