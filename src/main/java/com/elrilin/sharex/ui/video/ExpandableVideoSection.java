/*
 * Shows one titled group of video files as a collapsible section in a sectioned RecyclerView, with
 * a checkbox on each row for choosing files to share. Collapsing works by reporting zero items
 * while expanded is false; setExpanded changes the flag, and header taps go to
 * ClickListener.onHeaderRootViewClicked. Row binding loads a thumbnail with Glide and shows the
 * duration only after that thumbnail is ready. Selection changes go to OnSelectItemShareListener,
 * while thumbnail taps go to ClickListener with the file path.
 */
package com.elrilin.sharex.ui.video;

import android.graphics.Bitmap;
import android.net.Uri;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.elrilin.sharex.R;
import com.elrilin.sharex.base.OnSelectItemShareListener;
import com.elrilin.sharex.module.FilePath;
import com.elrilin.sharex.util.StringUtil;

import io.github.luizgrp.sectionedrecyclerviewadapter.Section;
import io.github.luizgrp.sectionedrecyclerviewadapter.SectionParameters;

import java.io.File;
import java.util.List;

public class ExpandableVideoSection extends Section {

    private final String title;
    final List<FilePath> videoList;
    private final ClickListener clickListener;
    /**
     * Starts expanded, so a group lists all its videos until it is collapsed.
     */
    private boolean expanded = true;
    /**
     * Must be set before any row is tapped, because the click lambdas in onBindItemViewHolder call
     * it without a null check.
     */
    private OnSelectItemShareListener onSelectItemShareListener;

    ExpandableVideoSection(
            final String title,
            final List<FilePath> videoList,
            final ClickListener clickListener) {
        super(SectionParameters.builder()
                .itemResourceId(R.layout.section_video_item)
                .headerResourceId(R.layout.section_video_header)
                .build());

        this.title = title;
        this.videoList = videoList;
        this.clickListener = clickListener;
    }

    public void setOnSelectItemShareListener(OnSelectItemShareListener onSelectItemShareListener) {
        this.onSelectItemShareListener = onSelectItemShareListener;
    }

    public String getTitle() {
        return title;
    }

    @Override
    public int getContentItemsTotal() {
        // Zero rows hides the items but keeps the header; for example, five videos give 0 rows
        // while collapsed and 5 while expanded.
        return expanded ? videoList.size() : 0;
    }

    @Override
    public RecyclerView.ViewHolder getItemViewHolder(final View view) {
        return new ItemViewHolder(view);
    }

    @Override
    public void onBindItemViewHolder(final RecyclerView.ViewHolder holder, final int position) {
        final ItemViewHolder itemHolder = (ItemViewHolder) holder;
        final FilePath filePath = videoList.get(position);
        itemHolder.tvNameVideo.setText(filePath.getName());
        // The duration text is set now but kept hidden until the thumbnail callback below reveals
        // it.
        itemHolder.tvDuration.setText(StringUtil.PadTime(filePath.getDurationTime()));
        itemHolder.tvDuration.setVisibility(View.GONE);
        // The size comes from File.length on the absolute path, which gives 0 when the file is
        // missing.
        itemHolder.tvFileSize.setText(StringUtil.readableFileSize(getFileSize(filePath.getAbsolutePath())));
        Glide.with(itemHolder.itemView.getContext())
                .asBitmap()
                .load(Uri.fromFile(new File(filePath.getAbsolutePath())))
                .listener(new RequestListener<Bitmap>() {
                    @Override
                    public boolean onLoadFailed(GlideException e, Object model, Target<Bitmap> target, boolean isFirstResource) {
                        // Returning false lets Glide handle the failure as usual; the duration
                        // label stays hidden.
                        return false;
                    }

                    @Override
                    public boolean onResourceReady(Bitmap resource, Object model, Target<Bitmap> target, DataSource dataSource, boolean isFirstResource) {
                        itemHolder.tvDuration.setVisibility(View.VISIBLE);
                        // Returning false lets Glide still put the bitmap into imgThumb; the
                        // listener only reveals the duration.
                        return false;
                    }
                })
                .placeholder(R.drawable.icon_video_loading)
                .diskCacheStrategy(DiskCacheStrategy.ALL)
                .into(itemHolder.imgThumb);

        // Tapping the card or the name reports the opposite of the checkbox's current state; the
        // checkbox itself is not changed here.
        itemHolder.rootView.setOnClickListener(it -> onSelectItemShareListener.onSelect(filePath, !itemHolder.checkbox.isChecked()));
        itemHolder.tvNameVideo.setOnClickListener(it -> onSelectItemShareListener.onSelect(filePath, !itemHolder.checkbox.isChecked()));
        // A thumbnail tap skips selection and passes the video's absolute path to the click
        // listener.
        itemHolder.imgThumb.setOnClickListener(it -> clickListener.onItemRootViewClicked(filePath.getAbsolutePath()));

        // The isPressed guard limits reports to user touches, so the setChecked call below and
        // reused holders do not trigger onSelect.
        itemHolder.checkbox.setOnCheckedChangeListener((buttonView, isChecked) -> {
            if (buttonView.isPressed()) {
                onSelectItemShareListener.onSelect(filePath, isChecked);
            }
        });

        // Restores this row's stored selection, which a reused holder would otherwise carry over
        // from its previous row.
        itemHolder.checkbox.setChecked(filePath.isCheck());
    }

    @Override
    public RecyclerView.ViewHolder getHeaderViewHolder(final View view) {
        return new HeaderViewHolder(view);
    }

    @Override
    public void onBindHeaderViewHolder(final RecyclerView.ViewHolder holder) {
        final HeaderViewHolder headerHolder = (HeaderViewHolder) holder;

        // The count comes from VideoFragment.listSizeTag looked up by title, not from
        // videoList.size; for example, a title of Movies with an entry of 12 shows "Movies (12)".
        headerHolder.tvTitle.setText(String.format("%s (%d)", title, VideoFragment.listSizeTag.get(title)));
        headerHolder.imgArrow.setImageResource(
                expanded ? R.drawable.ic_keyboard_arrow_up_black_18dp : R.drawable.ic_keyboard_arrow_down_black_18dp
        );

        // Passes this section so the listener can tell which group's header was tapped.
        headerHolder.rootView.setOnClickListener(v -> clickListener.onHeaderRootViewClicked(this));
    }

    boolean isExpanded() {
        return expanded;
    }

    void setExpanded(final boolean expanded) {
        this.expanded = expanded;
    }

    ///////////////////////////////////////////////////////////////////////////
    // ClickListener interface
    ///////////////////////////////////////////////////////////////////////////
    interface ClickListener {

        void onItemRootViewClicked(final String it);

        void onHeaderRootViewClicked(final ExpandableVideoSection it);
    }

    /**
     * File.length returns 0 for a path that does not exist.
     */
    public long getFileSize(String imgPath) {
        return new File(imgPath).length();
    }

}
