/*
 * The first test starts NotebookEditActivity from the note editor's top bar. It picks a level,
 * grade and subject from BottomMenuWindow menus, enters a title and confirms. It then checks the
 * codes the server stored and that the editor selects the new notebook once the result comes back.
 * The second test expects a blank title to be refused with a toast, with no dialog, no finish and
 * nothing saved. pick and text are shared by both tests.
 */
package com.quavivex.wenote.notebook;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.elranex.library.ui.BottomMenuWindow;
import com.quavivex.wenote.R;
import com.quavivex.wenote.activity.NoteEditActivity;
import com.quavivex.wenote.activity.NotebookEditActivity;
import com.quavivex.wenote.application.WenoteApplication;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class NotebookEditTest extends NotebookCase {

    /** Taps a row of the screen, picks the named entry in the menu it opens, and hands the pick back. */
    private static void pick(Activity screen, int rowId, String entry) {
        screen.findViewById(rowId).performClick();
        Intent menu = shadowOf(screen).getNextStartedActivity();
        BottomMenuWindow window = Robolectric.buildActivity(BottomMenuWindow.class, menu).setup().get();
        ListView items = window.findViewById(com.elranex.library.R.id.lvBottomMenuWindow);
        // The clicked position is the entry's index in the items array passed to the menu, so the
        // entry must be one of those items; for example, "大学" is clicked at whatever index it has
        // in that array.
        int position = java.util.Arrays.asList(menu.getStringArrayExtra(BottomMenuWindow.INTENT_ITEMS)).indexOf(entry);
        items.performItemClick(null, position, 0);
        // Robolectric does not return results on its own; this hands the menu's result to the
        // screen, which then fills in the matching label.
        shadowOf(screen).receiveResult(menu, shadowOf(window).getResultCode(), shadowOf(window).getResultIntent());
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    @Test
    public void aNotebookMadeFromTheNoteEditorIsSelectedThere() throws Exception {
        String token = logIn("13715000021");
        // An existing notebook for the editor to preselect; waiting for its title shows the editor
        // has loaded this user's notebooks.
        notebook(token, "旧本");
        NoteEditActivity editor = Robolectric.buildActivity(NoteEditActivity.class,
                NoteEditActivity.createIntent(RuntimeEnvironment.getApplication())).setup().get();
        waitFor(() -> "旧本".equals(text(editor, R.id.tv_notebook_title_label)));

        // The top bar's right button opens the notebook editor; the captured intent is used again
        // at the end to return its result.
        editor.findViewById(R.id.ll_topbar_right).performClick();
        Intent create = shadowOf(editor).getNextStartedActivity();
        NotebookEditActivity screen = Robolectric.buildActivity(NotebookEditActivity.class, create).setup().get();
        // The form content only becomes visible after loading, so the menus are not opened before
        // that.
        waitFor(() -> screen.findViewById(R.id.ll_notebook_content).getVisibility() == View.VISIBLE);
        pick(screen, R.id.ll_level, "大学");
        pick(screen, R.id.ll_grade, "大三");
        pick(screen, R.id.ll_subject, "计算机");
        assertEquals("大学 大三 计算机", text(screen, R.id.tv_level_label) + " " + text(screen, R.id.tv_grade_label)
                + " " + text(screen, R.id.tv_subject_label));
        ((EditText) screen.findViewById(R.id.et_input_title)).setText("数据结构");
        screen.findViewById(R.id.btn_bottom).performClick();
        // The confirmation dialog's positive button creates the notebook; the screen then finishes
        // with a success toast.
        ShadowDialog.getLatestDialog().findViewById(com.elranex.library.R.id.tvAlertDialogPositive).performClick();
        waitFor(screen::isFinishing);
        assertEquals("成功创建笔记本: 数据结构", ShadowToast.getTextOfLatestToast());

        // Index 1 is taken as the new notebook, since the existing one was created first.
        JSONObject made = JSON.parseArray(http("GET", "/notebooks?user=" + WenoteApplication.getInstance().getCurrentUserId(),
                null, null)).getJSONObject(1);
        // The picks reach the server as codes; here level 4, grade 3 and subject 12 for the three
        // entries picked above.
        assertEquals("数据结构 4 3 12", made.getString("title") + " " + made.getIntValue("level") + " "
                + made.getIntValue("grade") + " " + made.getIntValue("subject"));
        // Delivering the create screen's result to the note editor makes it select the new
        // notebook and show its level, grade and subject.
        shadowOf(editor).receiveResult(create, shadowOf(screen).getResultCode(), shadowOf(screen).getResultIntent());
        waitFor(() -> "数据结构".equals(text(editor, R.id.tv_notebook_title_label)));
        assertEquals("大学 大三 计算机", text(editor, R.id.tv_notebook_level_label) + " "
                + text(editor, R.id.tv_notebook_grade_label) + " " + text(editor, R.id.tv_notebook_subject_label));
    }

    @Test
    public void aNotebookWithoutTitleIsRefused() throws Exception {
        logIn("13715000022");
        NotebookEditActivity screen = Robolectric.buildActivity(NotebookEditActivity.class,
                NotebookEditActivity.createIntent(RuntimeEnvironment.getApplication())).setup().get();
        ((EditText) screen.findViewById(R.id.et_input_title)).setText("  ");
        screen.findViewById(R.id.btn_bottom).performClick();
        assertEquals("请输入笔记本标题", ShadowToast.getTextOfLatestToast());
        // Refused before any confirmation dialog, and the server's list stays empty.
        assertNull(ShadowDialog.getLatestDialog());
        assertFalse(screen.isFinishing());
        assertEquals("[]", http("GET", "/notebooks?user=" + WenoteApplication.getInstance().getCurrentUserId(), null, null));
    }
}
