/*
 * Shows the store list for booking, with a text line naming the checked store. initData creates
 * StoreOrderAdapter with this activity so the adapter can call setStoreOrderText back, then
 * requests the list. onHttpResponse refreshes the adapter with the parsed stores. The adapter is
 * created before the request is sent, so it exists when the response arrives.
 */
package com.quavivex.wenote.activity.v1;

import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.elranex.library.base.BaseActivity;
import com.elranex.library.interfaces.OnHttpResponseListener;
import com.elranex.library.util.JSON;
import com.quavivex.wenote.R;
import com.quavivex.wenote.adapter.StoreOrderAdapter;
import com.quavivex.wenote.model.Store;
import com.quavivex.wenote.util.HttpRequest;

import java.util.List;

/**
 * Lists the stores to book at. StoreOrderAdapter lets one store be checked and reports it through
 * setStoreOrderText.
 */
public class StoreOrderActivity extends BaseActivity implements View.OnClickListener, OnHttpResponseListener {

    private static final int REQUEST_STORE_LIST = 1;

    private ListView mLvStores;
    private TextView mTvStoreOrderText;
    private StoreOrderAdapter mAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.store_order_activity, this);
        initView();
        initData();
        initEvent();
    }

    @Override
    public void initView() {
        findView(R.id.tv_top_left_back).setOnClickListener(this);
        mLvStores = findView(R.id.lv_stores);
        mTvStoreOrderText = findView(R.id.tv_store_order_text);
    }

    @Override
    public void initData() {
        // The activity itself is handed over so the adapter can reach setStoreOrderText.
        mAdapter = new StoreOrderAdapter(this);
        mLvStores.setAdapter(mAdapter);
        HttpRequest.getStoreList(0, 0, REQUEST_STORE_LIST, this);
    }

    @Override
    public void initEvent() {
    }

    /**
     * A null store means the check was taken off again.
     */
    public void setStoreOrderText(String storeName, Store store) {
        // storeName is shown only when store is non-null; otherwise the prompt text comes back.
        mTvStoreOrderText.setText(store == null ? "请选择门店" : "已选门店：" + storeName);
    }

    @Override
    public void onHttpResponse(int requestCode, String resultJson, Exception e) {
        List<Store> list = JSON.parseArray(resultJson, Store.class);
        // On a null parse result the adapter keeps whatever it showed before.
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
}
