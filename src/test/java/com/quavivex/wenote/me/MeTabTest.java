/*
 * Builds a user on the server with a nickname and school, one follower, and one notebook holding
 * one note, then opens the main tab screen on its fourth bottom tab. The test checks that the tab
 * shows the nickname, the follower count and the notebook with its note title. It then checks that
 * a click on the notebook row starts the notebook screen, and a click on the row's first image
 * starts the note screen, each with the matching id. Setup goes through the base classes' HTTP
 * helpers, and the tab loads its data later, so the test waits for the notebook title before
 * asserting.
 */
package com.quavivex.wenote.me;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.quavivex.wenote.R;
import com.quavivex.wenote.activity.NoteActivity;
import com.quavivex.wenote.activity.NotebookActivity;
import com.quavivex.wenote.activity.WenoteMainTabActivity;
import com.quavivex.wenote.application.WenoteApplication;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

/** J23: the Me tab of the main screen. */
public class MeTabTest extends MeTestCase {

    @Test
    public void meTabShowsProfileCountsAndNotebooksAndOpensThem() throws Exception {
        // The second account is signed up before logIn, so the current user id read below belongs
        // to the logged-in account and not to the follower.
        String other = signUp("13978000002").getString("jwt");
        String token = logIn("13978000001");
        long uid = WenoteApplication.getInstance().getCurrentUserId();
        http("PUT", "/profiles/" + uid, token, "nickname=" + enc("小明") + "&school=" + enc("北大"));
        // The other account's token follows uid, which produces the follower count of one checked
        // below.
        http("POST", "/follows", other, "followee=" + uid);
        JSONObject book = JSON.parseObject(http("POST", "/notebooks", token, "title=" + enc("数学笔记本")));
        JSONObject note = JSON.parseObject(http("POST", "/notes", token, "title=" + enc("函数") + "&book_id=" + book.getLongValue("id") + "&status=1&progress=1"));

        Activity main = start(WenoteMainTabActivity.createIntent(RuntimeEnvironment.getApplication()));
        click(main.findViewById(R.id.llBottomTabTab4));
        View root = main.getWindow().getDecorView();
        // The wait ends once the notebook title is drawn, and the nickname and count checks rely
        // on the profile having arrived by then as well.
        waitFor(() -> findText(root, "数学笔记本") != null);
        assertEquals("小明", ((TextView) main.findViewById(R.id.nickname)).getText().toString());
        // The count text carries a leading space, so one follow reads " 1".
        assertEquals(" 1", ((TextView) main.findViewById(R.id.tv_option_3)).getText().toString());
        assertNotNull(findText(root, "函数"));

        // row() climbs from the title's text view to the RecyclerView's child, so the click lands
        // on the row itself.
        click(row(root, "数学笔记本"));
        // getNextStartedActivity removes the intent it returns, so the later call sees only the
        // screen started by the image click.
        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals(NotebookActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(book.getLongValue("id"), next.getLongExtra("INTENT_ID", 0));
        click(row(root, "数学笔记本").findViewById(R.id.iv_image_1));
        next = shadowOf(main).getNextStartedActivity();
        assertEquals(NoteActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(note.getLongValue("id"), next.getLongExtra("INTENT_ID", 0));
    }
}
