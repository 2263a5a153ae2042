/*
 * Serves a fixed list of fragments to a ViewPager by position. Each fragment that extends
 * WeBaseCompatFragment is told its page index when it is requested.
 */
package com.quavivex.wenote.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.quavivex.wenote.fragment.base.WeBaseCompatFragment;
import com.quavivex.wenote.util.LogUtil;

import java.util.List;

public class ComFragmentAdapter extends FragmentPagerAdapter {

    private List<Fragment> fragments;

    public ComFragmentAdapter(FragmentManager fm, List<Fragment> fragments) {
        super(fm);
        this.fragments = fragments;
    }

    /**
     * The pager calls this when it needs a new fragment for a position, so the fragment learns its
     * page index before it is shown.
     */
    @Override
    public Fragment getItem(int position) {
        LogUtil.d("ComFragmentAdapter getItem position="+position);
        Fragment fragment=fragments.get(position);
        if(fragment!=null && fragment instanceof WeBaseCompatFragment){
            ((WeBaseCompatFragment) fragment).setPagePosition(position);
        }
        return fragments.get(position);
    }

    @Override
    public int getCount() {
        // A null list counts as zero pages, so an adapter built without fragments gives an empty
        // pager.
        return fragments != null ? fragments.size() : 0;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        // Defers to PagerAdapter, whose default title is null, so the pages have no titles.
        return super.getPageTitle(position);
    }
}
