/*
 * Checks that the user's QR code screen shows a code for the launch address with the current user
 * id, and that scanning pictures from the Me tab handles three cases. The shown bitmap is read
 * back with zxing in decode(), and picture() writes a PNG of a given code, or of a blank page, to
 * the cache directory. scan() clicks the tab's scan icon, starts the scanner, and feeds it the
 * picture path as a picker result. When the picture holds a code, scan() also waits for the
 * scanner to finish and passes its result back to the main screen, whose handling decides whether
 * a profile opens.
 */
package com.quavivex.wenote.me;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.widget.ImageView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.google.zxing.qrcode.QRCodeWriter;
import com.quavivex.wenote.R;
import com.quavivex.wenote.activity.QRCodeActivity;
import com.quavivex.wenote.activity.UserProfileActivity;
import com.quavivex.wenote.activity.WenoteMainTabActivity;
import com.quavivex.wenote.application.WenoteApplication;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;

/** J28: the user's QR code shown, and a picture of another user's code scanned from the Me tab. */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class QRCodeTest extends MeTestCase {

    /**
     * Copies every pixel as ARGB ints with a row stride equal to the width, binarizes them and
     * runs the QR reader; a picture without a code makes the reader throw.
     */
    private static String decode(Bitmap bitmap) throws Exception {
        int[] pixels = new int[bitmap.getWidth() * bitmap.getHeight()];
        bitmap.getPixels(pixels, 0, bitmap.getWidth(), 0, 0, bitmap.getWidth(), bitmap.getHeight());
        return new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(
                new RGBLuminanceSource(bitmap.getWidth(), bitmap.getHeight(), pixels)))).getText();
    }

    /** A PNG of text's QR code, or of a blank page when text is null. */
    private static String picture(String text) throws Exception {
        // A 300x300 white page, which stays blank when text is null.
        Bitmap bitmap = Bitmap.createBitmap(300, 300, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.WHITE);
        if (text != null) {
            // The matrix is requested at the bitmap's own 300x300 size, so each cell maps to
            // exactly one pixel in the loop below.
            BitMatrix matrix = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, 300, 300);
            for (int y = 0; y < 300; y++) {
                for (int x = 0; x < 300; x++) {
                    bitmap.setPixel(x, y, matrix.get(x, y) ? Color.BLACK : Color.WHITE);
                }
            }
        }
        // createTempFile gives every scan a file with a new name.
        File file = File.createTempFile("qrcode", ".png", RuntimeEnvironment.getApplication().getCacheDir());
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file.getAbsolutePath();
    }

    @Test
    public void myCodeIsShownAndAnotherUsersCodeScannedOpensHisProfile() throws Exception {
        // The other user's id comes from the signup answer; logIn afterwards makes the scanner the
        // current user.
        long other = signUp("13978000052").getJSONObject("user").getLongValue("id");
        logIn("13978000051");
        Activity code = start(QRCodeActivity.createIntent(RuntimeEnvironment.getApplication()));
        // Assumes the image view holds a BitmapDrawable, as the code screen sets it.
        Bitmap shown = ((BitmapDrawable) ((ImageView) code.findViewById(R.id.iv_qrcode)).getDrawable()).getBitmap();
        assertEquals("https://api.notes-app.example/launch.html?user_id=" + WenoteApplication.getInstance().getCurrentUserId(),
                decode(shown));

        Activity main = start(WenoteMainTabActivity.createIntent(RuntimeEnvironment.getApplication()));
        click(main.findViewById(R.id.llBottomTabTab4));
        // A picture without a code: the app says so and waits for another picture.
        Activity scan = scan(main, null);
        // With no code the scanner stays open, so scan() passes no result back.
        waitFor(() -> "未识别到二维码".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(scan.isFinishing());
        // A code of another site opens nothing.
        scan(main, "https://other.example/launch.html?user_id=" + other);
        // A null intent shows that the main screen started nothing for the foreign host.
        assertNull(shadowOf(main).getNextStartedActivity());

        scan(main, "https://api.notes-app.example/launch.html?user_id=" + other);
        Intent profile = shadowOf(main).getNextStartedActivity();
        assertEquals(UserProfileActivity.class.getName(), profile.getComponent().getClassName());
        assertEquals(other, profile.getLongExtra("INTENT_ID", 0));
    }

    /** Scans a picture of text's code from the Me tab; a code read goes back to the tab. */
    private static Activity scan(Activity main, String text) throws Exception {
        click(main.findViewById(R.id.iv_qrcode_icon2));
        // The scan intent is kept so the scanner's result can be matched to the main screen's
        // request.
        Intent scanIntent = shadowOf(main).getNextStartedActivity();
        Activity scan = start(scanIntent);
        // The scanner starts a picker at once; its answer carries the picture path as an extra.
        Intent pick = shadowOf(scan).getNextStartedActivity();
        shadowOf(scan).receiveResult(pick, Activity.RESULT_OK, new Intent().putExtra("RESULT_PICTURE_PATH", picture(text)));
        if (text != null) {
            waitFor(scan::isFinishing);
            shadowOf(main).receiveResult(scanIntent, shadowOf(scan).getResultCode(), shadowOf(scan).getResultIntent());
            // settle() lets the main screen act on the result before the caller checks what it
            // started.
            settle();
        }
        return scan;
    }
}
