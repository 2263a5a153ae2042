/*
 * Shows one news item chosen by the id extra. onCreate rejects an id of zero or below and returns
 * before any view is bound or any request is sent. Otherwise initData requests the news list, and
 * onHttpResponse scans it for the matching id and fills the image, title and info line.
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
import com.quavivex.wenote.model.News;
import com.quavivex.wenote.util.HttpRequest;

import java.util.List;

/**
 * One news item. The server has no request for a single item, so it is found by id in the news
 * list.
 */
public class NewsActivity extends BaseActivity implements View.OnClickListener, OnHttpResponseListener {

    private static final int REQUEST_NEWS_LIST = 1;

    /**
     * Zero is also the getLongExtra fallback, so a missing extra fails the check in onCreate.
     */
    private long mNewsId = 0;

    private ImageView mIvNewsImage;
    private TextView mTvNewsTitle;
    private TextView mTvNewsInfo;

    public static Intent createIntent(Context context, long newsId) {
        return new Intent(context, NewsActivity.class).putExtra("INTENT_ID", newsId);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.news_activity, this);
        intent = getIntent();
        mNewsId = intent.getLongExtra("INTENT_ID", mNewsId);
        // Returning here skips initView and initData, so no request is made for a rejected id.
        if (mNewsId <= 0) {
            finishWithError("资讯不存在！");
            return;
        }
        initView();
        initData();
        initEvent();
    }

    @Override
    public void initView() {
        findView(R.id.tv_top_left_back).setOnClickListener(this);
        mIvNewsImage = findView(R.id.iv_news_image);
        mTvNewsTitle = findView(R.id.tv_news_title);
        mTvNewsInfo = findView(R.id.tv_news_info);
    }

    @Override
    public void initData() {
        // The item is taken from this list response; no other request is made.
        HttpRequest.getNewsList(0, 0, REQUEST_NEWS_LIST, this);
    }

    @Override
    public void initEvent() {
    }

    private void setNews(News news) {
        // Without an image1 the image view stays as the layout left it.
        if (news.getImage1() != null) {
            Glide.with(context).load(news.getImage1().getUrl()).into(mIvNewsImage);
        }
        mTvNewsTitle.setText(news.getTitle());
        // Issuer, issue date and view count on one line, separated by two spaces.
        mTvNewsInfo.setText(news.getIssuer() + "  " + news.getIssue_date() + "  阅读 " + news.getView_count());
    }

    @Override
    public void onHttpResponse(int requestCode, String resultJson, Exception e) {
        // A null parse result and a list without the id both end in the same toast, and the views
        // stay unfilled.
        List<News> list = JSON.parseArray(resultJson, News.class);
        if (list != null) {
            for (News news : list) {
                // The first entry whose id matches is shown, and the scan stops there.
                if (news.getId() == mNewsId) {
                    setNews(news);
                    return;
                }
            }
        }
        showShortToast("资讯不存在");
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.tv_top_left_back) {
            finish();
        }
    }
}
