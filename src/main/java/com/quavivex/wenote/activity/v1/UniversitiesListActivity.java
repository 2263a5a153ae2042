/*
 * Lists universities and opens the tapped one. initData creates UniversityAdapter, attaches it and
 * requests the university list. onHttpResponse refreshes the adapter with the parsed list.
 * initEvent then routes row taps to onItemClick, which starts UniversityActivity with that row's
 * id.
 */
package com.quavivex.wenote.activity.v1;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.elranex.library.base.BaseActivity;
import com.elranex.library.interfaces.OnHttpResponseListener;
import com.elranex.library.util.JSON;
import com.quavivex.wenote.R;
import com.quavivex.wenote.adapter.UniversityAdapter;
import com.quavivex.wenote.model.University;
import com.quavivex.wenote.util.HttpRequest;

import java.util.List;

/**
 * The universities. A tap opens one in UniversityActivity.
 */
public class UniversitiesListActivity extends BaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener, OnHttpResponseListener {

    private static final int REQUEST_UNIVERSITY_LIST = 1;

    private ListView mLvUniversities;
    private UniversityAdapter mAdapter;

    /**
     * The server's university list has a single range, so range is passed on but not used.
     */
    public static Intent createIntent(Context context, int range) {
        return new Intent(context, UniversitiesListActivity.class).putExtra("INTENT_RANGE", range);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.universities_list_activity, this);
        initView();
        initData();
        initEvent();
    }

    @Override
    public void initView() {
        findView(R.id.tv_top_left_back).setOnClickListener(this);
        mLvUniversities = findView(R.id.lv_universities);
    }

    @Override
    public void initData() {
        // Created and attached before the request, so the response always has an adapter to
        // refresh.
        mAdapter = new UniversityAdapter(context);
        mLvUniversities.setAdapter(mAdapter);
        HttpRequest.getUniversitiesList(0, 0, REQUEST_UNIVERSITY_LIST, this);
    }

    @Override
    public void initEvent() {
        // Set after the adapter, so row taps go to onItemClick.
        mLvUniversities.setOnItemClickListener(this);
    }

    @Override
    public void onHttpResponse(int requestCode, String resultJson, Exception e) {
        List<University> list = JSON.parseArray(resultJson, University.class);
        // On a null parse result the list keeps its previous rows and only the toast appears.
        if (list == null) {
            showShortToast("加载失败");
            return;
        }
        mAdapter.refresh(list);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.tv_top_left_back) {
            finish();
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The adapter's item id is the university id.
        toActivity(UniversityActivity.createIntent(context, id));
    }
}
