/*
 * Runs the personal and company verification forms end to end. Each test grants storage
 * permissions, logs in, and reaches its form from the about screen through the verification list.
 * It checks a refusal toast on an incomplete form, fills the fields and photo slots, and submits
 * through the confirmation dialog. It then reads the saved record from the server over HTTP.
 * Finally it logs in again, reopens the form and checks that the saved values come back and the
 * button shows its update text.
 */
package com.quavivex.wenote.settings;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.view.View;
import android.widget.EditText;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.quavivex.wenote.R;
import com.quavivex.wenote.activity.CompanyVerifyActivity;
import com.quavivex.wenote.activity.PersonalVerifyActivity;
import com.quavivex.wenote.activity.SelectImageActivity;
import com.quavivex.wenote.activity.VerifyActivity;
import com.quavivex.wenote.activity.WenoteAboutActivity;
import com.quavivex.wenote.selectimage.model.Image;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;

public class VerifyTest extends ScreenTestCase {

    /** Opens the verification screen of the given row from the about screen. */
    private static Activity openVerify(int row) throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Both steps go through click, so the about screen's verification row and then the chosen
        // row must each start an activity for open to build.
        Activity verify = open(click(open(WenoteAboutActivity.createIntent(app)), R.id.ll_verification));
        return open(click(verify, row));
    }

    /**
     * The text is set directly, without key events or an input method; text watchers on the field
     * still fire.
     */
    private static void type(Activity a, int id, String text) {
        ((EditText) a.findViewById(id)).setText(text);
    }

    /** Taps a photo slot and answers the picker as SelectImageActivity does, with a small real image. */
    private static void pick(Activity a, int slot, String name) throws Exception {
        Intent picker = click(a, slot);
        assertEquals(SelectImageActivity.class.getName(), picker.getComponent().getClassName());
        // A real 30 by 40 PNG is written to the activity's cache directory, so the form gets a
        // path to a file that exists and can be decoded.
        File file = new File(a.getCacheDir(), name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            Bitmap.createBitmap(30, 40, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        Image image = new Image();
        image.setPath(file.getAbsolutePath());
        ArrayList<Image> result = new ArrayList<>();
        result.add(image);
        // receiveResult hands the result to the activity as if the picker had returned it. It
        // matches the request by the intent click returned and carries a one-image list under
        // SelectImageActivity.EXTRA_RESULT.
        shadowOf(a).receiveResult(picker, Activity.RESULT_OK, new Intent().putParcelableArrayListExtra(SelectImageActivity.EXTRA_RESULT, result));
    }

    /** Submits and confirms the app's dialog; waits for the screen to close. */
    private static void submit(final Activity a) throws Exception {
        // The bottom button opens a confirmation dialog, and its positive button sends the form.
        // The test then waits until the screen is finishing before it reads the toast.
        click(a, R.id.btn_bottom);
        ShadowDialog.getLatestDialog().findViewById(R.id.tvAlertDialogPositive).performClick();
        waitFor(() -> a.isFinishing());
        assertEquals("成功提交认证", ShadowToast.getTextOfLatestToast());
    }

    private static void grantStorage() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    /** J32 personal: name, id number and two photos saved and uploaded; a missing field or photo refused; shown on reopening. */
    @Test
    public void personalVerification() throws Exception {
        grantStorage();
        String phone = "13919000001";
        String token = logIn(phone);
        Activity form = openVerify(R.id.ll_personal_verify);
        // An empty form is refused at once, with the name prompt as the toast.
        click(form, R.id.btn_bottom);
        assertEquals("请输入您的真实姓名", ShadowToast.getTextOfLatestToast());
        type(form, R.id.et_input_name, "王小明");
        type(form, R.id.et_input_number, "110101199003070011");
        pick(form, R.id.iv_image_1, "front.png");
        // Name, number and the first photo are now filled, so the toast names the second photo,
        // the one thing still missing.
        click(form, R.id.btn_bottom);
        assertEquals("请上传身份证反面照片", ShadowToast.getTextOfLatestToast());
        pick(form, R.id.iv_image_2, "back.png");
        submit(form);

        // The verification list for this token is read straight from the server; its first entry
        // is checked.
        JSONObject ver = JSON.parseArray(http("GET", "/verifications/", token, null)).getJSONObject(0);
        assertEquals("王小明", ver.getString("person_name"));
        assertEquals("110101199003070011", ver.getString("person_id"));
        // The stored names keep the picked base names but end in .jpg, though .png files were
        // picked.
        assertEquals("front.jpg", ver.getJSONObject("person_photo1").getString("name"));
        assertEquals("back.jpg", ver.getJSONObject("person_photo2").getString("name"));

        logIn(phone); // the profile read again, as at the next start
        Activity verify = open(VerifyActivity.createIntent(RuntimeEnvironment.getApplication()));
        assertEquals(View.VISIBLE, verify.findViewById(R.id.tv_verify_1).getVisibility());
        final Activity again = open(click(verify, R.id.ll_personal_verify));
        // The reopened form fills its fields asynchronously, so the test waits for the name before
        // checking the number and the button text.
        waitFor(() -> text(again, R.id.et_input_name).equals("王小明"));
        assertEquals("110101199003070011", text(again, R.id.et_input_number));
        assertEquals("更新认证", text(again, R.id.btn_bottom));
    }

    /** J32 company: name, licence, contact, phone and a photo saved and uploaded; shown on reopening. */
    @Test
    public void companyVerification() throws Exception {
        grantStorage();
        String phone = "13919000002";
        String token = logIn(phone);
        Activity form = openVerify(R.id.ll_company_verify);
        type(form, R.id.et_input_name, "北京小笔记有限公司");
        type(form, R.id.et_input_number, "91110105MA01ABCD1X");
        type(form, R.id.et_input_name_2, "李四");
        // The photo slot is still empty at this point, yet the toast asks for the contact phone,
        // so the phone is checked before the photo.
        click(form, R.id.btn_bottom);
        assertEquals("请输入企业联系人的电话", ShadowToast.getTextOfLatestToast());
        type(form, R.id.et_input_phone, "01088886666");
        pick(form, R.id.iv_image_1, "licence.png");
        submit(form);

        JSONObject ver = JSON.parseArray(http("GET", "/verifications/", token, null)).getJSONObject(0);
        assertEquals("北京小笔记有限公司", ver.getString("org_name"));
        assertEquals("李四", ver.getString("org_contact"));
        assertEquals("licence.jpg", ver.getJSONObject("org_photo1").getString("name"));

        logIn(phone);
        final Activity again = openVerify(R.id.ll_company_verify);
        // As in the personal test, the form is filled asynchronously, so the test waits for the
        // phone field before reading the others.
        waitFor(() -> text(again, R.id.et_input_phone).equals("01088886666"));
        assertEquals("91110105MA01ABCD1X", text(again, R.id.et_input_number));
        assertEquals("更新认证", text(again, R.id.btn_bottom));
    }
}
