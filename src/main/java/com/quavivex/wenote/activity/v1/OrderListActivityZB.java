/*
 * Shows a list of OrderOss entries for the current user in one range, built on
 * BaseHttpListActivity with a cache kept per range. onCreate reads the range, registers the cache
 * callback, runs the init steps, then starts the first load through srlBaseHttpList.autoRefresh.
 * Page requests go through getListAsync with the user's token. Their JSON is parsed by parseArray
 * and shown through setList, which creates an OrderAdapterZB once and refreshes it. Dragging away
 * from the bottom closes the screen.
 */
package com.quavivex.wenote.activity.v1;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.elranex.library.base.BaseHttpListActivity;
import com.elranex.library.interfaces.AdapterCallBack;
import com.elranex.library.interfaces.CacheCallBack;
import com.elranex.library.interfaces.OnBottomDragListener;
import com.elranex.library.util.JSON;
import com.quavivex.wenote.R;
import com.quavivex.wenote.adapter.OrderAdapterZB;
import com.quavivex.wenote.application.WenoteApplication;
import com.quavivex.wenote.model.OrderOss;
import com.quavivex.wenote.util.HttpRequest;
import com.quavivex.wenote.util.LogUtil;

import java.util.List;

public class OrderListActivityZB extends BaseHttpListActivity<OrderOss, ListView, OrderAdapterZB> implements OnBottomDragListener, CacheCallBack<OrderOss> {

    private static final String TAG = "OrderListActivity";

    public static final String INTENT_RANGE = "INTENT_RANGE";

    public static final int RANGE_ALL = 0;
    public static final int RANGE_RECOMMEND = 1;

    private int mRange = RANGE_ALL;

    public static Intent createIntent(Context context, int range) {
        return new Intent(context, OrderListActivityZB.class)
                .putExtra(INTENT_RANGE, range);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.order_list_activity, this);

        intent = getIntent();
        // A missing extra keeps RANGE_ALL.
        mRange = intent.getIntExtra(INTENT_RANGE, mRange);

        // Must run before the first load, so that results are cached under this range's group.
        initCache(this);

        initView();
        initData();
        initEvent();

        srlBaseHttpList.autoRefresh();
    }

    @Override
    public void initView() {
        super.initView();
    }

    @Override
    public void setList(final List<OrderOss> list) {
        setList(new AdapterCallBack<OrderAdapterZB>() {
            @Override
            public OrderAdapterZB createAdapter() {
                return new OrderAdapterZB(context);
            }

            @Override
            public void refreshAdapter() {
                adapter.refresh(list);
            }
        });
    }

    @Override
    public void initData() {
        super.initData();
    }

    @Override
    public void getListAsync(int page) {
        // The token is read at call time, and the request code is the negated page. For example,
        // page 1 sends -1.
        HttpRequest.getOrdersListByToken(WenoteApplication.getInstance().getCurrentUserToken(),mRange, page,0-page,this);
    }

    @Override
    public List<OrderOss> parseArray(String json) {
        return JSON.parseArray(json, OrderOss.class);
    }

    @Override
    public Class<OrderOss> getCacheClass() {
        return OrderOss.class;
    }

    @Override
    public String getCacheGroup() {
        // Each range keeps its own cached orders. For example, range 0 gives the group "range=0".
        return "range=" + mRange;
    }

    @Override
    public String getCacheId(OrderOss data) {
        // A null order yields a null id; otherwise the id is converted to a string.
        return data == null ? null : data.getId() + "";
    }

    @Override
    public void initEvent() {
        super.initEvent();
    }

    @Override
    public void onDragBottom(boolean isBottom) {
        if (isBottom == false) {
            finish();
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        LogUtil.d("OrderListActivity onItemClick id " + id);
    }

    @Override
    public int getCacheCount() {
        return 10;
    }


}
