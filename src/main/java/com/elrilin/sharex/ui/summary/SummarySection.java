/*
 * Builds one section of a sectioned RecyclerView list from a list of XMessage objects, using the
 * history header and item layouts. The adapter library asks getContentItemsTotal for the row
 * count, creates holders through getHeaderViewHolder and getItemViewHolder, and then calls the two
 * bind methods. Each item bind chooses how to fill the row from the message type. Photo, video and
 * music rows read the first entry of the message's file paths and switch to a deleted-file display
 * when that path no longer exists, while contact rows decode the message text as JSON. The
 * expanded flag only picks the header arrow icon.
 */
package com.elrilin.sharex.ui.summary;

import android.content.Context;
import android.net.Uri;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.google.gson.Gson;
import com.elrilin.sharex.R;
import com.elrilin.sharex.module.FilePath;
import com.elrilin.sharex.ui.chat.models.XMessage;
import com.elrilin.sharex.ui.contact.model.ContactModel;
import com.elrilin.sharex.ui.history.HeaderViewHolder;
import com.elrilin.sharex.ui.video.ExpandableVideoSection;
import com.elrilin.sharex.util.FileUtils;
import com.elrilin.sharex.util.StringUtil;

import io.github.luizgrp.sectionedrecyclerviewadapter.Section;
import io.github.luizgrp.sectionedrecyclerviewadapter.SectionParameters;

import java.io.File;
import java.util.List;

public class SummarySection extends Section {

    private final String title;
    /**
     * The list is kept by reference, so changes the owner makes to it appear on the next rebind;
     * the constructor does not copy it.
     */
    final List<XMessage> messages;
    /**
     * Used only by FileUtils.getDuration when binding video rows.
     */
    private Context context;
    /**
     * Defaults to false, so a new section shows the down arrow until setExpanded(true) is called
     * and the header is bound again.
     */
    private boolean expanded;

    public SummarySection(
            final String title,
            List<XMessage> messages,
            Context context
    ) {
        // SummaryViewHolder looks up its views by id in section_history_item, so those ids must
        // stay in that layout.
        super(SectionParameters.builder()
                .itemResourceId(R.layout.section_history_item)
                .headerResourceId(R.layout.section_history_header)
                .build());

        this.messages = messages;
        this.context = context;

        this.title = title;
    }

    boolean isExpanded() {
        return expanded;
    }

    /**
     * Only stores the flag; the arrow changes on the next header bind, and the row count does not
     * change because getContentItemsTotal ignores it.
     */
    void setExpanded(final boolean expanded) {
        this.expanded = expanded;
    }

    public String getTitle() {
        return title;
    }

    @Override
    public int getContentItemsTotal() {
        // Returns the full list size whether or not the section is expanded, so every message
        // always gets a row.
        return messages.size();
    }

    @Override
    public RecyclerView.ViewHolder getItemViewHolder(View view) {
        return new SummaryViewHolder(view);
    }

    @Override
    public void onBindHeaderViewHolder(RecyclerView.ViewHolder holder) {
        // The cast holds because getHeaderViewHolder below creates this same type.
        HeaderViewHolder headerHolder = (HeaderViewHolder) holder;
        Log.i("DEBUG", "ti " + title);
        // The header text always comes from the today string resource; title appears only in the
        // log line above.
        headerHolder.getTvTitle().setText(headerHolder.getTvTitle().getResources().getString(R.string.today));
        headerHolder.getImgArrow().setImageResource(
                expanded ? R.drawable.ic_keyboard_arrow_up_black_18dp : R.drawable.ic_keyboard_arrow_down_black_18dp
        );
    }

    @Override
    public RecyclerView.ViewHolder getHeaderViewHolder(View view) {
        return new HeaderViewHolder(view);
    }

    @Override
    public void onBindItemViewHolder(
            RecyclerView.ViewHolder holder,
            int position
    ) {
        SummaryViewHolder summaryHolder = (SummaryViewHolder) holder;
        // The library passes a position counted within this section, so it indexes messages
        // directly.
        XMessage message = messages.get(position);
        // Types other than the four cases below match no case and leave the holder's views
        // unchanged.
        switch (message.getType()) {
            case photo: {
                summaryHolder.imgThumb.setVisibility(View.VISIBLE);
                summaryHolder.tvDuration.setVisibility(View.GONE);
                // File-based rows need at least one entry in getFilePaths; only the first is used.
                // When its path no longer exists, the row shows the fail drawable and the
                // file_delete text instead of a thumbnail and size.
                if (FileUtils.isFileExists(message.getFilePaths().get(0).getPath())) {
                    summaryHolder.tvNameVideo.setText(message.getFilePaths().get(0).getName());
                    // Glide decodes the file URI as a bitmap and, with DiskCacheStrategy.ALL,
                    // keeps it in the disk cache so rebinding on scroll can reuse it.
                    Glide.with(summaryHolder.itemView.getContext())
                            .asBitmap()
                            .load(Uri.fromFile(new File(message.getFilePaths().get(0).getPath())))
                            .diskCacheStrategy(DiskCacheStrategy.ALL)
                            .into(summaryHolder.imgThumb);
                    summaryHolder.tvFileSize.setText(StringUtil.readableFileSize((message.getFilePaths().get(0).length())));
                } else {
                    summaryHolder.tvNameVideo.setText("Unknow");
                    summaryHolder.imgThumb.setImageResource(R.drawable.msg_state_fail_resend);
                    summaryHolder.tvFileSize.setText(summaryHolder.tvNameVideo.getResources().getString(R.string.file_delete));
                }
            }
            break;
            case contact: {
                summaryHolder.tvDuration.setVisibility(View.GONE);
                summaryHolder.imgThumb.setImageResource(R.drawable.male2);
                // The message body holds the contact as JSON; a new Gson is created on each bind.
                ContactModel model = new Gson().fromJson(message.getMessage(), ContactModel.class);
                summaryHolder.tvNameVideo.setText(model.name);
                // The size label is cleared when there are no numbers, because a recycled holder
                // would otherwise keep the previous row's text.
                if (model.numbers.size() > 0) {
                    summaryHolder.tvFileSize.setText(model.numbers.get(0).number);
                } else {
                    summaryHolder.tvFileSize.setText("");
                }
            }
            break;
            case video: {
                // Hidden first and shown again only when the file exists, so a missing video shows
                // no leftover duration.
                summaryHolder.tvDuration.setVisibility(View.GONE);
                if (FileUtils.isFileExists(message.getFilePaths().get(0).getPath())) {
                    summaryHolder.tvNameVideo.setText(message.getFilePaths().get(0).getName());
                    summaryHolder.tvDuration.setVisibility(View.VISIBLE);
                    // The duration is read from the file on each bind, using the context passed to
                    // the constructor.
                    summaryHolder.tvDuration.setText(StringUtil.PadTime(FileUtils.getDuration(context, message.getFilePaths().get(0).getPath())));
                    Glide.with(summaryHolder.itemView.getContext())
                            .asBitmap()
                            .load(Uri.fromFile(new File(message.getFilePaths().get(0).getPath())))
                            .diskCacheStrategy(DiskCacheStrategy.ALL)
                            .into(summaryHolder.imgThumb);
                    summaryHolder.tvFileSize.setText(StringUtil.readableFileSize((message.getFilePaths().get(0).length())));
                } else {
                    summaryHolder.tvNameVideo.setText("Unknow");
                    summaryHolder.imgThumb.setImageResource(R.drawable.msg_state_fail_resend);
                    summaryHolder.tvFileSize.setText(summaryHolder.tvNameVideo.getResources().getString(R.string.file_delete));
                }
            }
            break;
            case music: {
                summaryHolder.tvDuration.setVisibility(View.GONE);
                if (FileUtils.isFileExists(message.getFilePaths().get(0).getPath())) {
                    summaryHolder.tvNameVideo.setText(message.getFilePaths().get(0).getName());
                    // Music rows use a fixed icon rather than loading a thumbnail through Glide.
                    summaryHolder.imgThumb.setImageResource(R.drawable.ic_music);
                    summaryHolder.tvFileSize.setText(StringUtil.readableFileSize(message.getFilePaths().get(0).length()));
                } else {
                    summaryHolder.tvNameVideo.setText("Unknow");
                    summaryHolder.imgThumb.setImageResource(R.drawable.msg_state_fail_resend);
                    summaryHolder.tvFileSize.setText(summaryHolder.tvNameVideo.getResources().getString(R.string.file_delete));
                }
            }
            break;
        }
    }

    public class SummaryViewHolder extends RecyclerView.ViewHolder {
        public ImageView imgThumb;
        public TextView tvNameVideo;
        public TextView tvDuration;
        public TextView tvFileSize;

        public SummaryViewHolder(View itemView) {
            super(itemView);

            // Each id must exist in section_history_item; findViewById returns null for an id it
            // cannot find.
            this.imgThumb = itemView.findViewById(R.id.imgThumb);
            this.tvNameVideo = itemView.findViewById(R.id.tvNameVideo);
            this.tvDuration = itemView.findViewById(R.id.tvDuration);
            this.tvFileSize = itemView.findViewById(R.id.tv_file_size);
        }
    }

    ///////////////////////////////////////////////////////////////////////////
    // ClickListener interface
    ///////////////////////////////////////////////////////////////////////////
    interface ClickListener {

        void onItemRootViewClicked(final String it);

        void onHeaderRootViewClicked(final ExpandableVideoSection it);
    }

}
