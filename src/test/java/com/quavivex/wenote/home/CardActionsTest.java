/*
 * Checks the four actions on a feed card for a note written by another user. The author signs up
 * over http and writes the note; the reader logs in through the app and opens Home, whose page 1
 * lists the note. Each tap is followed by settle, then waitFor polls the card's text, and the note
 * or follow is read back from the server. Undoing a favourite or a follow needs a confirmation
 * dialog, while likes do not. A logged-out tap starts LoginActivity instead.
 */
package com.quavivex.wenote.home;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.view.View;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.quavivex.wenote.R;
import com.quavivex.wenote.activity.LoginActivity;
import com.quavivex.wenote.activity.WenoteMainTabActivity;
import com.quavivex.wenote.application.WenoteApplication;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

/** J8: like, favourite, follow and share from a feed card, on the server and on the card. */
public class CardActionsTest extends HomeTestCase {

    /**
     * Each test sets this field to the feed page before any card lookup.
     */
    View feed;

    View card() {
        // The card is found again by title on every call, so the view read is the one currently
        // bound.
        return card(feed, "J8 物理笔记");
    }

    void click(int id) throws Exception {
        card().findViewById(id).performClick();
        settle();
    }

    JSONObject note(long id, String token) throws Exception {
        return JSON.parseObject(http("GET", "/notes/" + id, token, null));
    }

    @Test
    public void likeFavouriteFollowAndShareToggleOnTheServerAndTheCard() throws Exception {
        JSONObject author = signUp("13913000031");
        // The author's token, from the jwt in the signup reply.
        String at = author.getString("jwt");
        long authorId = author.getJSONObject("user").getLongValue("id");
        long id = note(at, notebook(at, 0, 0), "J8 物理笔记");
        String token = logIn("13913000032");
        WenoteMainTabActivity home = startHome();
        feed = page(home, 1);
        waitFor(() -> titles(feed).contains("J8 物理笔记"));

        click(R.id.iv_icon_like);
        waitFor(() -> text(card(), R.id.tv_like_count).equals("1"));
        assertEquals(1, note(id, token).getIntValue("_like_count"));
        click(R.id.iv_icon_like);
        // A count of zero is shown as empty text, not as "0".
        waitFor(() -> text(card(), R.id.tv_like_count).equals(""));
        assertEquals(0, note(id, token).getIntValue("_like_count"));

        click(R.id.ll_favorite);
        waitFor(() -> text(card(), R.id.tv_favorite_count).equals("1"));
        assertEquals(true, note(id, token).getBooleanValue("_favorited"));
        click(R.id.ll_favorite);
        Dialog confirm = ShadowDialog.getLatestDialog();
        // Removing a favourite asks first, so the dialog's positive button has to be pressed.
        confirm.findViewById(R.id.tvAlertDialogPositive).performClick();
        waitFor(() -> text(card(), R.id.tv_favorite_count).equals(""));
        assertEquals(false, note(id, token).getBooleanValue("_favorited"));

        click(R.id.tv_author_follow);
        waitFor(() -> text(card(), R.id.tv_author_follow).equals("已关注"));
        // http fails on any code of 400 or more, so this proves the follow exists on the server.
        http("GET", "/follows/" + authorId, token, null);
        click(R.id.tv_author_follow);
        ShadowDialog.getLatestDialog().findViewById(R.id.tvAlertDialogPositive).performClick();
        waitFor(() -> text(card(), R.id.tv_author_follow).equals("+ 关注"));
        // After the confirmed unfollow, the reader's follow list on the server is empty.
        assertEquals("[]", http("GET", "/follows?user=" + WenoteApplication.getInstance().getCurrentUserId(), token, null));

        // Sharing needs no confirmation and raises the share count to 1.
        click(R.id.ll_share);
        waitFor(() -> text(card(), R.id.tv_share_count).equals("1"));
        assertEquals(1, note(id, token).getIntValue("_shared_count"));
    }

    @Test
    public void cardActionsLoggedOutOpenLogin() throws Exception {
        String at = signUp("13913000033").getString("jwt");
        note(at, notebook(at, 0, 0), "J8 物理笔记");
        WenoteMainTabActivity home = startHome();
        feed = page(home, 1);
        waitFor(() -> titles(feed).contains("J8 物理笔记"));
        // Share is not in this loop. Each tap's started screen is taken off the queue straight
        // away, so every check sees only its own tap.
        for (int id : new int[]{R.id.iv_icon_like, R.id.ll_favorite, R.id.tv_author_follow}) {
            click(id);
            assertEquals(LoginActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
        }
    }
}
