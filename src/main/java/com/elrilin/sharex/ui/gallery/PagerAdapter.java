package com.elrilin.sharex.ui.gallery;

import android.net.Uri;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import java.util.ArrayList;

/**
 * One ImageFragment page per image path of the full-screen viewer.
 */
public class PagerAdapter extends FragmentStatePagerAdapter {

    private final ArrayList<String> paths;

    public PagerAdapter(FragmentManager fm, ArrayList<String> paths) {
        super(fm, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT);
        // A missing extra shows no page
        this.paths = paths != null ? paths : new ArrayList<>();
    }

    @NonNull
    @Override
    public Fragment getItem(int position) {
        // A plain path parses to a Uri without scheme, which ImageView reads as a file path
        return ImageFragment.newInstance(Uri.parse(paths.get(position)));
    }

    @Override
    public int getCount() {
        return paths.size();
    }
}
