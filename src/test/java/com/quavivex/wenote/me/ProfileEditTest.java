/*
 * Changes every profile field of the user-info screen through the window each row opens, then
 * checks the server's stored profile and the screen rebuilt after the profile is fetched again.
 * open() clicks a row and starts the peeked intent as a real activity, and back() pairs that same
 * intent with the finished window's result so the info screen's result handling runs, then waits
 * for the toast. Text fields share edit(), while gender, place, date, bio and avatar each drive
 * their own widget. The second test checks that an empty or too long bio and a file that is not a
 * picture change nothing on the server.
 */
package com.quavivex.wenote.me;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.quavivex.wenote.R;
import com.quavivex.wenote.activity.WenoteUserInfoActivity;
import com.quavivex.wenote.application.WenoteApplication;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;

/** J24: the user's profile changed field by field through the app's windows, saved and shown after a restart. */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ProfileEditTest extends MeTestCase {

    /**
     * Controller of the info screen, rebuilt by each test after logIn; every helper reads its
     * current activity.
     */
    private ActivityController<WenoteUserInfoActivity> info;

    /** Clicks the row, starts the window it opens. */
    private Activity open(int rowId) throws Exception {
        click(info.get().findViewById(rowId));
        // Peeked and not taken, so the intent stays queued for back() to take and pair with the
        // window's result.
        Intent started = shadowOf(info.get()).peekNextStartedActivity();
        return start(started);
    }

    /** Hands the window's result back to the info screen, as the system does when it finishes. */
    private void back(Activity window, String toast) throws Exception {
        // Only a window that has finished itself has set the result passed on below.
        assertTrue(window.isFinishing());
        Intent started = shadowOf(info.get()).getNextStartedActivity();
        // receiveResult matches the intent the info screen started, so its result handling runs
        // with the window's code and data.
        shadowOf(info.get()).receiveResult(started, shadowOf(window).getResultCode(), shadowOf(window).getResultIntent());
        // Every successful edit shows the same toast, so reset() clears it; otherwise the next
        // back() would match the previous edit's toast at once.
        waitFor(() -> toast.equals(ShadowToast.getTextOfLatestToast()));
        ShadowToast.reset();
    }

    private String text(int id) {
        return ((TextView) info.get().findViewById(id)).getText().toString();
    }

    /**
     * Shared path for the plain text fields: type the value, press save, hand the result back.
     */
    private void edit(int rowId, String value) throws Exception {
        Activity window = open(rowId);
        ((EditText) window.findViewById(R.id.etEditTextInfoWindow)).setText(value);
        window.findViewById(R.id.tvEditTextInfoWindowSave).performClick();
        back(window, "修改成功");
    }

    @Test
    public void everyFieldIsSavedAndShownAgainAfterARestart() throws Exception {
        String token = logIn("13978000011");
        info = Robolectric.buildActivity(WenoteUserInfoActivity.class,
                WenoteUserInfoActivity.createIntent(RuntimeEnvironment.getApplication())).setup();

        edit(R.id.ll_user_nickname, "小红");
        edit(R.id.ll_user_school, "清华大学");
        edit(R.id.ll_user_major, "数学系");

        Activity gender = open(R.id.ll_user_gender);
        // Item 1 of the bottom menu is the choice the checks below expect stored as female.
        shadowOf((ListView) gender.findViewById(R.id.lvBottomMenuWindow)).performItemClick(1);
        back(gender, "修改成功");

        Activity place = open(R.id.ll_user_city);
        ListView places = place.findViewById(R.id.lvPlacePickerWindow);
        // Two clicks on the same list: the first picks the entry at index 0 and the second picks
        // index 3 from what the list shows next, and the checks expect them stored as the province
        // and city fields.
        shadowOf(places).performItemClick(0);
        shadowOf(places).performItemClick(3);
        back(place, "修改成功");

        Activity date = open(R.id.ll_user_birthday);
        ((DatePicker) date.findViewById(R.id.dpDatePickerWindow)).updateDate(2001, 0, 5);
        // DatePicker.updateDate takes a zero-based month, so month 0 above is stored as month 01
        // in the birthday string.
        date.findViewById(R.id.tvDatePickerWindowConfirm).performClick();
        back(date, "修改成功");

        Activity bio = open(R.id.ll_user_bio);
        // Takes the bio window's start intent off the queue, because this window returns no result
        // through back() and a stale intent would be paired with a later window.
        shadowOf(info.get()).getNextStartedActivity();
        ((EditText) bio.findViewById(R.id.et_content)).setText("爱学习");
        bio.findViewById(R.id.tv_top_right_submit).performClick();
        waitFor(bio::isFinishing);
        // The bio window passes nothing back, so the test relies on the info screen showing the
        // saved bio when it resumes.
        info.pause().resume();
        assertEquals("爱学习", text(R.id.tv_user_bio));

        // A 300x200 red PNG in the cache directory serves as the picture the picker returns.
        File picture = new File(RuntimeEnvironment.getApplication().getCacheDir(), "me.png");
        Bitmap bitmap = Bitmap.createBitmap(300, 200, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.RED);
        try (FileOutputStream out = new FileOutputStream(picture)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // The avatar row opens a selection window, which itself starts a picker whose result is
        // the file's URI.
        Activity select = open(R.id.iv_user_avatar);
        Intent pick = shadowOf(select).getNextStartedActivity();
        shadowOf(select).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));
        // The selection window's result goes to the info screen, which then starts the crop
        // window; peeking keeps that intent for back().
        Intent started = shadowOf(info.get()).getNextStartedActivity();
        shadowOf(info.get()).receiveResult(started, shadowOf(select).getResultCode(), shadowOf(select).getResultIntent());
        Intent cut = shadowOf(info.get()).peekNextStartedActivity();
        back(start(cut), "成功更换头像");

        long uid = WenoteApplication.getInstance().getCurrentUserId();
        // The profile list filtered by uid is read, and its first entry is the saved profile.
        JSONObject saved = JSON.parseArray(http("GET", "/profiles?uid=" + uid, token, null)).getJSONObject(0);
        assertEquals("小红|清华大学|数学系|female|北京市|海淀区|2001-01-05|爱学习",
                String.join("|", saved.getString("nickname"), saved.getString("school"), saved.getString("major"),
                        saved.getString("gender"), saved.getString("province"), saved.getString("city"),
                        saved.getString("birthday"), saved.getString("bio")));
        // Only the scheme is checked, since the avatar URL is whatever the server assigned on
        // upload.
        assertTrue(saved.getJSONObject("avatar").getString("url").startsWith("http:"));

        // A restart: the app keeps only the token and user id, and fetches the profile again.
        WenoteApplication.getInstance().setProfile(null);
        // The profile is fetched in the background, so the wait polls until the nickname comes
        // back.
        WenoteApplication.getInstance().loadUserAccount();
        waitFor(() -> "小红".equals(WenoteApplication.getInstance().getProfile().getNickname()));
        info = Robolectric.buildActivity(WenoteUserInfoActivity.class,
                WenoteUserInfoActivity.createIntent(RuntimeEnvironment.getApplication())).setup();
        // The screen shows gender as a label, not the stored value, and joins province and city
        // with two spaces.
        assertEquals("小红|女|2001-01-05|清华大学|数学系|北京市  海淀区|爱学习",
                String.join("|", text(R.id.tv_user_nickname), text(R.id.tv_user_gender), text(R.id.tv_user_birthday),
                        text(R.id.tv_user_school), text(R.id.tv_user_major), text(R.id.tv_user_city), text(R.id.tv_user_bio)));
        assertEquals(saved.getJSONObject("avatar").getString("url"),
                WenoteApplication.getInstance().getProfile().getAvatar().getUrl());
    }

    @Test
    public void anEmptyOrLongBioAndAFileThatIsNoPictureAreRefused() throws Exception {
        String token = logIn("13978000012");
        info = Robolectric.buildActivity(WenoteUserInfoActivity.class,
                WenoteUserInfoActivity.createIntent(RuntimeEnvironment.getApplication())).setup();
        Activity bio = open(R.id.ll_user_bio);
        EditText content = bio.findViewById(R.id.et_content);
        content.setText("");
        click(bio.findViewById(R.id.tv_top_right_submit));
        assertEquals("请输入签名内容", ShadowToast.getTextOfLatestToast());
        // A 101-character string of one repeated character, one more than the limit the toast
        // names.
        content.setText(new String(new char[101]).replace('\0', '长'));
        click(bio.findViewById(R.id.tv_top_right_submit));
        assertEquals("问题内容请少于 100 字", ShadowToast.getTextOfLatestToast());
        // Both refusals leave the bio window open, so it has no result to pass on.
        assertFalse(bio.isFinishing());

        File notAPicture = new File(RuntimeEnvironment.getApplication().getCacheDir(), "notes.txt");
        Files.write(notAPicture.toPath(), "no picture".getBytes("UTF-8"));
        // Drops the bio window's pending intent so the next read returns the avatar picker's
        // intent.
        shadowOf(info.get()).getNextStartedActivity();
        info.get().findViewById(R.id.iv_user_avatar).performClick();
        Intent started = shadowOf(info.get()).getNextStartedActivity();
        // The picker result here gives the file as a path extra, pointing at a text file instead
        // of an image.
        shadowOf(info.get()).receiveResult(started, Activity.RESULT_OK,
                new Intent().putExtra("RESULT_PICTURE_PATH", notAPicture.getAbsolutePath()));
        Intent cut = shadowOf(info.get()).peekNextStartedActivity();
        // Starting the crop window on that file shows the failure toast and sets a cancelled
        // result.
        Activity cutter = start(cut);
        assertEquals("裁剪图片失败", ShadowToast.getTextOfLatestToast());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(cutter).getResultCode());

        JSONObject saved = JSON.parseArray(http("GET", "/profiles?uid=" + WenoteApplication.getInstance().getCurrentUserId(),
                token, null)).getJSONObject(0);
        // Neither a bio nor an avatar reached the server.
        assertNull(saved.get("bio"));
        assertNull(saved.get("avatar"));
    }
}
