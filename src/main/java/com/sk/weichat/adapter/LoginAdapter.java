/*
 * Serves a fixed list of fragments to a ViewPager. Page n is the fragment at index n, and the page
 * count is the list size.
 */
package com.sk.weichat.adapter;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import com.sk.weichat.ui.base.EasyFragment;

import java.util.List;

/**
 * The pages of LoginPasswordActivity, in list order.
 */
public class LoginAdapter extends FragmentPagerAdapter {
    private final List<EasyFragment> mFragments;

    public LoginAdapter(FragmentManager fm, List<EasyFragment> fragments) {
        // With this behaviour only the page on screen is resumed; the other pages stay started but
        // not resumed.
        super(fm, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT);
        mFragments = fragments;
    }

    @Override
    public Fragment getItem(int position) {
        // The same instance is returned on each call, because the list is kept by reference and
        // not copied.
        return mFragments.get(position);
    }

    @Override
    public int getCount() {
        return mFragments.size();
    }
}
