package com.quavivex.wenote.settings;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentValues;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.quavivex.wenote.R;
import com.quavivex.wenote.activity.AnswerActivity;
import com.quavivex.wenote.activity.NoteActivity;
import com.quavivex.wenote.activity.WenoteMainTabActivity;
import com.quavivex.wenote.application.WenoteApplication;
import com.quavivex.wenote.fragment.MessageTabFragment;
import com.quavivex.wenote.store.MetaData;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

public class MessagesTest extends ScreenTestCase {

    /** Stores a push message for the user in the app's push table, as the push receiver would. */
    private static void push(long userId, long pushId, String title, String summary, int type, long recordId) {
        ContentValues values = new ContentValues();
        values.put(MetaData.PushCache.COL_USER_ID, userId);
        values.put(MetaData.PushCache.COL_PUSH_ID, pushId);
        values.put(MetaData.PushCache.COL_CONTENT, String.format("{\"title\":\"%s\",\"summary\":\"%s\",\"messageType\":\"%d\","
                + "\"recordId\":%d,\"data\":\"{\\\"created_at\\\":\\\"2019-05-04T08:09:10.123Z\\\"}\"}", title, summary, type, recordId));
        RuntimeEnvironment.getApplication().getContentResolver().insert(Uri.parse("content://" + MetaData.AUTHORITY + "/push"), values);
    }

    /** J22: the user's push messages are listed newest first; a row opens its note (20) or answer (21). */
    @Test
    public void messagesListedAndOpened() throws Exception {
        logIn("13919000011");
        long me = WenoteApplication.getInstance().getCurrentUserId();
        push(me, 1, "新笔记", "你关注的人发布了笔记", 20, 41);
        push(me, 2, "新回答", "你的问题有了新回答", 21, 52);
        push(me + 100000, 3, "别人的", "不是我的", 20, 43);

        WenoteMainTabActivity main = open(WenoteMainTabActivity.createIntent(RuntimeEnvironment.getApplication()));
        main.findViewById(R.id.llBottomTabTab3).performClick();
        settle();
        MessageTabFragment tab = null;
        for (Fragment f : main.getSupportFragmentManager().getFragments()) {
            tab = f instanceof MessageTabFragment ? (MessageTabFragment) f : tab;
        }
        final RecyclerView list = tab.getView().findViewById(R.id.recyclerView);
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getItemCount() == 2);
        laidOut(list);

        View answerRow = list.getChildAt(0);
        assertEquals("新回答", text(answerRow, R.id.tv_msg_content_title));
        assertEquals("你的问题有了新回答", text(answerRow, R.id.tv_msg_content_info));
        answerRow.performClick();
        Intent answer = shadowOf(main).getNextStartedActivity();
        assertEquals(AnswerActivity.class.getName(), answer.getComponent().getClassName());
        assertEquals(52, answer.getLongExtra("INTENT_ID", 0));

        list.getChildAt(1).performClick();
        Intent note = shadowOf(main).getNextStartedActivity();
        assertEquals(NoteActivity.class.getName(), note.getComponent().getClassName());
        assertEquals(41, note.getLongExtra("INTENT_ID", 0));
    }
}
