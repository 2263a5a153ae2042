/*
 * Checks the screens that list follows, followers and all users, and another user's profile,
 * against the test server. Each test registers the other users through the server with user, logs
 * in as the app's user, then starts the activity and waits for the names to appear. Follow state
 * is read in two ways: from the row's label or the button text, and from the server through
 * follows. follows gives whom the logged-in user follows as a space-separated string of ids.
 */
package com.quavivex.wenote.me;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.quavivex.wenote.R;
import com.quavivex.wenote.activity.AllUsersListActivity;
import com.quavivex.wenote.activity.FollowActivity;
import com.quavivex.wenote.activity.LoginActivity;
import com.quavivex.wenote.activity.UserProfileActivity;
import com.quavivex.wenote.application.WenoteApplication;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** J25 to J27: follows and followers, all users, another user's profile. */
public class FollowTest extends MeTestCase {

    /** Registers a phone with a nickname; returns its id and token. */
    private static JSONObject user(String phone, String nickname) throws Exception {
        JSONObject auth = signUp(phone);
        long id = auth.getJSONObject("user").getLongValue("id");
        // The nickname is set through the server before any screen is opened, so lists show it in
        // place of the masked phone.
        http("PUT", "/profiles/" + id, auth.getString("jwt"), "nickname=" + enc(nickname));
        // The result keeps only the id and the token from the sign-up answer.
        return new JSONObject().fluentPut("id", id).fluentPut("jwt", auth.getString("jwt"));
    }

    private static long me() {
        return WenoteApplication.getInstance().getCurrentUserId();
    }

    /** Whom the user follows, by the server. */
    private static String follows(String token) throws Exception {
        StringBuilder ids = new StringBuilder();
        // The list asked for is always the logged-in app user's, whatever token is passed; an
        // empty list gives an empty string.
        JSONArray list = JSONArray.parseArray(http("GET", "/follows?user=" + me(), token, null));
        for (int i = 0; i < list.size(); i++) {
            // Followee ids are joined in the server's order with a space after each, and the last
            // space is trimmed, so ids 7 and 9 give "7 9".
            ids.append(list.getJSONObject(i).getString("followee")).append(' ');
        }
        return ids.toString().trim();
    }

    private static TextView label(View row, int id) {
        return row.findViewById(id);
    }

    @Test
    public void followsAndFollowersListedEachOpeningItsProfile() throws Exception {
        JSONObject followee = user("13978000022", "大作者");
        JSONObject follower = user("13978000023", "小粉丝");
        String token = logIn("13978000021");
        http("POST", "/follows", token, "followee=" + followee.getLongValue("id"));
        http("POST", "/follows", follower.getString("jwt"), "followee=" + me());

        Activity follow = start(FollowActivity.createIntent(RuntimeEnvironment.getApplication(), 0, 0));
        View root = follow.getWindow().getDecorView();
        // The followee and the follower must both be shown before any of their rows is read.
        waitFor(() -> findText(root, "大作者") != null && findText(root, "小粉丝") != null);
        assertEquals("已关注", label(row(root, "大作者"), R.id.tv_author_follow).getText().toString());

        // Tapping a row's avatar opens that user's profile, carrying the user's id as INTENT_ID.
        click(row(root, "大作者").findViewById(R.id.iv_author_avatar));
        Intent profile = shadowOf(follow).getNextStartedActivity();
        assertEquals(UserProfileActivity.class.getName(), profile.getComponent().getClassName());
        assertEquals(followee.getLongValue("id"), profile.getLongExtra("INTENT_ID", 0));
        click(row(root, "小粉丝").findViewById(R.id.iv_author_avatar));
        assertEquals(follower.getLongValue("id"), shadowOf(follow).getNextStartedActivity().getLongExtra("INTENT_ID", 0));

        // Following a follower back from his row.
        click(label(row(root, "小粉丝"), R.id.tv_author_follow));
        // The label changes only after the server call, so the test waits for it; the server then
        // lists the followee first and the follower second.
        waitFor(() -> "已关注".contentEquals(label(row(root, "小粉丝"), R.id.tv_author_follow).getText()));
        assertEquals(followee.getString("id") + " " + follower.getString("id"), follows(token));
    }

    @Test
    public void allUsersAreListedAndEachFollowedOrUnfollowed() throws Exception {
        JSONObject other = user("13978000032", "路人");
        String token = logIn("13978000031");
        Activity all = start(AllUsersListActivity.createIntent(RuntimeEnvironment.getApplication(), 0));
        ListView list = all.findViewById(R.id.lvBaseList);
        // The test waits until the list holds more than one user, since at least the other user
        // and the app user exist.
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() > 1);
        // Scrolling to the second-to-last row and settling gives the rows near the end views, so
        // findText can reach them.
        list.setSelection(list.getAdapter().getCount() - 2);
        settle();
        View root = all.getWindow().getDecorView();
        // findListRow needs the name to be shown inside a row of the ListView.
        TextView button = findListRow(root, "用户 139****0032").findViewById(R.id.tv_author_follow);
        waitFor(() -> "+ 关注".contentEquals(button.getText()));
        // The user's own row offers nothing to follow.
        TextView mine = findListRow(root, "用户 139****0031").findViewById(R.id.tv_author_follow);
        // The app user's own row shows a single space where the follow label would be.
        waitFor(() -> " ".contentEquals(mine.getText()));

        click(button);
        waitFor(() -> "已关注".contentEquals(button.getText()));
        assertEquals(other.getString("id"), follows(token));
        // A second tap here unfollows with no confirmation dialog.
        click(button);
        waitFor(() -> "+ 关注".contentEquals(button.getText()));
        assertEquals("", follows(token));
    }

    @Test
    public void anotherUsersProfileAndNotebooksFollowedOnlyAfterLogin() throws Exception {
        JSONObject author = user("13978000042", "作者");
        // The author gets a notebook holding one published, finished note and an empty notebook.
        long book = JSONObject.parseObject(http("POST", "/notebooks", author.getString("jwt"), "title=" + enc("物理"))).getLongValue("id");
        http("POST", "/notes", author.getString("jwt"), "title=" + enc("力学") + "&book_id=" + book + "&status=1&progress=1");
        http("POST", "/notebooks", author.getString("jwt"), "title=" + enc("空本"));
        Intent intent = UserProfileActivity.createIntent(RuntimeEnvironment.getApplication(), author.getLongValue("id"));

        Activity guest = start(intent);
        View root = guest.getWindow().getDecorView();
        // Logged out, the profile still loads the author's note and its notebook, but the empty
        // notebook is not listed.
        waitFor(() -> findText(root, "力学") != null);
        assertEquals("作者", ((TextView) guest.findViewById(R.id.nickname)).getText().toString());
        assertTrue(findText(root, "物理") != null && findText(root, "空本") == null);
        // Logged out, the follow button leads to the login screen.
        click(guest.findViewById(R.id.btn_option));
        assertEquals(LoginActivity.class.getName(), shadowOf(guest).getNextStartedActivity().getComponent().getClassName());

        String token = logIn("13978000041");
        Activity profile = start(intent);
        Button follow = profile.findViewById(R.id.btn_option);
        waitFor(() -> "+ 关注".contentEquals(follow.getText()));
        click(follow);
        waitFor(() -> "取消关注".contentEquals(follow.getText()));
        assertEquals(author.getString("id"), follows(token));
        // Unfollowing from the profile asks for confirmation, which the positive button gives.
        click(follow);
        ShadowDialog.getLatestDialog().findViewById(R.id.tvAlertDialogPositive).performClick();
        waitFor(() -> "+ 关注".contentEquals(follow.getText()));
        assertEquals("", follows(token));

        // His own profile offers no follow button.
        Activity own = start(UserProfileActivity.createIntent(RuntimeEnvironment.getApplication(), me()));
        // On the user's own profile the button is hidden but keeps its space.
        assertEquals(View.INVISIBLE, own.findViewById(R.id.btn_option).getVisibility());
    }

    private static View findListRow(View root, String text) {
        View row = findText(root, text);
        // The climb stops only at a view whose parent is a ListView, which is the row, so the text
        // must be shown inside one.
        while (!(row.getParent() instanceof ListView)) {
            row = (View) row.getParent();
        }
        return row;
    }
}
