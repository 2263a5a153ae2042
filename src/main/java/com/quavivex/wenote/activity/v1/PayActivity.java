/*
 * Shows the product being bought with its price, lets the user pick one of two payment methods,
 * and starts the chosen payment. onCreate reads the product id and options from the intent,
 * initData loads the product from the cache on a worker thread, and the bottom button runs
 * launchPay. launchPay asks the server for a preorder once per method, keeps it in a field for
 * reuse, and hands the signed parameters to the WeChat SDK. isStartedPayment and the stored
 * preorders connect the payment start to onResume and mHandler, which query the order and open
 * PayResultActivity.
 */
package com.quavivex.wenote.activity.v1;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import com.elranex.library.base.BaseActivity;
import com.elranex.library.interfaces.OnBottomDragListener;
import com.elranex.library.interfaces.OnHttpResponseListener;
import com.elranex.library.manager.CacheManager;
import com.elranex.library.util.JSON;
import com.elranex.library.util.Log;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.quavivex.wenote.R;
import com.quavivex.wenote.application.WenoteApplication;
import com.quavivex.wenote.model.AlipayPreorder;
import com.quavivex.wenote.model.OrderOss;
import com.quavivex.wenote.model.PayResult;
import com.quavivex.wenote.model.PaymentParams;
import com.quavivex.wenote.model.Preorder;
import com.quavivex.wenote.model.Product;
import com.quavivex.wenote.util.HttpRequest;
import com.quavivex.wenote.util.LogUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 支付页
 **/
public class PayActivity extends BaseActivity implements View.OnClickListener, OnBottomDragListener
{

    private static final String TAG = "PayActivity";

    public static final String INTENT_RANGE = "INTENT_RANGE";
    public static final int RANGE_ALL = 0;
    public static final int RANGE_RECOMMEND = 1;

    /**
     * Carries only the range; onCreate still needs INTENT_ID above zero, or it finishes with an
     * error.
     */
    public static Intent createIntent(Context context, int range)
    {
        return new Intent(context, PayActivity.class).putExtra(INTENT_RANGE, range);
    }

    public static Intent createIntent(Context context, long user_id)
    {
        return new Intent(context, PayActivity.class).putExtra("INTENT_ID", user_id);
    }

    /**
     * For consultant products (type 11 or 12) the price and name strings are only displayed, and
     * the work time id is sent when the order is created.
     */
    public static Intent createIntent(Context context, long user_id, String option_price, String name, long id)
    {
        return new Intent(context, PayActivity.class).putExtra("INTENT_ID", user_id).putExtra("INTENT_PRICE", option_price).putExtra("INTENT_OPTION_NAME", name).putExtra("INTENT_WORK_TIME_ID", id);
    }


    public static final String WX_APP_ID = "YOUR_WX_APP_ID";
    private IWXAPI api;

    private TextView mTvProductTitle;
    private TextView mTvProductPrice;

    private String mOptionPrice;
    private String mOptionName;

    private int mRange = 0;

    private Product mProduct;
    private long mProductId = 0;
    private long mWorkTimeId = 0;

    /**
     * Set to true after a payment request is sent and cleared in toPayResult; onResume and
     * mHandler query the order only while it is true.
     */
    private boolean isStartedPayment = false;
    /**
     * Preorders are kept after the first server reply, so pressing pay again with the same method
     * resends the same order and does not create a new one.
     */
    private Preorder mWxpayPreorder = null;
    private AlipayPreorder mAlipayPreorder = null;



    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.pay_activity, this);

        intent = getIntent();
        // Falls back to RANGE_ALL (0) when the extra is missing.
        mRange = intent.getIntExtra(INTENT_RANGE, mRange);


        // The app id must be registered here, before toWXPay calls sendReq on the same api
        // instance.
        api = WXAPIFactory.createWXAPI(this, WX_APP_ID);
        api.registerApp(WX_APP_ID);

        mProductId = intent.getLongExtra("INTENT_ID", mProductId);
        // A missing extra leaves the default 0, so it is rejected here as well as any negative id.
        if (mProductId <= 0)
        {
            finishWithError("用户不存在！");
            return;
        }


        mWorkTimeId = intent.getLongExtra("INTENT_WORK_TIME_ID", 0);
        mOptionPrice = intent.getStringExtra("INTENT_PRICE");
        mOptionName = intent.getStringExtra("INTENT_OPTION_NAME");

        initView();
        initData();
        initEvent();
    }


    @Override
    protected void onResume()
    {
        super.onResume();
        LogUtil.d("onResume isStartedPayment=" + isStartedPayment + ", mWxpayPreorder=" + mWxpayPreorder);
        // sendReq switches to WeChat and the user later returns here, so the order is checked on
        // every resume after a payment has started.
        if(isStartedPayment && mWxpayPreorder != null)
        {
            String token = WenoteApplication.getInstance().getCurrentUserToken();
            HttpRequest.getOrderByToken(token, mWxpayPreorder.getId(), 123, new OnHttpResponseListener()
            {
                @Override
                public void onHttpResponse(int requestId, String result, Exception e)
                {
                    LogUtil.d("resultJson=" + result);
                    if (result == null)
                    {
                        return;
                    }

                    // The reply is one JSON object; wrapping it in brackets lets parseArray read
                    // it as a one-element list.
                    List<OrderOss> orders = JSON.parseArray("["+result+"]", OrderOss.class);
                    if (orders == null || orders.isEmpty() || orders.get(0) == null)
                    {
                        return;
                    }

                    LogUtil.d("getStatus=" + orders.get(0).getStatus());
                    OrderOss order = orders.get(0);
                    // Only status 1 leaves this page; with any other status the user stays, and
                    // the next resume asks the server again.
                    if(order.getStatus() == 1)
                    {
                        toPayResult(order);
                    }

                }
            });
        }

    }


    private void toPayResult(OrderOss order)
    {
        // Cleared first so that no later resume queries this order again; finish removes the pay
        // page from the back stack.
        isStartedPayment = false;
        toActivity(PayResultActivity.createIntent(context, order));
        finish();
    }

    public void initView()
    {
        mTvProductTitle = (TextView) findView(R.id.tv_product_name);
        mTvProductPrice = (TextView) findView(R.id.tv_product_price);

        //多个CheckBox的设置
        CheckBox wxpayCkb = (CheckBox) view.findViewById(R.id.checkbox_1);
        CheckBox alipayCkb = (CheckBox) view.findViewById(R.id.checkbox_2);
        checkBoxList.add(wxpayCkb);
        checkBoxList.add(alipayCkb);

        // Each listener unchecks every other box, so at most one payment method is checked. The
        // clicked box keeps the state its own click gave it, so clicking the checked box can leave
        // none checked.
        for (CheckBox checkBox : checkBoxList)
        {
            checkBox.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View view)
                {
                    for (CheckBox checkBox1 : checkBoxList)
                    {
                        if (checkBox1.equals(view))
                        {
                            continue;
                        }
                        else
                        {
                            checkBox1.setChecked(false);
                        }
                    }
                }
            });
        }
    }



    public void initData()
    {

        // The cache lookup runs off the UI thread, keyed by the product id as a string;
        // setProductView then posts the view updates back to the UI thread.
        runThread("initData", new Runnable()
        {
            @Override
            public void run()
            {
                setProductView(CacheManager.getInstance().get(Product.class, "" + mProductId));
            }
        });

    }

    private void setProductView(Product product)
    {
        this.mProduct = product;
        // With no cached product the title and price views keep their layout text, and
        // isConsultant stays false.
        if (mProduct == null)
        {
            Log.w(TAG, "setProductView  mProduct == null >> mProduct = new User();");
            return;
        }

        runUiThread(new Runnable()
        {
            @Override
            public void run()
            {
                //类型11、12显示所选项的价格和名称
                if (product.getType() == 11 || product.getType() == 12)
                {
                    mTvProductPrice.setText("￥" + mOptionPrice);
                    mTvProductTitle.setText(product.getTitle() + " " + mOptionName);
                }
                else
                {
                    // Discount is a whole percent in 1..99. Example: price 200 with discount 85
                    // gives 200*85/100 = 170; integer division drops fractions, so 99 with 85
                    // gives 84. A discount of 0 or 100 and above shows the full price.
                    if (product.getDiscount() > 0 && product.getDiscount() < 100)
                    {
                        int price = product.getPrice() * product.getDiscount() / 100;
                        mTvProductPrice.setText("￥" + price);
                    }
                    else
                    {
                        mTvProductPrice.setText("￥" + product.getPrice());
                    }
                    mTvProductTitle.setText(product.getTitle());
                }


            }
        });
    }

    public void initEvent()
    {
        findView(R.id.btn_bottom).setOnClickListener(this);
    }

    @Override
    public void onDragBottom(boolean bottom)
    {
        // Only a drag that is not toward the bottom closes the page.
        if (bottom)
        {
            return;
        }
        finish();

    }

    public void onClick(View v)
    {
        if (v.getId() == R.id.btn_bottom)
        {
            launchPay();
        }
    }


    //类型11、12为咨询类产品
    private boolean isConsultant()
    {
        if (mProduct != null && (mProduct.getType() == 11
                || mProduct.getType() == 12))
        {
            return true;
        }
        return false;
    }

    List<CheckBox> checkBoxList = new ArrayList<CheckBox>();


    private void launchPay()
    {
        boolean isAnyChecked = false;
        // At most one box is checked, so at most one payment path starts; the default branch skips
        // ids outside the two known boxes without counting them as a choice.
        for (CheckBox checkBox : checkBoxList)
        {
            if (checkBox.isChecked())
            {
                switch (checkBox.getId())
                {
                    case R.id.checkbox_1:
                        wxpay2();
                        break;
                    case R.id.checkbox_2:
                        alipay2();
                        break;
                    default:
                        continue;
                }
                isAnyChecked = true;
            }
        }
        if (!isAnyChecked)
        {
            showLongToast("请选择支付方式");
        }
    }

    private void wxpay2()
    {
        // Consultant products are ordered through a separate server call that also carries the
        // work time id.
        if (isConsultant())
        {
            wxpayConsultant();
        }
        else
        {
            wxpay();
        }
    }

    private void wxpayConsultant()
    {
        if(mWxpayPreorder == null)
        {
            String token = WenoteApplication.getInstance().getCurrentUserToken();
            // Passes 2 as the payment method, where the Alipay paths pass 1; 123 is only the
            // request id passed back to the listener. A null result ends the call silently and the
            // exception is ignored.
            HttpRequest.orderConsultantByToken(token, mProductId, mWorkTimeId, 2, 123, new OnHttpResponseListener()
            {
                @Override
                public void onHttpResponse(int requestId, String result, Exception e)
                {
                    if (result == null)
                    {
                        return;
                    }

                    List<Preorder> preorders = JSON.parseArray("["+result+"]", Preorder.class);
                    if (preorders == null || preorders.isEmpty() || preorders.get(0) == null)
                    {
                        return;
                    }

                    mWxpayPreorder = preorders.get(0);
                    toWXPay(mWxpayPreorder.getPaymentParams());
                    // Set only after the request is sent, so onResume starts querying the order
                    // once the user comes back from WeChat.
                    isStartedPayment = true;
                }
            });
        }
        else
        {
            toWXPay(mWxpayPreorder.getPaymentParams());
            isStartedPayment = true;
        }

    }

    private void wxpay()
    {
        if(mWxpayPreorder == null)
        {
            String token = WenoteApplication.getInstance().getCurrentUserToken();
            // Same flow as wxpayConsultant but without the work time id.
            HttpRequest.orderProductByToken(token, mProductId, 2, 123, new OnHttpResponseListener()
            {
                @Override
                public void onHttpResponse(int requestId, String result, Exception e)
                {
                    if (result == null)
                    {
                        return;
                    }

                    List<Preorder> preorders = JSON.parseArray("["+result+"]", Preorder.class);
                    if (preorders == null || preorders.isEmpty() || preorders.get(0) == null)
                    {
                        return;
                    }

                    mWxpayPreorder = preorders.get(0);
                    toWXPay(mWxpayPreorder.getPaymentParams());
                    isStartedPayment = true;
                }
            });
        }
        else
        {
            toWXPay(mWxpayPreorder.getPaymentParams());
            isStartedPayment = true;
        }
    }

    private void toWXPay(PaymentParams params)
    {
        // Every field except the fixed app id, partner id and package value comes from the
        // server-signed preorder parameters.
        PayReq req = new PayReq();
        req.appId = WX_APP_ID;
        req.partnerId = "YOUR_WX_PARTNER_ID";
        req.prepayId = params.getPrepayid();
        req.packageValue = "Sign=WXPay";
        req.nonceStr = params.getNoncestr();
        req.timeStamp = params.getTimestamp();
        req.sign = params.getSign();
        api.sendReq(req);
    }

    private void alipay2()
    {
        if (isConsultant())
        {
            alipayConsultant();
        }
        else
        {
            alipay();
        }
    }

    private void alipayConsultant()
    {
        if(mAlipayPreorder == null)
        {
            String token = WenoteApplication.getInstance().getCurrentUserToken();
            HttpRequest.orderConsultantByToken(token, mProductId, mWorkTimeId, 1, 125, new OnHttpResponseListener()
            {
                @Override
                public void onHttpResponse(int requestId, String result, Exception e)
                {
                    LogUtil.d("resultJson=" + result);
                    if (result == null)
                    {
                        return;
                    }

                    List<AlipayPreorder> preorders = JSON.parseArray("["+result+"]", AlipayPreorder.class);
                    if (preorders == null || preorders.isEmpty() || preorders.get(0) == null)
                    {
                        return;
                    }

                    mAlipayPreorder = preorders.get(0);
                    toAlipay(mAlipayPreorder);
                    isStartedPayment = true;
                }
            });
        }
        else
        {
            toAlipay(mAlipayPreorder);
            isStartedPayment = true;
        }
    }

    private void alipay()
    {
        if(mAlipayPreorder == null)
        {
            String token = WenoteApplication.getInstance().getCurrentUserToken();
            HttpRequest.orderProductByToken(token, mProductId, 1, 125, new OnHttpResponseListener()
            {
                @Override
                public void onHttpResponse(int requestId, String result, Exception e)
                {
                    LogUtil.d("resultJson=" + result);
                    if (result == null)
                    {
                        return;
                    }

                    List<AlipayPreorder> preorders = JSON.parseArray("["+result+"]", AlipayPreorder.class);
                    if (preorders == null || preorders.isEmpty() || preorders.get(0) == null)
                    {
                        return;
                    }

                    mAlipayPreorder = preorders.get(0);
                    toAlipay(mAlipayPreorder);
                    isStartedPayment = true;
                }
            });
        }
        else
        {
            toAlipay(mAlipayPreorder);
            isStartedPayment = true;
        }
    }
    /**
     * The what value mHandler checks in the message it handles.
     */
    private static final int SDK_PAY_FLAG = 1;

    /**
     * Expects msg.obj to be a Map of the SDK result. Unlike onResume, it opens the result page for
     * whatever status the server returns, not only status 1.
     */
    private Handler mHandler = new Handler()
    {
        @SuppressWarnings("unused")
        public void handleMessage(Message msg)
        {
            switch (msg.what)
            {
                case SDK_PAY_FLAG:
                {
                    PayResult payResult = new PayResult((Map<String, String>) msg.obj);

                    String resultInfo = payResult.getResult();
                    String resultStatus = payResult.getResultStatus();
                    // 判断resultStatus 为9000则代表支付成功
                    if (TextUtils.equals(resultStatus, "9000"))
                    {
                        LogUtil.d("1, resultStatus="+resultStatus);
                    }
                    else
                    {
                        LogUtil.d("0, resultStatus="+resultStatus);
                    }

                    // A result without a started payment or a stored Alipay preorder has no order
                    // to query.
                    if(!isStartedPayment || mAlipayPreorder == null)
                    {
                        return;
                    }

                    String token = WenoteApplication.getInstance().getCurrentUserToken();
                    HttpRequest.getOrderByToken(token, mAlipayPreorder.getId(), 123, new OnHttpResponseListener()
                    {
                        @Override
                        public void onHttpResponse(int requestId, String result, Exception e)
                        {
                            LogUtil.d("resultJson=" + result);
                            if (result == null)
                            {
                                return;
                            }

                            List<OrderOss> orders = JSON.parseArray("["+result+"]", OrderOss.class);
                            if (orders == null || orders.isEmpty() || orders.get(0) == null)
                            {
                                return;
                            }

                            LogUtil.d("getStatus=" + orders.get(0).getStatus());
                            OrderOss order = orders.get(0);
                            toPayResult(order);
                        }
                    });
                    break;
                }
                default:
                    break;
            }
        }
    };


    private void toAlipay(AlipayPreorder alipayPreorder)
    {
    }

}
