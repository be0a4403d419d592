/*
 * Shows one image, given as a URI, in an ImageViewZoom. newInstance stores the URI as a string
 * argument. After ButterKnife binds the view in onViewCreated, loadData parses the argument and
 * sets the image, on every view the fragment creates.
 */
package com.elrilin.sharex.ui.gallery;

import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.elrilin.sharex.R;
import com.elrilin.sharex.base.BaseFragment;

public class ImageFragment extends BaseFragment {

    private static final String EXTRA_URI = "EXTRA_URI";
    @BindView(R.id.iv_content)
    ImageViewZoom iv_content;
    private Uri uri;
    private String path;

    public static ImageFragment newInstance(final Uri uri) {
        ImageFragment fragment = new ImageFragment();
        final Bundle bundle = new Bundle();
        // Calls toString on the uri, so newInstance requires a non-null uri.
        bundle.putString(EXTRA_URI, uri.toString());
        fragment.setArguments(bundle);
        return fragment;
    }


    /**
     * Makes loadDataFirst load only once; onViewCreated loads each new view itself.
     */
    boolean firstLoadData = true;

    @Override
    public void loadDataFirst() {
        if (!firstLoadData) return;
        firstLoadData = false;

        loadData();
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.item_full_image, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        ButterKnife.bind(this, view);

        loadData();
    }

    @Override
    public void loadData() {
        // Reads back the string written by newInstance and parses it again into a Uri.
        path = getArguments().getString(EXTRA_URI);
        uri = Uri.parse(path);
        iv_content.setImageURI(uri);
    }

}
