/*
 * Supplies a two-page pager with login at position 0 and signup at position 1, and takes its tab
 * titles from a list the caller must set through setPageTitleArray before the pager asks for a
 * count or a title. getItem records each fragment it creates, so getFragmentAtIndex can hand back
 * the live page later. Any position other than 0 or 1 yields a null fragment.
 */
package com.quavodor.ncert.modules.user.controller;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.util.SparseArray;

import java.util.ArrayList;

public class SignupLoginPagerAdapter extends FragmentPagerAdapter {

    private ArrayList<String> mPageTitleArray;
    /**
     * Maps a position to the fragment that getItem last created for it; it fills only when getItem
     * runs, so an index not yet created reads as null.
     */
    private final SparseArray<Fragment> mPageReferences = new SparseArray<Fragment>();

    public SignupLoginPagerAdapter(FragmentManager fm) {
        super(fm);
    }

    @Override
    public int getCount() {
        // The page count equals the title count, so the title list decides how many of the two
        // fragments are shown; a null list throws here.
        return mPageTitleArray.size();
    }

    @Override
    public Fragment getItem(int position) {
        Fragment fragment = null;
        switch (position) {
            case 0:
                fragment = LoginFragment.newInstance();
                mPageReferences.put(position, fragment);
                break;
            case 1:
                fragment = SignupFragment.newInstance();
                mPageReferences.put(position, fragment);
                break;
        }
        return fragment;
    }

    @Override
    public int getItemPosition(Object object) {
        return super.getItemPosition(object);
    }

    public ArrayList<String> getPageTitleArray() {
        return mPageTitleArray;
    }

    public void setPageTitleArray(ArrayList<String> mPageTitleArray) {
        this.mPageTitleArray = mPageTitleArray;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return mPageTitleArray.get(position);
    }

    public Fragment getFragmentAtIndex(int index) {
        // Returns null until the pager has called getItem for this index.
        return mPageReferences.get(index);
    }
}
