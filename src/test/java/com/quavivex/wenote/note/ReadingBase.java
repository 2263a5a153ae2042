/*
 * Creates notes on the server the way a writing author would, and drives activities for the
 * reading tests. postNote() creates a notebook, then a note whose page_orders names p1.png to
 * pN.png, uploads one page file per name with a multipart POST, and finally sets progress=1,
 * returning the note as the server answers that update. The activity helpers build screens with a
 * full setup, take started intents off the queue and click views without waiting.
 */
package com.quavivex.wenote.note;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.quavivex.wenote.AppTestCase;

import org.robolectric.Robolectric;

import java.io.ByteArrayOutputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

/** Notes written on the server by another user, as the app's NoteEditActivity and NoteUploader would. */
abstract class ReadingBase extends AppTestCase {

    /** Signs an author up; returns his token. */
    static String author(String phone) throws Exception {
        // The token is the jwt field of the signup answer.
        return signUp(phone).getString("jwt");
    }

    /** A published note of pages page images in a new notebook; returns the note as the server answers it. */
    static JSONObject postNote(String token, String title, int price, int preview, int pages) throws Exception {
        // The notebook title is the note title with a prefix, and level, grade and subject are
        // fixed values.
        JSONObject book = JSON.parseObject(http("POST", "/notebooks", token, "title=" + enc("本 " + title) + "&level=3&grade=1&subject=2"));
        StringBuilder orders = new StringBuilder();
        for (int i = 1; i <= pages; i++) {
            // For pages=3 this builds "p1.png,p2.png,p3.png"; the names must match the file names
            // uploaded below.
            orders.append(i > 1 ? "," : "").append("p").append(i).append(".png");
        }
        JSONObject note = JSON.parseObject(http("POST", "/notes", token, "title=" + enc(title) + "&book_id=" + book.getLong("id")
                + "&status=1&progress=0&price=" + price + "&preview_pages=" + preview + "&page_orders=" + enc(orders.toString())));
        long id = note.getLongValue("id");
        for (int i = 1; i <= pages; i++) {
            upload(token, id, "p" + i + ".png");
        }
        // The answer to this last update is returned, so callers see the note after its progress
        // changed.
        return JSON.parseObject(http("PUT", "/notes/" + id, token, "progress=1"));
    }

    /** POST /upload of one small PNG as a page of the note. */
    static void upload(String token, long noteId, String name) throws Exception {
        // nanoTime makes the multipart boundary differ from call to call.
        String b = "----wn" + System.nanoTime();
        HttpURLConnection c = (HttpURLConnection) new URL(baseUrl() + "/upload").openConnection();
        c.setRequestMethod("POST");
        c.setDoOutput(true);
        c.setRequestProperty("Authorization", "Bearer " + token);
        c.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + b);
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        // These form fields tie the uploaded file to the note's pages field.
        String[][] fields = {{"ref", "note"}, {"refId", String.valueOf(noteId)}, {"field", "pages"}};
        for (String[] f : fields) {
            body.write(("--" + b + "\r\nContent-Disposition: form-data; name=\"" + f[0] + "\"\r\n\r\n" + f[1] + "\r\n")
                    .getBytes(StandardCharsets.UTF_8));
        }
        body.write(("--" + b + "\r\nContent-Disposition: form-data; name=\"files\"; filename=\"" + name
                + "\"\r\nContent-Type: image/png\r\n\r\n").getBytes(StandardCharsets.UTF_8));
        // Every page receives the same image bytes.
        body.write(PNG);
        // The closing boundary ends with two dashes, as multipart requires.
        body.write(("\r\n--" + b + "--\r\n").getBytes(StandardCharsets.UTF_8));
        try (OutputStream out = c.getOutputStream()) {
            out.write(body.toByteArray());
        }
        // Any status other than 200 fails the test; otherwise the response stream is closed
        // unread.
        if (c.getResponseCode() != 200) {
            throw new AssertionError("upload answered " + c.getResponseCode());
        }
        c.getInputStream().close();
    }

    /** A 1x1 PNG. */
    private static final byte[] PNG = java.util.Base64.getDecoder().decode(
            "iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAYAAAAfFcSJAAAADUlEQVR42mNk+M9QDwADhgGAWjR9awAAAABJRU5ErkJggg==");

    static <A extends Activity> A start(Class<A> type, Intent intent) {
        // setup() takes the activity through create, start and resume before returning it.
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /** The next screen the activity started, or null. */
    static Intent next(Activity activity) {
        return shadowOf(activity).getNextStartedActivity();
    }

    static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    static void click(Activity activity, int id) {
        View view = activity.findViewById(id);
        // Unlike the me tests' click, nothing settles afterwards, so callers wait or settle
        // themselves.
        view.performClick();
    }
}
