/*
 * Drives NotebookActivity against notebooks and notes created on the server. One test has a reader
 * view another user's notebook, open a note and toggle the notebook's favourite. Another has the
 * owner select and delete every note and then the emptied notebook. A third has the owner retry a
 * note whose upload failed, queued in the app's content provider. The local open and clickRow
 * helpers work on the screen's own ListView, while the owner's screen is reached through
 * NotebookCase's tab helpers.
 */
package com.quavivex.wenote.notebook;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.quavivex.wenote.R;
import com.quavivex.wenote.activity.NoteActivity;
import com.quavivex.wenote.activity.NotebookActivity;
import com.quavivex.wenote.application.WenoteApplication;
import com.quavivex.wenote.model.HttpFile;
import com.quavivex.wenote.model.Note;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;

public class NotebookActivityTest extends NotebookCase {

    /** A reader's notebook screen as a note's notebook link starts it; the owner's from the notebooks tab. */
    private NotebookActivity open(long bookId, boolean mine, int notes) throws Exception {
        // A reader's screen is built from this intent. For the owner it is replaced below by
        // whatever intent the tab's first "mine" row starts, so each owner test must have the
        // target notebook first in that list.
        Intent intent = NotebookActivity.createIntent(RuntimeEnvironment.getApplication(), bookId, false);
        if (mine) {
            openTab();
            // Called for its side effects: it switches to the mine sub-tab and waits for its rows.
            // The returned titles are not needed.
            rows(2, R.id.tv_msg_content_title);
            intent = clickRow(0);
        }
        NotebookActivity a = Robolectric.buildActivity(NotebookActivity.class, intent).setup().get();
        ListView list = a.findViewById(R.id.lvBaseList);
        // Returns only once the list holds exactly the expected number of rows. For an empty
        // notebook that can already be true before every reply has arrived.
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == notes);
        return a;
    }

    private static Intent clickRow(NotebookActivity a, int position) {
        ListView list = a.findViewById(R.id.lvBaseList);
        // populateItems makes the ListView create its child views, so getChildAt returns a row to
        // click. The result is null when the tap starts no activity, which the retry test relies
        // on.
        shadowOf(list).populateItems();
        list.performItemClick(list.getChildAt(position), position, list.getAdapter().getItemId(position));
        return shadowOf(a).getNextStartedActivity();
    }

    @Test
    public void aReaderOpensANotebooksNoteAndFavouritesIt() throws Exception {
        String owner = signUp("13715000001").getString("jwt");
        long book = notebook(owner, "物理");
        note(owner, book, "力学", 1, 1);
        long optics = note(owner, book, "光学", 1, 1);
        // A third note with status 0. The reader's screen is expected to list 2 notes, so this one
        // is not shown to the reader.
        note(owner, book, "草稿", 0, 1);
        String reader = logIn("13715000002");
        long readerId = WenoteApplication.getInstance().getCurrentUserId();

        NotebookActivity a = open(book, false, 2);
        // The notebook and its notes come in two replies, in either order.
        waitFor(() -> "《物理》".equals(((TextView) a.findViewById(R.id.tv_notebook_title)).getText().toString()));
        assertEquals("共 2 个笔记", ((TextView) a.findViewById(R.id.tv_note_count_label)).getText().toString());
        // A reader gets neither the add button nor the edit link.
        assertEquals(View.GONE, a.findViewById(R.id.btn_add).getVisibility());
        assertEquals(View.GONE, a.findViewById(R.id.tv_note_list_edit).getVisibility());

        Intent intent = clickRow(a, 0);
        assertEquals(NoteActivity.class.getName(), intent.getComponent().getClassName());
        // Row 0 holds the second published note created, not the first.
        assertEquals(optics, intent.getLongExtra("INTENT_ID", 0));
        NoteActivity note = Robolectric.buildActivity(NoteActivity.class, intent).setup().get();
        waitFor(() -> "光学".equals(((TextView) note.findViewById(R.id.tv_note_title)).getText().toString()));

        // The favourite button toggles. The first tap is checked through the toast and the
        // server's favourites list, and the second tap must leave that list empty.
        a.findViewById(R.id.ll_notebook_fav_btn).performClick();
        waitFor(() -> ("收藏 物理").equals(ShadowToast.getTextOfLatestToast()));
        JSONArray favs = JSON.parseArray(http("GET", "/notebook-favorites?user=" + readerId, reader, null));
        assertEquals(book, favs.getJSONObject(0).getJSONObject("notebook").getLongValue("id"));

        a.findViewById(R.id.ll_notebook_fav_btn).performClick();
        waitFor(() -> ("取消收藏 物理").equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("[]", http("GET", "/notebook-favorites?user=" + readerId, reader, null));

        // a notebook with no notes offers its reader no way to delete it
        NotebookActivity empty = open(notebook(owner, "空笔记本"), false, 0);
        // open returns as soon as the count is 0, which may be before the screen has processed
        // every reply. settle lets pending work finish so the visibility check is not made too
        // early.
        settle();
        assertEquals(View.GONE, empty.findViewById(R.id.iv_operation_more).getVisibility());
    }

    @Test
    public void theOwnerDeletesNotesThenTheEmptyNotebook() throws Exception {
        String owner = logIn("13715000003");
        long book = notebook(owner, "化学");
        note(owner, book, "有机", 1, 1);
        note(owner, book, "无机", 0, 1);

        NotebookActivity a = open(book, true, 2);
        // While the notebook still has notes, the owner's more menu stays hidden. It only appears
        // after the deletion below empties the list.
        assertEquals(View.GONE, a.findViewById(R.id.iv_operation_more).getVisibility());
        // Enter edit mode, select all, delete, then confirm with the positive button of the
        // library's alert dialog.
        a.findViewById(R.id.tv_note_list_edit).performClick();
        a.findViewById(R.id.tv_note_list_select_all).performClick();
        a.findViewById(R.id.ll_delete_note).performClick();
        ShadowDialog.getLatestDialog().findViewById(com.elranex.library.R.id.tvAlertDialogPositive).performClick();
        waitFor(() -> "删除笔记成功".equals(ShadowToast.getTextOfLatestToast()));
        waitFor(() -> a.findViewById(R.id.iv_operation_more).getVisibility() == View.VISIBLE);
        assertEquals("共 0 个笔记", ((TextView) a.findViewById(R.id.tv_note_count_label)).getText().toString());
        // The server confirms the notebook now has no notes.
        assertEquals("[]", http("GET", "/notes?book_id=" + book, owner, null));

        a.findViewById(R.id.iv_operation_more).performClick();
        // The more menu opens a dialog whose delete entry removes the notebook. The screen then
        // finishes, and the owner's notebook list on the server is empty.
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_delete).performClick();
        waitFor(a::isFinishing);
        assertEquals("[]", http("GET", "/notebooks?user=" + WenoteApplication.getInstance().getCurrentUserId(), null, null));
    }

    @Test
    public void theOwnerRetriesANoteWhoseUploadFailed() throws Exception {
        String owner = logIn("13715000004");
        long book = notebook(owner, "生物");
        // The note starts with progress 0 and is then set to progress 2 on the server. The row
        // below shows the failed-upload label for it.
        long id = note(owner, book, "细胞", 1, 0);
        http("PUT", "/notes/" + id, owner, "progress=2");
        File page = File.createTempFile("cell", ".jpg");
        Files.write(page.toPath(), new byte[]{(byte) 0xFF, (byte) 0xD8, 1, 2, 3});
        // The queued upload is the server's copy of the note with its pages replaced by the local
        // file. It is stored as JSON under the current user and note id in the app's content
        // provider, and the screen reads it from there to offer a retry.
        Note failed = JSON.parseObject(http("GET", "/notes/" + id, owner, null), Note.class);
        HttpFile file = new HttpFile();
        file.setName(page.getName());
        file.setUrl(page.getAbsolutePath());
        failed.setPages(new ArrayList<>(Collections.singletonList(file)));
        ContentValues row = new ContentValues();
        row.put("user_id", WenoteApplication.getInstance().getCurrentUserId());
        row.put("note_id", id);
        row.put("content", JSON.toJSONString(failed));
        Uri queued = WenoteApplication.getInstance().getContentResolver().insert(Uri.parse("content://com.quavivex.wenote/note"), row);

        NotebookActivity a = open(book, true, 1);
        assertEquals("上传失败", ((TextView) ((ListView) a.findViewById(R.id.lvBaseList)).getAdapter()
                .getView(0, null, a.findViewById(R.id.lvBaseList)).findViewById(R.id.tv_no_publish_1)).getText().toString());
        // Tapping a failed row starts no activity; it opens an alert dialog whose positive button
        // retries the upload.
        assertNull(clickRow(a, 0));
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(() -> ShadowToast.showedToast("发布笔记成功"));

        // After the retry, the server shows progress 1 and the page name of the local file.
        JSONObject done = JSON.parseObject(http("GET", "/notes/" + id, owner, null));
        assertEquals(1, done.getIntValue("progress"));
        assertEquals(page.getName(), done.getJSONArray("pages").getJSONObject(0).getString("name"));
        // The queued row must be gone after a successful upload; a null cursor and an empty one
        // both pass.
        try (Cursor left = a.getContentResolver().query(queued, null, null, null, null)) {
            assertFalse(left != null && left.moveToFirst());
        }
    }
}
