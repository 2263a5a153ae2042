/*
 * Pages a list of WeBaseCompatFragment objects and tells each fragment its page index when the
 * pager asks for it. Page identity follows the fragment instance: a page's position is its index
 * in the current list, so a fragment missing from a replaced list reports POSITION_NONE and is
 * removed.
 */
package com.quavivex.wenote.adapter;

import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.quavivex.wenote.fragment.base.WeBaseCompatFragment;
import com.quavivex.wenote.util.LogUtil;

import java.util.List;

public class WeBaseFragmentAdapter extends FragmentPagerAdapter {

    private List<WeBaseCompatFragment> fragments;

    public WeBaseFragmentAdapter(FragmentManager fm, List<WeBaseCompatFragment> fragments) {
        super(fm);
        this.fragments = fragments;
    }

    /**
     * A swapped list takes effect only after the caller notifies the adapter; the pager then
     * rechecks positions through getItemPosition.
     */
    public void setFragments(List<WeBaseCompatFragment> fragments) {
        this.fragments = fragments;
    }

    @Override
    public WeBaseCompatFragment getItem(int position) {
        LogUtil.d("ComFragmentAdapter getItem position=" + position);
        WeBaseCompatFragment fragment = fragments.get(position);
        if (fragment != null) {
            fragment.setPagePosition(position);
        }
        return fragments.get(position);
    }

    @Override
    public int getCount() {
        // A null list counts as zero pages.
        return (fragments != null) ? fragments.size() : 0;
    }

    /** A page is known by its fragment, so a replaced fragment at a position is added anew. */
    @Override
    public long getItemId(int position) {
        return fragments.get(position).hashCode();
    }

    @Override
    public int getItemPosition(Object object) {
        int position = fragments.indexOf(object);
        return position >= 0 ? position : POSITION_NONE;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return super.getPageTitle(position);
    }
}
