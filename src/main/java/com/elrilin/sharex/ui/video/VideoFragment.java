/*
 * Shows the device's videos in a paged list of collapsible sections and turns row selection into
 * share events. loadDataFirst counts the videos to set totalPage, empties the adapter and asks for
 * page 1. loadData fetches one page of grouped videos off the main thread and adds them as
 * sections, putting the page's first group into the last shown section when the titles match.
 * Scrolling to the last row, or collapsing a section, asks for the next page. EventBus events keep
 * each row's check flag in line with the shared selection, and onResume reloads everything when
 * the video count has changed since the pause.
 */
package com.elrilin.sharex.ui.video;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.app.ActivityCompat;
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

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.jetbrains.annotations.NotNull;

public class VideoFragment extends BaseFragmentSubscriber implements ExpandableVideoSection.ClickListener, OnSelectItemShareListener, SwipeRefreshLayout.OnRefreshListener {

    public static Map<String, Integer> listSizeTag = new HashMap<>();

    public static VideoFragment newInstance(String text) {

        return new VideoFragment();
    }

    /**
     * Static, so it is shared by every instance. loadDataFirst sets it to the count divided by
     * pageSize, rounded up: 31 videos give 31 / 15 = 2 with remainder 1, so 3 pages.
     */
    public static int totalPage = 0;
    /**
     * When true, onResume skips the permission dialog.
     */
    public static boolean isDeny = false;
    @BindView(R.id.rcvVideo)
    RecyclerView rcvVideo;
    @BindView(R.id.pullToRefresh)
    SwipeRefreshLayout swipeLayout;
    private List<FilePath> mVideoModels = new ArrayList<>();
    boolean check = false;
    @BindView(R.id.txtNoData)
    TextView txtNoData;
    @BindView(R.id.imgNodata)
    ImageView imgNodata;

    /**
     * Pages are 1-based, so page n starts at offset (n - 1) * pageSize, for example offset 30 for
     * page 3.
     */
    int currentPage = 1;
    int pageSize = 15;
    /**
     * False while a page is loading and after a short page, which stops the scroll listener from
     * asking for more.
     */
    boolean canLoadMore = true;

    final OnSelectItemShareListener listener = this;
    final ExpandableVideoSection.ClickListener clickListener = this;

    int totalSize;
    /**
     * Lets loadDataFirst run only once per reset; onSelect and a changed video count set it back
     * to true to force a full reload.
     */
    boolean firstLoadData = true;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_video, container, false);
    }

    private SectionedRecyclerViewAdapter sectionedAdapter;

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        ButterKnife.bind(this, view);
        swipeLayout.setOnRefreshListener(this);
        // Runs on every scroll event, so both the position check and the flag check are needed to
        // avoid starting duplicate page loads.
        rcvVideo.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                LinearLayoutManager layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
                if (layoutManager == null) return;
                // Paging triggers when the last row of the list is visible, only while totalPage
                // exceeds currentPage and no page is loading (loadData clears canLoadMore until
                // its page arrives).
                if (layoutManager.findLastVisibleItemPosition() == layoutManager.getItemCount() - 1) {
                    if (totalPage > currentPage && canLoadMore) {
                        currentPage++;
                        loadData();
                    }
                }
            }
        });
        sectionedAdapter = new SectionedRecyclerViewAdapter();
        LinearLayoutManager manager = new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false);
        rcvVideo.setLayoutManager(manager);
        rcvVideo.setAdapter(sectionedAdapter);
    }


    /**
     * defer puts off the query until subscription, so it reads currentPage as it is at that moment
     * and, with subscribeOn, runs on the worker thread rather than the main thread.
     */
    private Observable<Map<String, List<FilePath>>> getVideosObs() {
        return Observable.defer(() -> {
            return Observable.just(FileUtils.getAllVideos(getLifecycleActivity(), pageSize, (currentPage - 1) * pageSize));
        });
    }

    @Override
    public void loadData() {
        swipeLayout.setRefreshing(true);
        // Blocks the scroll listener until this page has been handled in doOnNext.
        canLoadMore = false;

        getVideosObs()
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnNext(allVideos -> {
                    // Only an empty first page shows the no-data views. An empty later page goes
                    // to the else branch, adds nothing, and leaves position at 0, which turns
                    // paging off.
                    if (allVideos.size() == 0 && currentPage == 1) {
                        txtNoData.setVisibility(View.VISIBLE);
                        imgNodata.setVisibility(View.VISIBLE);
                        swipeLayout.setVisibility(View.GONE);
                        canLoadMore = false;
                    } else {
                        txtNoData.setVisibility(View.GONE);
                        imgNodata.setVisibility(View.GONE);
                        swipeLayout.setVisibility(View.VISIBLE);
                        // Counts the items of every group in the page, empty groups included, to
                        // find out whether the page came back full.
                        int position = 0;
                        boolean firstInsert = true;
                        for (Map.Entry<String, List<FilePath>> entry : allVideos.entrySet()) {
                            if (entry.getValue().size() > 0) {
                                // Only the first non-empty group of a page is checked against the
                                // last section, and only when at least one section is already
                                // shown.
                                if (!firstInsert || sectionedAdapter.getSectionCount() == 0) {
                                    ExpandableVideoSection expandableSection = new ExpandableVideoSection(entry.getKey(), entry.getValue(), clickListener);
                                    expandableSection.setOnSelectItemShareListener(listener);
                                    sectionedAdapter.addSection(expandableSection);
                                } else {
                                    // The first group of a new page may continue the last section already shown
                                    ExpandableVideoSection expandableSection = (ExpandableVideoSection) sectionedAdapter.getSection(sectionedAdapter.getSectionCount() - 1);
                                    if (expandableSection.getTitle().equals(entry.getKey())) {
                                        // Index 0 puts the new page's items ahead of the items
                                        // already in that section.
                                        expandableSection.videoList.addAll(0, entry.getValue());
                                    } else {
                                        expandableSection = new ExpandableVideoSection(entry.getKey(), entry.getValue(), clickListener);
                                        expandableSection.setOnSelectItemShareListener(listener);
                                        sectionedAdapter.addSection(expandableSection);
                                    }
                                }
                                firstInsert = false;
                            }
                            position += entry.getValue().size();
                        }
                        // Items are added straight into the section lists above, so the whole
                        // adapter is redrawn at once.
                        sectionedAdapter.notifyDataSetChanged();
                        // A full page of 15 items allows the next page. A short page, for example
                        // 9 items, marks the end of the list.
                        canLoadMore = position >= pageSize;
                    }
                }).subscribe(new DefaultObserver<Map<String, List<FilePath>>>() {
            @Override
            public void onNext(@NotNull Map<String, List<FilePath>> listMap) {

            }

            @Override
            public void onError(@NonNull Throwable e) {
                // onComplete does not run after an error, so the spinner is stopped here.
                swipeLayout.setRefreshing(false);
            }

            @Override
            public void onComplete() {
                swipeLayout.setRefreshing(false);

            }
        });
    }

    @Override
    public void loadDataFirst() {
        if (firstLoadData) {
            // Counts the videos on the calling thread, which is the main thread when called from
            // onResume, onSelect or the size check.
            totalSize = FileUtils.getSizeVideo(getContext());
            // Ceiling division: an exact multiple such as 30 gives 2 pages, and 31 gives 3.
            if (totalSize % pageSize == 0) {
                totalPage = totalSize / pageSize;
            } else {
                totalPage = totalSize / pageSize + 1;
            }
            currentPage = 1;
            mVideoModels.clear();
            // Page 1 replaces whatever is shown, so its sections are not added a second time.
            sectionedAdapter.removeAllSections();
            sectionedAdapter.notifyDataSetChanged();
            firstLoadData = false;
            loadData();
        }
    }

    @Override
    public void onPause() {
        // Marks that the fragment has been left, so the next onResume compares video counts.
        check = true;
        super.onPause();
    }

    private Observable<Integer> getSizeVideoObs() {
        return Observable.defer(() -> {
            return Observable.just(FileUtils.getSizeVideo(getContext()));
        });
    }

    @Override
    public void onResume() {
        // Loading goes on whether or not the permission is granted; this only asks the user.
        if (ActivityCompat.checkSelfPermission(getContext(),
                Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED && isDeny == false) {
            super.showPermissionDialog(Utils.getString(R.string.access_to_the_video), "video");
        }
        loadDataFirst();

        // check is set in onPause, so the size comparison runs only when returning to the
        // fragment, and a changed video count triggers a full reload, page count included.
        if (check) {
            // The count runs on a worker thread, and the result is compared on the main thread
            // against the totalSize from the last full load.
            getSizeVideoObs()
                    .subscribeOn(Schedulers.newThread())
                    .observeOn(AndroidSchedulers.mainThread())
                    .doOnNext(size -> {

                    }).subscribe(new DefaultObserver<Integer>() {
                @Override
                public void onNext(@NotNull Integer integer) {
                    // The Integer is unboxed, so the two counts are compared by value.
                    if (integer != totalSize) {
                        firstLoadData = true;
                        loadDataFirst();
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

        super.onResume();
    }

    @Override
    public void onSelect(ISelectedItem path, boolean isAdd) {
        // The file is checked on disk before it is shared. If it is gone, nothing is posted and
        // the list is fully reloaded.
        if (checkFileExist(path.getIdentity())) {
            FileState fileState = new FileState(path.getIdentity());
            fileState.type = Message.CONTENT_TYPE.VIDEO;
            EventBus.getDefault().post(new AddPathEvent(path, isAdd, fileState));
        } else {
            firstLoadData = true;
            loadDataFirst();
            showToast(getString(R.string.file_delete));
        }
    }

    @Subscribe
    public void onEvent(AddPathEvent addPathEvent) {
        FilePath item = (FilePath) addPathEvent.getItem();
        String name = new File(item.getParent()).getName();
        if (name != null) {
            for (int i = 0; i < sectionedAdapter.getSectionCount(); i++) {
                Section section = sectionedAdapter.getSection(i);
                ExpandableVideoSection expandableSection = null;
                if (section instanceof ExpandableVideoSection) {
                    expandableSection = (ExpandableVideoSection) section;
                }
                if (expandableSection != null) {
                    if (expandableSection.getTitle().equals(name)) {
                        for (int j = 0; j < expandableSection.videoList.size(); j++) {
                            FilePath path = expandableSection.videoList.get(j);
                            if (path.getAbsolutePath().equals(item.getAbsolutePath())) {
                                path.setCheck(addPathEvent.isAdd());
                                SectionAdapter sectionAdapter = sectionedAdapter.getAdapterForSection(section);
                                // j is the row's position inside the section, which is the
                                // position SectionAdapter expects.
                                sectionAdapter.notifyItemChanged(j);
                                return;
                            }
                        }
                        return;
                    }
                }
            }
        }
    }

    @Subscribe
    public void onEvent(ClearAllEvent clearAllEvent) {
        for (int i = 0; i < sectionedAdapter.getSectionCount(); i++) {
            Section section = sectionedAdapter.getSection(i);
            ExpandableVideoSection expandableSection = null;
            if (section instanceof ExpandableVideoSection) {
                expandableSection = (ExpandableVideoSection) section;
            }
            for (int j = 0; j < expandableSection.videoList.size(); j++) {
                expandableSection.videoList.get(j).setCheck(false);
            }
        }
        sectionedAdapter.notifyDataSetChanged();
    }

    @Override
    public void onRefresh() {
        currentPage = 1;
        canLoadMore = true;
        mVideoModels.clear();
        sectionedAdapter.removeAllSections();
        sectionedAdapter.notifyDataSetChanged();
        loadData();
    }

    @Override
    public void onHeaderRootViewClicked(@NotNull ExpandableVideoSection section) {
        final SectionAdapter sectionAdapter = sectionedAdapter.getAdapterForSection(section);
        final boolean oldExpandedState = section.isExpanded();
        // Read before the state flips, so the removal below covers exactly the rows that were
        // shown while expanded.
        int sizeSection = section.getContentItemsTotal();
        section.setExpanded(!oldExpandedState);
        sectionAdapter.notifyHeaderChanged();

        if (oldExpandedState) {
            sectionAdapter.notifyItemRangeRemoved(0, sizeSection);
            // Collapsing a section also loads the next page if one is left. Unlike the scroll
            // listener, this does not check canLoadMore.
            if (totalPage > currentPage) {
                currentPage++;
                loadData();
            }
        } else {
            sectionAdapter.notifyAllItemsInserted();
        }
    }

    @Override
    public void onItemRootViewClicked(@NotNull String path) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(path));
        intent.setDataAndType(Uri.parse(path), "video/mp4");
        startActivity(intent);
    }

}
