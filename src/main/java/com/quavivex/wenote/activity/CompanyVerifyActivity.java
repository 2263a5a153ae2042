/*
 * Collects a company's verification details (name, license number, contact name, phone and one
 * license photo), checks them, and submits them to the server in two steps. Tapping the bottom
 * button runs checkFormOk, then a confirmation dialog; a positive answer sends the text fields
 * with a PUT, and onHttpResponse takes the returned verification id and uploads the photo through
 * uploadPagesImage when it is a local file. The flow ends in postCompleted or uploadFailed. When
 * the profile's verified value is 2, the existing verification is fetched first and fills the form
 * through setUI. The steps share mImage1, the validated text snapshot, mVerificationId and
 * isUploadingPages.
 */
package com.quavivex.wenote.activity;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.elranex.library.base.BaseActivity;
import com.elranex.library.interfaces.OnBottomDragListener;
import com.elranex.library.interfaces.OnHttpResponseListener;
import com.elranex.library.ui.AlertDialog;
import com.elranex.library.util.CommonUtil;
import com.elranex.library.util.JSON;
import com.quavivex.wenote.R;
import com.quavivex.wenote.application.WenoteApplication;
import com.quavivex.wenote.model.HttpFile;
import com.quavivex.wenote.model.Profile;
import com.quavivex.wenote.model.Verification;
import com.quavivex.wenote.selectimage.model.Image;
import com.quavivex.wenote.util.AppUtil;
import com.quavivex.wenote.util.HttpRequest;
import com.quavivex.wenote.util.LogUtil;
import com.quavivex.wenote.util.PreferencesUtil;
import com.quavivex.wenote.util.glide.GlideApp;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * The activity is its own listener for clicks, bottom drags, HTTP responses and dialog buttons,
 * and each callback dispatches on a view id or request code.
 */
public class CompanyVerifyActivity extends BaseActivity implements View.OnClickListener, OnBottomDragListener, OnHttpResponseListener, AlertDialog.OnDialogButtonClickListener{


    private EditText mEtInputName;
    private EditText mEtInputNumber;
    private EditText mEtInputName2;
    private EditText mEtInputPhone;
    private ImageView mIvImage1;
    private TextView mTvLabel1;
    private Button mBtnBottom;
    private JSONObject mAssessmentJson;
    List<CheckBox> checkBoxList = new ArrayList<>();

    /**
     * The single license photo. Its path is either a local file from the picker or a remote URL
     * set by setUI, and the http/https prefix decides whether it is uploaded; null blocks
     * submission.
     */
    private Image mImage1;
    private Image mImage2;
    /**
     * Passed to AlertDialog and matched again in onDialogButtonClick.
     */
    private final int REQUEST_CODE_SAVE = 0;
    public static final int REQUEST_TO_SELECT_IMAGE = 0x11;
    public static final int REQUEST_TO_SELECT_IMAGE_2 = 0x12;

    /**
     * These request codes go to HttpRequest and come back in onHttpResponse, where they choose how
     * each response is parsed.
     */
    public static final int CODE_PUT_VERIFICATION = 1001;
    public static final int CODE_UPLOAD_FIELD_IMAGES_VERIFY = 9002;
    public static final int CODE_UPLOAD_FIELD_IMAGES_VERIFY_2 = 9003;
    public static final int CODE_GET_VERIFICATION = 1002;

    public static final int PERMISSION_REQUEST_CODE = 0x00;
    /**
     * Year 1971 acts as the "no date chosen" marker in save(). The month is zero-based, so {1990,
     * 4, 9} is stored as "1990-5-9".
     */
    private int[] selectedDate = {1971, 0, 1};//记录用户选择的日期
    private static final int REQUEST_TO_DATE_PICKER = 0x21;
    private static final int REQUEST_TO_TWO_ACTIVITY = 0x16;

    /**
     * Snapshot of the form, copied only after every check in checkFormOk passes; the PUT sends
     * these values rather than reading the fields again.
     */
    private String mName;
    private String mNumber;
    private String mContact;
    private String mPhone;

    /**
     * True from the start of the photo upload until postCompleted or uploadFailed; while it is
     * true, cancelling the progress dialog closes the activity.
     */
    private boolean isUploadingPages = false;

    private Verification mVerification;

    private List<String> mPagesImgPathList = new ArrayList<>();//需要上传的照片路径列表
    /**
     * Id of the verification record returned by the PUT, used as the target of the photo upload; 0
     * before that.
     */
    private long mVerificationId=0;

    public static Intent createIntent(Context context) {
        Intent intent = new Intent(context, CompanyVerifyActivity.class);
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_company_verify, (BaseActivity)this);

        intent = getIntent();
        // Shared editing data held by the application object; save() writes it back there and to
        // preferences.
        mAssessmentJson = WenoteApplication.getInstance().getEditingNoteData();
        initView();
        initData();
        initEvent();
    }

    @Override
    public void initView() {
        mEtInputName = (EditText) findViewById(R.id.et_input_name);
        mEtInputNumber = (EditText) findViewById(R.id.et_input_number);
        mEtInputName2 = (EditText) findViewById(R.id.et_input_name_2);
        mEtInputPhone = (EditText) findViewById(R.id.et_input_phone);

        mBtnBottom = (Button) findViewById(R.id.btn_bottom);
        mBtnBottom.setOnClickListener(this);


        mIvImage1 = (ImageView) findViewById(R.id.iv_image_1);
        mIvImage1.setOnClickListener(this);

        mTvLabel1 = (TextView) findViewById(R.id.tv_label_1);
    }

    @Override
    public void initData() {

        Profile profile = WenoteApplication.getInstance().getProfile();
        // Only a profile whose verified value is 2 triggers the fetch; the response arrives under
        // CODE_GET_VERIFICATION and fills the form, otherwise the form starts empty.
        if (profile != null && profile.getVerified() == 2) {
            HttpRequest.getVerificationByToken(WenoteApplication.getInstance().getCurrentUserToken(), WenoteApplication.getInstance().getCurrentUserId(), CODE_GET_VERIFICATION, this);
        }


    }

    @Override
    public void initEvent() {


    }



    @Override
    public void onDragBottom(boolean isBottom) {
        // A drag that ends away from the bottom closes the screen.
        if (!isBottom) {
            finish();
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.iv_image_1:
                selectImage(REQUEST_TO_SELECT_IMAGE);
                break;
            case R.id.btn_bottom:
                submit();
                break;

            default:
                break;
        }
    }

    /**
     * Fills the form from a server record and relabels the button. A stored photo is loaded by URL
     * and kept as an Image whose path is that URL, so checkFormOk accepts it and the PUT response
     * skips re-uploading it.
     */
    private void setUI(Verification verification) {

        if (verification == null) {
            return;
        }

        mEtInputName.setText(verification.getOrg_name());
        mEtInputNumber.setText(verification.getOrg_license());
        mEtInputName2.setText(verification.getOrg_contact());
        mEtInputPhone.setText(verification.getOrg_phone());
        mBtnBottom.setText("更新认证");

        if (verification.getOrg_photo1() != null) {
            GlideApp.with(this).load(verification.getOrg_photo1().getUrl()).centerCrop().into(mIvImage1);
            Image img = new Image();
            img.setPath(verification.getOrg_photo1().getUrl());
            mImage1 = img;
            mTvLabel1.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Mirrors the name and chosen date into the shared JSON, stores it in the application and
     * under "key_assessment" in preferences; an empty name removes the key instead of storing an
     * empty string.
     */
    private void save() {
        if (!TextUtils.isEmpty(mEtInputName.getText().toString())) {
            mAssessmentJson.put("name", mEtInputName.getText().toString());
        } else {
            mAssessmentJson.remove("name");
        }

        if (selectedDate[0] != 1971) {
            String selectedDateStr = selectedDate[0] + "-" + (selectedDate[1] + 1) + "-" + selectedDate[2];
            mAssessmentJson.put("birthday", selectedDateStr);
        } else {
            mAssessmentJson.remove("birthday");
        }

        WenoteApplication.getInstance().setEditingNoteData(mAssessmentJson);
        PreferencesUtil.put(context, "key_assessment", mAssessmentJson.toJSONString());
    }

    private void submit() {
        if (checkFormOk()) {
            submitAlert();
        }
    }

    /**
     * Checks run in a fixed order and the first failure shows its own toast and returns false, so
     * one message appears at a time. Limits are name 1–40, license number 1–20, contact 1–20,
     * phone 1–15 characters plus a photo; a 16-digit phone fails.
     */
    private boolean checkFormOk() {
        String name = mEtInputName.getText().toString();
        String number = mEtInputNumber.getText().toString();
        String contact = mEtInputName2.getText().toString();
        String phone = mEtInputPhone.getText().toString();
        if (TextUtils.isEmpty(name)) {
            showLongToast("请输入营业执照上的企业名称");
            return false;
        } else if (name.length() > 40) {
            showLongToast("企业名称过长");
            return false;
        } else if (TextUtils.isEmpty(number)) {
            showLongToast("请输入营业执照上的三合一号码");
            return false;
        } else if (number.length() > 20) {
            showLongToast("请输入正确格式的营业执照号码");
            return false;
        } else if (TextUtils.isEmpty(contact)) {
            showLongToast("请输入企业联系人的姓名");
            return false;
        } else if (contact.length() > 20) {
            showLongToast("姓名过长");
            return false;
        } else if (TextUtils.isEmpty(phone)) {
            showLongToast("请输入企业联系人的电话");
            return false;
        } else if (phone.length() > 15) {
            showLongToast("请输入正确格式的电话");
            return false;
        } else if (mImage1 == null) {
            showLongToast("请上传营业执照正面照片");
            return false;
        }
        mName = name;
        mNumber = number;
        mContact = contact;
        mPhone = phone;
        return true;
    }

    private void submitAlert() {
        // The positive or negative answer comes back to onDialogButtonClick with
        // REQUEST_CODE_SAVE.
        new AlertDialog(context, "提交认证", "确定提交认证信息吗？", true, REQUEST_CODE_SAVE, this).show();
    }

    @Override
    public void onDialogButtonClick(int requestCode, boolean isPositive) {
        if (!isPositive) {
            return;
        }
        switch (requestCode) {
            case REQUEST_CODE_SAVE:
                //显示进度框 开始同时上传认证信息
                showProgressDialog(null, "正在提交认证...", new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        LogUtil.d("onCancel dialog");
                        if (isUploadingPages) {
                            finish();
                        }
                    }
                });

                // Only text fields go in the PUT; the photo needs the record id, so it is sent in
                // a second request from the response handler.
                HttpRequest.putCompanyVerificationByToken(WenoteApplication.getInstance().getCurrentUserToken(), WenoteApplication.getInstance().getCurrentUserId(), mName, mNumber, mContact, mPhone, CODE_PUT_VERIFICATION, this);

                break;
        }
    }




    //请求存储权限后选择图片
    public void selectImage(int requestCode) {
        int checkPermission1 = ContextCompat.checkSelfPermission(this, "android.permission.READ_EXTERNAL_STORAGE");
        int checkPermission2 = ContextCompat.checkSelfPermission(this, "android.permission.WRITE_EXTERNAL_STORAGE");

        // 0 is PackageManager.PERMISSION_GRANTED; the picker opens only when both storage
        // permissions are held, otherwise both are requested and nothing else happens here.
        if (checkPermission1 == 0 && checkPermission2 == 0) {
            startActivity(requestCode);
        } else {
            ActivityCompat.requestPermissions(this, new String[] {"android.permission.READ_EXTERNAL_STORAGE", "android.permission.WRITE_EXTERNAL_STORAGE"}, PERMISSION_REQUEST_CODE);
        }

    }


    /**
     * Opens the picker with the current photo preselected and its result routed back under
     * REQUEST_TO_SELECT_IMAGE; other request codes do nothing.
     */
    private void startActivity(int requestCode) {
        if (requestCode == REQUEST_TO_SELECT_IMAGE) {
            ArrayList<Image> images = new ArrayList<>();
            if (mImage1 != null) {
                images.add(mImage1);
            }
            toActivity(SelectImageActivity.createIntent(context, images, 1), REQUEST_TO_SELECT_IMAGE, true);
        }

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);


        // A cancelled picker leaves the current photo as it was.
        if (resultCode != RESULT_OK) {
            return;
        }
        if (requestCode == REQUEST_TO_SELECT_IMAGE) {
            if (data != null) {
                ArrayList<Image> images = data.getParcelableArrayListExtra("EXTRA_RESULT");
                if (images != null && images.size() > 0) {

                    // Each non-null entry replaces mImage1 and reloads the view, so with several
                    // results the last one wins.
                    for (Image img : images) {
                        if (img != null) {
                            mImage1 = img;
                            GlideApp.with(this).load(mImage1.getPath()).centerCrop().into(mIvImage1);
                            mTvLabel1.setVisibility(View.INVISIBLE);
                        }
                    }
                } else {
                    // An empty result clears the photo and restores the gray placeholder and
                    // label, so the form will be rejected until a new photo is picked.
                    mImage1 = null;
                    mIvImage1.setImageResource(R.color.gray_1);
                    mTvLabel1.setVisibility(View.VISIBLE);
                }
            }
        }
    }

    /**
     * 上传认证照片及相关图片
     * 9002
     */
    private void uploadPagesImage(long mVerificationId, List<String> mPagesImgPathList, String field) {
        if (mPagesImgPathList == null || mPagesImgPathList.size() <= 0) {
            return;
        }
        List<File> files = new ArrayList<>();
        for (String path : mPagesImgPathList) {
            if(TextUtils.isEmpty(path)){
                continue;
            }
            File originFile = new File(path);
            // The image is shrunk to fit a portrait 1440x1920 box, and a wider-than-tall bitmap is
            // turned 90 degrees so uploads are portrait; the original is recycled only once a
            // rotated copy exists.
            Bitmap bitmap = AppUtil.extractThumbNail(path, 1440, 1920, false);//获得压缩后的bitmap
            //拿图片的宽和高进行判定，如果是宽图翻转处理
            if (bitmap != null && bitmap.getWidth() > bitmap.getHeight()) {
                Bitmap rotateBm = AppUtil.rotatePicture(bitmap, 90);
                if (rotateBm != null) {
                    bitmap.recycle();
                    bitmap = rotateBm;
                }
            }
            // Strips the extension from the file name: "IMG_01.png" gives "IMG_01", and a name
            // without a dot is kept whole; the bitmap is then saved as a jpg under that name in
            // the external cache directory.
            String imgName = originFile.getName().lastIndexOf('.') < 0 ? originFile.getName() : originFile.getName().substring(0, originFile.getName().lastIndexOf('.'));//找到图片文件的名字
            String imgPath = CommonUtil.savePhotoToSDCard(getExternalCacheDir().getAbsolutePath(), imgName, "jpg", bitmap);//bitmap存储到指定目录下

            File file = imgPath == null ? null : new File(imgPath);
            // A failed save is skipped, so only files that really exist are uploaded.
            if (file != null && file.exists()) {
                files.add(file);
            }
        }
        // Set before the empty check so that uploadFailed resets it on that path too.
        isUploadingPages = true;
        if (files.size() <= 0) {
            uploadFailed();
            return;
        }

        // Only the "org_photo1" field sends a request, and its response returns under
        // CODE_UPLOAD_FIELD_IMAGES_VERIFY.
        if (field.equals("org_photo1")) {
            HttpRequest.uploadFilesByToken(WenoteApplication.getInstance().getCurrentUserToken(), "verification", mVerificationId, field, files, CODE_UPLOAD_FIELD_IMAGES_VERIFY, this);
        }
    }

    /**
     * Ends a successful submission by clearing the upload flag, showing a toast and closing the
     * screen.
     */
    public void postCompleted() {
        isUploadingPages = false;
        showLongToast("成功提交认证");
        finish();
    }

    /**
     * Keeps the activity open with the form intact so the user can submit again.
     */
    private void uploadFailed() {
        isUploadingPages = false;
        dismissProgressDialog();
        showLongToast("提交认证失败");
    }

    @Override
    public void onHttpResponse(int requestCode, String resultJson, Exception e) {
        // A null result counts as failure. The PUT and the upload show a toast. The GET
        // response is dropped silently.
        if (resultJson == null) {
            if (requestCode == CODE_PUT_VERIFICATION) {
                dismissProgressDialog();
                showLongToast("提交认证失败");
            } else if (requestCode == CODE_UPLOAD_FIELD_IMAGES_VERIFY) {
                uploadFailed();
            }
            return;
        }
        LogUtil.d("resultJson=" + resultJson);
        // The PUT returns a single object; wrapping it in brackets lets parseArray read it as a
        // one-element list, e.g. {"id":5} becomes [{"id":5}] and yields id 5. The other two
        // responses are parsed as arrays directly.
        String arrayJson = "[" + resultJson + "]";
        if (requestCode == CODE_PUT_VERIFICATION) {
            List<Verification> verificationList = JSON.parseArray(arrayJson, Verification.class);
            if (verificationList != null && !verificationList.isEmpty() && verificationList.get(0) != null) {
                Verification newVerification= verificationList.get(0);
                mVerificationId = newVerification.getId();

                //目前只有营业执照图片，所以只需要１张图片
                if (mImage1 != null && !mImage1.getPath().startsWith("http:") && !mImage1.getPath().startsWith("https:")) {//如果图片已存在不需要重复上传
                    List<String> pathList = new ArrayList<>();
                    pathList.add(mImage1.getPath());
                    uploadPagesImage(mVerificationId, pathList, "org_photo1");
                } else {
                    postCompleted();
                }

            } else {
                // The suffixes "1" and "2" tell whether the PUT or the upload response could not
                // be parsed.
                showLongToast("提交认证失败 1");
            }
        } else if (requestCode == CODE_UPLOAD_FIELD_IMAGES_VERIFY) {
            //9002
            List<HttpFile> httpFileList = JSON.parseArray(resultJson, HttpFile.class);
            // A non-empty file list whose first entry is non-null counts as a successful upload.
            if (httpFileList != null && !httpFileList.isEmpty() && httpFileList.get(0) != null) {
                postCompleted();
            } else {
                showLongToast("提交认证失败 2");
            }
        } else if (requestCode == CODE_GET_VERIFICATION) {
            List<Verification> verificationList = JSON.parseArray(resultJson, Verification.class);
            // Only the first verification in the list is used to fill the form.
            if (verificationList != null && !verificationList.isEmpty() && verificationList.get(0) != null) {
                mVerification = verificationList.get(0);
                setUI(mVerification);
            } else {
                showLongToast("获取认证信息失败");
            }
        }
    }
}
