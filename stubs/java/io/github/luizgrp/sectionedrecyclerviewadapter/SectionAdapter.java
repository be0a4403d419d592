// Stand-in for the sectioned RecyclerView adapter library (not served by any registry): notifies the
// SectionedRecyclerViewAdapter of changes inside one section, with positions counted within it.
package io.github.luizgrp.sectionedrecyclerviewadapter;

public class SectionAdapter {

    private final SectionedRecyclerViewAdapter adapter;
    private final Section section;

    SectionAdapter(SectionedRecyclerViewAdapter adapter, Section section) {
        this.adapter = adapter;
        this.section = section;
    }

    /**
     * Adapter position of the section's first content item.
     */
    private int getFirstItemPosition() {
        return adapter.getSectionPosition(section) + (section.hasHeader() ? 1 : 0);
    }

    public void notifyHeaderChanged() {
        if (section.hasHeader()) {
            adapter.notifyItemChanged(adapter.getSectionPosition(section));
        }
    }

    public void notifyItemChanged(int position) {
        adapter.notifyItemChanged(getFirstItemPosition() + position);
    }

    public void notifyItemRangeRemoved(int positionStart, int itemCount) {
        adapter.notifyItemRangeRemoved(getFirstItemPosition() + positionStart, itemCount);
    }

    public void notifyAllItemsInserted() {
        adapter.notifyItemRangeInserted(getFirstItemPosition(), section.getContentItemsTotal());
    }
}
