/*
 * Shows the outcome of one order. createIntent copies the order's subject, number, update time,
 * total fee and status into a Bundle under the KEY_ constants. onCreate reads that Bundle back and
 * ends with an error if it is absent. setView then fills the title, price, order number, formatted
 * time and a status text and icon on the UI thread, and the single button or a drag that is not
 * toward the bottom closes the screen.
 */
package com.quavivex.wenote.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.elranex.library.base.BaseActivity;
import com.elranex.library.interfaces.OnBottomDragListener;
import com.elranex.library.manager.SystemBarTintManager;
import com.elranex.library.util.Log;
import com.quavivex.wenote.R;
import com.quavivex.wenote.model.Order;
import com.quavivex.wenote.util.AppUtil;

import java.util.Date;
import java.util.Locale;

public class WenotePayResultActivity extends BaseActivity implements View.OnClickListener, OnBottomDragListener{
    private static final String TAG = "PayResultActivity";

    /**
     * Only string and number fields are copied, so the result screen never needs the Order object
     * itself; these keys must match the reads in setView.
     */
    public static Intent createIntent(Context cxt, Order order) {
        Bundle bundle = new Bundle();
        bundle.putString(KEY_TITLE, order.getSubject());
        bundle.putString(KEY_ORDER_NO, order.getOrder_no());
        bundle.putString(KEY_TIME, order.getUpdated_at());
        bundle.putFloat(KEY_PRICE, order.getTotal_fee());
        bundle.putInt(KEY_STATUS, order.getStatus());
        return new Intent(cxt, WenotePayResultActivity.class).putExtra("INTENT_PAY_RESULT", bundle);
    }
    
    private static final String KEY_TITLE = "KEY_TITLE";
    private static final String KEY_ORDER_NO = "KEY_ORDER_NO";
    private static final String KEY_TIME = "KEY_TIME";
    private static final String KEY_PRICE = "KEY_PRICE";
    private static final String KEY_STATUS = "KEY_STATUS";

    private TextView mTvProductTitle, mTvProductPrice, mTvOrderNo, mTvOrderTime;
    private ImageView mIvProductDetailPicture;

    private TextView mTvPayResult;
    
    private Bundle mOrderBundle;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.wenote_pay_result_activity, this);
        // Tints the status bar with the zf_bg_1 colour resource.
        SystemBarTintManager tintManager = new SystemBarTintManager(this);
        tintManager.setStatusBarTintEnabled(true);
        tintManager.setStatusBarTintResource(R.color.zf_bg_1);


        // 获取传过来的参数
        intent = getIntent();
        mOrderBundle = intent.getBundleExtra("INTENT_PAY_RESULT");

        // Without the bundle there is nothing to show, so the activity ends before any view is
        // looked up.
        if (mOrderBundle == null) {
            finishWithError("用户不存在！");
            return;
        }

        initView();
        initData();
        initEvent();
    }

    @Override
    public void initView() {
        mTvProductTitle = findView(R.id.tv_product_name);
        mTvProductPrice = findView(R.id.tv_order_price);
        mTvPayResult = findView(R.id.tv_pay_result);

        mIvProductDetailPicture = findView(R.id.iv_result_icon);
        
        mTvOrderNo = (TextView) findViewById(R.id.tv_order_no);
        mTvOrderTime = (TextView) findViewById(R.id.tv_order_time);
        
    }

    @Override
    public void initData() {
        
                setView(mOrderBundle);

       
    }

    private void setView(final Bundle bundle) {
        mOrderBundle = bundle;
        if (mOrderBundle == null) {
            Log.w(TAG, "setView  mOrderBundle == null >> mOrderBundle = new User();");
            return;
        }
        runUiThread(new Runnable() {

            @Override
            public void run() {
                
                // The total fee is shown with two decimals, so 12.5 shows as "12.50".
                mTvProductPrice.setText(String.format(Locale.US, "%.2f", mOrderBundle.getFloat(KEY_PRICE)));
                mTvProductTitle.setText(mOrderBundle.getString(KEY_TITLE));
                mTvOrderNo.setText(mOrderBundle.getString(KEY_ORDER_NO));
                
                // A time string that AppUtil.parseDate can read is reformatted to minute
                // precision; otherwise the raw string is shown as received.
                Date parseDate = AppUtil.parseDate(mOrderBundle.getString(KEY_TIME));
                if(parseDate != null) {
                    mTvOrderTime.setText(AppUtil.parseDateStr(parseDate, "yyyy-MM-dd HH:mm"));
                } else {
                    mTvOrderTime.setText(mOrderBundle.getString(KEY_TIME));
                }
                // Status 0, which is also what a missing key yields, shows failure and 1 shows
                // success, each with its icon. Any other value shows a completed text and keeps
                // the layout's default icon.
                int status = mOrderBundle.getInt(KEY_STATUS);
                if(status == 0) {
                    mTvPayResult.setText("支付失败");
                    mIvProductDetailPicture.setImageResource(R.drawable.failure_icon);
                } else if(status == 1) {
                    mTvPayResult.setText("支付成功");
                    mIvProductDetailPicture.setImageResource(R.drawable.success_icon);
                } else {
                    mTvPayResult.setText("完成");
                }
            }
        });
    }

    @Override
    public void initEvent() {
        findView(R.id.btnDemoThreadPoolDefault).setOnClickListener(this);
    }

    @Override
    public void onDragBottom(boolean bottom) {
        if (bottom) {
            return;
        }

        finish();
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        switch (id) {
        // Only closes this screen, because the pay screen already set its result and finished in
        // toPayResult.
        case R.id.btnDemoThreadPoolDefault:
            finish();
            break;

        default:
            break;
        }
    }

}
