/*
 * Opens notes that an author wrote on the server and counts the pages the viewer's pager holds,
 * for free and priced notes and for readers, logged-out users and the author. open() waits until
 * the viewer has built its pager with at least one page. dragPastLastPage() moves to the last page
 * and drives the pager's scroll state from dragging to idle, which is the point where the screen
 * reacts to the end of the pages. postNote's price, preview and page counts set what each reader
 * may see, and order rows on the server decide whether a priced note opens whole.
 */
package com.quavivex.wenote.note;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.app.Dialog;
import android.content.Intent;
import android.support.v4.view.ViewPager;

import com.alibaba.fastjson.JSONObject;
import com.quavivex.wenote.R;
import com.quavivex.wenote.activity.LoginActivity;
import com.quavivex.wenote.activity.NoteActivity;
import com.quavivex.wenote.activity.NotebookActivity;
import com.quavivex.wenote.activity.UserProfileActivity;
import com.quavivex.wenote.activity.WenotePayActivity;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Method;

/** J9: reading a note's pages; a priced note stops at its free preview and offers to buy it. */
public class NoteActivityTest extends ReadingBase {

    private static NoteActivity open(long noteId) throws Exception {
        NoteActivity activity = start(NoteActivity.class, NoteActivity.createIntent(RuntimeEnvironment.getApplication(), noteId));
        // The pager is added and filled after the note loads, so the wait polls for both.
        waitFor(() -> pager(activity) != null && pager(activity).getAdapter().getCount() > 0);
        return activity;
    }

    private static ViewPager pager(NoteActivity activity) {
        // The pager is the viewer's first child, and null until the note has loaded.
        android.view.ViewGroup viewer = activity.findViewById(R.id.imageViewer);
        return viewer.getChildCount() > 0 ? (ViewPager) viewer.getChildAt(0) : null;
    }

    /** The reader drags past the last page shown: the pager goes from dragging back to idle on it. */
    private static void dragPastLastPage(NoteActivity activity) throws Exception {
        ViewPager pager = pager(activity);
        // Jumps straight to the last page without a smooth scroll.
        pager.setCurrentItem(pager.getAdapter().getCount() - 1, false);
        // setScrollState is private in ViewPager, so it is reached by reflection to produce the
        // state change a real drag causes.
        Method state = ViewPager.class.getDeclaredMethod("setScrollState", int.class);
        state.setAccessible(true);
        state.invoke(pager, ViewPager.SCROLL_STATE_DRAGGING);
        state.invoke(pager, ViewPager.SCROLL_STATE_IDLE);
        settle();
    }

    @Test
    public void showsPagesTitleAuthorAndCountsAndOpensAuthorAndNotebook() throws Exception {
        String token = author("13914000001");
        // Price 0, preview 0 and 3 pages: the pager holds all three pages.
        JSONObject note = postNote(token, "函数与导数", 0, 0, 3);
        // The author's own like gives the count of one checked below.
        http("POST", "/note-likes", token, "note_id=" + note.getLong("id"));
        logIn("13914000002");

        NoteActivity activity = open(note.getLongValue("id"));
        assertEquals(3, pager(activity).getAdapter().getCount());
        // PhotoLoader puts a page's image, served by the server, into the viewer.
        waitFor(() -> ((android.widget.ImageView) pager(activity).getChildAt(0)).getDrawable() != null);
        assertEquals("函数与导数", text(activity, R.id.tv_note_title));
        // trim() drops the whitespace around the count in the view's text.
        assertEquals("1", text(activity, R.id.tv_like_count).trim());

        click(activity, R.id.civ_author_avatar);
        Intent profile = next(activity);
        assertEquals(UserProfileActivity.class.getName(), profile.getComponent().getClassName());
        // The note answer carries its author's uid under _userProfile, which the avatar click
        // passes on.
        assertEquals(note.getJSONObject("_userProfile").getLongValue("uid"), profile.getLongExtra("INTENT_ID", 0));

        click(activity, R.id.ll_notebook);
        Intent notebook = next(activity);
        assertEquals(NotebookActivity.class.getName(), notebook.getComponent().getClassName());
        assertEquals(note.getLongValue("book_id"), notebook.getLongExtra("INTENT_ID", 0));
    }

    @Test
    public void pricedNoteShowsOnlyItsPreviewUntilPaidAndOffersToBuyIt() throws Exception {
        String token = author("13914000003");
        // Price 6, preview 2 and 4 pages: a reader who has not paid gets only two pages.
        long noteId = postNote(token, "电磁感应精讲", 6, 2, 4).getLongValue("id");
        String reader = logIn("13914000004");

        NoteActivity activity = open(noteId);
        assertEquals(2, pager(activity).getAdapter().getCount());
        dragPastLastPage(activity);
        assertEquals("这是最后一页", ShadowToast.getTextOfLatestToast());
        Dialog offer = ShadowDialog.getLatestDialog();
        // The offer dialog's positive button starts the pay screen for this note's id.
        offer.findViewById(R.id.tvAlertDialogPositive).performClick();
        Intent pay = next(activity);
        assertEquals(WenotePayActivity.class.getName(), pay.getComponent().getClassName());
        assertEquals(noteId, pay.getLongExtra("INTENT_ID", 0));

        // An order left unpaid keeps a note locked; one the server holds paid opens it whole.
        long bought = postNote(token, "楞次定律", 6, 2, 4).getLongValue("id");
        // An order that exists but is unpaid still leaves two pages.
        http("POST", "/orders", reader, "product_id=" + bought + "&paymentChannel=2&amount=1");
        assertEquals(2, pager(open(bought)).getAdapter().getCount());
        long paid = postNote(token, "法拉第定律", 6, 2, 4).getLongValue("id");
        http("POST", "/orders", reader, "product_id=" + paid + "&paymentChannel=2&amount=1");
        // The id of the order just made is passed to markOrderPaid, after which the note opens
        // with all four pages.
        callStore("markOrderPaid", (long) callStore("lastOrderId"));
        assertEquals(4, pager(open(paid)).getAdapter().getCount());
    }

    @Test
    public void previewEndOpensLoginWhenLoggedOutAndTheAuthorReadsAllPages() throws Exception {
        String token = author("13914000005");
        // Price 3, preview 1 and 3 pages, opened with nobody logged in.
        long noteId = postNote(token, "有机化学方程式", 3, 1, 3).getLongValue("id");

        NoteActivity activity = open(noteId);
        assertEquals(1, pager(activity).getAdapter().getCount());
        dragPastLastPage(activity);
        // At the end of the preview a logged-out user is sent to login instead of the buy offer.
        assertEquals(LoginActivity.class.getName(), next(activity).getComponent().getClassName());

        // Logging in with the author's phone makes the reader the author, who gets all three
        // pages, and dragging past the end starts no screen.
        logIn("13914000005");
        NoteActivity own = open(noteId);
        assertEquals(3, pager(own).getAdapter().getCount());
        dragPastLastPage(own);
        assertNull(next(own));
    }
}
