/*
 * Has no layout of its own: it opens the system content picker for images at once and turns the
 * answer into a file path. onActivityResult receives the pick and getPath resolves or copies it.
 * The screen then finishes, returning RESULT_OK with the path only when one was found.
 */
package com.elranex.library.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.webkit.MimeTypeMap;
import android.widget.Toast;

import com.elranex.library.util.LogUtil;
import com.quavivex.wenote.R;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Lets the user pick a picture with the system picker and returns its file path as
 * RESULT_PICTURE_PATH. A picture given as a content URI is copied into the app's cache first.
 */
public class SelectPictureActivity extends Activity {

    public static final String RESULT_PICTURE_PATH = "RESULT_PICTURE_PATH";

    /**
     * Lets onActivityResult tell the picker's answer apart from any other result.
     */
    private static final int REQUEST_TO_GET_CONTENT = 1;

    public static Intent createIntent(Context context) {
        return new Intent(context, SelectPictureActivity.class);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A recreated screen is still waiting for the picker it started before.
        if (savedInstanceState == null) {
            startActivityForResult(new Intent(Intent.ACTION_GET_CONTENT).setType("image/*")
                    .addCategory(Intent.CATEGORY_OPENABLE), REQUEST_TO_GET_CONTENT);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode != REQUEST_TO_GET_CONTENT) {
            return;
        }
        // A cancelled pick, or one without a URI, sets no result, so the caller sees
        // RESULT_CANCELED.
        if (resultCode == RESULT_OK && data != null && data.getData() != null) {
            String path = getPath(data.getData());
            if (path == null) {
                // The user is told here, and the caller still gets RESULT_CANCELED.
                Toast.makeText(this, R.string.elranex_picture_not_found, Toast.LENGTH_SHORT).show();
            } else {
                setResult(RESULT_OK, new Intent().putExtra(RESULT_PICTURE_PATH, path));
            }
        }
        finish();
    }

    /**
     * The file path of the picture, or null when it cannot be read.
     */
    private String getPath(Uri uri) {
        // A file URI already names a path, so it is returned as is without copying.
        if ("file".equals(uri.getScheme())) {
            return uri.getPath();
        }
        String extension = MimeTypeMap.getSingleton().getExtensionFromMimeType(getContentResolver().getType(uri));
        // The timestamp gives each copy a new name; a type with no known extension is saved as
        // .jpg.
        File file = new File(getCacheDir(), "picture" + System.currentTimeMillis() + "."
                + (extension == null ? "jpg" : extension));
        try (InputStream in = getContentResolver().openInputStream(uri);
             OutputStream out = new FileOutputStream(file)) {
            // openInputStream may return null; turning that into an IOException lets the catch
            // below clean up as for any other read failure.
            if (in == null) {
                throw new FileNotFoundException(uri.toString());
            }
            byte[] buffer = new byte[8192];
            int count;
            while ((count = in.read(buffer)) > 0) {
                out.write(buffer, 0, count);
            }
        } catch (IOException e) {
            LogUtil.e("SelectPictureActivity getPath " + uri + " >> " + e);
            // Removes the partly written copy, so a failed read leaves nothing in the cache.
            file.delete();
            return null;
        }
        return file.getAbsolutePath();
    }
}
