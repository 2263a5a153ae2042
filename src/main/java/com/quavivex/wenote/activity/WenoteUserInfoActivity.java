/*
 * Shows the current user's profile and lets each field be changed through pickers, editor windows
 * or WenoteUserEditActivity. onClick starts a picker or editor with a request code, and
 * onActivityResult dispatches on that code. Each field update is sent with CODE_PUT_USER_PROFILE;
 * for the avatar, the result chains through select, then cut, then upload. onHttpResponse stores
 * the returned Profile in WenoteApplication and redraws the fields through initData. initData also
 * runs on every onResume, so changes saved by other screens appear when the user comes back.
 */
package com.quavivex.wenote.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elranex.library.base.BaseActivity;
import com.elranex.library.interfaces.OnBottomDragListener;
import com.elranex.library.interfaces.OnHttpResponseListener;
import com.elranex.library.ui.BottomMenuWindow;
import com.elranex.library.ui.CutPictureActivity;
import com.elranex.library.ui.DatePickerWindow;
import com.elranex.library.ui.EditTextInfoWindow;
import com.elranex.library.ui.PlacePickerWindow;
import com.elranex.library.ui.SelectPictureActivity;
import com.elranex.library.util.DataKeeper;
import com.elranex.library.util.JSON;
import com.elranex.library.util.StringUtil;
import com.elranex.library.util.TimeUtil;
import com.quavivex.wenote.R;
import com.quavivex.wenote.application.WenoteApplication;
import com.quavivex.wenote.model.HttpFile;
import com.quavivex.wenote.model.Profile;
import com.quavivex.wenote.model.UserAccount;
import com.quavivex.wenote.util.AppUtil;
import com.quavivex.wenote.util.HttpRequest;
import com.quavivex.wenote.util.LogUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class WenoteUserInfoActivity extends BaseActivity implements View.OnClickListener,
        OnBottomDragListener, OnHttpResponseListener {

    /**
     * These codes tell onActivityResult which window returned, so they must stay distinct from
     * each other.
     */
    private static final int REQUEST_TO_SELECT_PICTURE = 0x14;
    private static final int REQUEST_TO_CUT_PICTURE = 0x15;
    private static final int REQUEST_TO_GENDER_MENU = 0x16;
    private static final int REQUEST_TO_PLACE_PICKER = 0x17;
    private static final int REQUEST_TO_DATE_PICKER = 0x18;
    private static final int REQUEST_TO_EDIT_NAME = 0x19;
    private static final int REQUEST_TO_EDIT_SCHOOL = 0x1A;
    private static final int REQUEST_TO_EDIT_MAJOR= 0x1B;
    /**
     * request id
     * */
    public static final int CODE_PUT_USER_PROFILE = 1001;
    /**
     * request id
     * */
    public static final int CODE_USER_PROFILE = 1002;
    /**
     * request id
     * */
    public static final int CODE_UPLOAD_AVATAR = 1003;

    /**
     * The index into this array is both the label shown and the value sent to
     * putUserInfoGenderByToken: 0 matches "male" and 1 matches "female" in setTvGenderView.
     */
    private static final String[] GENDER_TEXT = {"男", "女"};

    private ImageView mIvUserAvatar;
    private TextView mTvUserNickname;
    private LinearLayout mLlUserNickname;
    private TextView mTvUserPhone;
    private TextView mTvUserBjid;

    private TextView mTvUserGender;
    private LinearLayout mLlUserGender;
    private TextView mTvUserBirthday;
    private LinearLayout mLlUserBirthday;
    private TextView mTvUserSchool;
    private LinearLayout mLlUserSchool;
    private TextView mTvUserMajor;
    private LinearLayout mLlUserMajor;
    private TextView mTvUserCity;
    private LinearLayout mLlUserCity;
    private TextView mTvUserBio;
    private LinearLayout mLlUserBio;

    /**
     * 构建 Intent
     * */
    public static Intent createIntent(Context context) {
        Intent intent = new Intent(context, WenoteUserInfoActivity.class);
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.wenote_user_info_activity, this);
        this.intent = this.getIntent();

        // initData also runs again in onResume, which comes right after onCreate, so fields are
        // filled twice on first start.
        this.initView();
        this.initData();
        this.initEvent();
    }

    @Override
    public void initView() {
        mIvUserAvatar = (ImageView) findViewById(R.id.iv_user_avatar);
        mIvUserAvatar.setOnClickListener(this);

        mTvUserNickname = (TextView) this.findViewById(R.id.tv_user_nickname);
        mLlUserNickname = (LinearLayout) findViewById(R.id.ll_user_nickname);
        mLlUserNickname.setOnClickListener(this);

        mTvUserPhone = (TextView) this.findViewById(R.id.tv_user_phone);
        mTvUserBjid = (TextView) this.findViewById(R.id.tv_user_bjid);

        mTvUserGender = (TextView) this.findViewById(R.id.tv_user_gender);
        mLlUserGender = (LinearLayout) findViewById(R.id.ll_user_gender);
        mLlUserGender.setOnClickListener(this);
        mTvUserBirthday = (TextView) this.findViewById(R.id.tv_user_birthday);
        mLlUserBirthday = (LinearLayout) findViewById(R.id.ll_user_birthday);
        mLlUserBirthday.setOnClickListener(this);
        mTvUserSchool = (TextView) this.findViewById(R.id.tv_user_school);
        mLlUserSchool = (LinearLayout) findViewById(R.id.ll_user_school);
        mLlUserSchool.setOnClickListener(this);
        mTvUserMajor = (TextView) this.findViewById(R.id.tv_user_major);
        mLlUserMajor = (LinearLayout) findViewById(R.id.ll_user_major);
        mLlUserMajor.setOnClickListener(this);
        mTvUserCity = (TextView) this.findViewById(R.id.tv_user_city);
        mLlUserCity = (LinearLayout) findViewById(R.id.ll_user_city);
        mLlUserCity.setOnClickListener(this);
        mTvUserBio = (TextView) this.findViewById(R.id.tv_user_bio);
        mLlUserBio = (LinearLayout) findViewById(R.id.ll_user_bio);
        mLlUserBio.setOnClickListener(this);
    }

    @Override
    public void initData() {
        // When no profile is loaded, the profile labels keep whatever text they already hold.
        Profile profile = WenoteApplication.getInstance().getProfile();
        if (profile != null) {
            mTvUserNickname.setText(profile.getNickname());
            mTvUserBjid.setText(profile.getBjid());
            setTvGenderView(profile.getGender());
            mTvUserBirthday.setText(profile.getBirthday());
            mTvUserSchool.setText(profile.getSchool());
            mTvUserMajor.setText(profile.getMajor());
            // Province and city are shown as one label; see combineText.
            mTvUserCity.setText(combineText(profile.getProvince(), profile.getCity()));
            mTvUserBio.setText(profile.getBio());

            AppUtil.setProfileAvatar(profile, this, mIvUserAvatar);
        }

        UserAccount userAccount = WenoteApplication.getInstance().getCurrentUserAccount();
        if (userAccount != null) {
            mTvUserPhone.setText(userAccount.getPhone());
        }

    }

    /**
     * Joins the two non-empty parts with two spaces. For example, ("A","B") gives "A  B", ("","B")
     * gives "B", and two empty parts give "".
     */
    private String combineText(String str1, String str2) {
        StringBuilder sb = new StringBuilder();

        if (!TextUtils.isEmpty(str1)) {
            sb.append(str1);
        }

        if (!TextUtils.isEmpty(str2)) {
            if (sb.length() > 0) {
                sb.append("  ");
            }
            sb.append(str2);
        }

        return sb.toString();
    }

    /**
     * Any value other than "male" or "female", including null, leaves the gender label unchanged.
     */
    private void setTvGenderView(String gender) {
        if ("male".equals(gender)) {
            mTvUserGender.setText(GENDER_TEXT[0]);
        } else if ("female".equals(gender)) {
            mTvUserGender.setText(GENDER_TEXT[1]);
        }
    }

    @Override
    public void initEvent() {

    }

    @Override
    protected void onResume() {
        super.onResume();
        // Redraws from the stored profile, which picks up a bio saved by WenoteUserEditActivity
        // after it closes.
        this.initData();
    }

    @Override
    public void onDragBottom(boolean is_top) {
        if (is_top) {
            return;
        }
        finish();
    }

    @Override
    public void onClick(View view) {
        // Each field row starts a different window. Every case except bio uses a request code that
        // onActivityResult handles.
        switch (view.getId()) {
            case R.id.iv_user_avatar:
                selectPicture();
                break;

            case R.id.ll_user_school:
                // The "" + prefix turns the label's CharSequence into a String for the editor's
                // starting value.
                toActivity(EditTextInfoWindow.createIntent(context, 200,
                        "学校", "" + mTvUserSchool.getText(), getPackageName()),
                    REQUEST_TO_EDIT_SCHOOL, false);
                break;
            case R.id.ll_user_gender:
                // The menu lists GENDER_TEXT, so the index it returns is an index into that array.
                toActivity(BottomMenuWindow.createIntent(context, GENDER_TEXT).putExtra("INTENT_TITLE", "选择性别"),
                        REQUEST_TO_GENDER_MENU, false);
                break;
            case R.id.ll_user_city:
                toActivity(PlacePickerWindow.createIntent(context, this.getPackageName(), 2),
                        REQUEST_TO_PLACE_PICKER, false);

                break;
            case R.id.ll_user_birthday:
                // The range runs from 1970-01-01 (month is 0-based) up to the current date taken
                // from TimeUtil.
                toActivity(DatePickerWindow.createIntent(context,
                        new int[]{1970, 0, 1},
                        TimeUtil.getDateDetail(System.currentTimeMillis())),
                        REQUEST_TO_DATE_PICKER, false);

                break;
            case R.id.ll_user_nickname:
                toActivity(EditTextInfoWindow.createIntent(context, 200,
                        "昵称", "" + mTvUserNickname.getText(), getPackageName()),
                        REQUEST_TO_EDIT_NAME, false);
                break;
            case R.id.ll_user_bio:
                // Bio is edited in WenoteUserEditActivity without a request code, so no result
                // comes back here. That screen saves the profile itself, and onResume shows the
                // change.
                toActivity(WenoteUserEditActivity.createIntent(context,
                        WenoteUserEditActivity.CODE_BIO, "" + mTvUserBio.getText()));
                break;
            case R.id.ll_user_major:
                toActivity(EditTextInfoWindow.createIntent(context, 200,
                        "院系", "" + mTvUserMajor.getText(), getPackageName()),
                        REQUEST_TO_EDIT_MAJOR, false);
                break;

        }
    }

    /**
     * 选择图片
     * */
    private void selectPicture() {
        this.toActivity(SelectPictureActivity.createIntent(context),
                REQUEST_TO_SELECT_PICTURE, false);
    }

    /**
     * Checks the path first, then asks CutPictureActivity to write the cropped image under
     * DataKeeper.imagePath with a "photo" plus current-millis name, so each crop gets a new file.
     */
    private void cutPicture(String path) {
        if (!StringUtil.isFilePath(path)) {
            LogUtil.e("cutPicture  StringUtil.isFilePath(path) == false >> " +
                    "showShortToast(找不到图片);return;");
            this.showShortToast("找不到图片");
            return;
        }
        this.toActivity(CutPictureActivity.createIntent(context, path,
                DataKeeper.imagePath, "photo" + System.currentTimeMillis(), 200),
                REQUEST_TO_CUT_PICTURE);
    }

    /**
     * Rejects a result that is not a file path before building a File from it.
     */
    private void uploadPicture(String path) {
        if (!StringUtil.isFilePath(path)) {
            LogUtil.e("uploadPicture  StringUtil.isFilePath(path) == false >> " +
                    "showShortToast(找不到图片);return;");
            this.showShortToast("找不到图片");
            return;
        }

        uploadAvatar(new File(path));
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled or failed results are ignored for every request code.
        if (resultCode != RESULT_OK) {
            return;
        }
        switch (requestCode) {
            case REQUEST_TO_SELECT_PICTURE:
                if (data != null) {
                    // The selected picture path goes on to cutting, and the cut result comes back
                    // under REQUEST_TO_CUT_PICTURE and goes on to upload.
                    String imagePath = data.getStringExtra("RESULT_PICTURE_PATH");
                    this.cutPicture(imagePath);
                }
                break;
            case REQUEST_TO_CUT_PICTURE:
                if (data != null) {
                    String imagePath = data.getStringExtra("RESULT_PICTURE_PATH");
                    this.uploadPicture(imagePath);
                }
                break;
            case REQUEST_TO_GENDER_MENU:
                if (data != null) {
                    // -1 is the fallback when the extra is missing, so only a real menu index is
                    // submitted.
                    int index = data.getIntExtra("RESULT_ITEM_ID", -1);
                    if (index >= 0) {
                        this.submitGender(index);
                    }
                }
                break;
            case REQUEST_TO_PLACE_PICKER:
                if (data != null) {
                    ArrayList<String> placeList = data.getStringArrayListExtra("RESULT_PLACE_LIST");
                    if (placeList != null && placeList.size() > 0) {
                        // The first two entries are passed on as the two place parts, matching how
                        // initData combines province and city.
                        this.submitCity(placeList.get(0), placeList.get(1));
                    }
                }
                break;
            case REQUEST_TO_DATE_PICKER:
                if (data != null) {
                    ArrayList<Integer> dataList = data.getIntegerArrayListExtra("RESULT_DATE_DETAIL_LIST");
                    // At least three values are required because submitBirthday reads indexes 0 to
                    // 2. The Integer list is copied into an int array for that call.
                    if (dataList != null && dataList.size() >= 3) {
                        int[] result = new int[dataList.size()];
                        for (int i = 0; i < dataList.size(); i++) {
                            result[i] = dataList.get(i);
                        }
                        submitBirthday(result);
                    }
                }
                break;
            case REQUEST_TO_EDIT_NAME:
                if (data != null) {
                    // The profile's id identifies whose record is updated; the edited text arrives
                    // in the RESULT_VALUE extra.
                    Profile profile = WenoteApplication.getInstance().getProfile();
                    // The edited name goes in the first slot after the id, following the same slot
                    // order as WenoteUserEditActivity.
                    HttpRequest.putUserInfoByToken(WenoteApplication.getInstance().getCurrentUserToken(),
                            profile.getId(),
                            data.getStringExtra("RESULT_VALUE"),
                            null, null, null, null,
                            CODE_PUT_USER_PROFILE, this);
                }
                break;
            case REQUEST_TO_EDIT_SCHOOL:
                if (data != null) {
                    Profile profile = WenoteApplication.getInstance().getProfile();
                    // School goes in the third slot after the id.
                    HttpRequest.putUserInfoByToken(WenoteApplication.getInstance().getCurrentUserToken(),
                            profile.getId(),
                            null, null,
                            data.getStringExtra("RESULT_VALUE"),
                            null, null,
                            CODE_PUT_USER_PROFILE, this);
                }
                break;

            case REQUEST_TO_EDIT_MAJOR:
                if (data != null) {
                    Profile profile = WenoteApplication.getInstance().getProfile();
                    // Major goes in the fourth slot after the id.
                    HttpRequest.putUserInfoByToken(WenoteApplication.getInstance().getCurrentUserToken(),
                            profile.getId(),
                            null, null, null,
                            data.getStringExtra("RESULT_VALUE"),
                            null,
                            CODE_PUT_USER_PROFILE, this);
                }
                break;
        }
    }

    /**
     * Builds a yyyy-MM-dd string, padding month and day to two digits. For example, [1995, 2, 7]
     * gives "1995-03-07", and [2001, 10, 15] gives "2001-11-15".
     */
    public void submitBirthday(int[] birth) {
        // birth: [year, month (0-based), day]
        String str = "" + birth[0];
        if (birth[1] + 1 < 10) {
            str += "-0" + (birth[1] + 1);
        } else {
            str += "-" + (birth[1] + 1);
        }
        if (birth[2] < 10) {
            str += "-0" + birth[2];
        } else {
            str += "-" + birth[2];
        }

        // The label changes before the request is sent, so it shows the new date even if the
        // server call fails.
        mTvUserBirthday.setText(str);

        Profile profile = WenoteApplication.getInstance().getProfile();

        HttpRequest.putUserInfoBirthdayByToken(WenoteApplication.getInstance().getCurrentUserToken(),
                profile.getId(), str, CODE_PUT_USER_PROFILE, this);
    }

    /**
     * Returns without a message when the file is null or missing; the path was already checked by
     * uploadPicture.
     */
    private void uploadAvatar(File file) {
        if (file == null || !file.exists()) {
            return;
        }
        WenoteApplication.getInstance().getCurrentUserAccount();

        if (file.exists()) {
            // upload
            Profile profile = WenoteApplication.getInstance().getProfile();
            // Uploads the file under the "profile" record with the current profile id and the
            // "avatar" field. The reply comes back with CODE_UPLOAD_AVATAR.
            HttpRequest.uploadFileByToken(WenoteApplication.getInstance().getCurrentUserToken(),
                    "profile", profile.getId(), "avatar", file, CODE_UPLOAD_AVATAR, this);

        } else {
            LogUtil.d("no file " + file.getAbsolutePath());
        }
    }

    private void submitGender(int index) {
        // The label updates immediately, and the same index is sent to the server.
        mTvUserGender.setText(GENDER_TEXT[index]);

        Profile profile = WenoteApplication.getInstance().getProfile();

        HttpRequest.putUserInfoGenderByToken(WenoteApplication.getInstance().getCurrentUserToken(),
                profile.getId(), index, CODE_PUT_USER_PROFILE, this);
    }

    private void submitCity(String str1, String str2) {
        // The label shows the combined place at once, before the server replies.
        mTvUserCity.setText(combineText(str1, str2));

        Profile profile = WenoteApplication.getInstance().getProfile();
        HttpRequest.putUserInfoCityByToken(WenoteApplication.getInstance().getCurrentUserToken(),
                profile.getId(), str1, str2, CODE_PUT_USER_PROFILE, this);

    }

    @Override
    public void onHttpResponse(int id, String resultJson, Exception e) {
        // Null or empty replies are dropped silently, with no toast for any request id.
        if (TextUtils.isEmpty(resultJson)) {
            return;
        }
        if (id == CODE_PUT_USER_PROFILE) {
            // The single returned object is wrapped in brackets so parseArray yields a one-item
            // list.
            List<Profile> profileList = JSON.parseArray("["+resultJson+"]", Profile.class);
            if (profileList != null && !profileList.isEmpty() && profileList.get(0) != null) {
                Profile profile = profileList.get(0);
                this.showShortToast("修改成功");
                WenoteApplication.getInstance().setProfile(profile);
                // Redraws every field from the newly stored profile, replacing the labels that
                // were set optimistically.
                this.initData();
            } else {
                if (id == CODE_PUT_USER_PROFILE) {
                    showLongToast("编辑资料失败");
                }
            }
        } else if (id == CODE_UPLOAD_AVATAR) {
            // 上传头像
            int i = resultJson.lastIndexOf("\"related\":[{\"__contentType\":");
            // The match must start after index 1; otherwise the reply is logged and nothing
            // changes.
            if (i > 1) {
                resultJson = resultJson.substring(0, i -1) + "}]";
            } else {
                LogUtil.e("upload avatar error resultJson="+resultJson);
                return;
            }
            List<HttpFile> files = JSON.parseArray(resultJson, HttpFile.class);
            if (files != null && !files.isEmpty() && files.get(0) != null) {
                HttpFile file = files.get(0);

                Profile profile = WenoteApplication.getInstance().getProfile();
                // The avatar is set on the stored profile, which is saved back to the application
                // before the image view is refreshed from it.
                profile.setAvatar(file);
                WenoteApplication.getInstance().setProfile(profile);
                AppUtil.setProfileAvatar(profile, this, mIvUserAvatar);
                showLongToast("成功更换头像");
            }
        }
    }
}
