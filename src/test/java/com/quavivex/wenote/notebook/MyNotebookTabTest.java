/*
 * The first test has an author create one free note and one priced note in a single notebook. A
 * second user then makes two notebooks, favourites the free note and buys the priced one, with the
 * order marked paid through the test store. The test opens the notebooks tab through
 * NotebookCase's openTab, rows and clickRow helpers. It checks the mine, favourites and purchased
 * sub-tabs and the screens their rows start. The second test, with nobody logged in, expects the
 * tab to start LoginActivity and never add MyNotebookTabFragment.
 */
package com.quavivex.wenote.notebook;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.quavivex.wenote.R;
import com.quavivex.wenote.activity.LoginActivity;
import com.quavivex.wenote.activity.NoteActivity;
import com.quavivex.wenote.activity.NoteEditActivity;
import com.quavivex.wenote.activity.NotebookActivity;
import com.quavivex.wenote.activity.WenoteMainTabActivity;
import com.quavivex.wenote.fragment.MyNotebookTabFragment;

import org.junit.Test;
import org.robolectric.Robolectric;

public class MyNotebookTabTest extends NotebookCase {

    @Test
    public void theTabListsFavouritesPurchasesAndMyNotebooksAndOpensThem() throws Exception {
        String author = signUp("13715000011").getString("jwt");
        long maths = notebook(author, "数学");
        long free = note(author, maths, "函数", 1, 1);
        // This note is posted directly because the note helper always sends price 0 and
        // preview_pages 0. Here the note is priced 5 with one preview page.
        long paid = JSON.parseObject(http("POST", "/notes", author, "title=" + enc("几何") + "&book_id=" + maths
                + "&status=1&progress=1&price=5&preview_pages=1&order=10000")).getLongValue("id");
        String me = logIn("13715000012");
        long english = notebook(me, "英语");
        long poem = note(me, notebook(me, "语文"), "古诗", 1, 1);
        http("POST", "/note-favorites", me, "note_id=" + free);
        // The order for the priced note is created, and the test store then marks the most recent
        // order as paid, so the purchase counts without any real payment.
        http("POST", "/orders", me, "product_id=" + paid + "&paymentChannel=2&amount=1&body=x");
        callStore("markOrderPaid", (Long) callStore("lastOrderId"));
        // The home tab the app opens on caches the feed's notes, which the purchased list reads.
        openTab();

        // Sub-tab 2 lists this user's own notebooks; the expected string fixes both the count and
        // the order of the two rows.
        assertEquals("语文;英语;", rows(2, R.id.tv_msg_content_title));
        // Tapping the image in the first notebook row opens that notebook's note, and the next
        // assertion checks its id.
        list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.iv_image_1).performClick();
        assertEquals(poem, shadowOf(main).getNextStartedActivity().getLongExtra("INTENT_ID", 0));
        Intent book = clickRow(1);
        assertEquals(NotebookActivity.class.getName(), book.getComponent().getClassName());
        assertEquals(english, book.getLongExtra("INTENT_ID", 0));
        // The notebook screen is built from the intent its row started, so the add button opens
        // the note editor with this notebook already chosen, as the label check confirms.
        NotebookActivity notebook = Robolectric.buildActivity(NotebookActivity.class, book).setup().get();
        notebook.findViewById(R.id.btn_add).performClick();
        Intent add = shadowOf(notebook).getNextStartedActivity();
        NoteEditActivity editor = Robolectric.buildActivity(NoteEditActivity.class, add).setup().get();
        // Lets the editor finish loading before its notebook label is read.
        settle();
        assertEquals("英语", ((TextView) editor.findViewById(R.id.tv_notebook_title_label)).getText().toString());

        // Sub-tab 0 holds the favourited free note, with its notebook title prefixed to the note
        // title.
        assertEquals("《数学》函数;", rows(0, R.id.tv_note_title));
        assertEquals(free, clickRow(0).getLongExtra("INTENT_ID", 0));
        assertEquals("《数学》几何;", rows(1, R.id.tv_note_title));
        // The purchased sub-tab is now showing and has a single row, so position 0 is the bought
        // note.
        Intent bought = clickRow(0);
        assertEquals(NoteActivity.class.getName(), bought.getComponent().getClassName());
        assertEquals(paid, bought.getLongExtra("INTENT_ID", 0));
    }

    @Test
    public void theTabAsksANewUserToLogIn() throws Exception {
        // No user is logged in for this test.
        WenoteMainTabActivity main = Robolectric.buildActivity(WenoteMainTabActivity.class).setup().get();
        main.findViewById(R.id.llBottomTabTab1).performClick();
        assertEquals(LoginActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        // Checks every added fragment, so any MyNotebookTabFragment among them fails the test.
        for (Fragment f : main.getSupportFragmentManager().getFragments()) {
            assertFalse(f instanceof MyNotebookTabFragment);
        }
    }
}
