/*
 * Lists the device's songs in pages of 20 fetched off the main thread, with search,
 * pull-to-refresh and ticking songs for sharing. onResume checks the storage permission and calls
 * loadDataFirst, which loads page 1 only once. Scrolling to the last row moves to the next page
 * while canLoadMore allows it, and onRefresh starts over from page 1. audioModels is the same list
 * object the adapter holds as listdata, so changes made here show in the adapter after a notify.
 * Ticked songs are posted on EventBus as AddPathEvent; incoming AddPathEvent and ClearAllEvent go
 * to base-class helpers along with a copy of the adapter's list.
 */
package com.elrilin.sharex.ui.music;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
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
import com.elrilin.sharex.ui.file.FileItemClickListener;
import com.elrilin.sharex.util.FileUtils;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.core.Observable;
import io.reactivex.rxjava3.observers.DefaultObserver;
import io.reactivex.rxjava3.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class MusicFragment extends BaseFragmentSubscriber implements OnSelectItemShareListener, FileItemClickListener, SwipeRefreshLayout.OnRefreshListener {
    @BindView(R.id.rcvMusic)
    RecyclerView rcvMusic;
    private MusicAdapter musicAdapter;
    /**
     * Only changed in place (clear, addAll), never reassigned, because the adapter holds this same
     * object.
     */
    private List<FilePath> audioModels = new ArrayList<>();
    @BindView(R.id.pullToRefresh)
    SwipeRefreshLayout swipeLayout;
    @BindView(R.id.edtSearch)
    EditText edtSearch;
    @BindView(R.id.txtNoData)
    TextView txtNoData;
    @BindView(R.id.imgNodata)
    ImageView imgNodata;
    @BindView(R.id.coverContent)
    LinearLayout coverContent;

    /**
     * One-based page number; the fetch offset is (currentPage - 1) * pageSize, so page 3 reads
     * from offset 40.
     */
    int currentPage = 1;
    int pageSize = 20;
    /**
     * Cleared while a fetch is running and after a short or empty first page, which blocks more
     * scroll-triggered loads.
     */
    boolean canLoadMore = true;
    boolean firstLoadData = true;
    /**
     * Static, so it is shared by every instance; when true, onResume does not show the permission
     * dialog.
     */
    public static boolean isDeny;

    @Override
    public void loadDataFirst() {
        // The guard makes the initial load run once.
        if (firstLoadData) {
            firstLoadData = false;
            loadData();
        }
    }

    public static MusicFragment newInstance(String text) {
        return new MusicFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_audio, container, false);
    }


    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        // Must run before any bound view field is used below.
        ButterKnife.bind(this, view);
        musicAdapter = new MusicAdapter(audioModels);
        musicAdapter.setOnSelectItemShareListener(this);
        musicAdapter.setFileItemClickListener(this);
        rcvMusic.setHasFixedSize(true);
        rcvMusic.setLayoutManager(new LinearLayoutManager(getLifecycleActivity()));
        rcvMusic.setAdapter(musicAdapter);

        edtSearch.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                if (charSequence.length() > 0)
                    edtSearch.setCompoundDrawablesWithIntrinsicBounds(null, null, getLifecycleActivity().getDrawable(R.drawable.ic_clear), null);
                // Each text change refilters from the adapter's full list.
                musicAdapter.getFilter().filter(charSequence);
            }

            @Override
            public void afterTextChanged(Editable editable) {
            }
        });
        setEventClickDrawable();
        swipeLayout.setOnRefreshListener(this);
        rcvMusic.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                LinearLayoutManager linearLayoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
                if (linearLayoutManager == null) return;
                // True when the last row of the list is visible; loadData clears canLoadMore until
                // its page arrives, so the same page is not asked for twice.
                if (linearLayoutManager.findLastVisibleItemPosition() == linearLayoutManager.getItemCount() - 1) {
                    if (canLoadMore) {
                        currentPage++;
                        loadData();
                    }

                }
            }
        });
    }

    private void setEventClickDrawable() {
        edtSearch.setOnTouchListener((view, motionEvent) -> {
            if (motionEvent.getAction() == MotionEvent.ACTION_UP) {
                // An ACTION_UP whose raw x lies within the right drawable's width of the field's
                // right edge counts as a tap on the icon; clearing the text then fires the watcher
                // with an empty query, which brings back the full list.
                if (motionEvent.getRawX() >= (edtSearch.getRight() - edtSearch.getCompoundDrawables()[2].getBounds().width())) {
                    if (edtSearch.getText().toString().length() > 0) {
                        edtSearch.setCompoundDrawablesWithIntrinsicBounds(null, null, getLifecycleActivity().getDrawable(R.drawable.ic_search), null);
                        edtSearch.setText("");
                    }
                    // The touch is consumed so the field does not also handle it as a normal tap.
                    return true;

                }

            }
            return false;
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        Log.i("DEBUG", " music resume framgnet");
        // Checked on every resume, so the dialog can reappear until the permission is granted or
        // isDeny is set.
        if (ActivityCompat.checkSelfPermission(getContext(), Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED && !isDeny) {
            super.showPermissionDialog("Access to the storage has been prohibited,please enable it in the Settings app to continue", "music");
        }
        loadDataFirst();

    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);

    }

    private Observable<List<FilePath>> getFilesObs() {
        // defer delays the query until subscription, so it runs on the worker thread and reads
        // currentPage at that moment; page 2 asks for 20 songs from offset 20.
        return Observable.defer(() -> Observable.just(FileUtils.getAllSongs(getLifecycleActivity(), pageSize, (currentPage - 1) * pageSize)));
    }

    @Override
    public void loadData() {
        // The spinner is shown on the UI thread while the fetch runs; onError and onComplete hide
        // it.
        ctx.runOnUiThread(() -> swipeLayout.setRefreshing(true));
        // Cleared before subscribing so scroll events that arrive during the fetch cannot start
        // the same page again.
        canLoadMore = false;
        getFilesObs().subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new DefaultObserver<List<FilePath>>() {
                    @Override
                    public void onNext(List<FilePath> fileModels) {
                        // The empty state is shown only when page 1 is empty; an empty later page
                        // leaves the songs already shown on screen.
                        if (fileModels.size() == 0 && currentPage == 1) {
                            txtNoData.setVisibility(View.VISIBLE);
                            imgNodata.setVisibility(View.VISIBLE);
                            coverContent.setVisibility(View.GONE);
                            canLoadMore = false;
                        } else {
                            txtNoData.setVisibility(View.GONE);
                            imgNodata.setVisibility(View.GONE);
                            coverContent.setVisibility(View.VISIBLE);
                            audioModels.addAll(0, fileModels);
                            if (fileModels.size() > 0)
                                musicAdapter.notifyDataSetChanged();
                            // A page shorter than pageSize ends paging, e.g. 13 rows stops it; a
                            // full page of 20 allows another fetch, which may come back empty.
                            canLoadMore = !(fileModels.size() < pageSize);
                        }
                    }

                    // onComplete does not run after an error, so the refresh spinner is stopped here.
                    @Override
                    public void onError(Throwable e) {
                        swipeLayout.setRefreshing(false);
                    }

                    @Override
                    public void onComplete() {
                        swipeLayout.setRefreshing(false);
                    }
                });
    }

    @Override
    public void onSelect(ISelectedItem path, boolean isAdd) {
        // The file is checked on disk before the selection is posted, so only files that still
        // exist reach other subscribers, tagged as music.
        if (checkFileExist(path.getIdentity())) {
            FileState fileState = new FileState(path.getIdentity());
            fileState.type = Message.CONTENT_TYPE.MUSIC;
            EventBus.getDefault().post(new AddPathEvent(path, isAdd, fileState));
        } else {
            // If the selected file no longer exists, the list is reloaded from page 1 in place of
            // what is shown.
            onRefresh();
            showToast(getString(R.string.file_delete));
        }

    }

    @Subscribe
    public void onEvent(AddPathEvent event) {
        // A copy is passed, so the helper works on a snapshot rather than the live list the
        // adapter shows.
        ArrayList<ISelectedItem> oldItems = new ArrayList<>(musicAdapter.listdata);
        subscribeFilePathEvent(musicAdapter, event, oldItems);
    }

    @Subscribe
    public void onEvent(ClearAllEvent event) {
        // As above, a snapshot of the adapter's list goes to the base-class helper for clearing
        // all selections.
        ArrayList<ISelectedItem> oldItems = new ArrayList<>(musicAdapter.listdata);
        subscribeClearAllEvent(musicAdapter, oldItems);
    }

    @Override
    public void onFileItemClickListener(String s, FilePath filePath) {
        // Opening is left to the model itself, using this fragment's context.
        filePath.openFile(getContext());
    }

    @Override
    public void onRefresh() {
        // Paging state is reset before clearing the list, so the next fetch starts at offset 0. The
        // adapter shows this list, so it is told of the clearing at once.
        currentPage = 1;
        canLoadMore = true;
        audioModels.clear();
        musicAdapter.notifyDataSetChanged();
        loadData();
    }
}
