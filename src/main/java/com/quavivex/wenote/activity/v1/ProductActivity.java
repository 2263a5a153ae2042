/*
 * Loads one product by the id extra and shows its thumbnail, titles, rating, price and sales
 * count. onCreate reads the open flag, then checks the id, then requests the product.
 * onHttpResponse parses the product and hands it to setProduct. The overridden finish adds the
 * "openapp" result on every call when the flag was set.
 */
package com.quavivex.wenote.activity.v1;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.elranex.library.base.BaseActivity;
import com.elranex.library.interfaces.OnHttpResponseListener;
import com.elranex.library.util.JSON;
import com.quavivex.wenote.R;
import com.quavivex.wenote.model.Product;
import com.quavivex.wenote.util.HttpRequest;

/**
 * One product. Opened from a shared link it returns RESULT_STATUS "openapp", so the splash screen
 * goes on into the app.
 */
public class ProductActivity extends BaseActivity implements View.OnClickListener, OnHttpResponseListener {

    private static final int REQUEST_PRODUCT = 1;

    private long mProductId = 0;
    /**
     * Set only through the three-argument createIntent; the two-argument one leaves the extra out,
     * and a missing extra reads as false.
     */
    private boolean mIsOpen = false;

    private ImageView mIvThumbnail;
    private TextView mTvTitle, mTvSubtitle, mTvPrice, mTvCount;
    private RatingBar mRbRate;

    public static Intent createIntent(Context context, long id) {
        return new Intent(context, ProductActivity.class).putExtra("INTENT_ID", id);
    }

    public static Intent createIntent(Context context, long id, boolean isOpen) {
        return new Intent(context, ProductActivity.class).putExtra("INTENT_ID", id).putExtra("INTENT_IS_OPEN", isOpen);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.product_activity, this);
        intent = getIntent();
        mIsOpen = intent.getBooleanExtra("INTENT_IS_OPEN", false);
        // A missing id falls back to 0 and fails the check below.
        mProductId = intent.getLongExtra("INTENT_ID", mProductId);
        if (mProductId <= 0) {
            finishWithError("产品不存在！");
            return;
        }
        initView();
        initData();
        initEvent();
    }

    @Override
    public void initView() {
        findView(R.id.tv_top_left_back).setOnClickListener(this);
        mIvThumbnail = findView(R.id.iv_product_thumbnail);
        mTvTitle = findView(R.id.tv_product_title);
        mTvSubtitle = findView(R.id.tv_product_subtitle);
        mTvPrice = findView(R.id.tv_product_price);
        mTvCount = findView(R.id.tv_product_count);
        mRbRate = findView(R.id.rc_rate);
    }

    @Override
    public void initData() {
        // The id is narrowed to int, so only ids up to Integer.MAX_VALUE reach the request
        // unchanged.
        HttpRequest.getProductById((int) mProductId, REQUEST_PRODUCT, this);
    }

    @Override
    public void initEvent() {
    }

    /**
     * Shown like a row of ProductsQuickAdapter: a discount between 0 and 100 percent reduces the
     * price, and a star value of 0 shows five stars.
     */
    private void setProduct(Product product) {
        if (product.getThumbnail() != null) {
            Glide.with(context).load(product.getThumbnail().getUrl()).into(mIvThumbnail);
        }
        mTvTitle.setText(product.getTitle());
        mTvSubtitle.setText(product.getSubtitle());
        // Any star value other than 0 goes to the RatingBar unchanged.
        mRbRate.setRating(product.getStar() == 0 ? 5 : product.getStar());
        // Multiplication and division bind tighter than string concatenation, so the reduced price
        // is computed first: price 200 with discount 80 gives 200 * 80 / 100 = 160, shown before
        // the original 200. A discount of 0, or of 100 and above, shows only the plain price.
        if (product.getDiscount() > 0 && product.getDiscount() < 100) {
            mTvPrice.setText("￥" + product.getPrice() * product.getDiscount() / 100 + "  原价￥" + product.getPrice());
        } else {
            mTvPrice.setText("￥" + product.getPrice());
        }
        // The sales count follows the 已购 label directly.
        mTvCount.setText("已购" + product.getSale());
    }

    @Override
    public void onHttpResponse(int requestCode, String resultJson, Exception e) {
        // A response with any other request code is dropped before parsing.
        if (requestCode != REQUEST_PRODUCT) {
            return;
        }
        Product product = JSON.parseObject(resultJson, Product.class);
        // On a null parse result only the toast appears, and the views stay empty.
        if (product == null) {
            showShortToast("产品信息加载失败");
            return;
        }
        setProduct(product);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.tv_top_left_back) {
            finish();
        }
    }

    @Override
    public void finish() {
        // Because the result is set inside finish, the back button and every other call to finish
        // return the openapp status when the flag was set.
        if (mIsOpen) {
            setResult(RESULT_OK, new Intent().putExtra("RESULT_STATUS", "openapp"));
        }
        super.finish();
    }
}
