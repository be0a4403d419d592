/*
 * Base for chat list rows: subclasses find their views in bindViews and fill them per position in
 * update.
 */
package com.elrilin.sharex.ui.chat;

import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

public abstract class BaseViewHolder extends RecyclerView.ViewHolder {
    public ProgressBar pb;
    public ImageView iv_userhead;
    public ImageView msg_status;
    public TextView tv_delivered;
    public TextView percentage;

    /**
     * bindViews runs before any subclass field initialisers, which would overwrite what it
     * assigns.
     */
    public BaseViewHolder(View view) {
        super(view);
        bindViews(view);
    }

    protected abstract void bindViews(View view);

    /**
     * set view value
     */
    public abstract void update(int position);
}
