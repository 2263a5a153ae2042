/*
 * Shows the outcome of one order as its title, price and status, and closes when the bottom button
 * is pressed or on an upward drag. createIntent packs these three values into a Bundle that
 * onCreate reads back, and setProductView fills the views from it on the UI thread.
 */
package com.quavivex.wenote.activity.v1;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.elranex.library.base.BaseActivity;
import com.elranex.library.interfaces.OnBottomDragListener;
import com.elranex.library.util.Log;
import com.quavivex.wenote.R;
import com.quavivex.wenote.model.OrderOss;

/**
 * <pre>
 * 支付结果页
 * </pre>
 */
public class PayResultActivity extends BaseActivity implements View.OnClickListener, OnBottomDragListener
{
    private static final String TAG = "PayResultActivity";

    /**
     * Copies only the title, price and status under the KEY_ constants; setProductView reads the
     * same keys, so a key changed here must change there too.
     */
    public static Intent createIntent(Context context, OrderOss orderOss)
    {
        Bundle bundle = new Bundle();
        bundle.putString(KEY_TITLE, orderOss.getTitle());
        bundle.putFloat(KEY_PRICE, orderOss.getPrice());
        bundle.putInt(KEY_STATUS, orderOss.getStatus());

        return new Intent(context, PayResultActivity.class)
                .putExtra("INTENT_PAY_RESULT", bundle);

    }

    private static final String KEY_TITLE = "KEY_TITLE";
    private static final String KEY_PRICE = "KEY_PRICE";
    private static final String KEY_STATUS = "KEY_STATUS";

    private TextView mTvProductPrice;
    private TextView mTvProductTitle;
    private TextView mTvPayResult;

    private Bundle mOrderBundle;

    private ImageView mIvProductDetailPicture;


    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.pay_result_activity, this);
        intent = getIntent();

        mOrderBundle = intent.getBundleExtra("INTENT_PAY_RESULT");
        // An intent with no result bundle ends the page at once with the error message.
        if (mOrderBundle == null)
        {
            finishWithError("用户不存在！");
            return;
        }

        initView();
        initData();
        initEvent();
    }


    public void initView()
    {
        mTvProductTitle = (TextView) findView(R.id.tv_product_name);
        mTvProductPrice = (TextView) findView(R.id.tv_order_price);
        mTvPayResult = (TextView) findView(R.id.tv_pay_result);
        mIvProductDetailPicture = (ImageView) findView(R.id.iv_result_icon);
    }


    public void initData()
    {
        setProductView(mOrderBundle);
    }

    private void setProductView(Bundle orderBundle)
    {
        this.mOrderBundle = orderBundle;
        if (mOrderBundle == null)
        {
            Log.w(TAG, "setProductView  mOrderBundle == null >> mOrderBundle = new User();");
            return;
        }

        runUiThread(new Runnable()
        {
            @Override
            public void run()
            {
                mTvProductTitle.setText(mOrderBundle.getString(KEY_TITLE));
                // The float is joined as text, so a price of 170 shows as "￥ 170.0".
                mTvProductPrice.setText("￥ " + mOrderBundle.getFloat(KEY_PRICE));

                int status = mOrderBundle.getInt(KEY_STATUS);
                // Status 0 shows failure and 1 shows success, each with its icon; any other value
                // shows the done text and keeps the icon from the layout.
                if(status == 0)
                {
                    mTvPayResult.setText("支付失败");
                    mIvProductDetailPicture.setImageResource(R.drawable.failure_icon);
                }
                else if(status == 1)
                {
                    mTvPayResult.setText("支付成功");
                    mIvProductDetailPicture.setImageResource(R.drawable.success_icon);
                }
                else
                {
                    mTvPayResult.setText("完成");
                }
            }
        });


    }

    public void initEvent()
    {
        // This button only closes the page; onClick checks the same id.
        findView(R.id.btnDemoThreadPoolDefault).setOnClickListener(this);
    }

    @Override
    public void onDragBottom(boolean bottom)
    {
        if (bottom)
        {
            return;
        }
        finish();
    }

    public void onClick(View v)
    {
        if (v.getId() == R.id.btnDemoThreadPoolDefault)
        {
            finish();
        }
    }

}
