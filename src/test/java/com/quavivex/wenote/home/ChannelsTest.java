/*
 * Tests the editing of a logged-in user's Home channels. The reader's profile is given one channel
 * by a PUT to the server, and Home shows that channel's notes on page 3. ChannelActivity then adds
 * two channels, deletes the first and drags one to the front, with the drag done through
 * ItemTouchHelper's callback. Finishing the screen saves the order to the profile, which is polled
 * over http. The result is then handed back to Home by hand, and Home rebuilds its tabs. A
 * logged-out tap on the edit icon opens LoginActivity.
 */
package com.quavivex.wenote.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.quavivex.wenote.R;
import com.quavivex.wenote.activity.ChannelActivity;
import com.quavivex.wenote.activity.LoginActivity;
import com.quavivex.wenote.activity.WenoteMainTabActivity;
import com.quavivex.wenote.application.WenoteApplication;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.ArrayList;
import java.util.List;

/** J6: the user's Home channels added, removed and ordered, saved to the profile and shown as tabs that list their own notes. */
public class ChannelsTest extends HomeTestCase {

    static RecyclerView grid(Activity a) {
        // The grid is measured and laid out at 1080 by 20000 so every cell is a child and none is
        // off screen. This lets searches over getChildAt see every channel.
        RecyclerView rv = a.findViewById(R.id.recyclerView);
        rv.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(20000, View.MeasureSpec.EXACTLY));
        rv.layout(0, 0, 1080, 20000);
        return rv;
    }

    /** The grid's channel cell named so. */
    static RecyclerView.ViewHolder cell(Activity a, String name) {
        // Layout runs again on every lookup, so cells added or removed by earlier clicks are seen.
        RecyclerView rv = grid(a);
        for (int i = 0; i < rv.getChildCount(); i++) {
            TextView tv = rv.getChildAt(i).findViewById(R.id.channel_name);
            if (tv != null && name.contentEquals(tv.getText())) {
                return rv.getChildViewHolder(rv.getChildAt(i));
            }
        }
        throw new AssertionError("no channel " + name);
    }

    /**
     * Collects the text of every TextView under v, depth first in child order; here it reads the
     * tab titles.
     */
    static List<String> texts(View v, List<String> out) {
        if (v instanceof TextView) {
            out.add(((TextView) v).getText().toString());
        } else if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                texts(((ViewGroup) v).getChildAt(i), out);
            }
        }
        return out;
    }

    @Test
    public void channelsAddedRemovedOrderedSavedAndShownAsTabs() throws Exception {
        String at = signUp("13913000012").getString("jwt");
        // The author writes one note in each of two notebooks whose level arguments differ, so
        // each note belongs to a different channel's tab.
        note(at, notebook(at, 2, 0), "J6 初中笔记");
        note(at, notebook(at, 1, 2), "J6 数学笔记");
        String token = logIn("13913000011");
        long me = WenoteApplication.getInstance().getProfile().getId();
        // The server's PUT reply is stored as the app's profile, so Home starts with that single
        // channel after the fixed tabs.
        WenoteApplication.getInstance().setProfile(JSON.parseObject(http("PUT", "/profiles/" + me, token, "channels=2"),
                com.quavivex.wenote.model.Profile.class));
        WenoteMainTabActivity home = startHome();
        View juniorTab = page(home, 3);
        waitFor(() -> titles(juniorTab).contains("J6 初中笔记"));
        home.findViewById(R.id.iv_edit_channel).performClick();
        Intent intent = shadowOf(home).getNextStartedActivity();
        assertEquals(ChannelActivity.class.getName(), intent.getComponent().getClassName());
        ChannelActivity channels = Robolectric.buildActivity(ChannelActivity.class, intent).setup().get();
        waitFor(() -> ((RecyclerView) channels.findViewById(R.id.recyclerView)).getAdapter() != null);

        // Tapping a cell's name adds that channel. Tab 2 then lists the cell for 数学, and the
        // delete icon removes 初中.
        cell(channels, "高中").itemView.findViewById(R.id.channel_name).performClick();
        grid(channels).findViewById(R.id.tv_channel_tab_2).performClick();
        cell(channels, "数学").itemView.findViewById(R.id.channel_name).performClick();
        cell(channels, "初中").itemView.findViewById(R.id.channel_delete).performClick();
        // dragging 数学 onto 高中 puts it first
        ItemTouchHelper.Callback drag = null;
        RecyclerView rv = grid(channels);
        for (int i = 0; i < rv.getItemDecorationCount(); i++) {
            if (rv.getItemDecorationAt(i) instanceof ItemTouchHelper) {
                java.lang.reflect.Field f = ItemTouchHelper.class.getDeclaredField("mCallback");
                f.setAccessible(true);
                drag = (ItemTouchHelper.Callback) f.get(rv.getItemDecorationAt(i));
            }
        }
        // The add and remove animations must end before onMove, so positions are final.
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1));
        // onMove returns true only when it accepts moving 数学 into 高中's place.
        assertTrue(drag.onMove(rv, cell(channels, "数学"), cell(channels, "高中")));
        channels.finish();
        // Finishing the screen saves the channels, and the save replies on a worker thread, so the
        // profile is polled until the new first channel appears.
        waitFor(() -> http("GET", "/profiles?uid=" + me, token, null).contains("\"_channels\":[{\"id\":7"));
        assertEquals("[7, 3]", JSON.parseArray(http("GET", "/profiles?uid=" + me, token, null)).getJSONObject(0)
                .getJSONArray("_channels").stream().map(c -> ((com.alibaba.fastjson.JSONObject) c).getLong("id")).collect(java.util.stream.Collectors.toList()).toString());

        // The screen was finished by hand, so its result is passed to Home here, and Home rebuilds
        // its pager.
        shadowOf(home).receiveResult(intent, Activity.RESULT_OK, shadowOf(channels).getResultIntent());
        settle();
        // Three fixed tabs plus the two saved channels make 5 pages.
        assertEquals(5, pager(home).getAdapter().getCount());
        List<String> tabs = texts(home.findViewById(R.id.magic_indicator), new ArrayList<>());
        assertEquals("[关注, 推荐, 问答, 数学, 高中]", tabs.toString());
        // 数学 now stands where 初中 stood
        View mathsTab = page(home, 3);
        // Page 3 now lists the 数学 note and no longer lists the 初中 one.
        waitFor(() -> titles(mathsTab).contains("J6 数学笔记"));
        assertFalse(titles(mathsTab).contains("J6 初中笔记"));
    }

    @Test
    public void editingChannelsLoggedOutOpensLogin() throws Exception {
        WenoteMainTabActivity home = startHome();
        home.findViewById(R.id.iv_edit_channel).performClick();
        // Logged out, the edit icon starts LoginActivity instead of ChannelActivity.
        assertEquals(LoginActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
    }
}
