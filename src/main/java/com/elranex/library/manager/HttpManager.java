/*
 * Builds HTTP requests and runs them in the background, reporting each result on the main thread.
 * The public methods turn the params into a body: a query string for GET, a form or JSON for send,
 * and multipart parts for upload. That body is a list of byte arrays and files that request hands
 * to a worker thread, where writeBody streams it and read collects the reply. All requests share
 * the single instance and its one thread pool. Callers need no setup, and calls may come from any
 * thread, since the listener is always called through the main looper.
 */
package com.elranex.library.manager;

import android.os.Handler;
import android.os.Looper;

import com.elranex.library.interfaces.OnHttpResponseListener;
import com.elranex.library.util.JSON;
import com.elranex.library.util.Log;
import com.elranex.library.util.StringUtil;
import com.elranex.library.util.thread.pool.CacheThreadPool;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Asynchronous HTTP over HttpURLConnection. Each request runs on a worker thread; its listener
 * gets, on the main thread, the reply body for a 2xx status, or null with a ResponseException
 * carrying the status, or null with the IOException that stopped it.
 * <p>
 * GET sends the params as the query string. POST, PUT and DELETE send them as a form body, or
 * as a JSON object when isJson is true. In a form or a query, a list or an object value is sent
 * as its JSON text; null values are left out. A token that is not empty goes in the header
 * "Authorization: Bearer token". upload sends a multipart/form-data body of the params and the
 * files, each file in a part named "files" with its own file name.
 */
public class HttpManager {
    private static final String TAG = "HttpManager";

    /**
     * Connect and read timeouts are in milliseconds: 15 s to connect, 30 s between reads of the
     * reply.
     */
    private static final int CONNECT_TIMEOUT = 15000;
    private static final int READ_TIMEOUT = 30000;

    private static final String CHARSET = "UTF-8";
    private static final String CONTENT_TYPE_FORM = "application/x-www-form-urlencoded; charset=UTF-8";
    private static final String CONTENT_TYPE_JSON = "application/json; charset=UTF-8";
    private static final String LINE_END = "\r\n";
    private static final String FILE_PART_NAME = "files";

    private static HttpManager instance;

    /**
     * One pool, owned by the single instance, runs every request of every caller.
     */
    private final CacheThreadPool threadPool = new CacheThreadPool();

    private HttpManager() {
    }

    public static synchronized HttpManager getInstance() {
        if (instance == null) {
            instance = new HttpManager();
        }
        return instance;
    }

    public void get(Map<String, Object> params, String url, int requestCode,
                    OnHttpResponseListener listener) {
        get(null, params, url, requestCode, listener);
    }

    public void get(String token, Map<String, Object> params, String url, int requestCode,
                    OnHttpResponseListener listener) {
        // Null params or all-null values give an empty query.
        String query = encodeForm(params);
        // An empty query leaves the URL as given, so no bare "?" is added.
        if (query.length() > 0) {
            // The query joins an existing one with '&'. For example, "items?page=2" with {q: "a
            // b"} becomes "items?page=2&q=a+b".
            url += (url.contains("?") ? "&" : "?") + query;
        }
        // GET has no body, so no Content-Type is set and nothing is written.
        request("GET", token, url, null, null, requestCode, listener);
    }

    public void post(Map<String, Object> params, String url, int requestCode,
                     OnHttpResponseListener listener) {
        post(null, params, url, false, requestCode, listener);
    }

    public void post(Map<String, Object> params, String url, boolean isJson, int requestCode,
                     OnHttpResponseListener listener) {
        post(null, params, url, isJson, requestCode, listener);
    }

    public void post(String token, Map<String, Object> params, String url, boolean isJson,
                     int requestCode, OnHttpResponseListener listener) {
        send("POST", token, params, url, isJson, requestCode, listener);
    }

    public void put(String token, Map<String, Object> params, String url, boolean isJson,
                    int requestCode, OnHttpResponseListener listener) {
        send("PUT", token, params, url, isJson, requestCode, listener);
    }

    /**
     * Without params (null or empty) the request has no body.
     */
    public void delete(String token, Map<String, Object> params, String url, boolean isJson,
                       int requestCode, OnHttpResponseListener listener) {
        // A DELETE without params sends no body and no Content-Type, unlike send, which always
        // writes one.
        if (params == null || params.isEmpty()) {
            request("DELETE", token, url, null, null, requestCode, listener);
        } else {
            send("DELETE", token, params, url, isJson, requestCode, listener);
        }
    }

    public void upload(String token, Map<String, Object> params, String url, List<File> files,
                       int requestCode, OnHttpResponseListener listener) {
        // The boundary separates the parts and is repeated in the Content-Type header below, so
        // the server can split the body.
        String boundary = "----HttpManager" + System.currentTimeMillis();
        List<Object> parts = new ArrayList<Object>();
        if (params != null) {
            for (Map.Entry<String, Object> entry : params.entrySet()) {
                // Null values are skipped, as in encodeForm.
                if (entry.getValue() == null) {
                    continue;
                }
                // A field part is the delimiter line, its Content-Disposition, a blank line, then
                // the value. The value goes through toText but is not URL-encoded.
                parts.add(getBytes("--" + boundary + LINE_END
                        + "Content-Disposition: form-data; name=\"" + entry.getKey() + "\"" + LINE_END
                        + LINE_END
                        + toText(entry.getValue()) + LINE_END));
            }
        }
        if (files != null) {
            for (File file : files) {
                // An unknown extension gives null, and the part is then sent as
                // application/octet-stream.
                String type = URLConnection.guessContentTypeFromName(file.getName());
                parts.add(getBytes("--" + boundary + LINE_END
                        + "Content-Disposition: form-data; name=\"" + FILE_PART_NAME
                        + "\"; filename=\"" + file.getName() + "\"" + LINE_END
                        + "Content-Type: " + (type == null ? "application/octet-stream" : type) + LINE_END
                        + LINE_END));
                // The File itself is queued, not its bytes, so writeBody reads the file only when
                // the request runs on the worker thread.
                parts.add(file);
                // This CRLF ends the file's content before the next delimiter.
                parts.add(getBytes(LINE_END));
            }
        }
        // The closing delimiter ends with "--".
        parts.add(getBytes("--" + boundary + "--" + LINE_END));

        request("POST", token, url, "multipart/form-data; boundary=" + boundary, parts,
                requestCode, listener);
    }

    private void send(String method, String token, Map<String, Object> params, String url,
                      boolean isJson, int requestCode, OnHttpResponseListener listener) {
        List<Object> body = new ArrayList<Object>();
        if (isJson) {
            // Null params still give the body "{}", a JSON object.
            body.add(getBytes(params == null ? "{}" : JSON.toJSONString(params)));
        } else {
            // With null or empty params this body is empty, but it is still sent with the form
            // Content-Type.
            body.add(getBytes(encodeForm(params)));
        }
        request(method, token, url, isJson ? CONTENT_TYPE_JSON : CONTENT_TYPE_FORM, body,
                requestCode, listener);
    }

    /**
     * Runs the request on a worker thread and hands its result to the listener on the main
     * thread. body holds byte arrays and files, written in turn; null for no body.
     */
    private void request(final String method, final String token, final String url,
                         final String contentType, final List<Object> body,
                         final int requestCode, final OnHttpResponseListener listener) {
        // Everything from here runs on a pool thread. Only the listener call is posted back to the
        // main thread.
        threadPool.execute(new Runnable() {
            @Override
            public void run() {
                String result = null;
                Exception exception = null;
                HttpURLConnection connection = null;
                try {
                    // A malformed URL throws MalformedURLException, an IOException, so it reaches
                    // the listener like any other failure.
                    connection = (HttpURLConnection) new URL(url).openConnection();
                    connection.setRequestMethod(method);
                    connection.setConnectTimeout(CONNECT_TIMEOUT);
                    connection.setReadTimeout(READ_TIMEOUT);
                    connection.setUseCaches(false);
                    if (StringUtil.isNotEmpty(token, true)) {
                        connection.setRequestProperty("Authorization", "Bearer " + token);
                    }
                    // The body must be written before getResponseCode, which completes the request
                    // and waits for the status.
                    if (body != null) {
                        writeBody(connection, contentType, body);
                    }

                    int code = connection.getResponseCode();
                    // A 204 or another empty 2xx reply gives an empty string rather than null.
                    if (code >= 200 && code < 300) {
                        result = read(connection.getInputStream());
                    } else {
                        // A 404 with the error body "not found" reaches the listener as
                        // ResponseException "HTTP 404: not found". With no error stream the
                        // message is just "HTTP 404".
                        exception = new ResponseException(code, read(connection.getErrorStream()));
                    }
                } catch (IOException e) {
                    // Only IOException is caught here; result stays null and the exception is
                    // passed on.
                    exception = e;
                } finally {
                    if (connection != null) {
                        // The connection is released whether the exchange succeeded or failed.
                        connection.disconnect();
                    }
                }
                if (exception != null) {
                    Log.w(TAG, method + " " + url + " failed: " + exception.getMessage());
                }

                // These final copies let the posted Runnable read the outcome.
                final String resultJson = result;
                final Exception e = exception;
                // Posting through the main looper lets the listener touch views, whatever thread
                // the pool uses.
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        // With a null listener the request still runs, and its outcome is only
                        // logged on failure.
                        if (listener != null) {
                            listener.onHttpResponse(requestCode, resultJson, e);
                        }
                    }
                });
            }
        });
    }

    private static void writeBody(HttpURLConnection connection, String contentType,
                                  List<Object> body) throws IOException {
        // The total size is summed first, so the body can stream without being buffered. For
        // example, 120 header bytes plus a 2048-byte file plus a 2-byte CRLF give 2170. Each part
        // must be a File or a byte[]; anything else fails the cast.
        long length = 0;
        for (Object part : body) {
            length += part instanceof File ? ((File) part).length() : ((byte[]) part).length;
        }
        // Output must be enabled, and the fixed length set, before getOutputStream opens the
        // connection.
        connection.setDoOutput(true);
        connection.setRequestProperty("Content-Type", contentType);
        // The declared length has to match exactly the bytes the loop below writes.
        connection.setFixedLengthStreamingMode(length);

        OutputStream out = connection.getOutputStream();
        try {
            // One 8 KB buffer is reused for every file part.
            byte[] buffer = new byte[8192];
            for (Object part : body) {
                if (part instanceof File) {
                    InputStream in = new FileInputStream((File) part);
                    try {
                        int count;
                        while ((count = in.read(buffer)) != -1) {
                            out.write(buffer, 0, count);
                        }
                    } finally {
                        // Each file is closed before the next part, even when a write fails.
                        in.close();
                    }
                } else {
                    out.write((byte[]) part);
                }
            }
            out.flush();
        } finally {
            out.close();
        }
    }

    /**
     * The stream's text, or null for no stream.
     */
    private static String read(InputStream in) throws IOException {
        // getErrorStream can give null when the server sent no error body.
        if (in == null) {
            return null;
        }
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            int count;
            while ((count = in.read(buffer)) != -1) {
                out.write(buffer, 0, count);
            }
            // The whole reply is held in memory and decoded as UTF-8, whatever charset the server
            // declares.
            return out.toString(CHARSET);
        } finally {
            in.close();
        }
    }

    /**
     * key=value pairs joined by '&', URL-encoded; null values left out.
     */
    private static String encodeForm(Map<String, Object> params) {
        StringBuilder sb = new StringBuilder();
        if (params != null) {
            for (Map.Entry<String, Object> entry : params.entrySet()) {
                if (entry.getValue() == null) {
                    continue;
                }
                // '&' goes only between pairs that were actually written, so skipped null values
                // leave no stray separator.
                if (sb.length() > 0) {
                    sb.append('&');
                }
                // Both key and value are URL-encoded. For example, {q: "a b", n: 3} gives
                // "q=a+b&n=3", in the map's iteration order.
                sb.append(encode(entry.getKey())).append('=').append(encode(toText(entry.getValue())));
            }
        }
        return sb.toString();
    }

    /**
     * Text as is; numbers and booleans in their plain form; lists and objects as JSON.
     */
    private static String toText(Object value) {
        // For example, 5 becomes "5" and true becomes "true", while a List becomes its JSON array
        // text.
        if (value instanceof CharSequence || value instanceof Number
                || value instanceof Boolean || value instanceof Character) {
            return String.valueOf(value);
        }
        return JSON.toJSONString(value);
    }

    private static String encode(String s) {
        try {
            return URLEncoder.encode(s, CHARSET);
        } catch (UnsupportedEncodingException e) {
            // Every Java platform must support UTF-8, so this branch only wraps the checked
            // exception.
            throw new IllegalStateException(e);
        }
    }

    private static byte[] getBytes(String s) {
        try {
            return s.getBytes(CHARSET);
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }
}
