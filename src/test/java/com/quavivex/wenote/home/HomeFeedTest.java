/*
 * Seeds the test server over HTTP with notebooks and notes by another user, starts the Home tabs
 * in Robolectric and reads what each page's list holds. The first test logs in as a follower of
 * the author and copies the profile's channels from the server's answer into the app. It then
 * checks the Following and Recommended lists, one card's fields, refresh, load-more and the
 * channel page at index 3. The second stays logged out and fakes a recent location plus a geocoder
 * placing it in Beijing. It checks that a fourth page appears listing only the Beijing author's
 * note, and that no draft shows anywhere.
 */
package com.quavivex.wenote.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.view.View;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.quavivex.wenote.R;
import com.quavivex.wenote.activity.WenoteMainTabActivity;
import com.quavivex.wenote.application.WenoteApplication;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;

import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.time.Duration;
import java.util.Collections;
import java.util.List;

/** J5: the Following, Recommended, channel and city tabs of Home list the server's notes. */
public class HomeFeedTest extends HomeTestCase {

    @Test
    public void followingRecommendedAndChannelTabsListTheServersNotesAndPage() throws Exception {
        JSONObject author = signUp("13913000001");
        String at = author.getString("jwt");
        note(at, notebook(at, 1, 0), "J5 较早的笔记");
        // The pause puts over a second between this note and every note posted after it, and the
        // test expects it to sort behind them and show up only after loading more.
        Thread.sleep(1100);
        long filler = notebook(at, 0, 0);
        // Fifty filler notes are posted ahead of the older note, so Recommended's first page ends
        // before reaching it; the channel page is later checked not to show them.
        for (int i = 0; i < 50; i++) {
            note(at, filler, "J5 填充 " + i);
        }
        long maths = notebook(at, 3, 2);
        note(at, maths, "J5 高中函数");
        String vt = logIn("13913000002");
        long me = WenoteApplication.getInstance().getProfile().getId();
        http("POST", "/follows", vt, "followee=" + author.getJSONObject("user").getLongValue("id"));
        // The server's answer to the channels update becomes the app's profile before Home starts,
        // so Home reads the updated channels from it.
        WenoteApplication.getInstance().setProfile(JSON.parseObject(http("PUT", "/profiles/" + me, vt, "channels=15"),
                com.quavivex.wenote.model.Profile.class));

        WenoteMainTabActivity activity = startHome();
        View following = page(activity, 0);
        waitFor(() -> titles(following).contains("J5 高中函数"));
        View recommended = page(activity, 1);
        waitFor(() -> titles(recommended).contains("J5 高中函数"));
        View card = card(recommended, "J5 高中函数");
        // The author line shows the masked phone, and the notebook line is the fixed notebook
        // title followed by the separator with nothing after it.
        assertEquals("用户 139****0001", text(card, R.id.tv_author_name));
        assertEquals("笔记本 | ", text(card, R.id.tv_notebook_title));
        assertEquals("刚刚", text(card, R.id.tv_update_time));
        // The note has exactly one uploaded page, so only the first page slot is visible and the
        // second keeps its space but is hidden.
        assertEquals(View.VISIBLE, card.findViewById(R.id.ll_page_1).getVisibility());
        assertEquals(View.INVISIBLE, card.findViewById(R.id.ll_page_2).getVisibility());
        assertEquals("", text(card, R.id.tv_like_count));
        // The newer notes fill the first page, so the note posted before the pause is not yet in
        // the list.
        assertFalse(titles(recommended).contains("J5 较早的笔记"));

        // pull to refresh brings a new note; loading more brings the older one
        note(at, maths, "J5 新的函数笔记");
        SmartRefreshLayout refresh = recommended.findViewById(R.id.refreshLayout);
        // Refreshing reloads from the top; the note posted just now must then lead the list.
        refresh.autoRefresh();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        waitFor(() -> titles(recommended).get(0).equals("J5 新的函数笔记"));
        // Loading more appends the next page, which is where the older note sits.
        refresh.autoLoadMore();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        waitFor(() -> titles(recommended).contains("J5 较早的笔记"));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        // A further refresh follows with nothing posted since the last one, and the test expects
        // the no-more-notes toast.
        refresh.autoRefresh();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        waitFor(() -> "无更多笔记".equals(ShadowToast.getTextOfLatestToast()));

        // With the channels set, Home has four pages, and index 3 is the channel page read next.
        assertEquals(4, pager(activity).getAdapter().getCount());
        View channel = page(activity, 3);
        waitFor(() -> titles(channel).contains("J5 新的函数笔记"));
        // The channel page holds the note from the notebook made with level 3 and subject 2, but
        // not a filler note from the one made with level 0 and subject 0.
        assertFalse(titles(channel).contains("J5 填充 1"));
    }

    /** The device's geocoder: this place is in Beijing. */
    @Implements(Geocoder.class)
    public static class BeijingGeocoder {
        /**
         * Reports the geocoder as available, so the code under test may call it.
         */
        @Implementation
        protected static boolean isPresent() {
            return true;
        }

        /**
         * Any coordinates resolve to one address whose locality is Beijing; the requested maximum
         * is ignored.
         */
        @Implementation
        protected List<Address> getFromLocation(double latitude, double longitude, int max) {
            Address address = new Address(java.util.Locale.CHINA);
            address.setLocality("北京市");
            return Collections.singletonList(address);
        }
    }

    /**
     * Nobody logs in during this test, so Home runs logged out, with the Beijing geocoder shadow
     * installed.
     */
    @Test
    @Config(shadows = BeijingGeocoder.class)
    public void loggedOutRecommendedListsAllNotesAndTheCityTabFollowsTheLocation() throws Exception {
        JSONObject author = signUp("13913000003");
        String at = author.getString("jwt");
        // The author's profile id comes from the sign-up answer's profile object; the city set
        // here matches the locality the geocoder returns.
        http("PUT", "/profiles/" + author.getJSONObject("_userProfile").getLongValue("id"), at, "city=" + enc("北京"));
        long book = notebook(at, 0, 0);
        note(at, book, "J5 北京的笔记");
        String other = signUp("13913000004").getString("jwt");
        note(other, notebook(other, 0, 0), "J5 别处的笔记");
        // A draft with status 0 is posted without any page; neither list may show it.
        http("POST", "/notes", at, "title=" + enc("J5 北京的草稿") + "&book_id=" + book + "&status=0&progress=1");
        // Location permissions are granted and a fresh fix is stored for the network provider, so
        // a last-known-location lookup there finds it.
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
        // The fourth page is not assumed at start; the test waits for the page count to reach
        // four.
        waitFor(() -> pager(activity).getAdapter().getCount() == 4);
        View city = page(activity, 3);
        waitFor(() -> titles(city).contains("J5 北京的笔记"));
        assertFalse(titles(city).contains("J5 别处的笔记"));
        assertFalse(titles(city).contains("J5 北京的草稿") || titles(recommended).contains("J5 北京的草稿"));
    }
}
