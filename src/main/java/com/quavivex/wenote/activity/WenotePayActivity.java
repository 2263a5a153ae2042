/*
 * Lets the user pay for one note. It reads the note id from the launch intent, loads the cached
 * note on a background thread, shows its title, price and notebook, and starts the checked pay
 * channel when the bottom button is tapped. Either channel checkbox ends in wxpay, which creates a
 * server preorder, caches it in mWxpayPreorder, hands its signed parameters to the WeChat SDK and
 * sets isStartedPayment. When the activity resumes, or a pay-result message reaches mHandler, that
 * flag plus a cached preorder triggers an order-status query. toPayResult then opens the result
 * screen, returns the note id and status to the caller and finishes.
 */
package com.quavivex.wenote.activity;

import android.app.Activity;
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
import com.quavivex.wenote.model.Note;
import com.quavivex.wenote.model.Notebook;
import com.quavivex.wenote.model.Order;
import com.quavivex.wenote.model.PayResult;
import com.quavivex.wenote.model.PaymentParams;
import com.quavivex.wenote.model.Preorder;
import com.quavivex.wenote.util.HttpRequest;
import com.quavivex.wenote.util.LogUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class WenotePayActivity extends BaseActivity implements View.OnClickListener, OnBottomDragListener{
    private static final String TAG = "PayActivity";

    public static final int RANGE_ALL = 0;
    public static final int RANGE_RECOMMEND = 1;
    public static final String INTENT_RANGE = "INTENT_RANGE";
    public static final String RESULT_ITEM_ID = "result_item_id";
    public static final String RESULT_ORDER_STATUS = "RESULT_ORDER_STATUS";
	
	/**
	 * Puts the int argument under INTENT_RANGE, which onCreate reads into mRange. No note id is
	 * set, so an activity started from this intent ends at once through finishWithError.
	 */
	public static Intent createIntent(Context cxt, int userId) {
		return new Intent(cxt, WenotePayActivity.class) //
									.putExtra(INTENT_RANGE, userId);
	}
	
    
    /**
     * Only the note id is passed, so onCreate reads null for the price and option name and 0 for
     * mWorkTimeId.
     */
    public static Intent createIntent(Context context, long productId) {
        return new Intent(context, WenotePayActivity.class) //
            .putExtra("INTENT_ID", productId);
    }

    // 咨询支付逻辑
    public static Intent createIntent(Context context, long productId, String price,
                                      String optionName, long workTimeId) {
        // Bundles the consultation extras that onCreate reads back into mOptionPrice, mOptionName
        // and mWorkTimeId, so these key strings must match those reads exactly.
        return new Intent(context, WenotePayActivity.class) //
            .putExtra("INTENT_ID", productId).putExtra("INTENT_PRICE", price)
            .putExtra("INTENT_OPTION_NAME", optionName).putExtra("INTENT_WORK_TIME_ID", workTimeId);
    }


    private TextView mTvProductTitle;
    private TextView mTvNotebookTitle;
    private TextView mTvProductPrice;

    private int mRange = RANGE_ALL;
    private String mOptionPrice, mOptionName;
    
  //下单至微信
    public static final String WX_APP_ID = "YOUR_WX_APP_ID";
    
    /**
     * Created and registered with WX_APP_ID in onCreate, which must happen before toWXPay calls
     * sendReq.
     */
    private IWXAPI api;
    
    /**
     * Filled by initView; launchPay reads the checked state, and the click listeners keep at most
     * one box checked.
     */
    List<CheckBox> checkBoxList = new ArrayList<CheckBox>();


    private Note mNote;
    /**
     * Stays 0 when the extra is absent, which onCreate treats as invalid; it also keys the cache
     * lookup and every order request.
     */
    private long mProductNoteId = 0;
    private long mWorkTimeId = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.wenote_pay_activity, this);
        
        intent = getIntent();
        mRange = intent.getIntExtra(INTENT_RANGE, mRange);
        // Creation and registration happen before the id check below, so the API object exists
        // even when the activity ends early.
        api = WXAPIFactory.createWXAPI(this, WX_APP_ID);
        api.registerApp(WX_APP_ID);

        // 获取传过来的参数
        mProductNoteId = intent.getLongExtra("INTENT_ID", mProductNoteId);
        // A missing extra defaults to 0, so it ends the activity here together with negative ids,
        // before any view setup or data load.
        if (mProductNoteId <= 0) {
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

    private static final int SDK_PAY_FLAG = 1;
    
    /**
     * Receives SDK_PAY_FLAG messages whose obj is a map of result strings, wrapped in PayResult.
     * The status is only logged; what the user sees comes from the order query below.
     */
    private Handler mHandler = new Handler() {
        @SuppressWarnings("unused")
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case SDK_PAY_FLAG: {
                    PayResult payResult = new PayResult((Map<String, String>) msg.obj);
                    /**
                     * 对于支付结果，请商户依赖服务端的异步通知结果。同步通知结果，仅作为支付结束的通知。
                     */
                    String resultInfo = payResult.getResult();// 同步返回需要验证的信息
                    String resultStatus = payResult.getResultStatus();
                    // 判断resultStatus 为9000则代表支付成功
                    if (TextUtils.equals(resultStatus, "9000")) {
                        // 该笔订单是否真实支付成功，需要依赖服务端的异步通知。
                        LogUtil.d("1, resultStatus=" + resultStatus);
                    } else {
                        LogUtil.d("0, resultStatus=" + resultStatus);
                        // 该笔订单真实的支付结果，需要依赖服务端的异步通知。
                    }
                    
                    // Queries only when a payment was started and an Alipay preorder is cached;
                    // WeChat payments are checked in onResume instead.
                    if(isStartedPayment && mAlipayPreorder != null) {
                        HttpRequest.getOrderByToken(WenoteApplication.getInstance().getCurrentUserToken(),
                            mAlipayPreorder.getId(), 123, new OnHttpResponseListener() {
                                
                                @Override
                                public void onHttpResponse(int responseCode, String resultJson,
                                                           Exception e) {
                                    LogUtil.d("resultJson=" + resultJson);
                                    if (resultJson == null) {
                                        return;
                                    }
                                    // The response is a single JSON object, so wrapping it in
                                    // brackets lets parseArray return a one-element list; for
                                    // example {"id":7} becomes [{"id":7}].
                                    List<Order> orderList = JSON.parseArray("[" + resultJson + "]", Order.class);
                                    if (orderList != null && !orderList.isEmpty() && orderList.get(0) != null) {
                                        LogUtil.d("getStatus=" + orderList.get(0).getStatus());
                                        Order order = orderList.get(0);
                                        toPayResult(order);
                                    }
                                }
                            });
                    }
                    break;
                }
                default:
                    break;
            }
        }
    };
    
    //是否已发起支付
    private boolean isStartedPayment = false;
    //恢复后查询自己是否已支付
    @Override
    protected void onResume() {
    	super.onResume();
    	LogUtil.d("onResume isStartedPayment=" + isStartedPayment + ", mWxpayPreorder=" + mWxpayPreorder);
    	
        // The flag is set only after a preorder was sent to WeChat, so an ordinary resume, such as
        // the first one after onCreate, skips the query. toPayResult clears the flag so the result
        // screen opens once.
        if(isStartedPayment && mWxpayPreorder != null){
            HttpRequest.getOrderByToken(WenoteApplication.getInstance().getCurrentUserToken(),
            		mWxpayPreorder.getId(), 123, new OnHttpResponseListener() {
						
						@Override
						public void onHttpResponse(int responseCode, String resultJson, Exception e) {
						    LogUtil.d("resultJson=" + resultJson);
                            if (resultJson == null) {
                                return;
                            }
                            // Parses the body the same way the handler does. A null or unparsable
                            // body returns without clearing the flag, so the next resume queries
                            // again.
                            List<Order> orderList = JSON.parseArray("[" + resultJson + "]", Order.class);
                            if (orderList != null && !orderList.isEmpty() && orderList.get(0) != null) {
                                LogUtil.d("getStatus=" + orderList.get(0).getStatus());
                                Order order = orderList.get(0);
                                toPayResult(order);
                            }
						}
					});
        }
        
    }
    
    /**
     * Clears isStartedPayment first so a later onResume does not query again. It then starts the
     * result screen with the order, returns RESULT_OK with the note id and order status, and
     * closes this screen.
     */
    private void toPayResult(Order order){
        isStartedPayment = false;
        toActivity(WenotePayResultActivity.createIntent(context, order));
        setResult(Activity.RESULT_OK,//
            new Intent().putExtra(RESULT_ITEM_ID, mProductNoteId).putExtra(RESULT_ORDER_STATUS, order.getStatus()));
        finish();
        return;
    }

    @Override
    public void initView() {
        mTvProductTitle = findView(R.id.tv_product_name);
        mTvProductPrice = findView(R.id.tv_product_price);
        
        //pay channel checkbox
        CheckBox cb_1 = (CheckBox) view.findViewById(R.id.checkbox_1);
        CheckBox cb_2 = (CheckBox) view.findViewById(R.id.checkbox_2);
        
        checkBoxList.add(cb_1);
        checkBoxList.add(cb_2);
        
        // The clicked box keeps the state its own toggle just gave it, so clicking the already
        // checked box leaves none checked, and launchPay then shows its prompt toast.
        for (final CheckBox checkBox : checkBoxList) {
            checkBox.setOnClickListener(new View.OnClickListener() {
                
                @Override
                public void onClick(View v) {

                    // only one pay channel can stay checked
                    for (CheckBox checkBox2 : checkBoxList) {
                        if(!checkBox2.equals(v)){
                            checkBox2.setChecked(false);
                        }
                    }

                }
            });
        }
        mTvNotebookTitle = (TextView) findViewById(R.id.tv_notebook_title);
    }

    @Override
    public void initData() {
        // The cache read runs off the UI thread and uses the id as a string key, so id 42 looks up
        // "42".
        runThread("initData", new Runnable() {

            @Override
            public void run() {
                setProductView(CacheManager.getInstance().get(Note.class, "" + mProductNoteId));

            }
        });
    }

    /**
     * Stores the note so wxpay can use its title as the order subject, and fills the views on the
     * UI thread. A null note leaves the views unchanged, and wxpay then sends a null title.
     */
    private void setProductView(final Note n) {
        mNote = n;
        if (mNote == null) {
            Log.w(TAG, "setProductView  mNote == null >> mNote = new User();");
            return;
        }
        runUiThread(new Runnable() {

            @Override
            public void run() {
                
                // The price gets a fixed .00 suffix, so an integer price of 30 shows as 30.00.
                mTvProductPrice.setText(n.getPrice()+".00");
                mTvProductTitle.setText(n.getTitle());
                Notebook notebook = n.getNotebook();
                if(notebook != null) {
                    mTvNotebookTitle.setText(notebook.getTitle());
                }
            }
        });
    }


    @Override
    public void initEvent() {
        findView(R.id.btn_bottom).setOnClickListener(this);
    }

    @Override
    public void onDragBottom(boolean bottom) {
        // A drag toward the bottom is ignored; any other drag closes the screen.
        if (bottom) {
            return;
        }

        finish();
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        switch (id) {
        
        case R.id.btn_bottom:
        	launchPay();
        	
        	break;

		default:
			break;
		}
    }

	/**
	 * Walks every checkbox and starts a channel for each checked one, which the single-check
	 * listener limits to at most one. Both ids end up in wxpay.
	 */
	private void launchPay() {
        boolean hasSetPayChannel = false;
        for (CheckBox checkBox : checkBoxList) {
            if(checkBox.isChecked()) {
                switch (checkBox.getId()) {
                case R.id.checkbox_1:
                    hasSetPayChannel = true;
                    //do wechat pay
                    wxpay2();
                    break;
                case R.id.checkbox_2:
                    hasSetPayChannel = true;
                    alipay2();
                    break;

                default:
                    break;
                }
            }
        }
        if(!hasSetPayChannel) {
            showLongToast("请选择支付方式");
        }
    }
	
	/**
	 * Cached after the first successful request, so repeat taps reuse the same prepay parameters
	 * instead of creating a new order.
	 */
	private Preorder mWxpayPreorder = null;


    private void wxpay2() {
        wxpay();
    }
	    
	private void wxpay(){
        if(mWxpayPreorder == null) {
            HttpRequest.postOrderByToken(WenoteApplication.getInstance().getCurrentUserToken(), 
                mProductNoteId, 2, mNote == null ? null : mNote.getTitle(), 123, new OnHttpResponseListener() {
                
                @Override
                public void onHttpResponse(int responseCode, String resultJson, Exception e) {
                    // A null body shows a failure toast. A body that parses to no preorder does
                    // nothing and leaves mWxpayPreorder null, so the next tap requests again.
                    if (resultJson == null) {
                        showLongToast("创建订单失败");
                        return;
                    }
                    List<Preorder> orderList = JSON.parseArray("[" + resultJson + "]", Preorder.class);
                    if (orderList != null && !orderList.isEmpty() && orderList.get(0) != null) {
                        mWxpayPreorder = orderList.get(0);
                        toWXPay(mWxpayPreorder.getPaymentParams());
                        // The flag is set after sendReq so that onResume can query this preorder's
                        // order status.
                        isStartedPayment = true;
                    }
                }
            });
        } else {
            toWXPay(mWxpayPreorder.getPaymentParams());
            isStartedPayment = true;
        }
    }

    /**
     * Fills the PayReq from the server's signed params plus the fixed app id, partner id and
     * package value. The server's sign must have been computed over these same values.
     */
    private void toWXPay(PaymentParams params) {
            PayReq req = new PayReq();
            req.appId = WX_APP_ID;  
            req.partnerId = "YOUR_WX_PARTNER_ID";
            req.prepayId = params.getPrepayid();   //在下单接口的返回中
            req.packageValue = "Sign=WXPay";  
            req.nonceStr = params.getNoncestr();  //在下单接口的返回中
            req.timeStamp = params.getTimestamp();  //在下单接口的返回中
            req.sign = params.getSign();  //在下单接口的返回中
            api.sendReq(req);  
    }


    // the Alipay channel is routed to WeChat Pay
    private void alipay2() {
        wxpay();
    }

	    /**
	     * The handler queries order status only when this is set, and only alipay and
	     * alipayConsultant assign it.
	     */
	    private AlipayPreorder mAlipayPreorder = null;
	    /**
	     * Works like alipay but orders a consultation slot using mWorkTimeId. A cached preorder is
	     * reused without a new request, and a null or unparsable body leaves nothing set.
	     */
	    private void alipayConsultant(){
            if(mAlipayPreorder == null) {
                HttpRequest.orderConsultantByToken(WenoteApplication.getInstance().getCurrentUserToken(), mProductNoteId, mWorkTimeId,
                    1, 125, new OnHttpResponseListener() {
                        
                        @Override
                        public void onHttpResponse(int responseCode, String resultJson, Exception e) {
                            LogUtil.d("resultJson=" + resultJson);
                            if (resultJson == null) {
                                return;
                            }
                            List<AlipayPreorder> orderList = JSON.parseArray("[" + resultJson + "]", AlipayPreorder.class);
                            if (orderList != null && !orderList.isEmpty() && orderList.get(0) != null) {
                                mAlipayPreorder = orderList.get(0);
                                toAlipay(mAlipayPreorder);
                                isStartedPayment = true;
                            }
                        }
                    });
            } else {
                toAlipay(mAlipayPreorder);
                isStartedPayment = true;
            }

	    }

    /**
     * Requests a product preorder, caches it, passes it to toAlipay and sets isStartedPayment so
     * the handler's status query can run.
     */
    private void alipay(){
        if(mAlipayPreorder == null) {
            HttpRequest.orderProductByToken(WenoteApplication.getInstance().getCurrentUserToken(),
                mProductNoteId, 1, 125, new OnHttpResponseListener() {
                
                @Override
                public void onHttpResponse(int responseCode, String resultJson, Exception e) {
                    LogUtil.d("resultJson=" + resultJson);
                    if (resultJson == null) {
                        return;
                    }
                    List<AlipayPreorder> orderList = JSON.parseArray("[" + resultJson + "]", AlipayPreorder.class);
                    if (orderList != null && !orderList.isEmpty() && orderList.get(0) != null) {
                        mAlipayPreorder = orderList.get(0);
                        toAlipay(mAlipayPreorder);
                        isStartedPayment = true;
                    }
                }
            });
        } else {
            toAlipay(mAlipayPreorder);
            isStartedPayment = true;
        }
    }

    // no Alipay SDK call is made
    private void toAlipay(AlipayPreorder ap) {
    }

}
