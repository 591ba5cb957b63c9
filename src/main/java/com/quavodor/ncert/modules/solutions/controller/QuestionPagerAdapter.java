package com.quavodor.ncert.modules.solutions.controller;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

/**
 * One QuestionListFragment per tab. The fragment gets the whole title ("Page: <pageNo>"), which it
 * splits to find its page.
 */
public class QuestionPagerAdapter extends FragmentStatePagerAdapter {
    private String[] tabTitles;
    private int numberOfTabs;

    public QuestionPagerAdapter(FragmentManager fm, String[] tabTitles, int numberOfTabs) {
        super(fm);
        this.tabTitles = tabTitles;
        this.numberOfTabs = numberOfTabs;
    }

    @Override
    public Fragment getItem(int position) {
        return QuestionListFragment.newInstance(tabTitles[position]);
    }

    @Override
    public int getCount() {
        return numberOfTabs;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return tabTitles[position];
    }
}
