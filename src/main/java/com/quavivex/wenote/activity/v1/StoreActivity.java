/*
 * Shows one store chosen by the id extra. onCreate closes the screen with an error for an id of
 * zero or below, before views are bound or a request is sent. initData asks for the store list,
 * and onHttpResponse walks it for the matching id and fills the logo, name and address.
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
import com.quavivex.wenote.model.Store;
import com.quavivex.wenote.util.HttpRequest;

import java.util.List;

/**
 * One store. The server has no request for a single store, so it is found by id in the store
 * list.
 */
public class StoreActivity extends BaseActivity implements View.OnClickListener, OnHttpResponseListener {

    private static final int REQUEST_STORE_LIST = 1;

    /**
     * Also the fallback for getLongExtra, so a missing extra counts as invalid.
     */
    private long mStoreId = 0;

    private ImageView mIvStoreLogo;
    private TextView mTvStoreName;
    private TextView mTvStoreAddress;

    public static Intent createIntent(Context context, long storeId) {
        return new Intent(context, StoreActivity.class).putExtra("INTENT_ID", storeId);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.store_activity, this);
        intent = getIntent();
        mStoreId = intent.getLongExtra("INTENT_ID", mStoreId);
        if (mStoreId <= 0) {
            finishWithError("门店不存在！");
            return;
        }
        initView();
        initData();
        initEvent();
    }

    @Override
    public void initView() {
        findView(R.id.tv_top_left_back).setOnClickListener(this);
        mIvStoreLogo = findView(R.id.iv_store_logo);
        mTvStoreName = findView(R.id.tv_store_name);
        mTvStoreAddress = findView(R.id.tv_store_address);
    }

    @Override
    public void initData() {
        // The store is read from this list response; no other request is made.
        HttpRequest.getStoreList(0, 0, REQUEST_STORE_LIST, this);
    }

    @Override
    public void initEvent() {
    }

    private void setStore(Store store) {
        // With no logo the image view keeps its layout default.
        if (store.getLogo() != null) {
            Glide.with(context).load(store.getLogo().getUrl()).into(mIvStoreLogo);
        }
        mTvStoreName.setText(store.getName());
        mTvStoreAddress.setText(store.getAddress());
    }

    @Override
    public void onHttpResponse(int requestCode, String resultJson, Exception e) {
        // A null parse result and a list without the store both lead to the toast below, and the
        // views stay empty.
        List<Store> list = JSON.parseArray(resultJson, Store.class);
        if (list != null) {
            for (Store store : list) {
                // Stops at the first store whose id matches.
                if (store.getId() == mStoreId) {
                    setStore(store);
                    return;
                }
            }
        }
        showShortToast("门店不存在");
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.tv_top_left_back) {
            finish();
        }
    }
}
