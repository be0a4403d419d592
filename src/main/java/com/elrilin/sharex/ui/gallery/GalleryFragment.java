/*
 * Lists device images grouped by folder in a three-column grid of collapsible
 * ExpandablePhotosSection groups, loaded twenty at a time. On the first resume, loadDataFirst
 * counts the images on a background thread and then calls loadData. loadData fetches one page as a
 * folder-to-files map off the main thread and merges it into the adapter on the main thread.
 * Scrolling to the end, or a page that adds too few sections, requests the next page. Checkbox
 * selections go out as AddPathEvent on EventBus, and this fragment also listens for that event to
 * update the check marks. Returning from a pause recounts the images and rebuilds everything
 * through onRefresh if the total has changed.
 */
package com.elrilin.sharex.ui.gallery;

import android.Manifest;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.app.ActivityCompat;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.elrilin.sharex.R;
import com.elrilin.sharex.base.BaseFragmentSubscriber;
import com.elrilin.sharex.base.OnSelectItemShareListener;
import com.elrilin.sharex.eventbus.AddPathEvent;
import com.elrilin.sharex.eventbus.ClearAllEvent;
import com.elrilin.sharex.module.FilePath;
import com.elrilin.sharex.module.FileState;
import com.elrilin.sharex.module.ISelectedItem;
import com.elrilin.sharex.module.Message;
import com.elrilin.sharex.util.FileUtils;
import com.elrilin.sharex.util.Utils;

import io.github.luizgrp.sectionedrecyclerviewadapter.Section;
import io.github.luizgrp.sectionedrecyclerviewadapter.SectionAdapter;
import io.github.luizgrp.sectionedrecyclerviewadapter.SectionedRecyclerViewAdapter;
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.core.Observable;
import io.reactivex.rxjava3.observers.DefaultObserver;
import io.reactivex.rxjava3.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class GalleryFragment extends BaseFragmentSubscriber implements ExpandablePhotosSection.ClickListener, OnSelectItemShareListener, SwipeRefreshLayout.OnRefreshListener {

    /**
     * Static map from folder title to a count; section headers read it to show the number beside
     * the title.
     */
    public static Map<String, Integer> listSizeTag = new HashMap<>();
    /**
     * Last known device image count, shared across instances; onResume compares it with a fresh
     * count.
     */
    public static int totalPhoto = 0;
    /**
     * Static flag; while it is true, the missing-permission dialog is not shown again.
     */
    public static boolean isDeny = false;
    @BindView(R.id.recyclerview)
    RecyclerView recyclerView;
    @BindView(R.id.pullToRefresh)
    SwipeRefreshLayout swipeLayout;
    /**
     * Tags of collapsed sections. A collapsed section contributes no adapter rows, so the scroll
     * check adds these sections' image counts back in.
     */
    ArrayList<String> listTag = new ArrayList<>();
    @BindView(R.id.txtNoData)
    TextView txtNoData;
    @BindView(R.id.imgNodata)
    ImageView imgNodata;
    /**
     * Section-count threshold that onComplete uses to decide whether to fetch another page at
     * once; 0 means not yet set.
     */
    int currentCountSection = 0;
    private SectionedRecyclerViewAdapter sectionedAdapter;
    private ExpandablePhotosSection section;
    boolean checkonPause = false;
    /**
     * currentPage starts at 1, and the query offset is (currentPage - 1) * pageSize, so page 3
     * starts at offset 40.
     */
    int currentPage = 1, pageSize = 20;
    boolean canLoadMore = true;
    /**
     * Inside the anonymous observer in loadData, this would mean the observer, so these fields
     * give the new sections the fragment itself.
     */
    final OnSelectItemShareListener listener = this;
    final ExpandablePhotosSection.ClickListener clickListener = this;
    boolean firstLoadData = true;

    /**
     * The text argument is not stored.
     */
    public static GalleryFragment newInstance(String text) {

        return new GalleryFragment();
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_gallery, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {

        ButterKnife.bind(this, view);

        swipeLayout.setOnRefreshListener(this);

        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                // The cast works because GridLayoutManager extends LinearLayoutManager.
                LinearLayoutManager linearLayoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
                if (linearLayoutManager == null)
                    return;

                int lastVisiblePosition = linearLayoutManager.findLastVisibleItemPosition();
                int dataLoaded = 0;
                if (listTag != null) {
                    for (String tag : listTag) {
                        ExpandablePhotosSection currentSection = (ExpandablePhotosSection) sectionedAdapter.getSection(tag);
                        dataLoaded += currentSection.imageList.size();
                    }

                }
                // Converts the 0-based position into a row count, so the condition is true once
                // the last row is visible.
                lastVisiblePosition += 1;
                if (lastVisiblePosition >= sectionedAdapter.getItemCount())
                    if (canLoadMore && (currentPage * pageSize) <= (sectionedAdapter.getItemCount() + dataLoaded)) {
                        currentPage++;
                        loadData();
                    }
            }
        });

        sectionedAdapter = new SectionedRecyclerViewAdapter();
        GridLayoutManager mLayoutManager = new GridLayoutManager(getContext(), 3);
        mLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(final int position) {
                // A header spans all 3 columns; each image takes one cell.
                return sectionedAdapter.getSectionItemViewType(position) == SectionedRecyclerViewAdapter.VIEW_TYPE_HEADER ? 3 : 1;
            }
        });

        recyclerView.setLayoutManager(mLayoutManager);
        recyclerView.setAdapter(sectionedAdapter);

    }


    private Observable<Map<String, List<FilePath>>> getFilesObs() {
        // defer runs the query at subscription, on the background thread, using currentPage as it
        // is at that moment rather than when the Observable was built.
        return Observable.defer(() -> Observable.just(FileUtils.getListImages(getLifecycleActivity(), pageSize,  (currentPage - 1)*pageSize)));
    }

    private Observable<Integer> getgetSizeImageObs() {
        return Observable.defer(() -> Observable.just(FileUtils.getSizeImage(getLifecycleActivity())));
    }

    @Override
    public void loadDataFirst() {
        if (!firstLoadData) {
            return;
        }
        firstLoadData = false;

        // doOnNext runs before the observer's onNext, so loadData starts on the main thread before
        // totalPhoto is stored.
        getgetSizeImageObs()
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread()).doOnNext(integer -> loadData()).subscribe(new DefaultObserver<Integer>() {
            @Override
            public void onNext(@NonNull Integer size) {
                if (size != totalPhoto) {
                    totalPhoto = size;
                }
            }

            @Override
            public void onError(@NonNull Throwable e) {

            }

            @Override
            public void onComplete() {

            }
        });
    }

    @Override
    public void loadData() {

        // The spinner is turned off again in onComplete.
        swipeLayout.setRefreshing(true);
        getFilesObs()
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new DefaultObserver<Map<String, List<FilePath>>>() {
                    @Override
                    public void onNext(@NonNull Map<String, List<FilePath>> stringListMap) {
                        // An empty first page shows the no-data views and stops paging. An empty
                        // later page falls through, and because index stays 0 below pageSize,
                        // paging also stops.
                        if (stringListMap.size() == 0 && currentPage == 1) {
                            txtNoData.setVisibility(View.VISIBLE);
                            imgNodata.setVisibility(View.VISIBLE);
                            swipeLayout.setVisibility(View.GONE);
                            canLoadMore = false;
                            return;
                        } else {
                            txtNoData.setVisibility(View.GONE);
                            imgNodata.setVisibility(View.GONE);
                            swipeLayout.setVisibility(View.VISIBLE);
                        }

                        // Counts every file in this page, merged ones included, for the
                        // end-of-data check at the bottom.
                        int index = 0;
                        boolean isFirst = true;
                        for (Map.Entry<String, List<FilePath>> entry : stringListMap.entrySet()) {
                            if (entry.getValue().size() > 0) {
                                // Only the first non-empty entry of a page is compared with the
                                // last existing section. A folder whose images cross a page
                                // boundary is therefore appended to its existing section instead
                                // of getting a second header.
                                if (isFirst && sectionedAdapter.getSectionCount() > 0) {
                                    isFirst = false;
                                    section = (ExpandablePhotosSection) sectionedAdapter.getSection(sectionedAdapter.getSectionCount() - 1);
                                    if (section.getTitle().equals(entry.getKey())) {
                                        section.imageList.addAll(entry.getValue());
                                        index += entry.getValue().size();
                                        continue;
                                    }
                                }

                                // A random UUID tag keeps adapter keys distinct even when two
                                // sections share a title.
                                ExpandablePhotosSection section = new ExpandablePhotosSection(entry.getKey(),
                                        entry.getValue(), clickListener, UUID.randomUUID().toString());

                                section.setOnSelectItemShareListener(listener);

                                sectionedAdapter.addSection(section.getTag(), section);
                            }
                            index += entry.getValue().size();
                        }

                        sectionedAdapter.notifyDataSetChanged();

                        // A short page means no more data: 13 files against a pageSize of 20 turns
                        // paging off.
                        canLoadMore = (index < pageSize) ? false : true;
                    }

                    @Override
                    public void onError(@NonNull Throwable e) {
                        // onComplete does not run after an error: the spinner is stopped here, and
                        // the failed page is not counted, so the next scroll to the end asks for it
                        // again.
                        swipeLayout.setRefreshing(false);
                        if (currentPage > 1) currentPage--;
                    }

                    @Override
                    public void onComplete() {
                        swipeLayout.setRefreshing(false);

                        // Trace: after the first page with 3 sections the threshold becomes 4. If
                        // the next page only extends the last folder, the count stays 3, so 3 >= 4
                        // fails and another page is fetched immediately. Loading continues until a
                        // page adds a section, and then the threshold moves to 5.
                        if (canLoadMore) {
                            if (sectionedAdapter.getSectionCount() >= currentCountSection) {
                                currentCountSection = sectionedAdapter.getSectionCount() + 1;
                            } else {
                                currentPage++;
                                loadData();
                            }
                        }

                        // Sets the threshold even when the first page already ended paging.
                        if (currentCountSection == 0)
                            currentCountSection = sectionedAdapter.getSectionCount() + 1;

                    }
                });

    }

    @Override
    public void onPause() {
        // Marks that the next onResume follows a pause, so the recount runs only when the user
        // comes back and not on the first resume.
        checkonPause = true;
        super.onPause();
    }


    @Override
    public void onResume() {
        if (ActivityCompat.checkSelfPermission(getContext(), Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED && isDeny == false) {
            super.showPermissionDialog(Utils.getString(R.string.access_to_the_photo), "photo");
        }
        if (checkonPause) {
            // Counts synchronously on the main thread; a changed total discards all sections and
            // reloads from page 1.
            int totalPhotoCurrent = FileUtils.getSizeImage(getContext());
            if (totalPhoto != totalPhotoCurrent) {
                totalPhoto = totalPhotoCurrent;
                onRefresh();
            }
        }
        // Called on every resume; the firstLoadData guard makes it act only once.
        loadDataFirst();
        super.onResume();
    }

    @Override
    public void onHeaderRootViewClicked(final String tag) {
        final SectionAdapter sectionAdapter = sectionedAdapter.getAdapterForSection(tag);
        final ExpandablePhotosSection section = (ExpandablePhotosSection) sectionedAdapter.getSection(tag);

        // The old total must be read before flipping the state, because getContentItemsTotal
        // returns 0 once the section is collapsed.
        final boolean oldExpandedState = section.isExpanded();
        final int oldSectionItemsTotal = section.getContentItemsTotal();
        section.setExpanded(!oldExpandedState);

        sectionAdapter.notifyHeaderChanged();
        if (oldExpandedState) {
            // Collapsing records the tag for the scroll check and removes exactly the rows that
            // were shown; expanding forgets the tag and inserts all rows.
            listTag.add(tag);
            sectionAdapter.notifyItemRangeRemoved(0, oldSectionItemsTotal);
        } else {
            listTag.remove(tag);
            sectionAdapter.notifyAllItemsInserted();
        }
    }

    @Override
    public void onItemRootViewClicked(final String path) {
        // Wrapped in a list because FullScreenImageViewActivity reads its extra as a string
        // ArrayList.
        final ArrayList<String> list = new ArrayList<>();
        list.add(path);
        FullScreenImageViewActivity.goFullScreenImageActivity(getLifecycleActivity(), list);
    }

    @Override
    public void onSelect(final ISelectedItem path, final boolean isAdd) {

        // If checkFileExist reports false, nothing is posted; the grid is reloaded and a toast is
        // shown instead.
        boolean isChange = checkFileExist(path.getIdentity());
        if (isChange) {
            final FileState state = new FileState(path.getIdentity());
            state.type = Message.CONTENT_TYPE.IMAGE;
            // The selection reaches the checkbox only through this event: onEvent(AddPathEvent)
            // below sets the flag and rebinds the row.
            EventBus.getDefault().post(new AddPathEvent(path, isAdd, state));
        } else {
            onRefresh();
            showToast(getString(R.string.file_delete));
        }
    }

    @Subscribe
    public void onEvent(AddPathEvent event) {
        int posItem;

        // Assumes the event's item is a FilePath; an item without a folder name is ignored.
        String folderName = ((FilePath) event.getItem()).getFolderName();
        if (folderName == null) {
            return;
        }
        for (int i = 0; i < sectionedAdapter.getSectionCount(); i++) {
            Section section = sectionedAdapter.getSection(i);
            final ExpandablePhotosSection photosSection = section instanceof ExpandablePhotosSection ? (ExpandablePhotosSection) section : null;
            // Every section whose title matches the folder is searched, since a folder whose images
            // come in pages apart has more than one; the loop ends at the image found.
            if (photosSection != null && photosSection.getTitle().equals(folderName)) {
                for (int j = 0; j < photosSection.imageList.size(); j++) {
                    FilePath path = photosSection.imageList.get(j);
                    if (path.getAbsolutePath().equals(event.getIdentity())) {
                        posItem = j;
                        path.setCheck(event.isAdd());
                        // Rebinding the row makes onBindItemViewHolder apply the new flag through
                        // setChecked.
                        sectionedAdapter.getAdapterForSection(section).notifyItemChanged(posItem);
                        return;
                    }
                }
            }
        }
    }

    @Subscribe
    public void onEvent(ClearAllEvent event) {
        // Clears the check flag on every loaded image, then rebinds all rows at once.
        for (int i = 0; i < sectionedAdapter.getSectionCount(); i++) {
            Section section = sectionedAdapter.getSection(i);
            final ExpandablePhotosSection mSection = section instanceof ExpandablePhotosSection ? (ExpandablePhotosSection) section : null;
            for (int j = 0; j < mSection.imageList.size(); j++) {
                mSection.imageList.get(j).setCheck(false);
            }
        }
        sectionedAdapter.notifyDataSetChanged();
    }

    @Override
    public void onRefresh() {
        // Resets paging to page 1 and restores the first-page threshold state.
        currentPage = 1;
        canLoadMore = true;
        currentCountSection = 0;
        // Collapsed tags are cleared because every section is about to be removed.
        listTag.removeAll(listTag);
        for (int i = 0; i < sectionedAdapter.getSectionCount(); i++) {
            Section section = sectionedAdapter.getSection(i);
            final ExpandablePhotosSection mSection = section instanceof ExpandablePhotosSection ? (ExpandablePhotosSection) section : null;
            if (mSection != null) {
                mSection.clear();
            }
        }

        // Sections are dropped only after their listeners are cleared; loadData then rebuilds the
        // grid from page 1.
        sectionedAdapter.removeAllSections();
        sectionedAdapter.notifyDataSetChanged();
        loadData();
    }
}
