/*
 * A section of a sectioned RecyclerView adapter that shows one titled group of history entries
 * under a header that can be collapsed. While collapsed the section reports no rows, so only the
 * header stays; a header tap is passed to ClickListener, which decides whether to call
 * setExpanded. Each item bind picks a thumbnail layout from the entry's type string, loads images
 * through Glide and video durations off the main thread. It also ticks the checkbox from
 * XShareApplication.sendSelectedItems and reports row, name and checkbox taps through
 * OnSelectItemHistoryListener.
 */
package com.elrilin.sharex.ui.history;

import android.annotation.SuppressLint;
import android.content.Context;
import android.net.Uri;
import android.util.Log;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.google.gson.Gson;
import com.elrilin.sharex.R;
import com.elrilin.sharex.XShareApplication;
import com.elrilin.sharex.module.FilePath;
import com.elrilin.sharex.ui.contact.model.ContactModel;
import com.elrilin.sharex.ui.history.model.History;
import com.elrilin.sharex.util.FileUtils;
import com.elrilin.sharex.util.StringUtil;

import io.github.luizgrp.sectionedrecyclerviewadapter.Section;
import io.github.luizgrp.sectionedrecyclerviewadapter.SectionParameters;
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.core.Observable;
import io.reactivex.rxjava3.schedulers.Schedulers;

import java.io.File;
import java.text.DateFormat;
import java.util.Date;
import java.util.List;

public class ExpandableHistorySection extends Section {

    /**
     * Shown in the header, and compared as a string with today's formatted date to decide whether
     * "today" is shown instead.
     */
    private final String title;
    /**
     * Kept by reference, not copied; item positions index it directly, so changes to the list show
     * after the adapter is notified.
     */
    final List<History> historyList;

    /**
     * Starts true, so a new section shows all of its entries.
     */
    private boolean expanded = true;

    /**
     * Receives thumbnail and header taps; it is called without a null check, so it must not be
     * null.
     */
    private final ClickListener clickListener;
    /**
     * Must be set before any row, name or checkbox is tapped, since those handlers call it without
     * a null check.
     */
    private OnSelectItemHistoryListener onSelectItemHistoryListener;

    /**
     * Ties the section to its item and header layouts; the holders below look up their views in
     * those layouts.
     */
    ExpandableHistorySection(final String title, final List<History> historyList,
                             final ClickListener clickListener) {
        super(SectionParameters.builder()
                .itemResourceId(R.layout.section_history_item)
                .headerResourceId(R.layout.section_history_header)
                .build());

        this.title = title;
        this.historyList = historyList;

        this.clickListener = clickListener;
    }

    public void setOnSelectItemHistoryListener(OnSelectItemHistoryListener onSelectItemHistoryListener) {
        this.onSelectItemHistoryListener = onSelectItemHistoryListener;
    }

    public String getTitle() {
        return title;
    }

    @Override
    public int getContentItemsTotal() {
        // Returning zero hides every item row while the header stays, so collapsing changes only
        // this count and needs an adapter refresh to take effect.
        return expanded ? historyList.size() : 0;
    }

    @Override
    public RecyclerView.ViewHolder getItemViewHolder(final View view) {
        return new ItemViewHolder(view);
    }

    /**
     * Marks a non-contact entry whose file is no longer on disk as deleted: it shows the fail
     * icon, hides the checkbox, drops the tap handlers a reused holder may still carry and returns
     * true so normal binding is skipped.
     */
    private boolean isDeletedItem(ItemViewHolder viewItem, History history) {
        // Contacts have no file on disk, so they are never marked deleted here.
        if (!history.getType().equals("contact") && !new File(history.getPath()).exists()) {
            viewItem.imgvd_thumb.setVisibility(View.GONE);
            viewItem.tvDuration.setVisibility(View.GONE);
            viewItem.other_thumb.setVisibility(View.VISIBLE);
            viewItem.imgThumb_other.setImageResource(R.drawable.msg_state_fail_resend);
            viewItem.tvNameVideo.setText(history.getFileName());
            viewItem.tvFileSize.setText(R.string.file_delete);
            viewItem.checkbox.setVisibility(View.GONE);
            viewItem.rootView.setOnClickListener(null);
            viewItem.tvNameVideo.setOnClickListener(null);
            viewItem.imgThumb_other.setOnClickListener(null);
            return true;
        }
        return false;
    }

    /**
     * defer postpones FileUtils.getDuration until subscription, so the file is read on the thread
     * chosen by subscribeOn, not on the binding thread; the value is then padded by
     * StringUtil.PadTime.
     */
    private Observable<String> getDuration(Context context, String filePath) {
        return Observable.defer(() -> {
            return Observable.just(StringUtil.PadTime(FileUtils.getDuration(context, filePath)));
        });
    }

    @SuppressLint("SetTextI18n")
    @Override
    public void onBindItemViewHolder(final RecyclerView.ViewHolder holder, final int position) {
        // Each branch below resets the visibility, image and tap handler it relies on, because a
        // recycled holder still carries whatever the row it showed before set.
        ItemViewHolder itemHolder = (ItemViewHolder) holder;

        final History history = historyList.get(position);

        if (!isDeletedItem(itemHolder, history)) {
            // The send selection knows a file by its path and a contact by its id.
            String identity = history.getPath();
            // The type string picks the layout; a type matching no case leaves the thumbnails as
            // the previous row set them, while the name, row taps and checkbox below are still
            // rebound.
            switch (history.getType()) {
                case "music":
                case "file": {
                    itemHolder.other_thumb.setVisibility(View.VISIBLE);
                    itemHolder.imgvd_thumb.setVisibility(View.GONE);
                    if (FileUtils.isFileExists(history.getPath())) {
                        itemHolder.tvFileSize.setText(history.getSize());
                        itemHolder.imgThumb_other.setImageResource(R.drawable.male1);

                    } else {
                        itemHolder.imgThumb_other.setImageResource(R.drawable.male1);
                        itemHolder.tvFileSize.setText(itemHolder.tvNameVideo.getResources().getString(R.string.file_delete));
                    }
                    // Music and file thumbnails hand the path wrapped in a FilePath, unlike the
                    // image and video branches, which pass the plain string.
                    itemHolder.imgThumb_other.setOnClickListener(view -> clickListener.onItemMusicViewClicked(new FilePath(history.getPath())));
                    break;
                }
                case "photo":
                case "image": {
                    // Photos and images use the image thumbnail and hide the duration, which only
                    // videos show.
                    itemHolder.other_thumb.setVisibility(View.GONE);
                    itemHolder.imgvd_thumb.setVisibility(View.VISIBLE);
                    itemHolder.tvDuration.setVisibility(View.GONE);
                    if (FileUtils.isFileExists(history.getPath())) {
                        // Loading into the view itself sizes the bitmap to the laid-out view and
                        // cancels a load still running for the row the holder showed before.
                        Glide.with(itemHolder.itemView.getContext()).asBitmap().load(Uri.fromFile(new File(history.getPath()))).diskCacheStrategy(DiskCacheStrategy.ALL).into(itemHolder.imgThumb);
                        itemHolder.tvFileSize.setText(history.getSize());
                    } else {
                        itemHolder.imgThumb.setImageResource(R.drawable.male1);
                        itemHolder.tvFileSize.setText(itemHolder.tvNameVideo.getResources().getString(R.string.file_delete));
                    }
                    itemHolder.imgThumb.setOnClickListener(view -> clickListener.onItemRootViewClicked(history.getPath()));
                    break;
                }
                case "contact": {
                    Gson gson = new Gson();
                    // For a contact the data field holds a ContactModel as JSON, and its identity
                    // replaces the path as the key looked up in the send selection.
                    ContactModel contactModel = gson.fromJson(history.getData(), ContactModel.class);
                    identity = contactModel.getIdentity();
                    itemHolder.other_thumb.setVisibility(View.VISIBLE);
                    itemHolder.imgvd_thumb.setVisibility(View.GONE);
                    itemHolder.imgThumb_other.setImageResource(R.drawable.male1);
                    // A contact thumbnail opens nothing, whatever row the holder showed before.
                    itemHolder.imgThumb_other.setOnClickListener(null);
                    // Shows the first stored number; the empty text for a contact with none also
                    // clears the size text the previous row left.
                    if (contactModel.numbers.size() > 0) {
                        itemHolder.tvFileSize.setText(contactModel.numbers.get(0).number);
                    } else {
                        itemHolder.tvFileSize.setText("");
                    }
                    break;
                }
                case "video": {
                    itemHolder.other_thumb.setVisibility(View.GONE);
                    itemHolder.imgvd_thumb.setVisibility(View.VISIBLE);
                    itemHolder.tvDuration.setVisibility(View.VISIBLE);
                    // The duration is computed on a new thread and written on the main thread,
                    // since views may only be touched there; the text is set in doOnNext, so the
                    // subscriber has nothing left to do.
                    getDuration(itemHolder.imgvd_thumb.getContext(), history.getPath())
                            .subscribeOn(Schedulers.newThread())
                            .observeOn(AndroidSchedulers.mainThread())
                            .doOnNext(h -> itemHolder.tvDuration.setText(h))
                            .subscribe(filePath -> {
                            });
                    if (FileUtils.isFileExists(history.getPath())) {
                        Glide.with(itemHolder.itemView.getContext()).asBitmap().load(Uri.fromFile(new File(history.getPath()))).diskCacheStrategy(DiskCacheStrategy.ALL).into(itemHolder.imgThumb);
                        itemHolder.tvFileSize.setText(history.getSize());
                    } else {
                        itemHolder.imgThumb.setImageResource(R.drawable.male1);
                        itemHolder.tvFileSize.setText(itemHolder.tvNameVideo.getResources().getString(R.string.file_delete));
                    }
                    // Video thumbnails report the plain path through their own callback, so a
                    // video can be opened differently from an image.
                    itemHolder.imgThumb.setOnClickListener(view -> clickListener.onItemVideoViewClicked(history.getPath()));
                    break;
                }
            }


            // Set after the switch so every type shows its file name, contacts included.
            itemHolder.tvNameVideo.setText(history.getFileName());

            // Row and name taps flip the checkbox themselves and report the new state once; the
            // checkbox is not the pressed view, so its change listener stays quiet for these
            // flips.
            itemHolder.rootView.setOnClickListener(view -> {

                itemHolder.checkbox.setChecked(!itemHolder.checkbox.isChecked());
                onSelectItemHistoryListener.onSelect(history, itemHolder.checkbox.isChecked());
            });
            itemHolder.tvNameVideo.setOnClickListener(view -> {

                itemHolder.checkbox.setChecked(!itemHolder.checkbox.isChecked());
                onSelectItemHistoryListener.onSelect(history, itemHolder.checkbox.isChecked());
            });
            // Only a direct touch on the checkbox reports here; programmatic changes, such as the
            // tick below, are ignored so no duplicate or false selection fires.
            itemHolder.checkbox.setOnCheckedChangeListener((buttonView, isChecked) -> {
                if (itemHolder.checkbox.isPressed()) {
                    onSelectItemHistoryListener.onSelect(history, isChecked);
                }
            });
            // Every bind shows whether the entry is in the send selection, so a rebound row keeps
            // its tick. The listener is already set, but isPressed keeps this from reporting.
            itemHolder.checkbox.setChecked(XShareApplication.sendSelectedItems.get(identity) != null);
            // Shown again because isDeletedItem may have hidden it while this holder showed a
            // deleted entry.
            itemHolder.checkbox.setVisibility(View.VISIBLE);
        }

    }

    @Override
    public RecyclerView.ViewHolder getHeaderViewHolder(final View view) {
        return new HeaderViewHolder(view);
    }

    @Override
    public void onBindHeaderViewHolder(final RecyclerView.ViewHolder holder) {
        final HeaderViewHolder headerHolder = (HeaderViewHolder) holder;
        Log.i("DEBUG", "ti " + title);
        Log.i("DEBUG", "cu " + currentDate());
        // Plain string equality, so only a title built with the same MEDIUM date format and locale
        // as currentDate is shown as today.
        if (title.equals(currentDate())) {
            headerHolder.tvTitle.setText(headerHolder.tvTitle.getResources().getString(R.string.today));
        } else {
            headerHolder.tvTitle.setText(title);
        }


        // Arrow up while expanded, down while collapsed, so a rebind after setExpanded updates the
        // icon.
        headerHolder.imgArrow.setImageResource(
                expanded ? R.drawable.ic_keyboard_arrow_up_black_18dp : R.drawable.ic_keyboard_arrow_down_black_18dp
        );

        // The section passes itself, so one listener can serve every section and know which one to
        // toggle.
        headerHolder.rootView.setOnClickListener(v -> clickListener.onHeaderRootViewClicked(this));
    }

    /**
     * Formats the current moment as a MEDIUM date in the default locale, with no time part, so
     * every moment of the same day gives the same string.
     */
    public String currentDate() {
        DateFormat dateFormat = DateFormat.getDateInstance(DateFormat.MEDIUM);
        Date currentDate = new Date();
        return dateFormat.format(currentDate);
    }

    boolean isExpanded() {
        return expanded;
    }

    /**
     * Changes only the flag; getContentItemsTotal and the arrow follow it once the adapter is told
     * to refresh.
     */
    void setExpanded(final boolean expanded) {
        this.expanded = expanded;
    }

    interface ClickListener {

        /**
         * Fired by the music and file thumbnail.
         */
        void onItemMusicViewClicked(FilePath file);

        /**
         * Fired by the video thumbnail with the file path.
         */
        void onItemVideoViewClicked(String path);

        /**
         * Fired by the photo and image thumbnail with the file path, not by the row itself.
         */
        void onItemRootViewClicked(String path);

        /**
         * Fired by a header tap with the tapped section.
         */
        void onHeaderRootViewClicked(final ExpandableHistorySection section);
    }
}
