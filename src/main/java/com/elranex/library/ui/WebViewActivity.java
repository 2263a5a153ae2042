/*
 * Reads a title and a URL from the intent, loads the URL in a WebView and keeps the title bar in
 * step with it. The chrome client captures the flag computed in initData, so the page title
 * overwrites the bar only when no usable title was passed.
 */
package com.elranex.library.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.elranex.library.base.BaseActivity;
import com.elranex.library.util.StringUtil;
import com.quavivex.wenote.R;

/**
 * Shows a web page under a title bar. A blank title is replaced by the page's own. The back key
 * goes back in the page's history first; the title bar's back button closes the screen.
 */
public class WebViewActivity extends BaseActivity {

    public static final String INTENT_TITLE = "INTENT_TITLE";
    public static final String INTENT_URL = "INTENT_URL";

    public static Intent createIntent(Context context, String title, String url) {
        return new Intent(context, WebViewActivity.class)
                .putExtra(INTENT_TITLE, title)
                .putExtra(INTENT_URL, url);
    }

    private WebView wvWebView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.elranex_web_view_activity, this);

        intent = getIntent();

        initView();
        initData();
        initEvent();
    }

    @Override
    public void initView() {
        wvWebView = findView(R.id.wvWebView);
    }

    @Override
    public void initData() {
        String title = intent.getStringExtra(INTENT_TITLE);
        // Blank counts as empty after trimming, so a title of "   " also lets the page set the
        // title.
        final boolean useTitleOfPage = !StringUtil.isNotEmpty(title, true);
        tvBaseTitle.setText(title);

        // With a WebViewClient set, links the page follows load in this WebView instead of another
        // app.
        wvWebView.setWebViewClient(new WebViewClient());
        wvWebView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onReceivedTitle(WebView view, String pageTitle) {
                if (useTitleOfPage) {
                    tvBaseTitle.setText(pageTitle);
                }
            }
        });
        wvWebView.loadUrl(intent.getStringExtra(INTENT_URL));
    }

    @Override
    public void initEvent() {
    }

    @Override
    public void onBackPressed() {
        // Each back press undoes one page of history until none is left, then the screen closes.
        if (wvWebView.canGoBack()) {
            wvWebView.goBack();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onDestroy() {
        // Destroys the WebView before the activity's own teardown, so the view stops loading while
        // the activity is still valid.
        wvWebView.destroy();
        super.onDestroy();
    }
}
