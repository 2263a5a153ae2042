/*
 * Builds each list on demand from the user's follows kept in WenoteApplication, filtered by the
 * city from the fragment arguments. onCreateView inflates the layout and runs initView, initData
 * and initEvent in that order. initData reads the city and draws the current tab through showTab.
 * currentTab is the only state kept between draws: the two tab labels and the public select
 * methods change it and redraw. showTab rebuilds every row each time instead of updating rows.
 */
package com.quavivex.wenote.DEMO;

import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elranex.library.base.BaseFragment;
import com.elranex.library.model.Entry;
import com.quavivex.wenote.R;
import com.quavivex.wenote.application.WenoteApplication;
import com.quavivex.wenote.model.Follow;
import com.quavivex.wenote.model.Profile;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * A demo tab for one city with two lists, each row a DemoView: the people the user follows who
 * live in the city (name and id), and the schools they go to there (name and how many of them).
 * selectMan and selectPlace switch the list; they may be called before the view exists, and the
 * list chosen is shown once it does.
 */
public class DemoTabFragment extends BaseFragment implements View.OnClickListener {

    /**
     * Bundle key under which createInstance stores the city; initData reads it back.
     */
    private static final String ARG_CITY = "ARG_CITY";

    private static final int TAB_MAN = 0;
    private static final int TAB_PLACE = 1;

    private String city;
    /**
     * Starts on the people list; it is kept across redraws and can be set even while there is no
     * view.
     */
    private int currentTab = TAB_MAN;

    private TextView tvDemoTabTitle;
    private TextView tvDemoTabMan;
    private TextView tvDemoTabPlace;
    private LinearLayout llDemoTabList;
    private TextView tvDemoTabEmpty;

    public static DemoTabFragment createInstance(String city) {
        DemoTabFragment fragment = new DemoTabFragment();
        Bundle bundle = new Bundle();
        bundle.putString(ARG_CITY, city);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        setContentView(R.layout.demo_tab_fragment);
        initView();
        initData();
        initEvent();
        return view;
    }

    @Override
    public void initView() {
        tvDemoTabTitle = findView(R.id.tvDemoTabTitle);
        tvDemoTabMan = findView(R.id.tvDemoTabMan);
        tvDemoTabPlace = findView(R.id.tvDemoTabPlace);
        llDemoTabList = findView(R.id.llDemoTabList);
        tvDemoTabEmpty = findView(R.id.tvDemoTabEmpty);
    }

    @Override
    public void initData() {
        // The city comes from the arguments, so a fragment made without createInstance has a null
        // city and shows empty lists.
        city = getArguments() == null ? null : getArguments().getString(ARG_CITY);
        tvDemoTabTitle.setText(city);
        showTab();
    }

    @Override
    public void initEvent() {
        tvDemoTabMan.setOnClickListener(this);
        tvDemoTabPlace.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.tvDemoTabMan) {
            selectMan();
        } else if (v.getId() == R.id.tvDemoTabPlace) {
            selectPlace();
        }
    }

    public void selectMan() {
        currentTab = TAB_MAN;
        showTab();
    }

    public void selectPlace() {
        currentTab = TAB_PLACE;
        showTab();
    }

    /**
     * Shows the list of the current tab; does nothing while there is no view.
     */
    private void showTab() {
        // Before onCreateView runs, the views are null, so the tab is only recorded; initData
        // calls showTab again once the views exist.
        if (view == null || context == null) {
            return;
        }
        tvDemoTabMan.setTextColor(currentTab == TAB_MAN ? Color.BLACK : Color.GRAY);
        tvDemoTabPlace.setTextColor(currentTab == TAB_PLACE ? Color.BLACK : Color.GRAY);

        List<Entry<String, String>> list = currentTab == TAB_MAN ? getManList() : getPlaceList();
        // Old rows are removed first, so switching tabs repeatedly does not stack the lists.
        llDemoTabList.removeAllViews();
        for (Entry<String, String> entry : list) {
            // createView runs before bindView, so the row exists when the entry's two strings are
            // put into it.
            DemoView demoView = new DemoView(context, llDemoTabList);
            llDemoTabList.addView(demoView.createView());
            demoView.bindView(entry);
        }
        tvDemoTabEmpty.setVisibility(list.isEmpty() ? View.VISIBLE : View.GONE);
    }

    /**
     * The profiles of the people the user follows whose city starts with this tab's city, so
     * "杭州" also matches "杭州市".
     */
    private List<Profile> getProfilesInCity() {
        List<Profile> profiles = new ArrayList<>();
        List<Follow> follows = WenoteApplication.getInstance().getMyALLFollows();
        // No follows or no city gives an empty list, which showTab turns into the empty label.
        if (follows == null || TextUtils.isEmpty(city)) {
            return profiles;
        }
        for (Follow follow : follows) {
            Profile profile = follow == null ? null : follow.get_userProfile();
            // Null follows, missing profiles and profiles without a city are skipped.
            if (profile != null && profile.getCity() != null && profile.getCity().startsWith(city)) {
                profiles.add(profile);
            }
        }
        return profiles;
    }

    private List<Entry<String, String>> getManList() {
        List<Entry<String, String>> list = new ArrayList<>();
        for (Profile profile : getProfilesInCity()) {
            // A row is the nickname with "ID:" and the uid, so uid 42 shows as "ID:42".
            list.add(new Entry<>(profile.getNickname(), "ID:" + profile.getUid()));
        }
        return list;
    }

    private List<Entry<String, String>> getPlaceList() {
        // LinkedHashMap keeps schools in the order they are first met, so the rows follow the
        // order of the follows list.
        Map<String, Integer> schools = new LinkedHashMap<>();
        for (Profile profile : getProfilesInCity()) {
            String school = profile.getSchool();
            if (!TextUtils.isEmpty(school)) {
                Integer count = schools.get(school);
                // Counts people per school, skipping empty schools. Profiles at schools A, B, A
                // give A with 2 and B with 1, each shown as the count followed by 人.
                schools.put(school, count == null ? 1 : count + 1);
            }
        }
        List<Entry<String, String>> list = new ArrayList<>();
        for (Map.Entry<String, Integer> school : schools.entrySet()) {
            list.add(new Entry<>(school.getKey(), school.getValue() + "人"));
        }
        return list;
    }
}
