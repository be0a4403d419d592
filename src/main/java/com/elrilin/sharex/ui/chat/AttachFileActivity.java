/*
 * Lets the user pick items of one content type to attach, showing the matching picker fragment
 * under a toolbar titled for that type. While the activity is started, AddPathEvent posts add or
 * remove entries in the shared XShareApplication.sendSelectedItems map, keyed by the event's
 * identity. The send button is visible only while that map is non-empty. Pressing send finishes
 * with RESULT_OK and an empty intent, so the chosen items are passed on only through the shared
 * map.
 */
package com.elrilin.sharex.ui.chat;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageButton;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;

import butterknife.BindView;

import com.elrilin.sharex.R;
import com.elrilin.sharex.XShareApplication;
import com.elrilin.sharex.base.BaseActivity;
import com.elrilin.sharex.eventbus.AddPathEvent;
import com.elrilin.sharex.module.Message;
import com.elrilin.sharex.ui.contact.ContactFragment;
import com.elrilin.sharex.ui.file.FileFragment;
import com.elrilin.sharex.ui.gallery.GalleryFragment;
import com.elrilin.sharex.ui.music.MusicFragment;
import com.elrilin.sharex.ui.video.VideoFragment;
import com.elrilin.sharex.util.Utils;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class AttachFileActivity extends BaseActivity {
    private static final int ATTACH_FILE_ACTIVITY_REQUEST_CODE = 2;
    private static final String FILE_TYPE = "file_type";
    /**
     * Read from the launching intent's FILE_TYPE extra; it selects both the fragment and the
     * toolbar title.
     */
    private Message.CONTENT_TYPE fileType;

    private String titleToolbar;

    @BindView(R.id.btnSendFile)
    ImageButton btnSendFile;

    @BindView(R.id.toolbar)
    Toolbar toolbar;


    @Override
    public int getLayoutId() {
        return R.layout.activity_attach_file;
    }

    @Override
    public void initViews() {
        setSupportActionBar(toolbar);

        // Every visit starts with an empty selection, because the map is static and would
        // otherwise still hold items from an earlier attach.
        XShareApplication.sendSelectedItems.clear();

        Bundle extras = getIntent().getExtras();
        fileType = (Message.CONTENT_TYPE) extras.get(FILE_TYPE);
        // Each case uses the enum's name as the fragment tag, for example IMAGE loads
        // GalleryFragment tagged "IMAGE"; a type outside these five cases leaves the container
        // empty and the title null.
        switch (fileType) {
            case FILE:
                replaceFragment(new FileFragment(),fileType.toString(),fileType.toString());
                titleToolbar= Utils.getString(R.string.t_file);
                break;
            case IMAGE:
                replaceFragment(new GalleryFragment(),fileType.toString(),fileType.toString());
                titleToolbar=Utils.getString(R.string.t_image);
                break;
            case MUSIC:
                replaceFragment(new MusicFragment(),fileType.toString(),fileType.toString());
                titleToolbar=Utils.getString(R.string.t_music);

                break;
            case VIDEO:
                replaceFragment(new VideoFragment(),fileType.toString(),fileType.toString());
                titleToolbar=Utils.getString(R.string.t_video);

                break;
            case CONTACT:
                replaceFragment(new ContactFragment(),fileType.toString(),fileType.toString());
                titleToolbar=Utils.getString(R.string.t_contact);

                break;
        }

        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setDisplayShowHomeEnabled(true);
            getSupportActionBar().setTitle(titleToolbar);
        }


        // The result intent carries no extras; the selection itself stays in the shared map.
        btnSendFile.setOnClickListener(view -> {
            setResult(Activity.RESULT_OK,new Intent());
            finish();
        });

    }
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    /**
     * Finishing without setResult leaves the result as RESULT_CANCELED, the same as the up button.
     */
    @Override
    public void onBackPressed() {
        finish();
    }

    /**
     * Events are delivered only between this registration and the one in onStop. A sticky post
     * made while the activity is stopped is replayed on the next registration, but only the most
     * recent one for the event type.
     */
    @Override
    protected void onStart() {
        super.onStart();
        EventBus.getDefault().register(this);
    }

    @Override
    protected void onStop() {
        super.onStop();
        EventBus.getDefault().unregister(this);
    }

    protected void replaceFragment(Fragment fragment, String tag, String key) {
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.container, fragment, tag)
                .commit();
    }

    /**
     * Runs on the main thread because it changes the button's visibility; removing an identity
     * that is not in the map changes nothing.
     */
    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void onEvent(AddPathEvent addPathEvent) {
        if (addPathEvent.isAdd()) {
            XShareApplication.sendSelectedItems.put(addPathEvent.getIdentity(), addPathEvent.getItem());
        } else {
            XShareApplication.sendSelectedItems.remove(addPathEvent.getIdentity());
        }

        if (XShareApplication.sendSelectedItems.size() > 0) {
            btnSendFile.setVisibility(View.VISIBLE);
        } else {
            btnSendFile.setVisibility(View.GONE);
        }
    }
}
