package com.elranex.library.util;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.content.FileProvider;
import android.webkit.MimeTypeMap;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Downloads a file into the app's storage and opens it with the app the system picks.
 * openFile hands the file over through a FileProvider under the authority
 * packageName + ".fileprovider", which shares the folder "download" of the files dir.
 */
public class DownloadUtil {
    private static final String TAG = "DownloadUtil";

    /**
     * Downloads url into the file name + suffix (suffix with its dot, e.g. ".apk").
     * It blocks, so it must run off the main thread.
     * @return the file, or null when the download failed
     */
    public static File downLoadFile(Context context, String name, String suffix, String url) {
        File dir = new File(context.getFilesDir(), "download");
        dir.mkdirs();
        File file = new File(dir, name + suffix);

        HttpURLConnection connection = null;
        InputStream in = null;
        OutputStream out = null;
        try {
            connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setConnectTimeout(15000);
            connection.setReadTimeout(30000);
            int code = connection.getResponseCode();
            if (code < 200 || code >= 300) {
                Log.w(TAG, "downLoadFile  HTTP " + code + " for " + url);
                return null;
            }
            in = connection.getInputStream();
            out = new FileOutputStream(file);
            byte[] buffer = new byte[8192];
            int length;
            while ((length = in.read(buffer)) != -1) {
                out.write(buffer, 0, length);
            }
            out.flush();
            return file;
        } catch (IOException e) {
            Log.w(TAG, "downLoadFile  " + e.getMessage());
            file.delete();
            return null;
        } finally {
            close(in);
            close(out);
            if (connection != null) {
                connection.disconnect();
            }
        }
    }

    /**
     * Opens the file with an ACTION_VIEW intent, typed by its extension.
     */
    public static void openFile(Context context, File file) {
        if (file == null) {
            Log.w(TAG, "openFile  file == null >> return;");
            return;
        }
        String name = file.getName();
        String extension = name.substring(name.lastIndexOf('.') + 1).toLowerCase();
        String type = MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension);
        if (type == null) {
            type = "*/*";
        }
        Uri uri = FileProvider.getUriForFile(context, context.getPackageName() + ".fileprovider", file);

        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(uri, type);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_GRANT_READ_URI_PERMISSION);
        context.startActivity(intent);
    }

    private static void close(java.io.Closeable closeable) {
        if (closeable != null) {
            try {
                closeable.close();
            } catch (IOException e) {
                Log.w(TAG, "close  " + e.getMessage());
            }
        }
    }
}
