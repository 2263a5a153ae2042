package com.elranex.library.base;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.View;

/**
 * A screen with a bar of tabs, each showing its fragment in the container: the chosen fragment
 * is shown and the others hidden, and the chosen tab's views are marked selected.
 */
public abstract class BaseBottomTabActivity extends BaseActivity {

    /**
     * The position of the tab shown.
     */
    protected int currentPosition = 0;
    /**
     * The views of getTabClickIds, by position.
     */
    protected View[] vTabClickViews;
    private View[][] vTabSelectViews;

    private Fragment[] fragments;

    /**
     * The ids of the tabs' click views, by position.
     */
    protected abstract int[] getTabClickIds();

    /**
     * Rows of ids (e.g. the icons, then the labels), each by position, of the views marked
     * selected with their tab.
     */
    protected abstract int[][] getTabSelectIds();

    /**
     * Makes the fragment of the tab at position; called once per position.
     */
    protected abstract Fragment getFragment(int position);

    /**
     * The id of the view the fragments are shown in.
     */
    public abstract int getFragmentContainerResId();

    /**
     * Called when the tab at position has been chosen.
     */
    protected abstract void selectTab(int position);

    @Override
    public void initView() {
        int[] clickIds = getTabClickIds();
        vTabClickViews = new View[clickIds.length];
        for (int i = 0; i < clickIds.length; i++) {
            vTabClickViews[i] = findView(clickIds[i]);
        }

        int[][] selectIds = getTabSelectIds();
        vTabSelectViews = new View[selectIds.length][];
        for (int i = 0; i < selectIds.length; i++) {
            vTabSelectViews[i] = new View[selectIds[i].length];
            for (int j = 0; j < selectIds[i].length; j++) {
                vTabSelectViews[i][j] = findView(selectIds[i][j]);
            }
        }

        fragments = new Fragment[clickIds.length];
    }

    /**
     * Shows the tab at currentPosition.
     */
    @Override
    public void initData() {
        selectFragment(currentPosition);
    }

    /**
     * Shows the fragment of the tab at position, made on first use, and hides the others.
     */
    public void selectFragment(int position) {
        Fragment fragment = fragments[position];
        boolean isNew = fragment == null;
        if (isNew) {
            fragment = getFragment(position);
            if (fragment == null) {
                return;
            }
            fragments[position] = fragment;
        }

        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        for (int i = 0; i < fragments.length; i++) {
            if (i != position && fragments[i] != null) {
                transaction.hide(fragments[i]);
            }
        }
        if (isNew) {
            transaction.add(getFragmentContainerResId(), fragment);
        }
        transaction.show(fragment).commitAllowingStateLoss();

        for (int i = 0; i < vTabClickViews.length; i++) {
            vTabClickViews[i].setSelected(i == position);
        }
        for (View[] row : vTabSelectViews) {
            for (int i = 0; i < row.length; i++) {
                row[i].setSelected(i == position);
            }
        }

        currentPosition = position;
        selectTab(position);
    }
}
