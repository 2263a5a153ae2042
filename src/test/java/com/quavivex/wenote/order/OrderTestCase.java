/*
 * Sets up, over the server's HTTP API and with one user's bearer token, a published note that
 * other tests can buy. pricedNote makes a notebook and a priced note in it, uploads each page
 * through upload as a multipart request, and only then marks the note's progress done. token pulls
 * the jwt string out of a sign-up reply.
 */
package com.quavivex.wenote.order;

import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.quavivex.wenote.settings.ScreenTestCase;

import java.io.ByteArrayOutputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

/** Notes for sale put on the server by their author, as his own device would. */
abstract class OrderTestCase extends ScreenTestCase {

    /** A published note of the token's user, priced, with the given number of pages (first `preview` free). */
    static long pricedNote(String token, String title, int price, int pages, int preview) throws Exception {
        // The notebook is named after the note with 本 appended, and its id becomes the note's
        // book_id below.
        long book = JSON.parseObject(http("POST", "/notebooks", token, "title=" + enc(title + "本"))).getLongValue("id");
        // The note starts at progress=0, and the PUT after the loop sets it to 1, so every page is
        // attached before that step.
        long note = JSON.parseObject(http("POST", "/notes", token, "title=" + enc(title) + "&description=no-description&book_id=" + book
                + "&order=10000&status=1&progress=0&price=" + price + "&preview_pages=" + preview)).getLongValue("id");
        // Pages are named p1.jpg up to pN.jpg; a pages value of 0 uploads none.
        for (int i = 1; i <= pages; i++) {
            upload(token, note, "p" + i + ".jpg");
        }
        http("PUT", "/notes/" + note, token, "progress=1");
        return note;
    }

    /** POST /upload of one small page, as NoteUploader sends it. */
    private static void upload(String token, long note, String name) throws Exception {
        // The nanoTime suffix gives each request its own boundary string.
        String b = "----wenote" + System.nanoTime();
        HttpURLConnection c = (HttpURLConnection) new URL(baseUrl() + "/upload").openConnection();
        c.setRequestMethod("POST");
        c.setDoOutput(true);
        c.setRequestProperty("Authorization", "Bearer " + token);
        c.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + b);
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        // These parts tie the uploaded file to the note's pages field.
        String[][] fields = {{"source", "users-permissions"}, {"ref", "note"}, {"refId", "" + note}, {"field", "pages"}};
        for (String[] f : fields) {
            body.write(("--" + b + "\r\nContent-Disposition: form-data; name=\"" + f[0] + "\"\r\n\r\n" + f[1] + "\r\n").getBytes(StandardCharsets.UTF_8));
        }
        body.write(("--" + b + "\r\nContent-Disposition: form-data; name=\"files\"; filename=\"" + name
                + "\"\r\nContent-Type: image/jpeg\r\n\r\n").getBytes(StandardCharsets.UTF_8));
        // A blank 30x40 bitmap is compressed straight into the body, so the file part holds real
        // JPEG bytes that match its Content-Type.
        Bitmap.createBitmap(30, 40, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, body);
        body.write(("\r\n--" + b + "--\r\n").getBytes(StandardCharsets.UTF_8));
        try (OutputStream out = c.getOutputStream()) {
            out.write(body.toByteArray());
        }
        // Any status below 400 passes; the reply's stream is then opened and closed.
        assertTrue("upload answered " + c.getResponseCode(), c.getResponseCode() < 400);
        c.getInputStream().close();
    }

    static String token(JSONObject auth) {
        return auth.getString("jwt");
    }
}
