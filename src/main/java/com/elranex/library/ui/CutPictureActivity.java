/*
 * Crops and saves a picture with no screen of its own: all the work happens in onCreate, which
 * then finishes at once. cut decodes the file at a reduced scale, takes the centre square, scales
 * it and writes a JPEG. A saved path is returned with RESULT_OK; on failure a toast is shown and
 * the caller gets RESULT_CANCELED.
 */
package com.elranex.library.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.widget.Toast;

import com.elranex.library.util.LogUtil;
import com.quavivex.wenote.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/**
 * Cuts the centred square of a picture, scales it to size by size pixels and saves it as a JPEG
 * in saveDir/saveName. The saved file's path is returned as RESULT_PICTURE_PATH.
 */
public class CutPictureActivity extends Activity {

    public static final String INTENT_SRC_PATH = "INTENT_SRC_PATH";
    public static final String INTENT_SAVE_DIR = "INTENT_SAVE_DIR";
    public static final String INTENT_SAVE_NAME = "INTENT_SAVE_NAME";
    public static final String INTENT_SIZE = "INTENT_SIZE";

    public static final String RESULT_PICTURE_PATH = "RESULT_PICTURE_PATH";

    public static Intent createIntent(Context context, String srcPath, String saveDir, String saveName, int size) {
        return new Intent(context, CutPictureActivity.class)
                .putExtra(INTENT_SRC_PATH, srcPath)
                .putExtra(INTENT_SAVE_DIR, saveDir)
                .putExtra(INTENT_SAVE_NAME, saveName)
                .putExtra(INTENT_SIZE, size);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        // The whole decode, crop and save runs on the main thread inside onCreate.
        String path = cut(intent.getStringExtra(INTENT_SRC_PATH), intent.getStringExtra(INTENT_SAVE_DIR),
                intent.getStringExtra(INTENT_SAVE_NAME), intent.getIntExtra(INTENT_SIZE, 0));
        if (path == null) {
            Toast.makeText(this, R.string.elranex_picture_cut_failed, Toast.LENGTH_SHORT).show();
        } else {
            setResult(RESULT_OK, new Intent().putExtra(RESULT_PICTURE_PATH, path));
        }
        finish();
    }

    /**
     * The saved file's path, or null when the picture cannot be read or saved.
     */
    private String cut(String srcPath, String saveDir, String saveName, int size) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        // A bounds-only decode reads the dimensions without allocating pixels.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(srcPath, options);
        // A file that cannot be decoded leaves the dimensions non-positive, so the cut stops here.
        if (options.outWidth <= 0 || options.outHeight <= 0) {
            return null;
        }
        // Decodes at the smallest power-of-two reduction that still leaves a side of at least size.
        int side = Math.min(options.outWidth, options.outHeight);
        options.inSampleSize = 1;
        // For example, with 4000x3000 and size 400: 1500 and then 750 are still at least 400, so
        // the sample size becomes 2 and then 4. 375 is not, so decoding stops at 4, giving about
        // 1000x750.
        while (side / (options.inSampleSize * 2) >= size) {
            options.inSampleSize *= 2;
        }
        options.inJustDecodeBounds = false;
        Bitmap source = BitmapFactory.decodeFile(srcPath, options);
        if (source == null) {
            return null;
        }

        // The side is taken again from the decoded bitmap, whose size is only about the original
        // divided by the sample size.
        side = Math.min(source.getWidth(), source.getHeight());
        // For 1000x750 the side is 750 and the square starts at x 125, y 0.
        Bitmap square = Bitmap.createBitmap(source, (source.getWidth() - side) / 2,
                (source.getHeight() - side) / 2, side, side);
        // The square is resized with filtering to exactly size by size, for example from 750 to
        // 400.
        Bitmap result = Bitmap.createScaledBitmap(square, size, size, true);

        File dir = new File(saveDir);
        // An existing directory is fine here; a directory that cannot be made shows up as the
        // IOException below.
        dir.mkdirs();
        File file = new File(dir, saveName);
        // An existing file of that name is overwritten, and the stream closes on both paths.
        try (OutputStream out = new FileOutputStream(file)) {
            // 90 is the JPEG quality on the 0-100 scale.
            result.compress(Bitmap.CompressFormat.JPEG, 90, out);
        } catch (IOException e) {
            LogUtil.e("CutPictureActivity cut " + file + " >> " + e);
            return null;
        }
        return file.getAbsolutePath();
    }
}
