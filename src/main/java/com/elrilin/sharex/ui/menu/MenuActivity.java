package com.elrilin.sharex.ui.menu;

import android.content.res.Resources;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;

import com.elrilin.sharex.R;
import com.elrilin.sharex.base.BaseActivity;
import com.elrilin.sharex.ui.history.HistoryFragment;
import com.elrilin.sharex.ui.profile.ProfileActivity;
import com.elrilin.sharex.util.HotspotUtils;

/**
 * The menu: the saved profile (a tap opens the profile screen to edit it), creating or joining a
 * hotspot, and the transfer history below them.
 */
public class MenuActivity extends BaseActivity {

    @BindView(R.id.ll_profile)
    LinearLayout llProfile;
    @BindView(R.id.img_avatar)
    ImageView imgAvatar;
    @BindView(R.id.tv_name)
    TextView tvName;
    @BindView(R.id.tv_create_hotspot)
    TextView tvCreateHotspot;
    @BindView(R.id.tv_join_hotspot)
    TextView tvJoinHotspot;

    @Override
    public int getLayoutId() {
        return R.layout.activity_menu;
    }

    @Override
    public void initViews() {
        // initViews runs on every onStart, so the profile is read again when the profile screen
        // closes.
        resetUserInfo();
        tvName.setText(userName);
        int avatar = avatarDrawable;
        try {
            getResources().getResourceEntryName(avatar);
        } catch (Resources.NotFoundException e) {
            avatar = R.drawable.male1;
        }
        imgAvatar.setImageResource(avatar);

        llProfile.setOnClickListener(view -> startActivity(ProfileActivity.class));
        tvCreateHotspot.setOnClickListener(view -> HotspotUtils.createHotpot(this));
        tvJoinHotspot.setOnClickListener(view -> HotspotUtils.joinHotspotPermissions(this));

        if (getSupportFragmentManager().findFragmentById(R.id.history_container) == null) {
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.history_container, HistoryFragment.newInstance(getString(R.string.history_sent)))
                    .commit();
        }
    }
}
