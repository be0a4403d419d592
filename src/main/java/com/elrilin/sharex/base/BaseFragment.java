package com.elrilin.sharex.base;

import android.content.Context;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.elrilin.sharex.util.FileUtils;
import com.elrilin.sharex.util.StringUtil;

/**
 * Base for the app's fragments. Subclasses bind their own views and load their lists through
 * loadDataFirst and loadData.
 */
public abstract class BaseFragment extends Fragment {

    /**
     * The host activity, set in onAttach. It is kept after detach, so work finishing in the
     * background can still post to it.
     */
    public FragmentActivity ctx;

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        ctx = getActivity();
    }

    // First load when the page is shown
    public abstract void loadDataFirst();

    public abstract void loadData();

    public FragmentActivity getLifecycleActivity() {
        return ctx;
    }

    public void showToast(String message) {
        // Blank messages and calls before onAttach show nothing.
        if (!StringUtil.isEmpty(message) && ctx != null)
            Toast.makeText(ctx, message, Toast.LENGTH_SHORT).show();
    }

    /**
     * False for a null path as well as a missing file.
     */
    public boolean checkFileExist(String path) {
        return FileUtils.isFileExists(path);
    }
}
