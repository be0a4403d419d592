package com.elrilin.sharex.ui.dashboard;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.viewpager2.widget.ViewPager2;

import com.google.android.material.tabs.TabLayout;
import com.google.android.material.tabs.TabLayoutMediator;
import com.elrilin.sharex.R;

/**
 * The main screen's pages: photos, videos, music, contacts and files under a row of tabs.
 */
public class DashBoardFragment extends Fragment {

    /**
     * The page the user sees; BaseActivity.getActiveFragment hands Back to it.
     */
    public Fragment ActiveFragment;

    private static final int[] TITLES = {R.string.t_image, R.string.t_video, R.string.t_music,
            R.string.t_contact, R.string.t_file};

    private ViewPager2 viewPager;
    private TabLayout tabLayout;
    private ViewPagerAdapter adapter;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_dashboard, container, false);
        viewPager = v.findViewById(R.id.viewPager);
        tabLayout = v.findViewById(R.id.tabLayout);

        adapter = new ViewPagerAdapter(requireActivity(), this);
        viewPager.setAdapter(adapter);
        new TabLayoutMediator(tabLayout, viewPager,
                (tab, position) -> tab.setText(getString(TITLES[position]))).attach();
        viewPager.registerOnPageChangeCallback(new ViewPager2.OnPageChangeCallback() {
            @Override
            public void onPageSelected(int position) {
                setActivePage(position);
            }

            @Override
            public void onPageScrollStateChanged(int state) {
                // the adapter makes the active page the last one it created, which may be a
                // neighbour: once the pager rests, the shown page is the active one
                if (state == ViewPager2.SCROLL_STATE_IDLE) {
                    setActivePage(viewPager.getCurrentItem());
                }
            }
        });
        return v;
    }

    private void setActivePage(int position) {
        Fragment fragment = adapter.getFragment(position);
        if (fragment != null) {
            ActiveFragment = fragment;
        }
    }
}
