/*
 * Reads the logged-in user's id from WenoteApplication in onCreate. A missing id ends the screen
 * through finishWithError before any view is looked up, so initView, initData and initEvent only
 * run with an id above zero. initData fills the nickname from the stored profile and renders
 * PROFILE_URL plus the id into a bitmap with ZXing. A WriterException only shows a toast and
 * leaves the image empty. The back button is the only click handled.
 */
package com.quavivex.wenote.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.elranex.library.base.BaseActivity;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.quavivex.wenote.R;
import com.quavivex.wenote.application.WenoteApplication;

/**
 * Shows the current user's QR code. It holds the profile link that UserTabFragment opens after a
 * scan: a host it accepts plus the user_id query parameter.
 */
public class QRCodeActivity extends BaseActivity implements View.OnClickListener {

    /**
     * The id is appended as plain digits, so user 42 gives this base followed by "42".
     */
    private static final String PROFILE_URL = "https://api.notes-app.example/launch.html?user_id=";

    /**
     * Passed as both width and height to the encoder. QRCodeWriter returns a matrix at least this
     * large, so the bitmap is normally 600 by 600 pixels.
     */
    private static final int QRCODE_SIZE = 600;

    private long mUserId;
    private ImageView mIvQrcode;
    private TextView mTvNickname;

    public static Intent createIntent(Context context) {
        return new Intent(context, QRCodeActivity.class);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.qrcode_activity, this);
        mUserId = WenoteApplication.getInstance().getCurrentUserId();
        // Zero or below means no logged-in user. Returning right after finishWithError skips the
        // view setup, so the view fields stay null.
        if (mUserId <= 0) {
            finishWithError("请先登录");
            return;
        }
        initView();
        initData();
        initEvent();
    }

    @Override
    public void initView() {
        findView(R.id.tv_top_left_back).setOnClickListener(this);
        mIvQrcode = findView(R.id.iv_qrcode);
        mTvNickname = findView(R.id.tv_nickname);
    }

    @Override
    public void initData() {
        mTvNickname.setText(WenoteApplication.getInstance().getProfile().getNickname());
        try {
            mIvQrcode.setImageBitmap(createQRCode(PROFILE_URL + mUserId, QRCODE_SIZE));
        } catch (WriterException e) {
            showShortToast("二维码生成失败");
        }
    }

    @Override
    public void initEvent() {
    }

    /**
     * Draws the code black on white, one pixel per matrix cell.
     */
    private Bitmap createQRCode(String content, int size) throws WriterException {
        // The encoder has already scaled the modules and quiet zone to the requested size, so each
        // matrix cell maps to exactly one bitmap pixel.
        BitMatrix matrix = new QRCodeWriter().encode(content, BarcodeFormat.QR_CODE, size, size);
        int width = matrix.getWidth();
        int height = matrix.getHeight();
        int[] pixels = new int[width * height];
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                // Row-major index: in a 600-wide matrix, cell (3, 2) lands at 2 * 600 + 3 = 1203.
                pixels[y * width + x] = matrix.get(x, y) ? Color.BLACK : Color.WHITE;
            }
        }
        // ARGB_8888 stores one int per pixel, matching the array filled above.
        return Bitmap.createBitmap(pixels, width, height, Bitmap.Config.ARGB_8888);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.tv_top_left_back) {
            finish();
        }
    }
}
