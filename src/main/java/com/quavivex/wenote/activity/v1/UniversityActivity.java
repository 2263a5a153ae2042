/*
 * Shows one university chosen by the id extra. onCreate ends the screen with an error for an id of
 * zero or below and returns before binding views or sending a request. initData requests the
 * university list, and onHttpResponse looks for the matching id and fills the image, name, brief
 * and content.
 */
package com.quavivex.wenote.activity.v1;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.elranex.library.base.BaseActivity;
import com.elranex.library.interfaces.OnHttpResponseListener;
import com.elranex.library.util.JSON;
import com.quavivex.wenote.R;
import com.quavivex.wenote.model.University;
import com.quavivex.wenote.util.HttpRequest;

import java.util.List;

/**
 * One university. The server has no request for a single university, so it is found by id in
 * the university list.
 */
public class UniversityActivity extends BaseActivity implements View.OnClickListener, OnHttpResponseListener {

    private static final int REQUEST_UNIVERSITY_LIST = 1;

    /**
     * Zero is also the getLongExtra fallback, so an absent extra is rejected in onCreate.
     */
    private long mUniversityId = 0;

    private ImageView mIvUniversityImage;
    private TextView mTvUniversityName;
    private TextView mTvUniversityBrief;
    private TextView mTvUniversityContent;

    public static Intent createIntent(Context context, long id) {
        return new Intent(context, UniversityActivity.class).putExtra("INTENT_ID", id);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.university_activity, this);
        intent = getIntent();
        mUniversityId = intent.getLongExtra("INTENT_ID", mUniversityId);
        // The early return means a rejected id never reaches initData, so nothing is requested.
        if (mUniversityId <= 0) {
            finishWithError("院校不存在！");
            return;
        }
        initView();
        initData();
        initEvent();
    }

    @Override
    public void initView() {
        findView(R.id.tv_top_left_back).setOnClickListener(this);
        mIvUniversityImage = findView(R.id.iv_university_image);
        mTvUniversityName = findView(R.id.tv_university_name);
        mTvUniversityBrief = findView(R.id.tv_university_brief);
        mTvUniversityContent = findView(R.id.tv_university_content);
    }

    @Override
    public void initData() {
        // The university is taken from this list response; no other request is made.
        HttpRequest.getUniversitiesList(0, 0, REQUEST_UNIVERSITY_LIST, this);
    }

    @Override
    public void initEvent() {
    }

    private void setUniversity(University university) {
        // Without a thumbnail the image view keeps what the layout gives it.
        if (university.getThumbnail() != null) {
            Glide.with(context).load(university.getThumbnail().getUrl()).into(mIvUniversityImage);
        }
        mTvUniversityName.setText(university.getName());
        // Brief and content go to separate views, each shown as the model returns it.
        mTvUniversityBrief.setText(university.getBrief());
        mTvUniversityContent.setText(university.getContent());
    }

    @Override
    public void onHttpResponse(int requestCode, String resultJson, Exception e) {
        // A null parse result and a list that lacks the id both reach the toast below, with the
        // views left unfilled.
        List<University> list = JSON.parseArray(resultJson, University.class);
        if (list != null) {
            for (University university : list) {
                // The first university with a matching id is shown, and the loop ends there.
                if (university.getId() == mUniversityId) {
                    setUniversity(university);
                    return;
                }
            }
        }
        showShortToast("院校不存在");
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.tv_top_left_back) {
            finish();
        }
    }
}
