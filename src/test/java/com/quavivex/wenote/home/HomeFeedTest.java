package com.quavivex.wenote.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.quavivex.wenote.AppTestCase;
import com.quavivex.wenote.R;
import com.quavivex.wenote.activity.WenoteMainTabActivity;
import com.quavivex.wenote.adapter.WeBaseFragmentAdapter;
import com.quavivex.wenote.application.WenoteApplication;
import com.quavivex.wenote.fragment.HomeTabFragment;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.io.ByteArrayOutputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.List;

@RunWith(ServerFirstRunner.class)
/** J5: the Following, Recommended, channel and city tabs of Home list the server's notes. */
public class HomeFeedTest extends AppTestCase {

    static final byte[] PNG = Base64.getDecoder().decode("iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAYAAAAfFcSJAAAADUlEQVR42mP8z8BQDwAEhQGAhKmMIQAAAABJRU5ErkJggg==");

    /** A notebook of the author's (level, subject) on the server; returns its id. */
    static long notebook(String token, int level, int subject) throws Exception {
        return JSON.parseObject(http("POST", "/notebooks", token, "title=" + enc("笔记本") + "&description=no-description&revised_at=0&level="
                + level + "&grade=0&subject=" + subject)).getLongValue("id");
    }

    /** Posts a published note with one page image, as the app's uploader does; returns its id. */
    static long note(String token, long book, String title) throws Exception {
        long id = JSON.parseObject(http("POST", "/notes", token, "title=" + enc(title) + "&description=no-description&book_id=" + book
                + "&order=10000&status=1&price=0&preview_pages=0&page_orders=p.png&progress=0")).getLongValue("id");
        if (title.contains("填充")) {
            http("PUT", "/notes/" + id, token, "progress=1");
            return id;
        }
        String boundary = "b0undary";
        HttpURLConnection c = (HttpURLConnection) new URL(baseUrl() + "/upload").openConnection();
        c.setRequestMethod("POST");
        c.setRequestProperty("Authorization", "Bearer " + token);
        c.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);
        c.setDoOutput(true);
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
        assertEquals(200, c.getResponseCode());
        http("PUT", "/notes/" + id, token, "progress=1");
        return id;
    }

    static WenoteMainTabActivity startHome() {
        return Robolectric.buildActivity(WenoteMainTabActivity.class,
                WenoteMainTabActivity.createIntent(WenoteApplication.getInstance())).setup().get();
    }

    static ViewPager pager(WenoteMainTabActivity activity) {
        return activity.findViewById(R.id.viewPager);
    }

    /** The page of the Home tab at index, shown. */
    static View page(WenoteMainTabActivity activity, int index) {
        ViewPager pager = pager(activity);
        pager.setCurrentItem(index, false);
        shadowOf(Looper.getMainLooper()).idle();
        return ((WeBaseFragmentAdapter) pager.getAdapter()).getItem(index).getView();
    }

    /** The note cards the page shows, laid out: one TextView per card title, in order. */
    static List<View> cards(View page) {
        RecyclerView rv = page.findViewById(R.id.recycler_view);
        rv.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(60000, View.MeasureSpec.EXACTLY));
        rv.layout(0, 0, 1080, 60000);
        List<View> cards = new ArrayList<>();
        for (int i = 0; i < rv.getChildCount(); i++) {
            cards.add(rv.getChildAt(i));
        }
        return cards;
    }

    static List<String> titles(View page) {
        List<String> titles = new ArrayList<>();
        for (View card : cards(page)) {
            titles.add(text(card, R.id.tv_note_title));
        }
        return titles;
    }

    static View card(View page, String title) {
        for (View card : cards(page)) {
            if (title.equals(text(card, R.id.tv_note_title))) {
                return card;
            }
        }
        throw new AssertionError("no card " + title + " in " + titles(page));
    }

    static String text(View v, int id) {
        return ((TextView) v.findViewById(id)).getText().toString();
    }

    @Test
    public void followingRecommendedAndChannelTabsListTheServersNotesAndPage() throws Exception {
        org.robolectric.shadows.ShadowLog.stream = System.out;
        JSONObject author = signUp("13913000001");
        String at = author.getString("jwt");
        long older = note(at, notebook(at, 1, 0), "J5 较早的笔记");
        Thread.sleep(1100);
        long filler = notebook(at, 0, 0);
        for (int i = 0; i < 50; i++) {
            note(at, filler, "J5 填充 " + i);
        }
        long maths = notebook(at, 3, 2);
        note(at, maths, "J5 高中函数");
        String vt = logIn("13913000002");
        long me = WenoteApplication.getInstance().getProfile().getId();
        http("POST", "/follows", vt, "followee=" + author.getJSONObject("user").getLongValue("id"));
        WenoteApplication.getInstance().setProfile(JSON.parseObject(http("PUT", "/profiles/" + me, vt, "channels=15"),
                com.quavivex.wenote.model.Profile.class));

        WenoteMainTabActivity activity = startHome();
        View following = page(activity, 0);
        waitFor(() -> titles(following).contains("J5 高中函数"));
        View recommended = page(activity, 1);
        waitFor(() -> titles(recommended).contains("J5 高中函数"));
        View card = card(recommended, "J5 高中函数");
        assertEquals("用户 139****0001", text(card, R.id.tv_author_name));
        assertEquals(View.VISIBLE, card.findViewById(R.id.ll_page_1).getVisibility());
        assertEquals(View.INVISIBLE, card.findViewById(R.id.ll_page_2).getVisibility());
        assertEquals("", text(card, R.id.tv_like_count));
        assertFalse(titles(recommended).contains("J5 较早的笔记"));

        // pull to refresh brings a new note; loading more brings the older one
        note(at, maths, "J5 新的函数笔记");
        SmartRefreshLayout refresh = recommended.findViewById(R.id.refreshLayout);
        refresh.autoRefresh();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        waitFor(() -> titles(recommended).get(0).equals("J5 新的函数笔记"));
        refresh.autoLoadMore();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        waitFor(() -> titles(recommended).contains("J5 较早的笔记"));

        assertEquals(4, pager(activity).getAdapter().getCount());
        View channel = page(activity, 3);
        waitFor(() -> titles(channel).contains("J5 新的函数笔记"));
        assertFalse(titles(channel).contains("J5 填充 1"));
    }

    /** The device's geocoder: this place is in Beijing. */
    @Implements(Geocoder.class)
    public static class BeijingGeocoder {
        @Implementation
        protected static boolean isPresent() {
            return true;
        }

        @Implementation
        protected List<Address> getFromLocation(double latitude, double longitude, int max) {
            Address address = new Address(java.util.Locale.CHINA);
            address.setLocality("北京市");
            return Collections.singletonList(address);
        }
    }

    @Test
    @Config(shadows = BeijingGeocoder.class)
    public void loggedOutRecommendedListsAllNotesAndTheCityTabFollowsTheLocation() throws Exception {
        JSONObject author = signUp("13913000003");
        String at = author.getString("jwt");
        http("PUT", "/profiles/" + author.getJSONObject("_userProfile").getLongValue("id"), at, "city=" + enc("北京"));
        long book = notebook(at, 0, 0);
        note(at, book, "J5 北京的笔记");
        String other = signUp("13913000004").getString("jwt");
        note(other, notebook(other, 0, 0), "J5 别处的笔记");
        shadowOf(WenoteApplication.getInstance()).grantPermissions(android.Manifest.permission.ACCESS_FINE_LOCATION,
                android.Manifest.permission.ACCESS_COARSE_LOCATION);
        LocationManager lm = (LocationManager) WenoteApplication.getInstance().getSystemService(Context.LOCATION_SERVICE);
        Location here = new Location(LocationManager.NETWORK_PROVIDER);
        here.setLatitude(39.9);
        here.setLongitude(116.4);
        here.setTime(System.currentTimeMillis());
        shadowOf(lm).setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
        shadowOf(lm).setLastKnownLocation(LocationManager.NETWORK_PROVIDER, here);

        WenoteMainTabActivity activity = startHome();
        View recommended = page(activity, 1);
        waitFor(() -> titles(recommended).contains("J5 北京的笔记") && titles(recommended).contains("J5 别处的笔记"));
        waitFor(() -> pager(activity).getAdapter().getCount() == 4);
        View city = page(activity, 3);
        waitFor(() -> titles(city).contains("J5 北京的笔记"));
        assertFalse(titles(city).contains("J5 别处的笔记"));
    }
}
