/*
 * Opens the picture picker from initData as soon as the screen is built, and again on each tap of
 * the select button. onActivityResult takes the picked file path and decodes it on a worker thread
 * through runThread. It then returns to the UI thread with runUiThread, which either toasts or
 * sets the result and finishes. decodeQRCode turns the file's pixels into a luminance source,
 * binarizes it with HybridBinarizer and asks ZXing's QRCodeReader for the text.
 */
package com.quavivex.wenote.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.View;

import com.elranex.library.base.BaseActivity;
import com.elranex.library.ui.SelectPictureActivity;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.quavivex.wenote.R;

/**
 * Reads a QR code from a picture the user picks, and returns its text as RESULT_QRCODE_STRING.
 * The picker opens at once; a picture without a code leaves the screen open for another pick.
 */
public class QRScanActivity extends BaseActivity implements View.OnClickListener {

    public static final String RESULT_QRCODE_STRING = "RESULT_QRCODE_STRING";

    /**
     * The request code matched in onActivityResult; a result under any other code is ignored.
     */
    private static final int REQUEST_TO_SELECT_PICTURE = 20;

    public static Intent createIntent(Context context) {
        return new Intent(context, QRScanActivity.class);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.qrscan_activity, this);
        initView();
        initData();
        initEvent();
    }

    @Override
    public void initView() {
        findView(R.id.tv_top_left_back).setOnClickListener(this);
        findView(R.id.btn_select_picture).setOnClickListener(this);
    }

    @Override
    public void initData() {
        selectPicture();
    }

    @Override
    public void initEvent() {
    }

    private void selectPicture() {
        toActivity(SelectPictureActivity.createIntent(context), REQUEST_TO_SELECT_PICTURE, false);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled pick or a reply without data leaves the screen as it is, with no result set.
        if (resultCode != RESULT_OK || data == null) {
            return;
        }
        if (requestCode == REQUEST_TO_SELECT_PICTURE) {
            final String path = data.getStringExtra(SelectPictureActivity.RESULT_PICTURE_PATH);
            // Reading and decoding a full-size image can be slow, so it runs off the UI thread.
            // The outcome is posted back because toasts, setResult and finish belong on the UI
            // thread.
            runThread("QRScanActivitydecode", new Runnable() {
                @Override
                public void run() {
                    final String text = decodeQRCode(path);
                    runUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (text == null) {
                                showShortToast("未识别到二维码");
                                return;
                            }
                            // The caller reads the decoded text under RESULT_QRCODE_STRING,
                            // whatever it holds; nothing here checks its form.
                            setResult(RESULT_OK, new Intent().putExtra(RESULT_QRCODE_STRING, text));
                            finish();
                        }
                    });
                }
            });
        }
    }

    /**
     * The text of the QR code in the picture, or null when the file is no picture or holds no
     * readable code.
     */
    private String decodeQRCode(String path) {
        // decodeFile returns null when the file is missing or cannot be decoded as an image, which
        // is reported the same way as a picture without a code.
        Bitmap bitmap = BitmapFactory.decodeFile(path);
        if (bitmap == null) {
            return null;
        }
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        // One ARGB int per pixel at full size, with no downsampling: a 1000 by 800 picture needs
        // an 800,000-entry array.
        int[] pixels = new int[width * height];
        bitmap.getPixels(pixels, 0, width, 0, 0, width, height);
        // HybridBinarizer picks a threshold per block rather than one for the whole image, which
        // helps with photos under uneven light.
        BinaryBitmap binaryBitmap = new BinaryBitmap(new HybridBinarizer(new RGBLuminanceSource(width, height, pixels)));
        try {
            // ReaderException is the common parent of the not-found, checksum and format failures,
            // so all of them end as null.
            return new QRCodeReader().decode(binaryBitmap).getText();
        } catch (ReaderException e) {
            return null;
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_top_left_back:
                finish();
                break;
            case R.id.btn_select_picture:
                selectPicture();
                break;
            default:
                break;
        }
    }
}
