/*
 * Shows one folder's images as a collapsible group in the sectioned grid adapter: a header with
 * the folder title, a count and an arrow, followed by one thumbnail cell per image. While expanded
 * is false the section reports no items, so only its header stays on screen. GalleryFragment owns
 * the instance: it toggles the expanded state, appends later pages to imageList and receives item
 * and header clicks through ClickListener. Checkbox selections go to the
 * OnSelectItemShareListener, which must be set before any item is bound.
 */
package com.elrilin.sharex.ui.gallery;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.elrilin.sharex.R;
import com.elrilin.sharex.base.OnSelectItemShareListener;
import com.elrilin.sharex.module.FilePath;

import io.github.luizgrp.sectionedrecyclerviewadapter.Section;
import io.github.luizgrp.sectionedrecyclerviewadapter.SectionParameters;

import java.io.File;
import java.util.List;

class ExpandablePhotosSection extends Section {

    /**
     * Package-visible because GalleryFragment changes this list directly: it appends the next page
     * of the same folder and resets the check flags.
     */
    final List<FilePath> imageList;
    private String title;

    private ClickListener clickListener;
    private OnSelectItemShareListener onSelectItemShareListener;
    /**
     * Key under which the fragment registers this section in the adapter; a header click passes it
     * back so the fragment can find the section again.
     */
    private String tag;
    private boolean expanded = true;

    ExpandablePhotosSection(final String title, final List<FilePath> imageList, final ClickListener clickListener, String tag) {
        super(SectionParameters.builder()
                .itemResourceId(R.layout.section_gallery_item)
                .headerResourceId(R.layout.section_gallery_header)
                .build());

        this.title = title;
        this.imageList = imageList;
        this.clickListener = clickListener;
        this.tag = tag;
    }

    public String getTag() {
        return tag;
    }

    public void setOnSelectItemShareListener(OnSelectItemShareListener onSelectItemShareListener) {
        this.onSelectItemShareListener = onSelectItemShareListener;
    }

    public String getTitle() {
        return title;
    }

    @Override
    public int getContentItemsTotal() {
        // With 12 images, an expanded section reports 12 rows and a collapsed one reports 0,
        // leaving just the header row.
        return expanded ? imageList.size() : 0;
    }

    @Override
    public RecyclerView.ViewHolder getItemViewHolder(final View view) {
        return new ItemViewHolder(view);
    }

    @Override
    public void onBindItemViewHolder(final RecyclerView.ViewHolder holder, final int position) {
        final ItemViewHolder itemHolder = (ItemViewHolder) holder;
        final FilePath image = imageList.get(position);

        Glide.with(itemHolder.imgItem.getContext())
                .load(new File(image.getAbsolutePath()))
                .placeholder(R.drawable.icon_image_loading)
                .diskCacheStrategy(DiskCacheStrategy.ALL)
                .into(itemHolder.imgItem);
        itemHolder.rootView.setOnClickListener(v -> clickListener.onItemRootViewClicked(image.getAbsolutePath()));


        // The listener is replaced before setChecked below, so a recycled holder never reports to
        // the previous image. The isPressed guard drops the callback that setChecked fires during
        // rebinding, so only real user touches are forwarded.
        itemHolder.checkbox.setOnCheckedChangeListener((buttonView, isChecked) -> {
            if (buttonView.isPressed()) {
                onSelectItemShareListener.onSelect(image, isChecked);
            }
        });

        itemHolder.checkbox.setChecked(image.isCheck());

        // Reports the opposite of the current checkbox state without toggling the box here. The
        // box changes later, when the item's check flag is updated and the row is rebound.
        itemHolder.areaCheckbox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onSelectItemShareListener.onSelect(image, !itemHolder.checkbox.isChecked());
            }
        });

    }

    @Override
    public RecyclerView.ViewHolder getHeaderViewHolder(final View view) {
        return new HeaderViewHolder(view);
    }

    @Override
    public void onBindHeaderViewHolder(final RecyclerView.ViewHolder holder) {
        final HeaderViewHolder headerHolder = (HeaderViewHolder) holder;
        // The count is looked up by title in the fragment's static listSizeTag map, not taken from
        // imageList.
        headerHolder.tvTitle.setText(String.format("%s (%d)", title, GalleryFragment.listSizeTag.get(title)));
        headerHolder.imgArrow.setImageResource(
                expanded ? R.drawable.ic_keyboard_arrow_up_black_18dp : R.drawable.ic_keyboard_arrow_down_black_18dp);
        headerHolder.rootView.setOnClickListener(v -> {
            // After clear() the header click is ignored.
            if (clickListener != null) clickListener.onHeaderRootViewClicked(tag);
        });
    }

    boolean isExpanded() {
        return expanded;
    }

    void setExpanded(final boolean expanded) {
        this.expanded = expanded;
    }

    /**
     * Drops the click listener when the fragment discards this section on refresh.
     */
    public void clear() {
        clickListener = null;
    }

    /**
     * GalleryFragment implements this: a header click carries the section tag and an item click
     * carries the image's absolute path.
     */
    interface ClickListener {

        void onHeaderRootViewClicked(final String tag);

        void onItemRootViewClicked(final String path);

    }
}
