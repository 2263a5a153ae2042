/*
 * Shared helpers for Home tests: they create notebooks and published notes on the test server over
 * HTTP, start the main tab activity, switch its pager and read a page's RecyclerView, both as
 * adapter data and as laid-out card views. Each non-filler note takes three server calls in order:
 * creation with status 1 and progress 0, a multipart upload of one page image, then an update to
 * progress 1. Tests post their data first, then call startHome and page, and read the results with
 * titles or card.
 */
package com.quavivex.wenote.home;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.quavivex.wenote.AppTestCase;
import com.quavivex.wenote.R;
import com.quavivex.wenote.activity.WenoteMainTabActivity;
import com.quavivex.wenote.adapter.WeBaseFragmentAdapter;
import com.quavivex.wenote.application.WenoteApplication;
import com.quavivex.wenote.adapter.NoteAdapter;
import com.quavivex.wenote.model.Note;

import org.robolectric.Robolectric;

import java.io.ByteArrayOutputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;

/** Home's tests: notes posted by other users, Home started and its pages' note cards read. */
public abstract class HomeTestCase extends AppTestCase {

    /**
     * Image bytes sent as the one page of every non-filler note, decoded once when the class
     * loads.
     */
    static final byte[] PNG = Base64.getDecoder().decode("iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAYAAAAfFcSJAAAADUlEQVR42mP8z8BQDwAEhQGAhKmMIQAAAABJRU5ErkJggg==");

    /** A notebook of the author's (level, subject) on the server; returns its id. */
    static long notebook(String token, int level, int subject) throws Exception {
        // Every notebook gets the same title, which is what a card's notebook line shows; grade
        // and revised_at are fixed at 0.
        return JSON.parseObject(http("POST", "/notebooks", token, "title=" + enc("笔记本") + "&description=no-description&revised_at=0&level="
                + level + "&grade=0&subject=" + subject)).getLongValue("id");
    }

    /** Posts a published note with one page image, as the app's uploader does; returns its id. */
    static long note(String token, long book, String title) throws Exception {
        // page_orders lists p.png, the filename the upload below gives its file part.
        long id = JSON.parseObject(http("POST", "/notes", token, "title=" + enc(title) + "&description=no-description&book_id=" + book
                + "&order=10000&status=1&price=0&preview_pages=0&page_orders=p.png&progress=0")).getLongValue("id");
        // Titles containing the filler marker skip the upload and go straight to progress 1, so
        // those notes carry no page image.
        if (title.contains("填充")) {
            http("PUT", "/notes/" + id, token, "progress=1");
            return id;
        }
        // The multipart body is built by hand: three text parts naming the note and its pages
        // field, one file part, and then the closing boundary with its trailing double dash.
        String boundary = "b0undary";
        HttpURLConnection c = (HttpURLConnection) new URL(baseUrl() + "/upload").openConnection();
        c.setRequestMethod("POST");
        c.setRequestProperty("Authorization", "Bearer " + token);
        c.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);
        c.setDoOutput(true);
        // The whole body is assembled in memory and written in one go; the stream is closed before
        // getResponseCode waits for the answer.
        ByteArrayOutputStream b = new ByteArrayOutputStream();
        for (String[] f : new String[][]{{"ref", "note"}, {"refId", "" + id}, {"field", "pages"}}) {
            b.write(("--" + boundary + "\r\nContent-Disposition: form-data; name=\"" + f[0] + "\"\r\n\r\n" + f[1] + "\r\n").getBytes(StandardCharsets.UTF_8));
        }
        b.write(("--" + boundary + "\r\nContent-Disposition: form-data; name=\"files\"; filename=\"p.png\"\r\nContent-Type: image/png\r\n\r\n").getBytes(StandardCharsets.UTF_8));
        b.write(PNG);
        b.write(("\r\n--" + boundary + "--\r\n").getBytes(StandardCharsets.UTF_8));
        try (OutputStream out = c.getOutputStream()) {
            out.write(b.toByteArray());
        }
        // Any status other than 200 fails the test here, before the note is marked progress 1.
        assertEquals(200, c.getResponseCode());
        http("PUT", "/notes/" + id, token, "progress=1");
        return id;
    }

    static WenoteMainTabActivity startHome() {
        // setup takes the activity through create, start and resume, so its views and fragments
        // exist on return.
        return Robolectric.buildActivity(WenoteMainTabActivity.class,
                WenoteMainTabActivity.createIntent(WenoteApplication.getInstance())).setup().get();
    }

    static ViewPager pager(WenoteMainTabActivity activity) {
        return activity.findViewById(R.id.viewPager);
    }

    /** The page of the Home tab at index, shown. */
    static View page(WenoteMainTabActivity activity, int index) {
        ViewPager pager = pager(activity);
        // Switching without smooth scrolling and then idling the main looper lets the pager create
        // and attach the fragment before its view is read.
        pager.setCurrentItem(index, false);
        shadowOf(Looper.getMainLooper()).idle();
        return ((WeBaseFragmentAdapter) pager.getAdapter()).getItem(index).getView();
    }

    /** The note cards the page shows, laid out: one TextView per card title, in order. */
    static List<View> cards(View page) {
        RecyclerView rv = page.findViewById(R.id.recycler_view);
        // The list is measured and laid out here at a fixed 1080 by 8000 pixels so that its rows
        // are bound; only the cards that fit in that height become children, while titles reads
        // every item.
        rv.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(8000, View.MeasureSpec.EXACTLY));
        rv.layout(0, 0, 1080, 8000);
        List<View> cards = new ArrayList<>();
        for (int i = 0; i < rv.getChildCount(); i++) {
            cards.add(rv.getChildAt(i));
        }
        return cards;
    }

    /** The titles of the notes the page's list holds, in order. */
    static List<String> titles(View page) {
        List<String> titles = new ArrayList<>();
        RecyclerView rv = page.findViewById(R.id.recycler_view);
        // Reads the adapter's data rather than views, so it also counts items below the laid-out
        // height.
        for (Note note : ((NoteAdapter) rv.getAdapter()).getAllData()) {
            titles.add(note.getTitle());
        }
        return titles;
    }

    static View card(View page, String title) {
        for (View card : cards(page)) {
            if (title.equals(text(card, R.id.tv_note_title))) {
                return card;
            }
        }
        // A missing title fails with the page's current titles, showing what the list held
        // instead.
        throw new AssertionError("no card " + title + " in " + titles(page));
    }

    static String text(View v, int id) {
        // The view with this id must be a TextView; its text is copied out as a String.
        return ((TextView) v.findViewById(id)).getText().toString();
    }

}
