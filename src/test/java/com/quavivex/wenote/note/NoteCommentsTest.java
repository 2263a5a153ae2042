/*
 * Checks a note's comment screen reached through the note screen's comment button, which sends
 * logged-out readers to login. commentsOf() starts the note screen and clicks the button on each
 * poll until a screen is started. post() types a comment, submits it and waits for the list to
 * reach an expected row count. The first test lists the author's comment, posts a comment, replies
 * to the author's comment and posts again, then checks the server's parent ids. The second test
 * checks the login gate and that an empty comment is refused and never posted.
 */
package com.quavivex.wenote.note;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.quavivex.wenote.R;
import com.quavivex.wenote.activity.LoginActivity;
import com.quavivex.wenote.activity.NoteActivity;
import com.quavivex.wenote.activity.NoteCommentsActivity;
import com.quavivex.wenote.model.TopicComment;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** J10: a note's comments, from NoteActivity's comment button (login gate). */
public class NoteCommentsTest extends ReadingBase {

    /** Opens the note and presses its comment button until the screen it opens is known. */
    static Intent commentsOf(long noteId) throws Exception {
        NoteActivity note = start(NoteActivity.class, NoteActivity.createIntent(RuntimeEnvironment.getApplication(), noteId));
        // A one-element array lets the lambda hand back the intent it found.
        Intent[] opened = new Intent[1];
        waitFor(() -> {
            // The click is repeated on each poll, since the button may start nothing until the
            // note has loaded.
            click(note, R.id.ll_comments);
            return (opened[0] = next(note)) != null;
        });
        return opened[0];
    }

    static ListView list(Activity activity) {
        return activity.findViewById(R.id.lvBaseList);
    }

    static void post(Activity activity, String text, int expectedRows) throws Exception {
        ((EditText) activity.findViewById(R.id.et_comment_content)).setText(text);
        click(activity, R.id.tv_submit_btn);
        // Waits for an exact count, so the caller passes the total rows expected after the post.
        waitFor(() -> list(activity).getAdapter() != null && list(activity).getAdapter().getCount() == expectedRows);
    }

    private static JSONArray comments(long topicId) throws Exception {
        return JSON.parseArray(http("GET", "/topic-comments?topic_id=" + topicId, null, null));
    }

    @Test
    public void listsCommentsAndPostsACommentAndAReply() throws Exception {
        String author = author("13914000011");
        JSONObject note = postNote(author, "三角函数错题", 0, 0, 1);
        // The note's first topic is the one its comments belong to.
        long topicId = JSON.parseArray(http("GET", "/topics?note_id=" + note.getLong("id"), null, null)).getJSONObject(0).getLongValue("id");
        // parent_id=0 makes the author's comment a top-level one.
        http("POST", "/topic-comments", author, "topic_id=" + topicId + "&parent_id=0&content=" + enc("欢迎提问"));
        logIn("13914000012");

        Intent intent = commentsOf(note.getLongValue("id"));
        assertEquals(NoteCommentsActivity.class.getName(), intent.getComponent().getClassName());
        NoteCommentsActivity comments = start(NoteCommentsActivity.class, intent);
        waitFor(() -> list(comments).getAdapter() != null && list(comments).getAdapter().getCount() == 1);
        assertEquals("1 条评论", text(comments, R.id.tv_topbar_title));

        post(comments, "第三题怎么做？", 2);
        // The list shows the newest comment first.
        assertEquals("第三题怎么做？", ((TopicComment) list(comments).getAdapter().getItem(0)).getContent());

        // Finds the author's comment row, which is at 0 or 1 depending on how the list orders the
        // two.
        int row = "欢迎提问".equals(((TopicComment) list(comments).getAdapter().getItem(0)).getContent()) ? 0 : 1;
        ListView rows = list(comments);
        // Clicking that row makes the next post a reply to it.
        rows.performItemClick(null, row, rows.getAdapter().getItemId(row));
        post(comments, "谢谢老师", 3);
        assertEquals("3 条评论", text(comments, R.id.tv_topbar_title));
        android.view.View newest = rows.getAdapter().getView(0, null, rows);
        // The newest row prefixes the reply with the masked name of the author it answers.
        assertEquals("回复 用户 139****0011: 谢谢老师",
                ((android.widget.TextView) newest.findViewById(R.id.tv_comment_content)).getText().toString());
        // The server lists comments in the order they were made, so index 2 is the reply, and its
        // parent is the author's comment at index 0.
        JSONObject reply = comments(topicId).getJSONObject(2);
        assertEquals("谢谢老师", reply.getString("content"));
        assertEquals(comments(topicId).getJSONObject(0).getString("id"), reply.getString("parent_id"));
        post(comments, "第四题也不会", 4);
        // The reply target does not carry over: the next post is top-level again with parent_id 0.
        assertEquals("0", comments(topicId).getJSONObject(3).getString("parent_id"));
    }

    @Test
    public void refusesAnEmptyCommentAndSendsLoggedOutReadersToLogin() throws Exception {
        long noteId = postNote(author("13914000013"), "化学平衡", 0, 0, 1).getLongValue("id");
        // With no login the comment button starts the login screen.
        assertEquals(LoginActivity.class.getName(), commentsOf(noteId).getComponent().getClassName());

        logIn("13914000014");
        NoteCommentsActivity comments = start(NoteCommentsActivity.class, commentsOf(noteId));
        waitFor(() -> list(comments).getAdapter() != null);
        click(comments, R.id.tv_submit_btn);
        assertEquals("您还没有输入评论内容", ShadowToast.getTextOfLatestToast());
        // settle() lets any post run before the count is read, and zero rows shows nothing was
        // sent.
        settle();
        assertEquals(0, list(comments).getAdapter().getCount());
    }
}
