/*
 * Collects a person's real name, ID number and front and back ID photos, and submits them to the
 * server as a verification record. When the stored profile is already verified, the existing
 * record is fetched first and shown, with server photo URLs standing in for local files. Tapping a
 * photo slot opens the image picker, and the chosen Image is stored per slot. Submitting validates
 * the form, asks for confirmation, then sends name and number. Responses arrive in onHttpResponse
 * and chain: the record id comes first, then a local front photo is uploaded, then a local back
 * photo, and the screen closes on success.
 */
package com.quavivex.wenote.activity;

import android.Manifest;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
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
import com.elranex.library.ui.DatePickerWindow;
import com.elranex.library.util.CommonUtil;
import com.elranex.library.util.JSON;
import com.elranex.library.util.TimeUtil;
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

public class PersonalVerifyActivity extends BaseActivity
        implements View.OnClickListener, OnBottomDragListener, OnHttpResponseListener, AlertDialog.OnDialogButtonClickListener {

    /**
     * Request codes handed to HttpRequest and passed back as the code argument of onHttpResponse,
     * so each response is routed to its step in the submit chain.
     */
    public static final int CODE_PUT_VERIFICATION = 1001;
    public static final int CODE_GET_VERIFICATION = 1002;
    public static final int CODE_UPLOAD_FIELD_IMAGES_VERIFY = 9002;
    public static final int CODE_UPLOAD_FIELD_IMAGES_VERIFY_2 = 9003;

    /**
     * Each photo slot has its own picker request code, so onActivityResult knows which slot the
     * result belongs to.
     */
    public static final int REQUEST_TO_SELECT_IMAGE = 17;
    public static final int REQUEST_TO_SELECT_IMAGE_2 = 18;

    public static final int PERMISSION_REQUEST_CODE = 0;

    public static Intent createIntent(Context context) {
        Intent intent = new Intent(context, PersonalVerifyActivity.class);
        return intent;
    }

    private JSONObject mAssessmentJson;

    private EditText mEtInputName;
    private EditText mEtInputNumber;
    private Button mBtnBottom;

    private ImageView mIvImage1;
    private ImageView mIvImage2;
    private TextView mTvLabel1;
    private TextView mTvLabel2;
    /**
     * Selected photo for each slot. Its path is either a local file from the picker or a server
     * URL set by setUI; null means the slot is empty, which blocks submit.
     */
    private Image mImage1;
    private Image mImage2;
    private Verification mVerification;

    private static final int REQUEST_TO_TWO_ACTIVITY = 0x0016;
    private static final int REQUEST_TO_DATE_PICKER = 0x0021;

    List<CheckBox> checkBoxList = new ArrayList<>();

    private final int REQUEST_CODE_SAVE = 0;

    private int[] selectedDate = new int[]{1971, 0, 1};

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_personal_verify, this);

        intent = getIntent();

        mAssessmentJson = WenoteApplication.getInstance().getEditingNoteData();

        // Views are bound before initData starts the request, because its response calls setUI,
        // which writes into these views.
        initView();
        initData();
        initEvent();
    }

    @Override
    public void initView() {
        mEtInputName = (EditText) findViewById(R.id.et_input_name);
        mEtInputNumber = (EditText) findViewById(R.id.et_input_number);

        mBtnBottom = (Button) findViewById(R.id.btn_bottom);
        mBtnBottom.setOnClickListener(this);

        mIvImage1 = (ImageView) findViewById(R.id.iv_image_1);
        mIvImage1.setOnClickListener(this);
        mIvImage2 = (ImageView) findViewById(R.id.iv_image_2);
        mIvImage2.setOnClickListener(this);

        mTvLabel1 = (TextView) findViewById(R.id.tv_label_1);
        mTvLabel2 = (TextView) findViewById(R.id.tv_label_2);

    }

    @Override
    public void initData() {

        Profile userProfile = WenoteApplication.getInstance().getProfile();
        // The record is fetched only when the profile's verified flag is exactly 1. With no
        // profile or any other value, the form starts empty and the button keeps its layout text.
        if (userProfile != null && userProfile.getVerified() == 1) {
            HttpRequest.getVerificationByToken(WenoteApplication.getInstance().getCurrentUserToken(),
                    WenoteApplication.getInstance().getCurrentUserId(),
                    CODE_GET_VERIFICATION, this);
        }
    }

    @Override
    public void initEvent() {
    }

    @Override
    public void onDragBottom(boolean rightToLeft) {
        // Only a left-to-right drag closes the screen; a right-to-left drag is ignored.
        if (rightToLeft) return;
        finish();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.iv_image_1:
                selectImage(REQUEST_TO_SELECT_IMAGE);
                break;

            case R.id.iv_image_2:
                selectImage(REQUEST_TO_SELECT_IMAGE_2);
                break;

            case R.id.btn_bottom:
                submit();
                break;

            //生日
            case R.id.btn_date_picker:
                toActivity(DatePickerWindow.createIntent(context, new int[]{1970, 0, 1},
                        TimeUtil.getDateDetail(System.currentTimeMillis())), REQUEST_TO_DATE_PICKER, false);
                break;

            default:
                break;
        }
    }


    /**
     * Fills the form from a server record and relabels the button as an update. Each photo is
     * wrapped in an Image whose path is the server URL, so checkFormOk treats the slot as filled
     * and onHttpResponse skips re-uploading it.
     */
    private void setUI(Verification verification){

        if(verification == null) return;

        mEtInputName.setText(verification.getPerson_name());
        mEtInputNumber.setText(verification.getPerson_id());
        mBtnBottom.setText("更新认证");

        if(verification.getPerson_photo1() != null){
            GlideApp.with(PersonalVerifyActivity.this)
                    .load(verification.getPerson_photo1().getUrl())
                    .centerCrop()
                    .into(mIvImage1);

            Image image = new Image();
            image.setPath(verification.getPerson_photo1().getUrl());
            mImage1 = image;

            // INVISIBLE rather than GONE keeps the label's space in the layout while the photo
            // covers the slot.
            mTvLabel1.setVisibility(View.INVISIBLE);
        }

        if(verification.getPerson_photo2() != null){
            GlideApp.with(PersonalVerifyActivity.this)
                    .load(verification.getPerson_photo2().getUrl())
                    .centerCrop()
                    .into(mIvImage2);

            Image image = new Image();
            image.setPath(verification.getPerson_photo2().getUrl());
            mImage2 = image;

            mTvLabel2.setVisibility(View.INVISIBLE);
        }
    }

    private void save() {
        if (!TextUtils.isEmpty(mEtInputName.getText().toString())) {
            mAssessmentJson.put("name", mEtInputName.getText().toString());
        } else {
            mAssessmentJson.remove("name");
        }

        if (selectedDate[0] != 1971) {
            String birthday = selectedDate[0] + "-" + (selectedDate[1] + 1) + "-" + selectedDate[2];
            mAssessmentJson.put("birthday", birthday);
        } else {
            mAssessmentJson.remove("birthday");
        }

        WenoteApplication.getInstance().setEditingNoteData(mAssessmentJson);
        PreferencesUtil.put(context, "key_assessment", mAssessmentJson.toJSONString());
    }

    private boolean isAllSelected() {
        boolean isAllSelected = true;
        String alertMessage = "";

        if (!mAssessmentJson.containsKey("name")) {
            alertMessage += "学生姓名\n";
            isAllSelected = false;
        }

        if (!mAssessmentJson.containsKey("gender")) {
            alertMessage += "学生性别\n";
            isAllSelected = false;
        }

        if (!mAssessmentJson.containsKey("birthday")) {
            alertMessage += "出生日期\n";
            isAllSelected = false;
        }

        if (alertMessage.length() > 0) {
            alertMessage = alertMessage.substring(0, alertMessage.length() - 1);
            AlertDialog alertDialog = new AlertDialog(this, "您还有这些信息需要填写", alertMessage, false,
                    1, this);
            alertDialog.show();
        }

        return isAllSelected;
    }


    private String mName;
    private String mNumber;

    private void submit() {
        if(checkFormOk()){
            submitAlert();
        }
    }

    /**
     * Checks run in order and stop at the first failure with a toast. The name must be 1 to 20
     * characters and the number 1 to 18; the number has no lower bound, so "123" passes. Both
     * slots must hold an Image.
     */
    private boolean checkFormOk() {
        String nameString = mEtInputName.getText().toString();
        String numberString = mEtInputNumber.getText().toString();

        if(TextUtils.isEmpty(nameString)){
            showLongToast("请输入您的真实姓名");
            return false;
        }else if(nameString.length() > 20){
            showLongToast("姓名过长");
            return false;
        }

        if(TextUtils.isEmpty(numberString)){
            showLongToast("请输入您的身份证号");
            return false;
        }else if(numberString.length() > 18){
            showLongToast("请输入正确格式的身份证号");
            return false;
        }

        if(mImage1 == null){
            showLongToast("请上传身份证正面照片");
            return false;
        }

        if(mImage2 == null){
            showLongToast("请上传身份证反面照片");
            return false;
        }

        // The checked values are kept so that the dialog callback sends exactly what was validated
        // here, even if the fields are edited while the dialog is open.
        mName = nameString;
        mNumber = numberString;
        return true;
    }

    private void submitAlert() {

        // Index 0 identifies this dialog in onDialogButtonClick, which sends the submit request
        // only for that index.
        AlertDialog submitAlertDialog = new AlertDialog(context, "提交认证",
                "确定提交认证信息吗？", true, 0, this);
        submitAlertDialog.show();
    }

    @Override
    public void onDialogButtonClick(int index, boolean submit) {
        // A false submit flag is the dialog's cancel choice, so nothing is sent.
        if (!submit) {
            return;
        }

        if (index == 0) { // 提交认证
            // The progress dialog stays up through the submit request and both uploads. It is
            // closed by uploadFailed or by the failed-submit branch, while success finishes the
            // activity. Cancelling closes the screen only while a photo upload is in flight;
            // cancelling during the name-and-number request leaves the screen open.
            showProgressDialog(null, "正在提交认证...", new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialogInterface) {
                    LogUtil.d("onCancel dialog");
                    if (isUploadingPages){
                        finish();
                    }
                }
            });
            HttpRequest.putVerificationByToken(WenoteApplication.getInstance().getCurrentUserToken(),
                    WenoteApplication.getInstance().getCurrentUserId(),
                    mName,
                    mNumber,
                    CODE_PUT_VERIFICATION, this);

        }
    }

    /**
     * The picker opens only when both read and write storage are already granted. Otherwise both
     * permissions are requested with code 0 and this call returns, so the user must tap the slot
     * again after granting.
     */
    public void selectImage(int requestCode) {
        int permissionCheck = ContextCompat.checkSelfPermission(this,
                Manifest.permission.READ_EXTERNAL_STORAGE);
        int writePermissionCheck = ContextCompat.checkSelfPermission(this,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);

        if (permissionCheck != PackageManager.PERMISSION_GRANTED ||
                writePermissionCheck != PackageManager.PERMISSION_GRANTED) {
            String[] permissionArray = new String[]{Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE};
            ActivityCompat.requestPermissions(this, permissionArray, PERMISSION_REQUEST_CODE);
        } else {
            startActivity(requestCode);
        }
    }

    /**
     * Overload keyed by request code: it opens the picker for the matching slot, passing that
     * slot's current Image, if any, as the only list entry. Any other code does nothing.
     */
    private void startActivity(int requestCode){
        if(requestCode == REQUEST_TO_SELECT_IMAGE){
            // 图片选择
            ArrayList<Image> imageList = new ArrayList<>();
            if (mImage1 != null) {
                imageList.add(mImage1);
            }
            toActivity(SelectImageActivity.createIntent(context, imageList, 1), REQUEST_TO_SELECT_IMAGE, true);
        }else if(requestCode == REQUEST_TO_SELECT_IMAGE_2){
            ArrayList<Image> imageList = new ArrayList<>();
            if (mImage2 != null) {
                imageList.add(mImage2);
            }
            toActivity(SelectImageActivity.createIntent(context, imageList, 1), REQUEST_TO_SELECT_IMAGE_2, true);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled picker, for example one closed with back, leaves the slot unchanged.
        if (resultCode != RESULT_OK) return;
        switch (requestCode) {
            case REQUEST_TO_SELECT_IMAGE:
                if (data != null) {
                    // The picker returns its selection under "EXTRA_RESULT". Each non-null entry
                    // overwrites the slot in turn, so the last non-null Image wins; a missing or
                    // empty list clears the slot to the grey placeholder and shows its label
                    // again.
                    ArrayList<Image> images0 = data.getParcelableArrayListExtra("EXTRA_RESULT");
                    if (images0 != null && images0.size() > 0) {
                        for (Image image : images0) {
                            if (image != null) {
                                mImage1 = image;
                                GlideApp.with(PersonalVerifyActivity.this)
                                        .load(mImage1.getPath())
                                        .centerCrop()
                                        .into(mIvImage1);

                                mTvLabel1.setVisibility(View.INVISIBLE);
                            }
                        }
                    }else{
                        mImage1 = null;
                        mIvImage1.setImageResource(R.color.gray_1);
                        mTvLabel1.setVisibility(View.VISIBLE);
                    }
                }
                break;
            case REQUEST_TO_SELECT_IMAGE_2:
                // Same handling as the front slot, applied to the back slot's fields.
                if (data != null) {
                    ArrayList<Image> images0 = data.getParcelableArrayListExtra("EXTRA_RESULT");
                    if (images0 != null && images0.size() > 0) {
                        for (Image image : images0) {
                            if (image != null) {
                                mImage2 = image;
                                GlideApp.with(PersonalVerifyActivity.this)
                                        .load(mImage2.getPath())
                                        .centerCrop()
                                        .into(mIvImage2);

                                mTvLabel2.setVisibility(View.INVISIBLE);
                            }
                        }
                    }else{
                        mImage2 = null;
                        mIvImage2.setImageResource(R.color.gray_1);
                        mTvLabel2.setVisibility(View.VISIBLE);
                    }
                }
                break;
        }
    }


    /**
     * Set when a photo upload begins and cleared by postCompleted or uploadFailed; the progress
     * dialog's cancel listener reads it.
     */
    private boolean isUploadingPages = false;
    private List<String> mPagesImgPathList = new ArrayList<>();
    /**
     * Id of the record returned by the submit request; both photo uploads are attached to it.
     */
    private long mVerificationId = 0;

    /**
     * For each non-empty path, the image is decoded through AppUtil.extractThumbNail with 1440 and
     * 1920. It is rotated by 90 degrees when wider than tall; for example, a 1600x1200 bitmap is
     * rotated, but 1200x1600 is not. A JPEG copy is then written to the external cache dir. A null
     * or empty path list returns without a request and leaves the flag untouched.
     */
    private void uploadPagesImage(long verification_id, List<String> pagesImgPathList, String field_name) {
        if (pagesImgPathList != null && pagesImgPathList.size() > 0) {
            List<File> pagesImgList = new ArrayList<>(); // 处理后的图片文件列表
            for (String filePath : pagesImgPathList) {
                if (!TextUtils.isEmpty(filePath)) {
                    File imgFile = new File(filePath);

                    Bitmap bitmap = AppUtil.extractThumbNail(filePath, 1440, 1920, false);
                    if (bitmap != null && bitmap.getWidth() > bitmap.getHeight()) {
                        Bitmap tmpBitmap = AppUtil.rotatePicture(bitmap, 90); // 横向图片需旋转90°
                        if (tmpBitmap != null) {
                            // The old bitmap is recycled only after rotation produced a
                            // replacement, so a failed rotation keeps the unrotated bitmap for
                            // saving.
                            bitmap.recycle();
                            bitmap = tmpBitmap;
                        }
                    }
                    // The copy keeps the source base name: "IMG_01.png" is saved as "IMG_01", and
                    // a name with no dot, such as "photo", is used whole.
                    String filePath2 = CommonUtil.savePhotoToSDCard(getExternalCacheDir().getAbsolutePath(),
                            imgFile.getName().lastIndexOf('.') < 0 ? imgFile.getName() : imgFile.getName().substring(0, imgFile.getName().lastIndexOf('.')),
                            "jpg", bitmap);
                    File imgFile2 = filePath2 == null ? null : new File(filePath2);

                    // A copy that failed to save is left out. If nothing is left, no request is
                    // sent and the submission ends as failed.
                    if (imgFile2 != null && imgFile2.exists()) {
                        pagesImgList.add(imgFile2);
                    }
                }
            }

            isUploadingPages = true;

            if (pagesImgList.size() > 0) {
                // The field name selects the response code, and only "person_photo1" and
                // "person_photo2" send a request.
                if(field_name.equals("person_photo1")){
                    HttpRequest.uploadFilesByToken(WenoteApplication.getInstance().getCurrentUserToken(), "verification",
                            verification_id, field_name, pagesImgList, CODE_UPLOAD_FIELD_IMAGES_VERIFY, this);
                }else if(field_name.equals("person_photo2")){
                    HttpRequest.uploadFilesByToken(WenoteApplication.getInstance().getCurrentUserToken(), "verification",
                            verification_id, field_name, pagesImgList, CODE_UPLOAD_FIELD_IMAGES_VERIFY_2, this);
                }
            } else {
                uploadFailed();
            }
        }
    }

    /**
     * The progress dialog is not dismissed here; finishing the activity ends the screen.
     */
    public void postCompleted(){
        isUploadingPages = false;

        showLongToast("成功提交认证");
        finish();
    }

    /**
     * The activity stays open with its form intact, so the user can submit again.
     */
    private void uploadFailed() {
        isUploadingPages = false;
        dismissProgressDialog();
        showLongToast("提交认证失败");
    }


    @Override
    public void onHttpResponse(int code, String resultJson, Exception error) {
        // A null body means the request failed. Only the submit and upload requests tell the
        // user; failed loads return silently.
        if (resultJson == null) {
            if (code == CODE_PUT_VERIFICATION) {
                dismissProgressDialog();
                showLongToast("提交认证失败");
            } else if (code == CODE_UPLOAD_FIELD_IMAGES_VERIFY || code == CODE_UPLOAD_FIELD_IMAGES_VERIFY_2) {
                uploadFailed();
            }
            return;
        }

        LogUtil.d("resultJson=" + resultJson);
        // The submit response body is wrapped into a one-element array so that parseArray can read
        // it. The GET and upload bodies are parsed as they arrive.
        String resultJsonArray = "[" + resultJson + "]"; // 变成json数组

        if (code == CODE_PUT_VERIFICATION) {
            List<Verification> verificationList = JSON.parseArray(resultJsonArray, Verification.class);
            if (verificationList != null && !verificationList.isEmpty() && verificationList.get(0) != null) {
                mVerificationId = verificationList.get(0).getId();

                // Photos whose path starts with http: or https: are already on the server and are
                // skipped. A local front photo goes first, and its response starts the back
                // upload. If the front is remote, the back is uploaded directly, and if both are
                // remote, the submission completes at once. For example, when updating with only a
                // new back photo, that photo is uploaded with code 9003 and its response completes
                // the submission.
                if (mImage1 != null && !mImage1.getPath().startsWith("http:") && !mImage1.getPath().startsWith("https:")) { // 有图片，需要上传
                    List<String> imgPathList = new ArrayList<>();
                    imgPathList.add(mImage1.getPath());
                    uploadPagesImage(mVerificationId, imgPathList, "person_photo1");
                } else if (mImage2 != null && !mImage2.getPath().startsWith("http:") && !mImage2.getPath().startsWith("https:")) { // 有图片，需要上传
                    List<String> imgPathList = new ArrayList<>();
                    imgPathList.add(mImage2.getPath());
                    uploadPagesImage(mVerificationId, imgPathList, "person_photo2");
                } else {
                    postCompleted();
                }

            } else {
                showLongToast("提交认证失败 1");
            }
        } else if (code == CODE_UPLOAD_FIELD_IMAGES_VERIFY) {

            // The front upload's response decides the next step: a local back photo is uploaded
            // next, otherwise the submission completes.
            List<HttpFile> files = JSON.parseArray(resultJson, HttpFile.class);
            if (files == null || files.isEmpty() || files.get(0) == null) {
                showLongToast("提交认证失败 2");
            }

            if (mImage2 != null && !mImage2.getPath().startsWith("http:") && !mImage2.getPath().startsWith("https:")) { // 有图片，需要上传
                List<String> imgPathList = new ArrayList<>();
                imgPathList.add(mImage2.getPath());
                uploadPagesImage(mVerificationId, imgPathList, "person_photo2");
            } else {
                postCompleted();
            }

        } else if (code == CODE_UPLOAD_FIELD_IMAGES_VERIFY_2) {

            List<HttpFile> files = JSON.parseArray(resultJson, HttpFile.class);
            // Completion requires the back upload to return at least one non-null file entry.
            if (files != null && !files.isEmpty() && files.get(0) != null) {

                postCompleted();

            } else {
                showLongToast("提交认证失败 3");
            }
        } else if (code == CODE_GET_VERIFICATION) {
            // Only the first record of the returned list is kept and shown in the form.
            List<Verification> verificationList = JSON.parseArray(resultJson, Verification.class);
            if (verificationList != null && !verificationList.isEmpty() && verificationList.get(0) != null) {
                mVerification = verificationList.get(0);
                setUI(mVerification);

            } else {
                showLongToast("获取认证信息失败");
            }
        }
    }

}
