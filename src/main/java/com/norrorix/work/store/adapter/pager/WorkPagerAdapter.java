/*
 * Pages over a caller-supplied list of fragments, where each position indexes the list directly.
 * As a state adapter, it may destroy pages that move off screen and keep only their saved state.
 */
package com.norrorix.work.store.adapter.pager;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import java.util.ArrayList;

/**
 * 作品详情的目录/介绍页；状态适配器，每次换新适配器时用新的Fragment
 */
public class WorkPagerAdapter extends FragmentStatePagerAdapter {
    private ArrayList<Fragment> fragments;

    public WorkPagerAdapter(ArrayList<Fragment> fragments, FragmentManager fm) {
        super(fm);
        this.fragments = fragments;
    }

    @Override
    public Fragment getItem(int position) {
        return fragments.get(position);
    }

    @Override
    public int getCount() {
        return fragments.size();
    }
}
