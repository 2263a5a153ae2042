/*
 * Drives the note editor end to end under Robolectric, against the test server. Four pictures are
 * put in MediaStore and a notebook is chosen, then pages are picked, removed and dragged in the
 * grid, and keywords, a topic and a preview count are added. The saved note is fetched over http
 * and checked. Screens are chained by open and back: open builds the screen the previous one last
 * started, and back returns the child's result and resumes the parent, so every open needs its
 * matching back. Replies arrive on worker threads, which is why settle and waitFor idle the main
 * looper between steps.
 */
package com.quavivex.wenote.edit;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.support.v7.widget.RecyclerView;
import android.view.*;
import android.widget.*;

import com.alibaba.fastjson.*;
import com.elranex.library.ui.BottomMenuWindow;
import com.quavivex.wenote.AppTestCase;
import com.quavivex.wenote.R;
import com.quavivex.wenote.activity.*;
import com.quavivex.wenote.application.WenoteApplication;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.*;

import java.awt.image.BufferedImage;
import java.io.File;
import java.net.*;
import java.time.Duration;

import javax.imageio.ImageIO;

/** J13: notes written with pages, keywords, topics and preview pages, uploaded and read back. */
public class NoteEditTest extends AppTestCase {

    /** The screen `from` started, built from the intent it used. */
    private static <T extends Activity> ActivityController<T> open(Activity from, Class<T> type) throws Exception {
        // Runs the click's pending work first; getNextStartedActivity takes the intent off
        // Robolectric's queue, so each started screen can be opened only once.
        settle();
        Intent intent = shadowOf(from).getNextStartedActivity();
        // Fails here, naming the wrong class, rather than later on a missing view.
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, intent).setup();
    }

    /** Closes child, hands its result to the screen under it, which resumes. */
    private static void back(ActivityController<?> parent, Activity child) throws Exception {
        // A screen that already closed itself, as after a submit, is left as it is; any other
        // child is closed the way Back would close it.
        if (!child.isFinishing()) {
            child.finish();
        }
        // Only an OK result is handed on, so a cancelled child gives the parent nothing. The
        // child's own starting intent lets Robolectric find the request code the parent used.
        if (shadowOf(child).getResultCode() == Activity.RESULT_OK) {
            shadowOf(parent.get()).receiveResult(child.getIntent(), Activity.RESULT_OK, shadowOf(child).getResultIntent());
        }
        // Pausing and resuming runs whatever the parent does when it returns to the front; settle
        // lets any request that starts reply.
        parent.pause().resume();
        settle();
    }

    /** Taps the item at position of a list (or its view `id`). */
    private static void tap(Activity a, int list, int position, int id) {
        // Idling first lets the adapter bind its holders, because findViewHolderForAdapterPosition
        // returns null for an unbound position. An id of 0 clicks the whole item; any other id
        // clicks that child.
        shadowOf(Looper.getMainLooper()).idle();
        View view = ((RecyclerView) a.findViewById(list)).findViewHolderForAdapterPosition(position).itemView;
        (id == 0 ? view : view.findViewById(id)).performClick();
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    private static void type(Activity a, int id, String text) {
        ((TextView) a.findViewById(id)).setText(text);
    }

    private static void click(Activity a, int id) {
        a.findViewById(id).performClick();
    }

    /** The device's pictures p1...p4, PNGs saved through MediaStore. */
    private static void images() throws Exception {
        // Each picture is a 30-pixel-wide PNG whose height is 40 + i, so p1 to p4 are 41 to 44
        // pixels high.
        ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();
        for (int i = 1; i <= 4; i++) {
            ContentValues values = new ContentValues();
            values.put(MediaStore.Images.Media.DISPLAY_NAME, "p" + i + ".png");
            values.put(MediaStore.Images.Media.MIME_TYPE, "image/png");
            Uri uri = resolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
            values.clear();
            // DATE_ADDED gets 10 - i: p1 gets 9 and p4 gets 6. The newest-first picker therefore
            // shows p{n} at position n - 1, which pick relies on.
            values.put(MediaStore.Images.Media.DATE_ADDED, 10 - i); // the picker lists the newest first
            resolver.update(uri, values, null, null);
            Cursor row = resolver.query(uri, new String[]{MediaStore.Images.Media.DATA}, null, null, null);
            row.moveToFirst();
            // The DATA column holds the path MediaStore gave the row; the folder may not exist
            // yet, so it is created before the PNG is written.
            File file = new File(row.getString(0)); // where MediaStore keeps it
            file.getParentFile().mkdirs();
            ImageIO.write(new BufferedImage(30, 40 + i, BufferedImage.TYPE_INT_RGB), "png", file);
        }
        // Without these grants the picker cannot read the pictures.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    /** Picks the pictures p{n} in the grid's picker. */
    private static void pick(ActivityController<NotePagesEditGridActivity> grid, int... names) throws Exception {
        RecyclerView tiles = grid.get().findViewById(R.id.rv_selected_image);
        // The grid's last tile is the one whose image opens the picker, so this taps position
        // itemCount - 1.
        tap(grid.get(), R.id.rv_selected_image, tiles.getAdapter().getItemCount() - 1, R.id.iv_selected_image);
        ActivityController<SelectImageActivity> picker = open(grid.get(), SelectImageActivity.class);
        RecyclerView images = picker.get().findViewById(R.id.rv_images);
        // The picker fills its list after a query, so waitFor idles until all four pictures are
        // there.
        waitFor(() -> images.getAdapter() != null && images.getAdapter().getItemCount() == 4);
        for (int n : names) {
            // Pictures are tapped in the order given, and that order is the order the pages take
            // in the grid.
            tap(picker.get(), R.id.rv_images, n - 1, 0);
        }
        click(picker.get(), R.id.tv_top_right_submit);
        back(grid, picker.get());
    }

    /** Long-presses the page at from and drags it left until it takes the place of the one at to. */
    private static void drag(RecyclerView tiles, int from, int to) throws Exception {
        // Positions read before the animation ends could be stale, so the looper runs for a second
        // first.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1)); // the removal's animation ends
        View a = tiles.findViewHolderForAdapterPosition(from).itemView;
        // The step is a tenth of the horizontal distance to the target tile, and it is negative
        // when moving left. For example, a tile at left 300 dragged to one at left 0 moves by -30
        // each step.
        int step = (tiles.findViewHolderForAdapterPosition(to).itemView.getLeft() - a.getLeft()) / 10;
        float x = a.getLeft() + a.getWidth() / 2f, y = a.getTop() + a.getHeight() / 2f;
        long t = SystemClock.uptimeMillis();
        MotionEvent down = MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0);
        tiles.dispatchTouchEvent(down);
        // Robolectric's looper does not deliver the pending long press: it is handed to the detector's listener.
        shadowOf(ShadowGestureDetector.getLastActiveDetector()).getListener().onLongPress(down);
        // Moves stop once the dragged view reaches position to; twenty moves, with 50 ms idled
        // after each, leave room beyond the ten steps the distance needs.
        for (int i = 0; i < 20 && tiles.getChildAdapterPosition(a) != to; i++) {
            tiles.dispatchTouchEvent(MotionEvent.obtain(t, SystemClock.uptimeMillis(), MotionEvent.ACTION_MOVE, x += step, y, 0));
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        }
        // The UP event ends the drag, and settle lets the drop's callbacks run.
        tiles.dispatchTouchEvent(MotionEvent.obtain(t, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, x, y, 0));
        settle();
    }

    /** The note editor from the main tabs' centre button, its notebook list loaded. */
    private static ActivityController<NoteEditActivity> editor() throws Exception {
        Activity main = Robolectric.buildActivity(WenoteMainTabActivity.class).setup().get();
        // The centre bottom tab starts NoteEditActivity.
        click(main, R.id.llBottomTabTab2);
        ActivityController<NoteEditActivity> edit = open(main, NoteEditActivity.class);
        // The label starts with 请 until the notebook list has loaded, so waitFor holds until that
        // prompt is replaced.
        waitFor(() -> !text(edit.get(), R.id.tv_notebook_title_label).startsWith("请"));
        return edit;
    }

    /** Chooses item of the BottomMenuWindow the editor opened with the view `id`. */
    private static void menu(ActivityController<NoteEditActivity> edit, int id, int item) throws Exception {
        edit.get().findViewById(id).performClick();
        // The menu is a BottomMenuWindow activity; the item is chosen by position, and back
        // returns its result to the editor.
        ActivityController<BottomMenuWindow> menu = open(edit.get(), BottomMenuWindow.class);
        ((ListView) menu.get().findViewById(R.id.lvBottomMenuWindow)).performItemClick(null, item, item);
        back(edit, menu.get());
    }

    /** Saves or publishes with `button`, confirms, waits for the upload; returns the note from the server. */
    private static JSONObject save(ActivityController<NoteEditActivity> edit, int button, String toast, String token) throws Exception {
        edit.get().findViewById(button).performClick();
        // Both buttons open a confirmation dialog, and its positive button starts the upload.
        ShadowDialog.getLatestDialog().findViewById(R.id.tvAlertDialogPositive).performClick();
        waitFor(() -> edit.get().isFinishing());
        assertEquals(toast, ShadowToast.getTextOfLatestToast());
        // The finished editor's result carries the note's id under RESULT_ITEM_ID; a missing extra
        // gives 0, and that GET then fails its assertion in http.
        long id = shadowOf(edit.get()).getResultIntent().getLongExtra(NoteEditActivity.RESULT_ITEM_ID, 0);
        return JSON.parseObject(http("GET", "/notes/" + id, token, null));
    }

    /** Base names of the pages, each served back as a JPEG: "p3" of "p3-<MediaStore's number>_1.jpg". */
    private static String names(JSONObject note) throws Exception {
        JSONArray pages = note.getJSONArray("pages");
        StringBuilder names = new StringBuilder();
        for (int i = 0; i < pages.size(); i++) {
            byte[] jpeg = new URL(pages.getJSONObject(i).getString("url")).openStream().readAllBytes();
            // Every page must begin with the JPEG start marker FF D8, so the PNGs that were picked
            // are served as JPEGs.
            assertArrayEquals(new byte[]{(byte) 0xFF, (byte) 0xD8}, new byte[]{jpeg[0], jpeg[1]});
            // The name is cut at its first -, _ or . and a space is put in its place, so
            // p3-12_1.jpg becomes "p3 ". The joined names are trimmed, giving for example "p3 p1
            // p4".
            names.append(pages.getJSONObject(i).getString("name").replaceFirst("[-_.].*", " "));
        }
        return names.toString().trim();
    }

    @Test
    public void writesTwoNotesWithPagesAndReadsThemBack() throws Exception {
        String token = logIn("13916000001");
        images();
        // Two notebooks that differ in title and subject.
        http("POST", "/notebooks", token, "title=" + enc("数学") + "&level=1&grade=1&subject=1");
        http("POST", "/notebooks", token, "title=" + enc("物理") + "&level=1&grade=1&subject=2");

        // Note 1: four pages picked, p2 removed, p3 dragged to the front; two keywords, a topic, 2 preview pages.
        ActivityController<NoteEditActivity> edit = editor();
        type(edit.get(), R.id.et_input_title, "函数");
        menu(edit, R.id.ll_select_notebook, 1); // the menu lists the newest notebook first
        assertEquals("数学", text(edit.get(), R.id.tv_notebook_title_label));
        click(edit.get(), R.id.ll_add_notes);
        ActivityController<NotePagesEditGridActivity> grid = open(edit.get(), NotePagesEditGridActivity.class);
        pick(grid, 1, 2, 3, 4);
        // With p1 to p4 picked, closing position 1 removes p2, leaving p1 p3 p4; dragging position
        // 1 to 0 then gives p3 p1 p4.
        tap(grid.get(), R.id.rv_selected_image, 1, R.id.close);
        drag(grid.get().findViewById(R.id.rv_selected_image), 1, 0);
        back(edit, grid.get());
        assertEquals("已添加 3 页", text(edit.get(), R.id.tv_pages_count));

        click(edit.get(), R.id.ll_add_keywords);
        ActivityController<NoteKeywordsEditActivity> keywords = open(edit.get(), NoteKeywordsEditActivity.class);
        // The cells at positions 2 and 3 become the note's two keywords, checked in the saved note
        // below.
        tap(keywords.get(), R.id.recyclerView, 2, R.id.channel_name);
        tap(keywords.get(), R.id.recyclerView, 3, R.id.channel_name);
        back(edit, keywords.get());
        click(edit.get(), R.id.ll_add_topics);
        ActivityController<TopicsEditListActivity> topics = open(edit.get(), TopicsEditListActivity.class);
        click(topics.get(), R.id.ll_add_topic_btn);
        ActivityController<TopicEditActivity> topic = open(topics.get(), TopicEditActivity.class);
        type(topic.get(), R.id.et_topic_title, "定义域");
        type(topic.get(), R.id.et_topic_content, "x 的取值范围");
        click(topic.get(), R.id.tv_top_right_submit);
        back(topics, topic.get());
        back(edit, topics.get());
        // Menu item 1 sets two preview pages, shown in tv_preview_page_count.
        menu(edit, R.id.ll_edit_preview_page_count, 1);
        assertEquals("2 个关键字 1 个话题 2 页", text(edit.get(), R.id.tv_keywords_count) + " "
                + text(edit.get(), R.id.tv_topics_count) + " " + text(edit.get(), R.id.tv_preview_page_count));

        JSONObject first = save(edit, R.id.btn_bottom, "发布笔记成功", token);
        assertEquals("p3 p1 p4", names(first));
        assertEquals("函数 娱乐 军事 2 1", first.getString("title") + " " + first.getString("keywords") + " "
                + first.getString("preview_pages") + " " + first.getString("progress"));
        assertTrue(first.getString("_topics").contains("定义域"));

        // Note 2: a draft in the other notebook; opened from the note, p2 removed and p1 added, published.
        edit = editor();
        type(edit.get(), R.id.et_input_title, "力学");
        click(edit.get(), R.id.ll_add_notes);
        grid = open(edit.get(), NotePagesEditGridActivity.class);
        pick(grid, 2, 3);
        back(edit, grid.get());
        // ll_btn_save stores a draft, whose status is 0; publishing later with btn_bottom gives
        // status 1.
        JSONObject draft = save(edit, R.id.ll_btn_save, "保存笔记成功", token);
        assertEquals("p2 p3 0", names(draft) + " " + draft.getString("status"));

        Intent open = NoteActivity.createIntent(edit.get(), draft.getLongValue("id"));
        Activity note = Robolectric.buildActivity(NoteActivity.class, open).setup().get();
        // The edit button becomes visible only after the note has loaded, so waitFor holds until
        // then.
        waitFor(() -> note.findViewById(R.id.tv_edit).getVisibility() == View.VISIBLE);
        click(note, R.id.tv_edit);
        edit = open(note, NoteEditActivity.class);
        // The reopened editor shows the draft's title and notebook as stored on the server.
        assertEquals("力学 物理", text(edit.get(), R.id.et_input_title) + " " + text(edit.get(), R.id.tv_notebook_title_label));
        click(edit.get(), R.id.ll_add_notes);
        grid = open(edit.get(), NotePagesEditGridActivity.class);
        // Closing position 0 removes p2, leaving p3; p1 is then picked and added after it, giving
        // p3 p1.
        tap(grid.get(), R.id.rv_selected_image, 0, R.id.close);
        pick(grid, 1);
        back(edit, grid.get());
        JSONObject second = save(edit, R.id.btn_bottom, "发布笔记成功", token);
        assertEquals("p3 p1 1", names(second) + " " + second.getString("status"));
        JSONArray before = draft.getJSONArray("pages");
        // The kept page, p3, has the same page id as in the draft, and the removed page's URL now
        // answers 404.
        assertEquals(before.getJSONObject(1).getLongValue("id"), second.getJSONArray("pages").getJSONObject(0).getLongValue("id"));
        assertEquals(404, ((HttpURLConnection) new URL(before.getJSONObject(0).getString("url")).openConnection()).getResponseCode());
    }

    @Test
    public void refusesANoteWithoutTitleOrPages() throws Exception {
        String token = logIn("13916000002");
        http("POST", "/notebooks", token, "title=" + enc("语文"));
        ActivityController<NoteEditActivity> edit = editor();
        // Publishing with no title is refused with a toast.
        click(edit.get(), R.id.btn_bottom);
        assertEquals("请输入笔记标题", ShadowToast.getTextOfLatestToast());
        type(edit.get(), R.id.et_input_title, "古诗");
        // With a title but no pages, saving is refused too, before any confirmation dialog opens.
        click(edit.get(), R.id.ll_btn_save);
        assertEquals("未添加笔记页面，请添加笔记", ShadowToast.getTextOfLatestToast());
        assertNull(ShadowDialog.getLatestDialog());
        settle();
        // After settling, the user's note list on the server is still empty, so nothing was
        // uploaded.
        assertEquals("[]", http("GET", "/notes?uid=" + WenoteApplication.getInstance().getCurrentUserId(), token, null));
    }
}
