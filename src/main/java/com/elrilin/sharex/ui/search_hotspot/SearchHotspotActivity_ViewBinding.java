/*
 * Binds the search-hotspot screen's views to fields of SearchHotspotActivity and later clears
 * them. The constructor looks up each view by id under a root view and assigns it to the activity.
 * unbind nulls those same fields and the stored target, so each binding can be undone only once.
 */
package com.elrilin.sharex.ui.search_hotspot;

import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.elrilin.sharex.R;
import com.elrilin.sharex.widget.SearchView;

public class SearchHotspotActivity_ViewBinding implements Unbinder {
    private SearchHotspotActivity target;

    /**
     * Uses the window's decor view as the search root, so the activity's content must already hold
     * every id looked up below.
     */
    public SearchHotspotActivity_ViewBinding(SearchHotspotActivity target) {
        this(target, target.getWindow().getDecorView());
    }

    public SearchHotspotActivity_ViewBinding(SearchHotspotActivity target, View source) {
        this.target = target;

        // Each lookup is required: if an id is absent under source, or its view is not of the
        // given class, Utils throws, and the quoted text names the field in the error.
        target.mSearchView = Utils.findRequiredViewAsType(source, R.id.searchView, "field 'mSearchView'", SearchView.class);
        target.qrCoderView = Utils.findRequiredViewAsType(source, R.id.qrCoderView, "field 'qrCoderView'", ImageView.class);
        target.btnQrCode = Utils.findRequiredViewAsType(source, R.id.btnQrCode, "field 'btnQrCode'", CheckBox.class);
        target.mCreate = Utils.findRequiredViewAsType(source, R.id.create, "field 'mCreate'", ImageView.class);
        target.mJoin = Utils.findRequiredViewAsType(source, R.id.join, "field 'mJoin'", ImageView.class);
        target.mCenterSearch = Utils.findRequiredViewAsType(source, R.id.centerSearch, "field 'mCenterSearch'", RelativeLayout.class);
        target.mHideButton = Utils.findRequiredViewAsType(source, R.id.hideButton, "field 'mHideButton'", ImageView.class);
        target.mStatus = Utils.findRequiredViewAsType(source, R.id.status, "field 'mStatus'", TextView.class);
        target.mCenterCircle = Utils.findRequiredViewAsType(source, R.id.centerCircle, "field 'mCenterCircle'", RelativeLayout.class);
        target.rl_hotspotInfo = Utils.findRequiredViewAsType(source, R.id.rl_hotspotInfo, "field 'rl_hotspotInfo'", RelativeLayout.class);
        target.tv_curNetwork = Utils.findRequiredViewAsType(source, R.id.tv_curNetwork, "field 'tv_curNetwork'", TextView.class);
        target.tv_hotspotPass = Utils.findRequiredViewAsType(source, R.id.tv_hotspotPass, "field 'tv_hotspotPass'", TextView.class);
    }

    @Override
    public void unbind() {
        SearchHotspotActivity target = this.target;
        // A second unbind finds target already null and throws rather than doing nothing.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        // Nulling every bound field drops the activity's references to its views, so these fields
        // read as null after unbinding.
        target.mSearchView = null;
        target.qrCoderView = null;
        target.btnQrCode = null;
        target.mCreate = null;
        target.mJoin = null;
        target.mCenterSearch = null;
        target.mHideButton = null;
        target.mStatus = null;
        target.mCenterCircle = null;
        target.rl_hotspotInfo = null;
        target.tv_curNetwork = null;
        target.tv_hotspotPass = null;
    }
}
