// Stand-in for the sectioned RecyclerView adapter library (not served by any registry): one group of
// rows in a SectionedRecyclerViewAdapter, an optional header followed by getContentItemsTotal() items.
package io.github.luizgrp.sectionedrecyclerviewadapter;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

public abstract class Section {

    private final Integer itemResourceId;
    private final Integer headerResourceId;

    public Section(SectionParameters sectionParameters) {
        this.itemResourceId = sectionParameters.itemResourceId;
        this.headerResourceId = sectionParameters.headerResourceId;
    }

    final boolean hasHeader() {
        return headerResourceId != null;
    }

    final int getItemResourceId() {
        return itemResourceId;
    }

    final int getHeaderResourceId() {
        return headerResourceId;
    }

    /**
     * Rows of this section, header not counted.
     */
    final int getSectionItemsTotal() {
        return getContentItemsTotal() + (hasHeader() ? 1 : 0);
    }

    public abstract int getContentItemsTotal();

    public abstract RecyclerView.ViewHolder getItemViewHolder(View view);

    public abstract void onBindItemViewHolder(RecyclerView.ViewHolder holder, int position);

    public RecyclerView.ViewHolder getHeaderViewHolder(View view) {
        throw new UnsupportedOperationException("Section with a header must override getHeaderViewHolder");
    }

    public void onBindHeaderViewHolder(RecyclerView.ViewHolder holder) {
    }
}
