package com.lanvelor.adapter;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import java.util.List;

import app.ui.fragment.BaseFragment;

/**
 * The home pager's pages by tab index. Pages learn that they are shown through
 * setUserVisibleHint, which BaseFragment loads from.
 */
public class PageAdapter extends FragmentPagerAdapter {
    private List<BaseFragment> pages;

    @SuppressWarnings("deprecation")
    public PageAdapter(FragmentManager manager) {
        super(manager, BEHAVIOR_SET_USER_VISIBLE_HINT);
    }

    public void setPages(List<BaseFragment> pages) {
        this.pages = pages;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return pages == null ? 0 : pages.size();
    }

    @Override
    public Fragment getItem(int position) {
        return pages.get(position);
    }
}
