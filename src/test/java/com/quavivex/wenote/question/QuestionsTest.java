/*
 * Exercises the question and answer screens against a live server. Static helpers create
 * questions, answers, notes and answer images over HTTP with a user's token. The tests then open
 * screens with Robolectric, tap views, and feed picker results in through onActivityResult. They
 * check both the text shown and the records the server returns afterwards. Screens are reached in
 * a chain: questionsPage shows the Home tab's questions fragment, and row and rows lay out a list
 * and find a card by its text. next checks the intent an activity started and builds that screen
 * from it. The logged-in user, and so the current user id that WenoteApplication reports, is set
 * by logIn and carries through each test.
 */
package com.quavivex.wenote.question;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.quavivex.wenote.AppTestCase;
import com.quavivex.wenote.R;
import com.quavivex.wenote.activity.AnswerActivity;
import com.quavivex.wenote.activity.AnswerEditActivity;
import com.quavivex.wenote.activity.LoginActivity;
import com.quavivex.wenote.activity.MyQuestionsActivity;
import com.quavivex.wenote.activity.NoteActivity;
import com.quavivex.wenote.activity.NotesTabActivity;
import com.quavivex.wenote.activity.QuestionActivity;
import com.quavivex.wenote.activity.QuestionSubmitActivity;
import com.quavivex.wenote.activity.SelectImageActivity;
import com.quavivex.wenote.activity.WenoteMainTabActivity;
import com.quavivex.wenote.adapter.ComFragmentAdapter;
import com.quavivex.wenote.adapter.WeBaseFragmentAdapter;
import com.quavivex.wenote.application.WenoteApplication;
import com.quavivex.wenote.selectimage.model.Image;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/** Questions and answers (J16 to J21), from the Home tab's questions page. */
public class QuestionsTest extends AppTestCase {

    /**
     * Posts a question as the token's user and returns its id; fastjson's getLongValue gives 0 if
     * the reply has no id.
     */
    static long question(String token, String title) throws Exception {
        return JSON.parseObject(http("POST", "/questions", token, "title=" + enc(title))).getLongValue("id");
    }

    static long answer(String token, long question, String content) throws Exception {
        return JSON.parseObject(http("POST", "/answers", token, "question_id=" + question + "&content=" + enc(content)))
                .getLongValue("id");
    }

    /** A published note of the author's in a new notebook; returns its id. */
    static long note(String token, String title) throws Exception {
        // Each call makes its own notebook, whose id becomes the note's book_id.
        long book = JSON.parseObject(http("POST", "/notebooks", token, "title=" + enc("J 笔记本")
                + "&description=d&revised_at=0&level=1&grade=0&subject=0")).getLongValue("id");
        // The note is posted free, with status=1 and progress=1 already set in this single
        // request.
        return JSON.parseObject(http("POST", "/notes", token, "title=" + enc(title) + "&description=d&book_id=" + book
                + "&order=10000&status=1&price=0&preview_pages=0&progress=1")).getLongValue("id");
    }

    /** A small PNG file on disk, as a picker hands back. */
    static File png(File dir, String name) throws Exception {
        // The file is written into dir under name, replacing any file already there.
        File file = new File(dir, name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            // PNG is lossless, so the quality value of 100 does not change the bytes.
            Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }

    /** Uploads a file to an answer's images, as the app's upload does. */
    static void uploadImage(String token, long answerId, File file) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(baseUrl() + "/upload").openConnection();
        c.setRequestMethod("POST");
        c.setRequestProperty("Authorization", "Bearer " + token);
        c.setRequestProperty("Content-Type", "multipart/form-data; boundary=b0undary");
        c.setDoOutput(true);
        StringBuilder head = new StringBuilder();
        for (String[] f : new String[][]{{"ref", "answer"}, {"refId", "" + answerId}, {"field", "images"}}) {
            head.append("--b0undary\r\nContent-Disposition: form-data; name=\"").append(f[0]).append("\"\r\n\r\n").append(f[1]).append("\r\n");
        }
        // The file part has no Content-Type line; the raw bytes follow its blank line directly.
        head.append("--b0undary\r\nContent-Disposition: form-data; name=\"files\"; filename=\"a.png\"\r\n\r\n");
        try (OutputStream out = c.getOutputStream()) {
            out.write(head.toString().getBytes(StandardCharsets.UTF_8));
            out.write(java.nio.file.Files.readAllBytes(file.toPath()));
            out.write("\r\n--b0undary--\r\n".getBytes(StandardCharsets.UTF_8));
        }
        // Only a 200 reply counts as success here.
        assertEquals(200, c.getResponseCode());
    }

    /** The questions page of the Home tab, shown. */
    static View questionsPage() {
        // setup() takes the activity through create, start and resume, so its pager and fragments
        // exist.
        WenoteMainTabActivity activity = Robolectric.buildActivity(WenoteMainTabActivity.class,
                WenoteMainTabActivity.createIntent(WenoteApplication.getInstance())).setup().get();
        ViewPager pager = activity.findViewById(R.id.viewPager);
        // Page 2 is the questions page; false skips the scroll animation.
        pager.setCurrentItem(2, false);
        // Idling the main looper runs the pending fragment work, so the fragment has made its view
        // before getView is read.
        shadowOf(Looper.getMainLooper()).idle();
        return ((WeBaseFragmentAdapter) pager.getAdapter()).getItem(2).getView();
    }

    /** The screen the activity started last, which must be of type. */
    static <T extends Activity> ActivityController<T> next(Activity from, Class<T> type) {
        // getNextStartedActivity removes the intent from the shadow's queue, so each call checks
        // the next started screen in turn.
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        // The new screen is built from that same intent, so it sees the extras the caller put in.
        return Robolectric.buildActivity(type, intent).setup();
    }

    static <T extends Activity> T next(View from, Class<T> type) {
        // from must sit in an activity's layout, since its context is cast to Activity.
        return next((Activity) from.getContext(), type).get();
    }

    static View root(Activity screen) {
        // android.R.id.content holds the activity's own layout, so lookups from it stay inside the
        // screen.
        return screen.findViewById(android.R.id.content);
    }

    /** The rows of a list, laid out. */
    static List<View> rows(View parent, int id) {
        // A RecyclerView makes its child rows only during layout, so the list is measured and laid
        // out here at 1080 by 60000 px. The tall height lets all rows of a short list be bound,
        // rather than one screenful.
        RecyclerView rv = parent.findViewById(id);
        rv.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(60000, View.MeasureSpec.EXACTLY));
        rv.layout(0, 0, 1080, 60000);
        List<View> rows = new ArrayList<>();
        for (int i = 0; i < rv.getChildCount(); i++) {
            rows.add(rv.getChildAt(i));
        }
        return rows;
    }

    /** The row of the list R.id.recyclerView whose TextView textId shows text, or null. */
    static View row(View parent, int textId, String text) {
        // Each call lays the list out again, so callers look a row up anew after a change instead
        // of keeping an old view; the first exact match wins.
        for (View row : rows(parent, R.id.recyclerView)) {
            TextView tv = row.findViewById(textId);
            if (tv != null && text.equals(tv.getText().toString())) {
                return row;
            }
        }
        return null;
    }

    /** The question screen, opened by tapping its row on the questions page. */
    static ActivityController<QuestionActivity> openQuestion(String title) throws Exception {
        View page = questionsPage();
        // The list fills from the server, so the row is found again after the wait, before it is
        // tapped.
        waitFor(() -> row(page, R.id.tv_question_title, title) != null);
        row(page, R.id.tv_question_title, title).performClick();
        return next((Activity) page.getContext(), QuestionActivity.class);
    }

    static String text(View v, int id) {
        return ((TextView) v.findViewById(id)).getText().toString();
    }

    @Test
    public void questionsPageListsQuestionsWithTopAnswersAndLikesOne() throws Exception {
        // signUp replies with JSON whose jwt field is the new user's token.
        String asker = signUp("13917000001").getString("jwt");
        long q = question(asker, "J16 怎样背单词？");
        long a = answer(signUp("13917000002").getString("jwt"), q, "J16 每天复习");
        question(asker, "J16 没人回答的问题");
        // The page is viewed as a third account, neither the asker nor the answerer.
        String me = logIn("13917000003");

        View page = questionsPage();
        waitFor(() -> row(page, R.id.tv_question_title, "J16 怎样背单词？") != null);
        View card = row(page, R.id.tv_question_title, "J16 怎样背单词？");
        // The card shows the question's answer, with its author shown as 用户 and the masked number
        // 139****0002.
        assertEquals("J16 每天复习", text(card, R.id.tv_answer_content));
        assertEquals("用户 139****0002", text(card, R.id.tv_author_name));
        // Like counts are shown with a leading space, here " 0".
        assertEquals(" 0", text(card, R.id.tv_answer_like_count));
        // A question without answers shows 暂无回答 in its answer-time field.
        assertEquals("暂无回答", text(row(page, R.id.tv_question_title, "J16 没人回答的问题"), R.id.tv_answer_time));

        // The like icon toggles: the first tap sets the count to 1 and this user's _liked on the
        // server, and the second tap clears both.
        card.findViewById(R.id.iv_like_icon).performClick();
        waitFor(() -> text(row(page, R.id.tv_question_title, "J16 怎样背单词？"), R.id.tv_answer_like_count).equals(" 1"));
        assertTrue(JSON.parseObject(http("GET", "/answers/" + a, me, null)).getBooleanValue("_liked"));
        // The row is looked up again because rows() lays the list out afresh after the change.
        row(page, R.id.tv_question_title, "J16 怎样背单词？").findViewById(R.id.iv_like_icon).performClick();
        waitFor(() -> text(row(page, R.id.tv_question_title, "J16 怎样背单词？"), R.id.tv_answer_like_count).equals(" 0"));
        assertFalse(JSON.parseObject(http("GET", "/answers/" + a, me, null)).getBooleanValue("_liked"));
    }

    @Test
    public void askingAQuestionPostsItAndListsIt() throws Exception {
        String me = logIn("13917000004");
        View page = questionsPage();
        // btn_option_1 opens the question form.
        page.findViewById(R.id.btn_option_1).performClick();
        QuestionSubmitActivity submit = next(page, QuestionSubmitActivity.class);
        ((TextView) submit.findViewById(R.id.et_content)).setText("J17 微积分从哪里学起？");
        submit.findViewById(R.id.tv_top_right_submit).performClick();
        // Waiting on isFinishing lets the post complete before the toast and the server's list are
        // checked.
        waitFor(submit::isFinishing);
        assertEquals("成功发布问题", ShadowToast.getTextOfLatestToast());
        // This account has no other questions, so the new one is element 0.
        assertEquals("J17 微积分从哪里学起？", JSON.parseArray(http("GET", "/questions?user="
                + WenoteApplication.getInstance().getCurrentUserId(), me, null)).getJSONObject(0).getString("title"));

        ((SmartRefreshLayout) page.findViewById(R.id.refreshLayout)).autoRefresh();
        // Advancing the main looper two seconds lets delayed work posted by autoRefresh run before
        // the list is polled.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        waitFor(() -> row(page, R.id.tv_question_title, "J17 微积分从哪里学起？") != null);
    }

    @Test
    public void questionScreenShowsAnswersByLikesAndFavouritesLikesAndFollows() throws Exception {
        JSONObject asker = signUp("13917000011");
        JSONObject answerer = signUp("13917000012");
        long q = question(asker.getString("jwt"), "J18 物理怎么学？");
        answer(answerer.getString("jwt"), q, "J18 多做实验");
        long liked = answer(signUp("13917000013").getString("jwt"), q, "J18 多看课本");
        // The asker's like gives 多看课本 one like and leaves 多做实验 with none.
        http("POST", "/answer-likes", asker.getString("jwt"), "answer_id=" + liked);
        String me = logIn("13917000014");

        QuestionActivity screen = openQuestion("J18 物理怎么学？").get();
        View root = root(screen);
        waitFor(() -> row(root, R.id.tv_answer_content, "J18 多做实验") != null);
        assertEquals("J18 物理怎么学？", text(root, R.id.tv_question_title));
        assertEquals("用户 139****0011", text(root, R.id.tv_author_name));
        assertEquals("2 个回答", text(root, R.id.tv_answer_count));
        // Row 0 of this list is not an answer; answers start at index 1, with the liked 多看课本
        // before 多做实验.
        List<View> rows = rows(root, R.id.recyclerView);
        assertEquals("J18 多看课本", text(rows.get(1), R.id.tv_answer_content));
        assertEquals("J18 多做实验", text(rows.get(2), R.id.tv_answer_content));

        String favs = "/question-favorites?user=" + WenoteApplication.getInstance().getCurrentUserId();
        // The favourite button toggles; settling between the taps lets the first result reach the
        // screen before the second tap, which is expected to remove it.
        root.findViewById(R.id.ll_question_fav_btn).performClick();
        waitFor(() -> JSON.parseArray(http("GET", favs, me, null)).size() == 1);
        settle();
        root.findViewById(R.id.ll_question_fav_btn).performClick();
        waitFor(() -> JSON.parseArray(http("GET", favs, me, null)).isEmpty());

        // On the question screen the like control is ll_like_view; here it takes 多做实验 from 0 likes
        // to 1.
        row(root, R.id.tv_answer_content, "J18 多做实验").findViewById(R.id.ll_like_view).performClick();
        waitFor(() -> text(row(root, R.id.tv_answer_content, "J18 多做实验"), R.id.tv_answer_like_count).equals(" 1"));

        String follows = "/follows?user=" + WenoteApplication.getInstance().getCurrentUserId();
        // Following the answer's author shows 已关注 and makes the answerer the followee of this
        // user's follow record.
        row(root, R.id.tv_answer_content, "J18 多做实验").findViewById(R.id.tv_author_follow).performClick();
        waitFor(() -> text(row(root, R.id.tv_answer_content, "J18 多做实验"), R.id.tv_author_follow).equals("已关注"));
        assertEquals(answerer.getJSONObject("user").getString("id"),
                JSON.parseArray(http("GET", follows, me, null)).getJSONObject(0).getString("followee"));
        // unfollowing asks first
        row(root, R.id.tv_answer_content, "J18 多做实验").findViewById(R.id.tv_author_follow).performClick();
        // The confirm dialog's positive button performs the unfollow; the label returns to + 关注
        // and the follow list empties.
        ShadowDialog.getLatestDialog().findViewById(R.id.tvAlertDialogPositive).performClick();
        waitFor(() -> text(row(root, R.id.tv_answer_content, "J18 多做实验"), R.id.tv_author_follow).equals("+ 关注"));
        assertTrue(JSON.parseArray(http("GET", follows, me, null)).isEmpty());
    }

    /** A question opened by its id, with nothing of it cached, still takes a favourite and an answer. */
    @Test
    public void aQuestionOpenedByIdAloneTakesAFavouriteAndAnAnswer() throws Exception {
        long q = question(signUp("13917000061").getString("jwt"), "J18 只知道编号的问题");
        String me = logIn("13917000062");
        // The screen gets only the question id, with no question object from a list.
        QuestionActivity screen = Robolectric.buildActivity(QuestionActivity.class,
                QuestionActivity.createIntent(WenoteApplication.getInstance(), q)).setup().get();
        // Settling lets the screen load the question before its buttons are tapped.
        settle();
        root(screen).findViewById(R.id.ll_question_fav_btn).performClick();
        waitFor(() -> JSON.parseArray(http("GET", "/question-favorites?user="
                + WenoteApplication.getInstance().getCurrentUserId(), me, null)).size() == 1);
        screen.findViewById(R.id.iv_add_answer).performClick();
        // The answer form receives the question id as INTENT_ID.
        assertEquals(q, next(screen, AnswerEditActivity.class).get().getIntent().getLongExtra("INTENT_ID", 0));
    }

    @Test
    public void answerScreenShowsItsImagesAndOpensItsNote() throws Exception {
        String answerer = signUp("13917000022").getString("jwt");
        long q = question(signUp("13917000021").getString("jwt"), "J19 化学方程式怎么配平？");
        long note = note(answerer, "J19 配平笔记");
        // note_id links the answer to the answerer's note.
        long a = JSON.parseObject(http("POST", "/answers", answerer, "question_id=" + q + "&content=" + enc("J19 先配氧")
                + "&note_id=" + note)).getLongValue("id");
        // A third account views the answer.
        logIn("13917000023");
        File image = png(WenoteApplication.getInstance().getCacheDir(), "j19.png");
        // The same file is uploaded twice, giving the answer two images.
        uploadImage(answerer, a, image);
        uploadImage(answerer, a, image);

        QuestionActivity question = openQuestion("J19 化学方程式怎么配平？").get();
        waitFor(() -> row(root(question), R.id.tv_answer_content, "J19 先配氧") != null);
        row(root(question), R.id.tv_answer_content, "J19 先配氧").performClick();
        AnswerActivity screen = next(question, AnswerActivity.class).get();
        View root = root(screen);
        waitFor(() -> text(root, R.id.tv_answer_content).equals("J19 先配氧"));
        assertEquals("J19 化学方程式怎么配平？", text(root, R.id.tv_question_title));
        assertEquals("用户 139****0022", text(root, R.id.tv_author_name));
        assertEquals(2, ((RecyclerView) root.findViewById(R.id.recycler_view_images)).getAdapter().getItemCount());
        // endsWith allows for text shown before the note title.
        assertTrue(text(root, R.id.tv_note_title).endsWith("J19 配平笔记"));
        root.findViewById(R.id.ll_note).performClick();
        // peekNextStartedActivity leaves the intent queued, so next() below still finds it and
        // opens the note screen.
        assertEquals(note, shadowOf(screen).peekNextStartedActivity().getLongExtra("INTENT_ID", 0));
        next(screen, NoteActivity.class);
    }

    @Test
    public void answerWrittenWithANoteAndImagesIsPostedUploadedAndShown() throws Exception {
        question(signUp("13917000031").getString("jwt"), "J20 英语作文怎么写？");
        String me = logIn("13917000032");
        long note = note(me, "J20 作文模板");

        ActivityController<QuestionActivity> question = openQuestion("J20 英语作文怎么写？");
        question.get().findViewById(R.id.iv_add_answer).performClick();
        AnswerEditActivity edit = next(question.get(), AnswerEditActivity.class).get();
        assertEquals("J20 英语作文怎么写？", text(root(edit), R.id.tv_question_title));

        // a note of the user's, ticked in the picker's "我的" tab
        edit.findViewById(R.id.ll_add_note).performClick();
        // The note picker opens from the form, and its pager is then set to page 2.
        NotesTabActivity notes = next(edit, NotesTabActivity.class).get();
        ((ViewPager) notes.findViewById(R.id.viewPager)).setCurrentItem(2, false);
        List<View> found = new ArrayList<>();
        waitFor(() -> {
            // findViewsWithText adds matches to found; the wait ends once any view shows the
            // note's title.
            root(notes).findViewsWithText((ArrayList<View>) found, "J20 作文模板", View.FIND_VIEWS_WITH_TEXT);
            return !found.isEmpty();
        });
        View card = found.get(0);
        // Climbing parents until the direct child of a RecyclerView is reached gives the note's
        // whole card, which holds the checkbox.
        while (!(card.getParent() instanceof RecyclerView)) {
            card = (View) card.getParent();
        }
        card.findViewById(R.id.checkbox2).performClick();
        // The picker is finished, and the result intent it set is passed by hand to the form's
        // onActivityResult with the note request code.
        notes.finish();
        edit.onActivityResult(AnswerEditActivity.REQUEST_TO_SELECT_NOTE, Activity.RESULT_OK, shadowOf(notes).getResultIntent());
        assertTrue(text(root(edit), R.id.tv_note_title).endsWith("J20 作文模板"));

        // the picker left once without a choice keeps the add tile; then two images of one name picked
        shadowOf(edit.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // Tile 0 is the add tile; the storage permissions granted above let it start the image
        // picker.
        rows(root(edit), R.id.rv_selected_image).get(0).findViewById(R.id.iv_selected_image).performClick();
        edit.onActivityResult(AnswerEditActivity.SELECT_IMAGE_REQUEST, Activity.RESULT_CANCELED, null);
        // A cancel with null data leaves only the add tile.
        assertEquals(1, ((RecyclerView) edit.findViewById(R.id.rv_selected_image)).getAdapter().getItemCount());
        rows(root(edit), R.id.rv_selected_image).get(0).findViewById(R.id.iv_selected_image).performClick();
        assertEquals(SelectImageActivity.class.getName(), shadowOf(edit).getNextStartedActivity().getComponent().getClassName());
        ArrayList<Image> images = new ArrayList<>();
        // Both images are named p1.png, one in the cache dir and one in its album subfolder.
        for (File dir : new File[]{edit.getCacheDir(), new File(edit.getCacheDir(), "album")}) {
            dir.mkdirs();
            Image image = new Image();
            image.setPath(png(dir, "p1.png").getAbsolutePath());
            images.add(image);
        }
        edit.onActivityResult(AnswerEditActivity.SELECT_IMAGE_REQUEST, Activity.RESULT_OK,
                new Intent().putParcelableArrayListExtra(SelectImageActivity.EXTRA_RESULT, images));
        // Three tiles: the two picked images and the add tile.
        assertEquals(3, rows(root(edit), R.id.rv_selected_image).size());

        ((TextView) edit.findViewById(R.id.et_content)).setText("J20 先列提纲");
        edit.findViewById(R.id.tv_top_right_submit).performClick();
        // Submitting asks for confirmation; the positive button sends the answer.
        ShadowDialog.getLatestDialog().findViewById(R.id.tvAlertDialogPositive).performClick();
        waitFor(edit::isFinishing);
        assertEquals("成功发布回答", ShadowToast.getTextOfLatestToast());
        JSONObject answer = JSON.parseArray(http("GET", "/answers?user=" + WenoteApplication.getInstance().getCurrentUserId(),
                me, null)).getJSONObject(0);
        assertEquals("J20 先列提纲", answer.getString("content"));
        assertEquals(note, answer.getJSONArray("_note").getJSONObject(0).getLongValue("id"));
        // The server lists the uploads as .jpg, and the second image of the same name gets a _1
        // suffix: p1.jpg, then p1_1.jpg.
        assertEquals("p1.jpg", answer.getJSONArray("images").getJSONObject(0).getString("name"));
        assertEquals("p1_1.jpg", answer.getJSONArray("images").getJSONObject(1).getString("name"));
        assertEquals(2, answer.getJSONArray("images").size());

        // Pausing and resuming the question screen is expected to reload its answers, so the new
        // one shows.
        question.pause().resume();
        waitFor(() -> row(root(question.get()), R.id.tv_answer_content, "J20 先列提纲") != null);
    }

    @Test
    public void myQuestionsListsMyQuestionsAnswersAndFavourites() throws Exception {
        String other = signUp("13917000041").getString("jwt");
        String me = logIn("13917000042");
        // Three links for this account: its own question answered by another, its answer to
        // another's question, and a favourite of another's question.
        answer(other, question(me, "J21 我的提问"), "J21 别人的回答");
        answer(me, question(other, "J21 我回答的问题"), "J21 我的回答");
        http("POST", "/question-favorites", me, "question_id=" + question(other, "J21 我收藏的问题"));

        View page = questionsPage();
        waitFor(() -> row(page, R.id.tv_question_title, "J21 我的提问") != null);
        page.findViewById(R.id.ll_my_button).performClick();
        ViewPager pager = next(page, MyQuestionsActivity.class).findViewById(R.id.viewPager);
        // For each tab: the question title to find, and the answer text on its card, or null where
        // the card shows 暂无回答 in the answer-time field.
        String[][] shown = {{"J21 我的提问", "J21 别人的回答"}, {"J21 我回答的问题", "J21 我的回答"}, {"J21 我收藏的问题", null}};
        for (int tab = 0; tab < 3; tab++) {
            pager.setCurrentItem(tab, false);
            // Idling after the page change lets the tab's fragment create its view.
            shadowOf(Looper.getMainLooper()).idle();
            View list = ((ComFragmentAdapter) pager.getAdapter()).getItem(tab).getView();
            String[] expected = shown[tab];
            waitFor(() -> row(list, R.id.tv_question_title, expected[0]) != null);
            View card = row(list, R.id.tv_question_title, expected[0]);
            assertEquals(expected[1] == null ? "暂无回答" : expected[1],
                    text(card, expected[1] == null ? R.id.tv_answer_time : R.id.tv_answer_content));
        }
    }

    @Test
    public void loggedOutThePageListsTheRecommendedQuestionsAndEveryActionOpensLogin() throws Exception {
        long q = question(signUp("13917000051").getString("jwt"), "J16 未登录看到的问题");
        long a = answer(signUp("13917000052").getString("jwt"), q, "J16 未登录看到的回答");

        View page = questionsPage();
        waitFor(() -> row(page, R.id.tv_question_title, "J16 未登录看到的问题") != null);
        Activity home = (Activity) page.getContext();
        // The ask, my-questions and like taps each open the login screen; next takes each start
        // from the queue in turn.
        View[] taps = {page.findViewById(R.id.btn_option_1), page.findViewById(R.id.ll_my_button),
                row(page, R.id.tv_question_title, "J16 未登录看到的问题").findViewById(R.id.iv_like_icon)};
        for (View tap : taps) {
            tap.performClick();
            next(home, LoginActivity.class);
        }
        // Opening a question by its row does not lead to login.
        row(page, R.id.tv_question_title, "J16 未登录看到的问题").performClick();
        QuestionActivity question = next(home, QuestionActivity.class).get();
        waitFor(() -> row(root(question), R.id.tv_answer_content, "J16 未登录看到的回答") != null);
        // On the question screen, liking an answer and adding one also open login.
        row(root(question), R.id.tv_answer_content, "J16 未登录看到的回答").findViewById(R.id.ll_like_view).performClick();
        next(question, LoginActivity.class);
        question.findViewById(R.id.iv_add_answer).performClick();
        next(question, LoginActivity.class);
        settle();
        // Read with no token, the answer's _like_count is still 0, so none of the taps liked it.
        assertEquals(0, JSON.parseObject(http("GET", "/answers/" + a, null, null)).getIntValue("_like_count"));
    }

    @Test
    public void emptyOrOverlongQuestionsAndAnswersAreRefusedWithTheAppsMessages() throws Exception {
        String me = logIn("13917000061");
        QuestionSubmitActivity ask = Robolectric.buildActivity(QuestionSubmitActivity.class,
                QuestionSubmitActivity.createIntent(WenoteApplication.getInstance())).setup().get();
        AnswerEditActivity answer = Robolectric.buildActivity(AnswerEditActivity.class,
                AnswerEditActivity.createIntent(WenoteApplication.getInstance(), question(me, "J17 自己的问题"), "J17 自己的问题"))
                .setup().get();
        // new char[n] holds n '\0' chars, so replace yields n copies of one character: 101 of 问
        // for the question form and 501 of 答 for the answer form.
        Object[][] cases = {{ask, "", "请输入问题内容后再发布"}, {ask, new String(new char[101]).replace('\0', '问'), "问题内容请少于 100 字"},
                {answer, "", "请输入回答内容"}, {answer, new String(new char[501]).replace('\0', '答'), "回答内容请少于 500 字"}};
        for (Object[] c : cases) {
            Activity screen = (Activity) c[0];
            ((TextView) screen.findViewById(R.id.et_content)).setText((String) c[1]);
            screen.findViewById(R.id.tv_top_right_submit).performClick();
            // Each case must show its own toast and leave the screen open.
            assertEquals(c[2], ShadowToast.getTextOfLatestToast());
            assertFalse(screen.isFinishing());
        }
        // No confirm dialog opened, so no answer submission reached that step.
        assertEquals(null, ShadowDialog.getLatestDialog());
        settle();
        long uid = WenoteApplication.getInstance().getCurrentUserId();
        // The only question is the one made for the answer form, and no answer was posted.
        assertEquals(1, JSON.parseArray(http("GET", "/questions?user=" + uid, me, null)).size());
        assertTrue(JSON.parseArray(http("GET", "/answers?user=" + uid, me, null)).isEmpty());
    }
}
