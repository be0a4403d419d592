/*
 * Shows images full screen in a ViewPager, with a back button that finishes the activity. A caller
 * launches it through goFullScreenImageActivity, which stores the image list as an extra. onCreate
 * reads the list back as a string ArrayList and hands it to PagerAdapter.
 */
package com.elrilin.sharex.ui.gallery;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;
import androidx.viewpager.widget.ViewPager;

import com.elrilin.sharex.R;

import java.io.Serializable;
import java.util.ArrayList;

public class FullScreenImageViewActivity extends AppCompatActivity {

    public static final String URI_LIST_DATA = "URI_LIST_DATA";

    /**
     * Although the parameter is typed Serializable, onCreate reads the extra back with
     * getStringArrayListExtra, so callers must pass an ArrayList of strings. GalleryFragment
     * passes a one-element list.
     */
    public static void goFullScreenImageActivity(Activity activity, Serializable uri) {
        Intent i = new Intent(activity, FullScreenImageViewActivity.class);
        i.putExtra(URI_LIST_DATA, uri);
        activity.startActivity(i);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_full_screen_image_view);

        findViewById(R.id.ic_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        ViewPager backingPager = findViewById(R.id.view_pager);

        // Null when the extra is missing or is not a string list.
        final ArrayList<String> list = getIntent().getStringArrayListExtra(URI_LIST_DATA);

        PagerAdapter adapter = new PagerAdapter(getSupportFragmentManager(), list);

        backingPager.setAdapter(adapter);

        adapter.notifyDataSetChanged();

    }
}
