/*
 * Wires MenuActivity's five view fields: the constructor looks each one up under a root view and
 * writes it straight into the activity's package-visible field, and unbind drops the activity
 * reference before nulling the fields so a second call is refused.
 */
package com.elrilin.sharex.ui.menu;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.elrilin.sharex.R;

/**
 * Binds MenuActivity's view fields by id and clears them again in unbind.
 */
public class MenuActivity_ViewBinding implements Unbinder {
    private MenuActivity target;

    /**
     * Uses the window's decor view as the root, so setContentView must already have run or the
     * lookups find nothing.
     */
    public MenuActivity_ViewBinding(MenuActivity target) {
        this(target, target.getWindow().getDecorView());
    }

    public MenuActivity_ViewBinding(MenuActivity target, View source) {
        this.target = target;

        // Each lookup throws when the id is absent or the view is not of the named class; the
        // quoted text names the field in that error.
        target.llProfile = Utils.findRequiredViewAsType(source, R.id.ll_profile, "field 'llProfile'", LinearLayout.class);
        target.imgAvatar = Utils.findRequiredViewAsType(source, R.id.img_avatar, "field 'imgAvatar'", ImageView.class);
        target.tvName = Utils.findRequiredViewAsType(source, R.id.tv_name, "field 'tvName'", TextView.class);
        target.tvCreateHotspot = Utils.findRequiredViewAsType(source, R.id.tv_create_hotspot, "field 'tvCreateHotspot'", TextView.class);
        target.tvJoinHotspot = Utils.findRequiredViewAsType(source, R.id.tv_join_hotspot, "field 'tvJoinHotspot'", TextView.class);
    }

    @Override
    public void unbind() {
        MenuActivity target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.llProfile = null;
        target.imgAvatar = null;
        target.tvName = null;
        target.tvCreateHotspot = null;
        target.tvJoinHotspot = null;
    }
}
