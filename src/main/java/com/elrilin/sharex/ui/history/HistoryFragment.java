/*
 * Shows the transfer history as a paged, sectioned list that switches between sent and received
 * rows. loadData queries one page from DBHelper on a new thread. Back on the main thread, it turns
 * each titled group into an ExpandableHistorySection, and appends to the last section when a page
 * boundary splits a group. Reaching the end of the list advances currentPage and loads again,
 * while the toggle and pull-to-refresh clear the sections and restart at page 1. Header clicks
 * expand or collapse a section, item clicks open the file, and selecting a row posts an
 * AddPathEvent on EventBus.
 */
package com.elrilin.sharex.ui.history;

import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.google.gson.Gson;
import com.elrilin.sharex.R;
import com.elrilin.sharex.base.BaseFragmentSubscriber;
import com.elrilin.sharex.db.DBHelper;
import com.elrilin.sharex.db.entities.BaseEntityModel;
import com.elrilin.sharex.eventbus.AddPathEvent;
import com.elrilin.sharex.eventbus.ClearAllEvent;
import com.elrilin.sharex.module.FilePath;
import com.elrilin.sharex.module.FileState;
import com.elrilin.sharex.module.Message;
import com.elrilin.sharex.ui.contact.model.ContactModel;
import com.elrilin.sharex.ui.gallery.FullScreenImageViewActivity;
import com.elrilin.sharex.ui.history.model.History;

import io.github.luizgrp.sectionedrecyclerviewadapter.SectionAdapter;
import io.github.luizgrp.sectionedrecyclerviewadapter.SectionedRecyclerViewAdapter;
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.core.Observable;
import io.reactivex.rxjava3.observers.DefaultObserver;
import io.reactivex.rxjava3.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

/**
 * The fragment is its own listener for section header clicks, item clicks, row selection and swipe
 * refresh.
 */
public class HistoryFragment extends BaseFragmentSubscriber implements ExpandableHistorySection.ClickListener, OnSelectItemHistoryListener, SwipeRefreshLayout.OnRefreshListener {

    @BindView(R.id.recyclerview)
    RecyclerView recyclerView;

    @BindView(R.id.txtNoData)
    TextView txtNoData;

    @BindView(R.id.sentText)
    RadioButton sentText;

    @BindView(R.id.receivedText)
    RadioButton receiveText;

    @BindView(R.id.pullToRefresh)
    SwipeRefreshLayout swipeLayout;

    @BindView(R.id.imgNodata)
    ImageView imgNodata;

    @BindView(R.id.toggle)
    RadioGroup radioGroup;

    private Map<String, List<BaseEntityModel>> models;

    private ArrayList<FilePath> audioModels;

    private SectionedRecyclerViewAdapter sectionedAdapter;

    /**
     * Paging state: currentPage starts at 1 and only the scroll listener advances it, while
     * onRefresh and the sent/received toggle reset it. getFilesObs reads only that page's rows.
     */
    int currentPage = 1;

    /**
     * Number of rows asked for per query; a page that returns at least this many rows keeps paging
     * enabled.
     */
    int pageSize = 50;

    /**
     * Gates the scroll listener. It is set false when a page comes back with fewer than pageSize
     * rows or the first page is empty, and onRefresh sets it true again.
     */
    boolean canLoadMore = true;

    /**
     * Either "sent" or "receiver"; it is passed unchanged to DBHelper.getAllHistory and kept
     * across recreation under the "mode" key.
     */
    String mode = "sent";

    /**
     * Both hold the fragment itself and are handed to every section that loadData creates.
     */
    final OnSelectItemHistoryListener listener = HistoryFragment.this;
    final ExpandableHistorySection.ClickListener clickListener = HistoryFragment.this;

    /**
     * Created in onViewCreated before the first loadData; getFilesObs reads from it on the
     * background thread.
     */
    DBHelper mydb ;


    public static HistoryFragment newInstance(String text) {

        HistoryFragment f = new HistoryFragment();

        Log.i("DEBUG", " history init framgnet");
        return f;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        Log.i("DEBUG", " history framgnet");
        // attachToRoot is false because the container adds the returned view itself.
        return inflater.inflate(R.layout.fragment_history, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        ButterKnife.bind(this, view);

        swipeLayout.setOnRefreshListener(this);
        if (mode.equals("sent")){
            sentText.setChecked(true);
        }else {
            receiveText.setChecked(true);
        }

        // The listener reads sectionedAdapter only when a scroll happens, and by then the
        // assignment below has run. GridLayoutManager extends LinearLayoutManager, so the cast
        // holds for the manager set here.
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                LinearLayoutManager layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
                if (layoutManager == null) return;
                // Counts are adapter positions, including section header rows. With pageSize 50 on
                // page 1 and 55 positions, a last visible position of 54 gives 55 >= 55 and 50 <=
                // 55, so page 2 is loaded. With 30 positions, 50 <= 30 fails and nothing loads.
                if (layoutManager.findLastVisibleItemPosition() + 1 >= sectionedAdapter.getItemCount() && canLoadMore && currentPage * pageSize <= sectionedAdapter.getItemCount()) {
                    currentPage++;
                    loadData();
                }
            }
        });

        sectionedAdapter = new SectionedRecyclerViewAdapter();

        // One column with every span size 1, so the grid lays items out as a single-column list.
        final GridLayoutManager manager = new GridLayoutManager(getContext(), 1);
        manager.setSpanSizeLookup( new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(final int position) {
                return 1;
            }
        });

        recyclerView.setLayoutManager(manager);
        recyclerView.setAdapter(sectionedAdapter);

        sentText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mode = "sent";
                currentPage = 1;

                // Clearing first keeps the new mode's first page from merging into the other
                // mode's last section, and lets an empty result show the no-data views.
                sectionedAdapter.removeAllSections();
                sectionedAdapter.notifyDataSetChanged();
                loadData();
            }
        });
        receiveText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mode = "receiver";
                currentPage = 1;

                sectionedAdapter.removeAllSections();
                sectionedAdapter.notifyDataSetChanged();
                loadData();

            }
        });

         mydb = new DBHelper(this.getContext());
        // A recreated screen reopens on the list its toggle was left on; the toggle itself is
        // restored with the view's state.
        if (savedInstanceState != null) mode = savedInstanceState.getString("mode", mode);
        loadData();

        Log.i("DEBUG", " history created framgnet");
    }

    /**
     * Writes one fixed row through DBHelper.insertHistory; the list does not show it until the
     * next load.
     */
    public void addDataTest(){
        mydb.insertHistory("20201227140739", "20201227_140739", "143k", "/storage/emulated/0/DCIM/Camera/20201227_140739.jpg","image", "Jan 2, 2021","sent", "json", "null", "1");
    }

    private Observable<Map<String, List<History>>> getFilesObs(String mode) {
        // defer runs the query at subscription time, on the subscribeOn thread, and reads
        // currentPage at that moment. On page 3 it passes pageSize 50 and (3 - 1) * 50 = 100.
        return Observable.defer(() -> Observable.just(mydb.getAllHistory(mode, pageSize, (currentPage - 1) * pageSize)));
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saved under the same key that onViewCreated reads back.
        outState.putString("mode", mode);
    }


    @Override
    public void loadData() {

        // Turned off again in onComplete once the page has been applied.
        swipeLayout.setRefreshing(true);
        // subscribeOn moves the query to a new thread, and observeOn puts doOnNext and the
        // observer on the main thread, where views and the adapter can be changed.
        getFilesObs(mode).subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnNext(map -> {
                    // An empty first page hides the whole list, including the swipe layout, and
                    // stops further paging; an empty later page only stops paging.
                    if (map.size() ==0 && sectionedAdapter.getSectionCount() == 0){
                        txtNoData.setVisibility(View.VISIBLE);
                        imgNodata.setVisibility(View.VISIBLE);
                        swipeLayout.setVisibility(View.GONE);

                        canLoadMore = false;
                    }else{
                        txtNoData.setVisibility(View.GONE);
                        imgNodata.setVisibility(View.GONE);
                        swipeLayout.setVisibility(View.VISIBLE);
                        // loadSize counts every row in this page, merged or not, to decide whether
                        // another page may follow.
                        int loadSize = 0;
                        boolean isFirst = true;
                        //merge the first new group into the last section when their titles match
                        for (Map.Entry<String, List<History>> item : map.entrySet()) {
                            // Empty groups create no section and leave isFirst set, so the merge
                            // check waits for the first non-empty group.
                            if (item.getValue().size() > 0) {

                                if (isFirst) {
                                    // Only the first group can continue the previous page's last
                                    // group, so the merge depends on the map iterating groups in
                                    // display order.
                                    if (sectionedAdapter.getSectionCount() > 0) {
                                        ExpandableHistorySection lastSections = (ExpandableHistorySection) sectionedAdapter.getSection(sectionedAdapter.getSectionCount() - 1);
                                        // If page 1 ended inside group "A" and page 2 starts with
                                        // "A", page 2's "A" rows join the existing section instead
                                        // of repeating its header.
                                        if (lastSections.getTitle().equals(item.getKey())) {
                                            // The merged rows are added to the list directly;
                                            // the adapter is told after the loop.
                                            lastSections.historyList.addAll(item.getValue());
                                            loadSize += item.getValue().size();
                                            isFirst = false;
                                            continue;
                                        } else {
                                            isFirst = false;
                                            ExpandableHistorySection section = new ExpandableHistorySection(item.getKey(), item.getValue(), clickListener);
                                            section.setOnSelectItemHistoryListener(listener);
                                            sectionedAdapter.addSection(section);
                                        }
                                    } else {

                                        ExpandableHistorySection section = new ExpandableHistorySection(item.getKey(), item.getValue(), clickListener);
                                        section.setOnSelectItemHistoryListener(listener);
                                        sectionedAdapter.addSection(section);

                                    }
                                } else {
                                    ExpandableHistorySection section = new ExpandableHistorySection(item.getKey(), item.getValue(), clickListener);
                                    section.setOnSelectItemHistoryListener(listener);
                                    sectionedAdapter.addSection(section);
                                }
                            }
                            loadSize += item.getValue().size();
                        }

                        // A full refresh, since merged rows and new sections can change positions
                        // anywhere after the old end.
                        sectionedAdapter.notifyDataSetChanged();

                        // A page of 50 rows keeps paging on; a page of 20 rows turns it off.
                        canLoadMore = loadSize >= pageSize;
                    }


                })
                .subscribe(new DefaultObserver<Map<String, List<History>>>() {
                    @Override
                    public void onNext(Map<String, List<History>> stringListMap) {


                    }

                    @Override
                    public void onError(Throwable e) {
                    }

                    @Override
                    public void onComplete() {
                        swipeLayout.setRefreshing(false);
                    }
                });

    }

    /**
     * Shows the refresh indicator, sets it again after 500 ms, and starts the first load only
     * after a 2.5 second wait on an AsyncTask thread.
     */
    @Override
    public void loadDataFirst() {
        swipeLayout.measure(View.MEASURED_SIZE_MASK, View.MEASURED_HEIGHT_STATE_SHIFT);
        swipeLayout.setRefreshing(true);

        ctx.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                swipeLayout.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        swipeLayout.setRefreshing(true);
                    }
                }, 500);

            }
        });

        new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... voids) {
                try {
                    // Waits 2.5 seconds on the background thread, then has the main thread call
                    // loadData, since loadData touches views before it subscribes.
                    Thread.sleep(2500);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }

                ctx.runOnUiThread(() -> loadData());

                return null;
            }

            @Override
            protected void onPostExecute(Void result) {

                swipeLayout.setRefreshing(false);
            }
        }.execute();
    }

    @Override
    public void onHeaderRootViewClicked(@NonNull final ExpandableHistorySection section) {

        // Notifications go through the section's own adapter, which turns section-relative
        // positions into adapter positions.
        SectionAdapter sectionAdapter = sectionedAdapter.getAdapterForSection(section);

        //the state (expanded or collapsed) before this click
        boolean wasExpanded = section.isExpanded();
        //the item count before this click
        final int previousItemsTotal = section.getContentItemsTotal();

        section.setExpanded(!wasExpanded);
        sectionAdapter.notifyHeaderChanged();

        if (wasExpanded) {
            // The range uses the count read before the flip. A section that showed 8 rows removes
            // section positions 0 to 7.
            sectionAdapter.notifyItemRangeRemoved(0, previousItemsTotal);
        } else {
            sectionAdapter.notifyAllItemsInserted();
        }

    }

    @Override
    public void onResume() {
        super.onResume();
        Log.i("DEBUG", " history resume framgnet");

    }

    @Override
    public void onItemRootViewClicked(@NonNull final String path) {
        ArrayList<String> models = new ArrayList<>();
        models.add(path);
        // The full-screen viewer takes a list of paths, so the single path is wrapped in one.
        FullScreenImageViewActivity.goFullScreenImageActivity(getLifecycleActivity(), models);
    }

    @Override
    public void onItemVideoViewClicked(@NonNull final String path) {

        new FilePath(path).openFile(getLifecycleActivity());
    }

    @Override
    public void onItemMusicViewClicked(final FilePath audioModel) {
        // A null model is ignored.
        if (audioModel != null) {
            audioModel.openFile(getLifecycleActivity());
        }
    }


    @Override
    public void onSelect(History item, boolean isSelect) {
        // Contact rows store their details as JSON in data and are re-sent as a ContactModel.
        // Every other type is posted as a path of its own content type.
        if (item.getType().equals("contact")) {
            Gson gson = new Gson();
            ContactModel contactModel = gson.fromJson(item.getData(), ContactModel.class);
            FileState fileState = new FileState();
            fileState.type = Message.CONTENT_TYPE.CONTACT;

            EventBus.getDefault().post(new AddPathEvent(contactModel, isSelect, fileState));
        } else {
            FileState fileState = new FileState(item.getPath());
            // Any type other than "video", "music" and "file" is posted as IMAGE; for example,
            // "music" becomes MUSIC.
            switch (item.getType()) {
                case "video":
                    fileState.type = Message.CONTENT_TYPE.VIDEO;
                    break;
                case "music":
                    fileState.type = Message.CONTENT_TYPE.MUSIC;
                    break;
                case "file":
                    fileState.type = Message.CONTENT_TYPE.FILE;
                    break;
                default:
                    fileState.type = Message.CONTENT_TYPE.IMAGE;
            }

            FilePath filePath = new FilePath(item.getPath());
            // The same event carries both selection and deselection, told apart by isSelect.
            EventBus.getDefault().post(new AddPathEvent(filePath, isSelect, fileState));
        }
    }


    @Subscribe
    public void onEvent(AddPathEvent event) {

    }

    @Override
    public void onRefresh() {
        // Resetting canLoadMore and clearing the sections lets page 1 be read again with nothing
        // to merge into.
        currentPage = 1;
        canLoadMore = true;
        sectionedAdapter.removeAllSections();
        sectionedAdapter.notifyDataSetChanged();
        loadData();
    }


    @Subscribe
    public void onEvent(ClearAllEvent event) {


    }

}
