/*
 * Supplies the five dashboard pages (gallery, video, music, contacts, files) to a ViewPager2 and
 * creates each page's fragment when the pager asks for it. Each created fragment is kept in a map
 * under its position so getFragment can return it later. The fragment created most recently is
 * also written into the dashboard's ActiveFragment field.
 */
package com.elrilin.sharex.ui.dashboard;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.viewpager2.adapter.FragmentStateAdapter;

import com.elrilin.sharex.base.BaseFragmentSubscriber;
import com.elrilin.sharex.ui.contact.ContactFragment;
import com.elrilin.sharex.ui.file.FileFragment;
import com.elrilin.sharex.ui.gallery.GalleryFragment;
import com.elrilin.sharex.ui.music.MusicFragment;
import com.elrilin.sharex.ui.video.VideoFragment;

import java.util.HashMap;

public class ViewPagerAdapter extends FragmentStateAdapter {
    /**
     * Position-to-fragment cache filled only by createFragment, so it holds just the pages the
     * pager has already asked to create.
     */
    HashMap<Integer, Fragment> fragments = new HashMap<>();
    DashBoardFragment dashboardFragment;
    public ViewPagerAdapter(@NonNull FragmentActivity fragmentActivity, DashBoardFragment dashboardFragment) {
        super(fragmentActivity);
        this.dashboardFragment=dashboardFragment;
    }

    @NonNull
    @Override
    public Fragment createFragment(int position) {

        BaseFragmentSubscriber fragment = null;
        switch (position) {
            case 0:
                fragment = GalleryFragment.newInstance("fragment 1") ;
                break;
            case 1:
                fragment = VideoFragment.newInstance("fragment 2") ;
                break;
            case 2:
                fragment = MusicFragment.newInstance("fragment 3") ;
                break;
            case 3:
                fragment = ContactFragment.newInstance("fragment 4") ;
                break;
            case 4:
                fragment = FileFragment.newInstance("fragment 5") ;
                break;
        default:
                // Any position outside 0..4 falls back to a gallery page.
                fragment = GalleryFragment.newInstance("fragment 1, Default") ;
                // Resetting position makes the fallback page overwrite the cache entry for
                // position 0 instead of adding a new key.
                position=0;
        }
        fragments.put(position,fragment);
        // Set on every creation, so this holds the last page built; it does not change when the
        // user swipes back to a page that was already created.
        dashboardFragment.ActiveFragment= fragment;
        return fragment;
    }

    /**
     * Returns null for a position whose fragment has not been created yet. The cast holds because
     * createFragment stores only BaseFragmentSubscriber instances.
     */
    public BaseFragmentSubscriber getFragment(int position){
        return (BaseFragmentSubscriber) fragments.get(position);
    }
    @Override
    public int getItemCount() {
        // Must stay in step with the cases in createFragment, which cover positions 0 to 4.
        return 5;
    }
}
