/*
 * After the list draws its rows, paints one reused header view over the top edge for the section
 * of the first visible row. The adapter supplies the holder once and rebinds it only when the
 * section or the list width changes. Most frames therefore redraw a header that is already
 * measured.
 */
package com.elrilin.sharex.ui.contact.lib;

import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

/**
 * Draws the header of the topmost visible row over the top of the list; the next header pushes it
 * up as it scrolls in.
 */
public class StickyHeaderItemDecorator extends RecyclerView.ItemDecoration {

    private final StickyAdapter adapter;
    /**
     * Created on the first draw and reused for every section after that. It is never added to the
     * list, so it is measured and laid out by hand.
     */
    private RecyclerView.ViewHolder headerHolder;
    /**
     * The section key currently bound into headerHolder. Starting at NO_POSITION forces a bind on
     * the first draw.
     */
    private int boundHeaderPosition = RecyclerView.NO_POSITION;

    public StickyHeaderItemDecorator(StickyAdapter adapter) {
        this.adapter = adapter;
    }

    public void attachToRecyclerView(RecyclerView recyclerView) {
        recyclerView.addItemDecoration(this);
    }

    @Override
    public void onDrawOver(@NonNull Canvas c, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
        super.onDrawOver(c, parent, state);
        View topChild = parent.getChildAt(0);
        if (topChild == null) {
            return;
        }
        int topPosition = parent.getChildAdapterPosition(topChild);
        // A row being removed can report NO_POSITION or a stale index, so the frame is skipped
        // rather than asking the adapter about it.
        if (topPosition == RecyclerView.NO_POSITION || topPosition >= adapter.getItemCount()) {
            return;
        }
        if (headerHolder == null) {
            headerHolder = adapter.onCreateHeaderViewHolder(parent);
        }
        int headerPosition = adapter.getHeaderPositionForItem(topPosition);
        View header = headerHolder.itemView;
        // The width check rebinds and remeasures after the list is resized, even when the section
        // has not changed.
        if (headerPosition != boundHeaderPosition || header.getWidth() != parent.getWidth()) {
            adapter.onBindHeaderViewHolder(headerHolder, headerPosition);
            boundHeaderPosition = headerPosition;
            measureHeader(parent, header);
        }

        // The first row below the sticky header that starts another header pushes it up
        int offset = 0;
        for (int i = 1; i < parent.getChildCount(); i++) {
            View child = parent.getChildAt(i);
            int position = parent.getChildAdapterPosition(child);
            if (position == RecyclerView.NO_POSITION || position >= adapter.getItemCount()) {
                continue;
            }
            // Once a row starts at or below the header's bottom edge, the scan stops.
            if (child.getTop() >= header.getHeight()) {
                break;
            }
            if (adapter.getHeaderPositionForItem(position) != headerPosition) {
                // The offset is negative: with a 48 px header and the next section's row top at
                // 30, the offset is -18, which slides the header up by 18.
                offset = child.getTop() - header.getHeight();
                break;
            }
        }

        c.save();
        c.translate(0, offset);
        header.draw(c);
        c.restore();
    }

    private void measureHeader(RecyclerView parent, View header) {
        int widthSpec = View.MeasureSpec.makeMeasureSpec(parent.getWidth(), View.MeasureSpec.EXACTLY);
        int heightSpec = View.MeasureSpec.makeMeasureSpec(parent.getHeight(), View.MeasureSpec.UNSPECIFIED);
        ViewGroup.LayoutParams params = header.getLayoutParams();
        int childWidth = ViewGroup.getChildMeasureSpec(widthSpec, parent.getPaddingLeft() + parent.getPaddingRight(),
                params != null ? params.width : ViewGroup.LayoutParams.MATCH_PARENT);
        int childHeight = ViewGroup.getChildMeasureSpec(heightSpec, parent.getPaddingTop() + parent.getPaddingBottom(),
                params != null ? params.height : ViewGroup.LayoutParams.WRAP_CONTENT);
        header.measure(childWidth, childHeight);
        // The header is laid out at the origin because drawing places it with the canvas
        // translation, not with the view's position.
        header.layout(0, 0, header.getMeasuredWidth(), header.getMeasuredHeight());
    }
}
