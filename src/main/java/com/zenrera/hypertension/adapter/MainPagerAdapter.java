/*
 * Serves a ViewPager2 from a fixed list of fragments: the page count is the list size and page n
 * is the nth fragment.
 */
package com.zenrera.hypertension.adapter;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.viewpager2.adapter.FragmentStateAdapter;

import java.util.List;

/**
 * Pages of the main screen's ViewPager2: one page per fragment given, in order.
 */
public class MainPagerAdapter extends FragmentStateAdapter {

    private List<Fragment> fragments;

    public MainPagerAdapter(@NonNull FragmentActivity activity, List<Fragment> fragments) {
        super(activity);
        this.fragments = fragments;
    }

    @NonNull
    @Override
    public Fragment createFragment(int position) {
        // Returns the instance from the list rather than a new one. Position stays in 0..size-1
        // because getItemCount bounds it.
        return fragments.get(position);
    }

    @Override
    public int getItemCount() {
        return fragments.size();
    }
}
