/*
 * Posts three notes, two of them sharing a title prefix, opens Search from Home's search entry and
 * types that prefix. The test checks that two results come back and that a result row opens
 * NoteActivity with the note's id. It also checks that an unmatched search empties the list and
 * shows a toast. Both helpers act on the SearchActivity kept in the field, which the test sets
 * first.
 */
package com.quavivex.wenote.home;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.quavivex.wenote.R;
import com.quavivex.wenote.activity.NoteActivity;
import com.quavivex.wenote.activity.SearchActivity;
import com.quavivex.wenote.activity.WenoteMainTabActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

/** J7: words typed in Search list the notes whose titles match; one opens in NoteActivity. */
public class SearchTest extends HomeTestCase {

    SearchActivity search;

    void search(String words) throws Exception {
        ((EditText) search.findViewById(R.id.et_search_input)).setText(words);
        search.findViewById(R.id.tv_search_btn).performClick();
    }

    ListView list() {
        ListView lv = search.findViewById(R.id.lv_search_notes);
        // Makes the ListView create its row views so getChildAt works; it is called anew on each
        // read because the results change.
        shadowOf(lv).populateItems();
        return lv;
    }

    @Test
    public void wordsListMatchingNotesAndOneOpens() throws Exception {
        String token = signUp("13913000021").getString("jwt");
        long book = notebook(token, 0, 0);
        long a = note(token, book, "J7 三角函数复习");
        note(token, book, "J7 英语作文");
        note(token, book, "J7 三角函数习题");
        WenoteMainTabActivity home = startHome();
        home.findViewById(R.id.ll_input_search).performClick();
        // Home only records the start, so the SearchActivity is built here from that intent.
        search = Robolectric.buildActivity(SearchActivity.class, shadowOf(home).getNextStartedActivity()).setup().get();

        search("J7 三角函数");
        waitFor(() -> list().getCount() == 2);
        // Row 1 is the earlier of the two matching notes, and its notebook title comes first,
        // inside 《》 brackets.
        assertEquals("《笔记本》J7 三角函数复习", ((TextView) list().getChildAt(1).findViewById(R.id.tv_note_title)).getText().toString());
        shadowOf(list()).performItemClick(1);
        Intent open = shadowOf(search).getNextStartedActivity();
        assertEquals(NoteActivity.class.getName(), open.getComponent().getClassName());
        assertEquals(a, open.getLongExtra("INTENT_ID", 0));

        search("没有这样的笔记");
        waitFor(() -> list().getCount() == 0);
        assertEquals("没有找到相关笔记", ShadowToast.getTextOfLatestToast());
    }
}
