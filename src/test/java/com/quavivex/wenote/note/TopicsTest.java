/*
 * Has a note's author create the note and two of its topics through the HTTP API. It then logs in
 * a second user and walks from NoteActivity to TopicsListActivity to TopicActivity. There it posts
 * a comment with NoteCommentsTest's helper and checks that the server stored the comment.
 */
package com.quavivex.wenote.note;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.widget.ListView;

import com.alibaba.fastjson.JSON;
import com.quavivex.wenote.R;
import com.quavivex.wenote.activity.NoteActivity;
import com.quavivex.wenote.activity.TopicActivity;
import com.quavivex.wenote.activity.TopicsListActivity;
import com.quavivex.wenote.model.Topic;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

/** J11: a note's topics, and a topic's discussion with a new comment. */
public class TopicsTest extends ReadingBase {

    @Test
    public void listsTheNotesTopicsAndPostsToOnesDiscussion() throws Exception {
        String author = author("13914000021");
        long noteId = postNote(author, "古诗词鉴赏", 0, 0, 2).getLongValue("id");
        // The topics are posted directly to the server as the author, with the titles and contents
        // URL-encoded for the form body.
        http("POST", "/topics", author, "note_id=" + noteId + "&title=" + enc("意象") + "&content=" + enc("说说月亮的意象"));
        http("POST", "/topics", author, "note_id=" + noteId + "&title=" + enc("炼字") + "&content=" + enc("哪个字最传神"));
        // From here on the app acts as a different user, so the screens are exercised as a reader
        // rather than the author.
        logIn("13914000022");

        NoteActivity note = start(NoteActivity.class, NoteActivity.createIntent(RuntimeEnvironment.getApplication(), noteId));
        waitFor(() -> "古诗词鉴赏".equals(text(note, R.id.tv_note_title)));
        Intent[] opened = new Intent[1];
        // The click is repeated inside waitFor until it starts a screen. A one-element array
        // carries the captured intent out of the lambda, because a lambda cannot assign a local
        // variable.
        waitFor(() -> {
            click(note, R.id.ll_topic);
            return (opened[0] = next(note)) != null;
        });
        assertEquals(TopicsListActivity.class.getName(), opened[0].getComponent().getClassName());
        TopicsListActivity topics = start(TopicsListActivity.class, opened[0]);
        ListView list = NoteCommentsTest.list(topics);
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 2);
        // The test does not rely on the order the server returns the two topics in; it picks
        // whichever row holds the first topic's title.
        int row = "意象".equals(((Topic) list.getAdapter().getItem(0)).getTitle()) ? 0 : 1;

        list.performItemClick(null, row, list.getAdapter().getItemId(row));
        Intent topicIntent = next(topics);
        assertEquals(TopicActivity.class.getName(), topicIntent.getComponent().getClassName());
        TopicActivity topic = start(TopicActivity.class, topicIntent);
        waitFor(() -> "意象".equals(text(topic, R.id.tv_topic_title)));
        assertEquals("说说月亮的意象", text(topic, R.id.tv_topic_content));

        NoteCommentsTest.post(topic, "床前明月光，思乡之情", 1);
        assertEquals("1 条评论", text(topic, R.id.tv_topbar_title));
        // The topic id is read back from the intent's INTENT_ID extra (0 if absent) to query the
        // comments stored for that topic.
        long topicId = topicIntent.getLongExtra("INTENT_ID", 0);
        assertEquals("床前明月光，思乡之情", JSON.parseArray(http("GET", "/topic-comments?topic_id=" + topicId, null, null))
                .getJSONObject(0).getString("content"));
    }
}
