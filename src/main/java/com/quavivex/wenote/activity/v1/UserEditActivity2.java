/*
 * Lets the signed-in user edit name, gender and avatar. initView fills in the name from the
 * application's current account and makes the two gender checkboxes behave as a single choice. The
 * bottom button runs saveInfo, which checks the input and sends a request tagged 101;
 * onHttpResponse handles its JSON reply by replacing the stored account and closing the screen.
 * Tapping the avatar starts a chain through onActivityResult: picture selection, then cropping,
 * then uploadPicture, with each step passing the file path in the RESULT_PICTURE_PATH extra.
 * Replies tagged 102 are read as lists of uploaded files.
 */
package com.quavivex.wenote.activity.v1;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;

import com.elranex.library.base.BaseActivity;
import com.elranex.library.interfaces.OnBottomDragListener;
import com.elranex.library.interfaces.OnHttpResponseListener;
import com.elranex.library.ui.CutPictureActivity;
import com.elranex.library.ui.SelectPictureActivity;
import com.elranex.library.util.DataKeeper;
import com.elranex.library.util.JSON;
import com.elranex.library.util.StringUtil;
import com.quavivex.wenote.R;
import com.quavivex.wenote.application.WenoteApplication;
import com.quavivex.wenote.model.HttpFile;
import com.quavivex.wenote.model.UserAccount;
import com.quavivex.wenote.util.HttpRequest;
import com.quavivex.wenote.util.LogUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class UserEditActivity2 extends BaseActivity implements View.OnClickListener, OnBottomDragListener, OnHttpResponseListener {
    /**
     * onActivityResult uses these request codes to tell the selection result from the crop result,
     * so the two values must differ.
     */
    private static final int REQUEST_TO_SELECT_PICTURE = 20;
    private static final int REQUEST_TO_CUT_PICTURE = 21;

    private ImageView mIvUserAvatar;
    private EditText mEtInputName;
    private Button mBtnBottom;
    /**
     * Path of the picture most recently sent to cropping or upload; it is set only after the path
     * passes StringUtil.isFilePath.
     */
    private String picturePath;

    public static Intent createIntent(Context context) {
        return new Intent(context, UserEditActivity2.class);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.user_edit_activity, this);

        intent = getIntent();
        // checkBoxList is created by its field initializer when the activity is constructed, so it
        // already exists when initView fills it.
        initView();
        initData();
        initEvent();
    }

    @Override
    public void initView() {
        mIvUserAvatar = (ImageView) findViewById(R.id.iv_user_avatar);
        mIvUserAvatar.setOnClickListener(this);
        mEtInputName = (EditText) findViewById(R.id.et_input_name);
        mEtInputName.setOnClickListener(this);
        mBtnBottom = (Button) findViewById(R.id.btn_bottom);
        mBtnBottom.setOnClickListener(this);

        //gender choice
        CheckBox checkBox_1 = (CheckBox) view.findViewById(R.id.checkbox_1);
        CheckBox checkBox_2 = (CheckBox) view.findViewById(R.id.checkbox_2);
        // Both boxes go into checkBoxList, which the click listeners and saveInfo walk over.
        checkBoxList.add(checkBox_1);
        checkBoxList.add(checkBox_2);
        for (CheckBox cb : checkBoxList) {
            cb.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // Clearing every box except the clicked one keeps at most one box checked. The
                    // clicked box keeps its toggled state, so a second tap can leave none checked,
                    // which saveInfo rejects.
                    for (CheckBox checkbox : checkBoxList) {
                        if (checkbox.equals(v)) continue;
                        checkbox.setChecked(false);
                    }
                }
            });
        }

        // Only the name is filled in from the account; no gender box is set here.
        UserAccount userAccount = WenoteApplication.getInstance().getCurrentUserAccount();
        mEtInputName.setText(userAccount.getName());
    }

    @Override
    public void onDragBottom(boolean isDragTop) {
        // A drag toward the top is ignored; any other bottom drag closes the screen without
        // saving.
        if (isDragTop) {
            return;
        }
        finish();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_user_avatar:
                selectPicture();
                break;
            case R.id.btn_bottom:
                saveInfo();
                break;
        }
    }

    private void selectPicture() {
        toActivity(SelectPictureActivity.createIntent(context), REQUEST_TO_SELECT_PICTURE, false);
    }

    private void cutPicture(String path) {
        // A path that fails the file check stops here with a toast, so the crop screen never
        // starts.
        if (!StringUtil.isFilePath(path)) {
            LogUtil.e("cutPicture  StringUtil.isFilePath(path) == false >> showShortToast(找不到图片);return;");
            showShortToast("找不到图片");
            return;
        }
        picturePath = path;
        // The crop screen gets the source path, the DataKeeper.imagePath folder, and a file name
        // made of "photo" followed by the current time in milliseconds.
        toActivity(CutPictureActivity.createIntent(context, path
                , DataKeeper.imagePath
                , ("photo" + System.currentTimeMillis())
                , 200)
                , REQUEST_TO_CUT_PICTURE);
    }

    private void uploadPicture(String path) {
        if (!StringUtil.isFilePath(path)) {
            LogUtil.e("uploadPicture  StringUtil.isFilePath(path) == false >> showShortToast(找不到图片);return;");
            showShortToast("找不到图片");
            return;
        }
        picturePath = path;
        File file = new File(path);
        uploadAvatar(file);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled or failed results are dropped for both request codes, so a cancelled crop
        // leaves the avatar as it was.
        if (resultCode != RESULT_OK) {
            return;
        }
        switch (requestCode) {
            case REQUEST_TO_SELECT_PICTURE:
                if (data != null) {
                    cutPicture(data.getStringExtra("RESULT_PICTURE_PATH"));
                }
                break;
            case REQUEST_TO_CUT_PICTURE:
                if (data != null) {
                    // uploadPicture receives the cropped file, not the original selection.
                    uploadPicture(data.getStringExtra("RESULT_PICTURE_PATH"));
                }
                break;
        }
    }

    private void uploadAvatar(File image) {
        // A null or absent file returns here without any message.
        if (image == null || !image.exists()) {
            return;
        }
        UserAccount user = WenoteApplication.getInstance().getCurrentUserAccount();
        if (!image.exists()) {
            LogUtil.d("no file " + image.getAbsolutePath());
        }
    }

    private void saveInfo() {
        String input_name = mEtInputName.getText().toString();

        // An empty name stops here with a toast asking for the name.
        if (TextUtils.isEmpty(input_name)) {
            showLongToast("请输入家长姓名");
            return;
        }
        boolean isGenderChecked = false;
        // The default "m" is sent only if a box is checked, because isGenderChecked guards the
        // request. If both boxes were checked, the later one in checkBoxList wins, giving "f".
        String input_gender = "m";

        for (CheckBox checkbox : checkBoxList) {
            if (checkbox.isChecked()) {
                switch (checkbox.getId()) {
                    case R.id.checkbox_1:
                        input_gender = "m";
                        isGenderChecked = true;
                        break;
                    case R.id.checkbox_2:
                        input_gender = "f";
                        isGenderChecked = true;
                        break;
                }
            }
        }
        if (!isGenderChecked) {
            showLongToast("请选择性别");
            return;
        }
        // onHttpResponse matches this 101 to send the reply to the account-update branch.
        HttpRequest.putUserInfoByToken2(WenoteApplication.getInstance().getCurrentUserToken(),
                input_name,
                input_gender,
                101, this);
    }

    @Override
    public void onHttpResponse(int requestCode, String resultJson, Exception e) {
        // An empty body ends handling silently, whatever the exception, and the screen stays open.
        if (TextUtils.isEmpty(resultJson)) {
            return;
        }
        if (requestCode == 101) {

            // Wrapping the single JSON object in brackets lets JSON.parseArray read it as a
            // one-element list; for example, {"name":"A"} becomes [{"name":"A"}].
            List<UserAccount> users = JSON.parseArray("[" + resultJson + "]", UserAccount.class);
            if (users == null || users.isEmpty() || users.get(0) == null) {
                return;
            }
            UserAccount user = users.get(0);
            // The parsed account replaces the stored one before finish, so a screen that rereads
            // it on resume shows the new values.
            WenoteApplication.getInstance().saveCurrentUserAccount(user);
            showLongToast("成功修改用户资料");
            finish();
        } else if (requestCode == 102) {
            // The reply is cut just before the last related array. For
            // [{"id":7,"related":[{"id":3}]}], index points at the quote before related,
            // substring(0, index - 1) drops the comma and gives [{"id":7, and appending }] gives
            // [{"id":7}]. An index of 1 or less, including -1 when the marker is absent, is logged
            // and ignored.
            int index = resultJson.lastIndexOf("\"related\":[{\"id\":");
            if (index <= 1) {
                LogUtil.e("upload avatar error resultJson=" + resultJson);
                return;
            }
            resultJson = resultJson.substring(0, index - 1) + "}]";
            List<HttpFile> files = JSON.parseArray(resultJson, HttpFile.class);
            if (files == null || files.isEmpty() || files.get(0) == null) {
                return;
            }
            HttpFile file = files.get(0);
            UserAccount user = WenoteApplication.getInstance().getCurrentUserAccount();
            showLongToast("成功更换头像");
        }
    }

    @Override
    public void initData() {

    }

    @Override
    public void initEvent() {

    }

    /**
     * Holds the gender checkboxes in order, checkbox_1 then checkbox_2; initView fills it and
     * saveInfo reads it.
     */
    List<CheckBox> checkBoxList = new ArrayList<CheckBox>();
}
