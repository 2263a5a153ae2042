/*
 * Checks that push messages arriving as broadcasts are kept per user and listed on the message tab
 * of the main screen. push builds the broadcast the receiver expects and idles the looper so it is
 * handled at once. The test sends one message as one user and two as another. It then opens the
 * third bottom tab and finds MessageTabFragment. Once the list holds the second user's two rows,
 * it lays the list out and taps each row to check which screen and id each row starts.
 */
package com.quavivex.wenote.settings;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.alibaba.sdk.android.push.MessageReceiver;
import com.quavivex.wenote.R;
import com.quavivex.wenote.activity.AnswerActivity;
import com.quavivex.wenote.activity.NoteActivity;
import com.quavivex.wenote.activity.WenoteMainTabActivity;
import com.quavivex.wenote.fragment.MessageTabFragment;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

public class MessagesTest extends ScreenTestCase {

    /** Delivers a push message to the app as the push channel does: a broadcast that its receiver gets. */
    private static void push(String pushId, String title, String summary, int type, long recordId) {
        // The intent is limited to the app's own package. Its content is JSON whose data field is
        // itself a JSON string, with escaped quotes, holding created_at. messageType is sent as a
        // quoted string, while recordId is a bare number.
        Intent intent = new Intent(MessageReceiver.ACTION_MESSAGE).setPackage(RuntimeEnvironment.getApplication().getPackageName())
                .putExtra(MessageReceiver.EXTRA_MESSAGE_ID, pushId)
                .putExtra(MessageReceiver.EXTRA_CONTENT, String.format("{\"title\":\"%s\",\"summary\":\"%s\",\"messageType\":\"%d\","
                        + "\"recordId\":%d,\"data\":\"{\\\"created_at\\\":\\\"2019-05-04T08:09:10.123Z\\\"}\"}", title, summary, type, recordId));
        RuntimeEnvironment.getApplication().sendBroadcast(intent);
        // Idling the main looper delivers the broadcast before the next push or login.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** J22: the pushes delivered to the logged-in user are listed newest first; a row opens its note (20) or answer (21). */
    @Test
    public void messagesListedAndOpened() throws Exception {
        logIn("13919000012");
        // This message belongs to another user; the later count of 2 for the second user shows it
        // is kept out of that list.
        push("1", "别人的", "不是我的", 20, 43);
        logIn("13919000011");
        push("2", "新笔记", "你关注的人发布了笔记", 20, 41);
        push("3", "新回答", "你的问题有了新回答", 21, 52);

        WenoteMainTabActivity main = open(WenoteMainTabActivity.createIntent(RuntimeEnvironment.getApplication()));
        main.findViewById(R.id.llBottomTabTab3).performClick();
        settle();
        MessageTabFragment tab = null;
        // The loop keeps the last MessageTabFragment among the manager's fragments. If there were
        // none, tab would stay null and the next line would throw.
        for (Fragment f : main.getSupportFragmentManager().getFragments()) {
            tab = f instanceof MessageTabFragment ? (MessageTabFragment) f : tab;
        }
        final RecyclerView list = tab.getView().findViewById(R.id.recyclerView);
        // The adapter is filled asynchronously, so the test waits until it exists with both rows.
        // laidOut then creates the row views that getChildAt reads.
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getItemCount() == 2);
        laidOut(list);

        // Row 0 is the answer pushed last, since the list runs newest first. Type 21 starts
        // AnswerActivity with recordId 52 as INTENT_ID.
        View answerRow = list.getChildAt(0);
        assertEquals("新回答", text(answerRow, R.id.tv_msg_content_title));
        assertEquals("你的问题有了新回答", text(answerRow, R.id.tv_msg_content_info));
        answerRow.performClick();
        Intent answer = shadowOf(main).getNextStartedActivity();
        assertEquals(AnswerActivity.class.getName(), answer.getComponent().getClassName());
        assertEquals(52, answer.getLongExtra("INTENT_ID", 0));

        // Row 1 is the type 20 message, which starts NoteActivity with recordId 41.
        list.getChildAt(1).performClick();
        Intent note = shadowOf(main).getNextStartedActivity();
        assertEquals(NoteActivity.class.getName(), note.getComponent().getClassName());
        assertEquals(41, note.getLongExtra("INTENT_ID", 0));
    }
}
