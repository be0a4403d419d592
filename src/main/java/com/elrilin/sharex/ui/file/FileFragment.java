/*
 * Lets the user browse folders under the external folder from Utils, open files and pick files for
 * sharing. Navigation keeps a stack of path strings in path, starting with the base folder.
 * Opening a folder pushes onto the stack, back pops it, and each move calls setCurrentPath. That
 * method lists the folder on an io thread and hands the result to FileAdapter.setData on the main
 * thread. The first load runs from onResume once storage access passes, and pull-to-refresh
 * returns to the base folder. Checked items are posted as AddPathEvents on the EventBus, and
 * incoming share events go to base-class helpers along with a copy of the full list.
 */
package com.elrilin.sharex.ui.file;

import android.Manifest;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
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
import com.elrilin.sharex.base.IOnBackPress;
import com.elrilin.sharex.base.OnSelectItemShareListener;
import com.elrilin.sharex.eventbus.AddPathEvent;
import com.elrilin.sharex.eventbus.ClearAllEvent;
import com.elrilin.sharex.module.FilePath;
import com.elrilin.sharex.module.FileState;
import com.elrilin.sharex.module.ISelectedItem;
import com.elrilin.sharex.module.Message;
import com.elrilin.sharex.util.FileUtils;
import com.elrilin.sharex.util.Utils;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.core.Observable;
import io.reactivex.rxjava3.core.Observer;
import io.reactivex.rxjava3.disposables.Disposable;
import io.reactivex.rxjava3.observers.DefaultObserver;
import io.reactivex.rxjava3.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class FileFragment extends BaseFragmentSubscriber implements OnSelectItemShareListener, FileItemClickListener, IOnBackPress, SwipeRefreshLayout.OnRefreshListener {

    @BindView(R.id.rcvFile)
    RecyclerView rcvFile;

    @BindView(R.id.tvPath)
    TextView tvPath;

    @BindView(R.id.llBack)
    LinearLayout llBack;

    @BindView(R.id.pullToRefresh)
    SwipeRefreshLayout swipeLayout;

    String basePath;
    String currentPath;
    private ArrayList<FilePath> filePaths = new ArrayList<>();
    private FileAdapter fileAdapter;
    private List<String> path = new ArrayList<>();
    /**
     * Static, so one value is shared by every instance; below Android R, a true value lets the
     * first load run even without the storage permission.
     */
    public static boolean isDeny = false;

    /**
     * Makes onResume start loading only once per fragment instance.
     */
    Boolean isFirstLoadData = true;

    public static FileFragment newInstance(String data) {
        return new FileFragment();
    }

    /**
     * Waits about 500 ms in onSubscribe, which runs on the calling thread, then loads; the empty
     * Observable completes at once on an io thread, and onComplete calls loadData back on the main
     * thread, since it touches the views.
     */
    @Override
    public void loadDataFirst() {
        swipeLayout.setRefreshing(true);
        Observable.<Void>empty()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<Void>() {
                    @Override
                    public void onSubscribe(@NonNull Disposable d) {
                        try {
                            Thread.sleep(500);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onNext(@NonNull Void unused) {
                    }

                    @Override
                    public void onError(@NonNull Throwable e) {
                        swipeLayout.setRefreshing(false);
                    }

                    @Override
                    public void onComplete() {
                        // Reached once the empty Observable completes; loadData reloads whatever
                        // the field currentPath holds.
                        loadData();
                    }
                });
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_file, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        ButterKnife.bind(this, view);
        // The stack starts as [basePath], and a stack size of 1 marks the base folder for
        // setCurrentPath.
        basePath = Utils.getExternalDirFolder();
        currentPath = basePath;
        path.add(basePath);

        // The adapter keeps filePaths as its full list, so setData refills this same list object.
        fileAdapter = new FileAdapter(filePaths);
        fileAdapter.setOnSelectItemShareListener(this);
        fileAdapter.setFileItemClickListener(this);

        rcvFile.setHasFixedSize(true);
        rcvFile.setLayoutManager(new LinearLayoutManager(getLifecycleActivity()));
        rcvFile.setAdapter(fileAdapter);

        llBack.setOnClickListener(v -> backPathOnClick());
        swipeLayout.setOnRefreshListener(this);
    }

    @Override
    public void loadData() {
        setCurrentPath(currentPath);
    }

    private Observable<List<FilePath>> getFilesObs(String path) {
        // defer lists the folder at subscription, on the io thread, not on the caller's thread.
        return Observable.defer(() -> Observable.just(FileUtils.getCurrentFileList(path)));
    }

    public void setCurrentPath(String currentPath) {
        swipeLayout.setRefreshing(true);
        // At the base folder (stack size 1) the base prefix becomes "/", elsewhere it is removed:
        // with basePath "/storage/x" and a path of "/storage/x/Download", the label reads
        // "/Download".
        String displayPath = currentPath.replaceAll(basePath, this.path.size() <= 1 ? "/" : "");
        // The parameter hides the field, so this compares against the field currentPath, which
        // this method never assigns; the load is skipped only when they match and the stack holds
        // more than one entry.
        if (this.currentPath.equals(currentPath) && this.path.size() != 1) {
            swipeLayout.setRefreshing(false);
            return;
        }
        getFilesObs(currentPath)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new DefaultObserver<List<FilePath>>() {
                    @Override
                    public void onNext(@NonNull List<FilePath> filePaths) {
                        // setData replaces the contents of the shared list and clears any filter.
                        if (fileAdapter != null)
                            fileAdapter.setData(filePaths);
                    }

                    @Override
                    public void onError(@NonNull Throwable e) {
                        swipeLayout.setRefreshing(false);
                    }

                    @Override
                    public void onComplete() {
                        swipeLayout.setRefreshing(false);
                    }
                });

        // Runs right after subscribing, so the label changes before the listing arrives.
        tvPath.setText(displayPath);

    }

    @Override
    public void onResume() {
        super.onResume();
        int permissionCheck = ActivityCompat.checkSelfPermission(getContext(), Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // On Android R and above both branches do the same, loading on the first resume whatever
        // isExternalStorageManager returns. Below R, the load runs when the permission is granted
        // or isDeny is set; otherwise the base-class permission dialog is shown on each resume.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.R) {
            if (!Environment.isExternalStorageManager()) {
                if (isFirstLoadData) {
                    loadDataFirst();
                    isFirstLoadData = false;
                }
            } else {
                if (isFirstLoadData) {
                    loadDataFirst();
                    isFirstLoadData = false;
                }
            }
        } else {
            if (permissionCheck == PackageManager.PERMISSION_GRANTED || isDeny) {
                if (isFirstLoadData) {
                    loadDataFirst();
                    isFirstLoadData = false;
                }
            } else
                super.showPermissionDialog(Utils.getString(R.string.access_to_the_storage), "file");
        }
    }

    @Override
    public void onSelect(ISelectedItem item, boolean isAdd) {
        // A missing file reloads the folder and shows a toast instead of posting, so a deleted
        // file is not added to the share selection.
        if (checkFileExist(item.getIdentity())) {
            FileState fileState = new FileState(item.getIdentity());
            fileState.type = Message.CONTENT_TYPE.FILE;
            EventBus.getDefault().post(new AddPathEvent(item, isAdd, fileState));
        } else {
            loadDataFirst();
            showToast(getString(R.string.file_delete));
        }
    }

    @Override
    public void onFileItemClickListener(String path, FilePath item) {
        // Pushes item.getPath() but loads item.getAbsolutePath(); back navigation later reloads
        // the pushed string.
        if (item.isDirectory()) {
            this.path.add(path);
            setCurrentPath(item.getAbsolutePath());
        }
        if (item.isFile()) {
            item.openFile(getContext());
        }
    }

    @Override
    public boolean OnBackPressed() {
        return backPathOnClick();
    }

    /**
     * Returns true when it moved up one folder and false at the base, so OnBackPressed lets the
     * caller handle back. Example: [base, base/A, base/A/B] becomes [base, base/A] and base/A is
     * loaded. List.remove(Object) drops the first string equal to the top entry.
     */
    private boolean backPathOnClick() {
        int currentSize = path.size();
        if (currentSize > 1) {
            int beforeSize = currentSize - 1;
            path.remove(path.get(beforeSize));
            setCurrentPath(path.get(path.size() - 1));
            return true;
        }
        return false;
    }

    @Subscribe
    public void onEvent(AddPathEvent addPathEvent) {
        // Passes a copy of the full, unfiltered list, so the helper gets its own list object
        // rather than the adapter's.
        subscribeFilePathEvent(fileAdapter, addPathEvent, new ArrayList<>(fileAdapter.listdata));
    }

    @Subscribe
    public void onEvent(ClearAllEvent clearAllEvent) {
        subscribeClearAllEvent(fileAdapter, new ArrayList<>(fileAdapter.listdata));
    }

    @Override
    public void onRefresh() {
        // Resetting the stack to one entry means setCurrentPath, reached through loadDataFirst and
        // loadData, does not skip the load.
        currentPath = Utils.getExternalDirFolder();
        path.clear();
        path.add(currentPath);
        loadDataFirst();
    }
}
