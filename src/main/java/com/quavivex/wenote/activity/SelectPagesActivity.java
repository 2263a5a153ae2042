/*
 * Lets the user fill up to six image slots with pictures for the note being edited, then writes
 * them back to shared application state. On creation it reads the editing Note and its JSON data
 * from WenoteApplication and loads each non-empty page URL into the slots in order. Tapping a slot
 * records its view and index and opens SelectPictureActivity, and the returned path goes into that
 * slot unless another slot already holds it. Saving copies the slot paths into the Note's page
 * list and the JSON "pages" entry and persists the Note to preferences. Saving runs on every
 * finish, and the save button also opens InfoConfirmActivity once four required keys are present
 * in the JSON.
 */
package com.quavivex.wenote.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import com.alibaba.fastjson.JSONObject;
import com.bumptech.glide.Glide;
import com.elranex.library.base.BaseActivity;
import com.elranex.library.interfaces.OnBottomDragListener;
import com.elranex.library.interfaces.OnHttpResponseListener;
import com.elranex.library.ui.AlertDialog;
import com.elranex.library.ui.BottomMenuWindow;
import com.elranex.library.ui.SelectPictureActivity;
import com.elranex.library.util.JSON;
import com.quavivex.wenote.R;
import com.quavivex.wenote.activity.v1.InfoConfirmActivity;
import com.quavivex.wenote.application.WenoteApplication;
import com.quavivex.wenote.model.Assessment;
import com.quavivex.wenote.model.Featureitem;
import com.quavivex.wenote.model.HttpFile;
import com.quavivex.wenote.model.Note;
import com.quavivex.wenote.util.LogUtil;
import com.quavivex.wenote.util.PreferencesUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class SelectPagesActivity extends BaseActivity implements View.OnClickListener, OnBottomDragListener, OnHttpResponseListener, AlertDialog.OnDialogButtonClickListener {

    /**
     * Note being edited, taken from WenoteApplication in initData; save() writes its pages and
     * hands it back, so it must be non-null whenever save runs, including on finish.
     */
    private Note mEditingNote;

    public static Intent createIntent(Context context) {
        return new Intent(context, SelectPagesActivity.class);
    }


    /**
     * Request codes passed to toActivity and told apart in onActivityResult.
     */
    private static final int REQUEST_TO_SELECT_PICTURE = 20;
    private static final int REQUEST_TO_CONFIRM_ACTIVITY = 22;
    private static final int REQUEST_TO_CUT_PICTURE = 21;
    private static final int REQUEST_TO_BOTTOM_MENU = 31;

    private ImageView mIvImage1;
    private ImageView mIvImage2;
    private ImageView mIvImage3;
    private ImageView mIvImage4;
    private ImageView mIvImage5;
    private ImageView mIvImage6;
    private Button mBtnOption1;
    private Button mBtnOption2;
    /**
     * Slot tapped most recently; onClick sets it together with mCurrentSelectedImageViewIndex, and
     * setSelectorImageView later loads the picked picture into this view and stores its path at
     * that index.
     */
    private ImageView mCurrentSelectedImageView;
    private int mCurrentSelectedImageViewIndex;

    /**
     * Slot i shows the picture whose path is mSelectFilePathArray[i]; a null path marks an empty
     * slot. Both arrays are fixed at six entries.
     */
    private ImageView[] mImageViewArray = new ImageView[6];
    private String[] mSelectFilePathArray = new String[6];

    /**
     * Note data shared through WenoteApplication; save() overwrites its "pages" entry and
     * isAllSelected checks it for required keys.
     */
    private JSONObject mNoteDataJson;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.select_pages_activity, this);

        // initView must run before initData, because initSelectorImage loads pictures into
        // mImageViewArray, which initView fills.
        intent = getIntent();
        initView();
        initData();
        initEvent();
    }

    @Override
    public void initView() {
        mIvImage1 = findViewById(R.id.iv_image_1);
        mIvImage1.setOnClickListener(this);

        mIvImage2 = findViewById(R.id.iv_image_2);
        mIvImage2.setOnClickListener(this);

        mIvImage3 = findViewById(R.id.iv_image_3);
        mIvImage3.setOnClickListener(this);

        mIvImage4 = findViewById(R.id.iv_image_4);
        mIvImage4.setOnClickListener(this);

        mIvImage5 = findViewById(R.id.iv_image_5);
        mIvImage5.setOnClickListener(this);

        mIvImage6 = findViewById(R.id.iv_image_6);
        mIvImage6.setOnClickListener(this);

        // Array order matches the indices 0 to 5 that onClick assigns, so index i names the same
        // slot in both arrays.
        mImageViewArray[0] = mIvImage1;
        mImageViewArray[1] = mIvImage2;
        mImageViewArray[2] = mIvImage3;
        mImageViewArray[3] = mIvImage4;
        mImageViewArray[4] = mIvImage5;
        mImageViewArray[5] = mIvImage6;

    }

    @Override
    public void initData() {
        mNoteDataJson = WenoteApplication.getInstance().getEditingNoteData();
        mEditingNote = WenoteApplication.getInstance().getEditingNote();
        initSelectorImage();
    }

    /**
     * Fills slots from the JSON "pages" list, skipping null or empty entries so later pictures
     * move up: pages [null, "a", "b"] put "a" in slot 0 and "b" in slot 1.
     */
    private void initSelectorImageFromJson() {
        if (mNoteDataJson != null) {
            LogUtil.d("mNoteDataJson=" + mNoteDataJson);
            if (mNoteDataJson.containsKey("pages")) {
                List<String> pages = (List<String>) mNoteDataJson.get("pages");
                int index = 0;
                for (String filePath : pages) {
                    if (!TextUtils.isEmpty(filePath)) {
                        Glide.with(context).load(filePath).into(mImageViewArray[index]);
                        mSelectFilePathArray[index] = filePath;
                        index++;
                    }
                }
            }
        }
    }

    /**
     * Loads each Note page with a non-empty URL into the next slot from slot 0, so gaps close up:
     * URLs [x, "", y] fill slots 0 and 1. With no Note or no pages, nothing changes, and slots
     * past the last one filled keep their earlier paths.
     */
    private void initSelectorImage() {
        if (mEditingNote != null) {

            List<HttpFile> selectedPageList = mEditingNote.getPages();
            if (selectedPageList != null && selectedPageList.size() > 0) {
                int index = 0;
                for (HttpFile item : selectedPageList) {
                    if (item != null && !TextUtils.isEmpty(item.getUrl())) {
                        Glide.with(context).load(item.getUrl()).into(mImageViewArray[index]);
                        mSelectFilePathArray[index] = item.getUrl();

                        index++;
                    }
                }
            }

        }
    }

    private Assessment mAssessment;

    /**
     * Wraps the body in brackets so a single JSON object parses as a one-element Featureitem list.
     * The first item's Assessment is kept here and in WenoteApplication, and then the slots reload
     * from the Note. A null body returns at once, and the exception argument is not examined.
     */
    @Override
    public void onHttpResponse(int requestCode, String resultJson, Exception e) {
        LogUtil.d("resultJson=" + resultJson);
        if (resultJson == null) {
            return;
        }

        List<Featureitem> list = JSON.parseArray("[" + resultJson + "]", Featureitem.class);

        if (list != null && !list.isEmpty() && list.get(0) != null) {
            LogUtil.d("getStatus=" + list.get(0));
            mAssessment = list.get(0).getAssessment();
            WenoteApplication.getInstance().setAssessment(mAssessment);
            initSelectorImage();
        }
    }

    /**
     * A left-to-right drag closes the screen through finish, which also saves; a right-to-left
     * drag is ignored.
     */
    @Override
    public void onDragBottom(boolean rightToLeft) {
        if (rightToLeft) {
            return;
        }

        finish();

    }

    @Override
    public void initEvent() {

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {

            // Each slot case records the view and array index that the next picture result belongs
            // to, then opens the picker.
            case R.id.iv_image_1:
                mCurrentSelectedImageView = findViewById(R.id.iv_image_1);
                mCurrentSelectedImageViewIndex = 0;
                selectPicture();
                break;
            case R.id.iv_image_2:
                mCurrentSelectedImageView = findViewById(R.id.iv_image_2);
                mCurrentSelectedImageViewIndex = 1;
                selectPicture();
                break;
            case R.id.iv_image_3:
                mCurrentSelectedImageView = findViewById(R.id.iv_image_3);
                mCurrentSelectedImageViewIndex = 2;
                selectPicture();
                break;
            case R.id.iv_image_4:
                mCurrentSelectedImageView = findViewById(R.id.iv_image_4);
                mCurrentSelectedImageViewIndex = 3;
                selectPicture();
                break;
            case R.id.iv_image_5:
                mCurrentSelectedImageView = findViewById(R.id.iv_image_5);
                mCurrentSelectedImageViewIndex = 4;
                selectPicture();
                break;
            case R.id.iv_image_6:
                mCurrentSelectedImageView = findViewById(R.id.iv_image_6);
                mCurrentSelectedImageViewIndex = 5;
                selectPicture();
                break;
            case R.id.btn_option_1:
                //取消
                finish();

                break;
            case R.id.btn_option_2:
                //保存
                save();
                // save runs first so the Note and JSON hold the current pages before the check and
                // the confirm screen. If keys are missing, isAllSelected shows the dialog and this
                // screen stays open.
                if (isAllSelected()) {
                    toActivity(InfoConfirmActivity.createIntent(context), REQUEST_TO_CONFIRM_ACTIVITY, false);
                }

                break;
        }
    }

    private void selectPicture() {
        toActivity(SelectPictureActivity.createIntent(context), REQUEST_TO_SELECT_PICTURE, false);
    }


    /**
     * Empty slots are dropped from the Note's page list but kept as nulls in the JSON list, so
     * positions survive there: paths [a, null, b, null, null, null] give Note pages [a, b] and a
     * six-entry JSON list. Arrays.asList is backed by the slot array, so later slot changes show
     * through the stored list. The Note is also serialized into preferences under
     * "key_editing_note".
     */
    private void save() {
        List<String> savingPageList = Arrays.asList(mSelectFilePathArray);
        List<HttpFile> pages = new ArrayList<HttpFile>();
        for (String item : mSelectFilePathArray) {
            if (!TextUtils.isEmpty(item)) {
                HttpFile httpFile = new HttpFile();
                httpFile.setUrl(item);
                pages.add(httpFile);
            }
        }
        mEditingNote.setPages(pages);
        WenoteApplication.getInstance().setEditingNote(mEditingNote);

        mNoteDataJson.put("pages", savingPageList);
        WenoteApplication.getInstance().setEditingNoteData(mNoteDataJson);
        PreferencesUtil.put(context, "key_editing_note", JSON.toJSONString(mEditingNote));

    }


    /**
     * Every way out, including cancel, the drag gesture and a completed confirmation, saves the
     * current slots after the base finish call.
     */
    @Override
    public void finish() {
        super.finish();
        save();
    }

    /**
     * Checks four answer keys in the note JSON, adding one line to the message for each missing
     * key, and shows all of them in one dialog. Returns true only when all four keys are present.
     * Only the key's presence is checked, so a key mapped to null still passes.
     */
    private boolean isAllSelected() {
        boolean result = true;
        String errorMessage = "";

        if (!mNoteDataJson.containsKey("current_assets_score")) {
            errorMessage += "家庭目前流动资产情况" + "\n";
            result = false;
        }

        if (!mNoteDataJson.containsKey("fixed_assets_score")) {
            errorMessage += "家庭目前固定资产情况" + "\n";
            result = false;
        }

        if (!mNoteDataJson.containsKey("academic_score")) {
            errorMessage += "最近一年所有科目的平均成绩" + "\n";
            result = false;
        }
        if (!mNoteDataJson.containsKey("english_level")) {
            errorMessage += "雅思或托福考试成绩" + "\n";
            result = false;
        }

        if (errorMessage.length() > 0) {
            // Cuts only the final newline, so the dialog text does not end with a blank line.
            errorMessage = errorMessage.substring(0, errorMessage.length() - 1);
            new AlertDialog(this, "您还有这些问题需要选择", errorMessage, false, 1, this).show();
        }

        return result;
    }

    /**
     * Parallel arrays filled by launchSelectMenu, where the same index holds one option's label
     * and its value.
     */
    private String[] mCurrentSelectorText;
    private int[] mCurrentSelectorValues;
    private Button mCurrentSelectorButton;

    private String mCurrentKey;

    /**
     * Splits the options into label and value arrays at matching indices, then opens
     * BottomMenuWindow with the labels and the title extra under REQUEST_TO_BOTTOM_MENU.
     */
    private void launchSelectMenu(String selectorTitle, List<Assessment.OptionBean> optionList) {
        mCurrentSelectorText = new String[optionList.size()];
        mCurrentSelectorValues = new int[optionList.size()];
        int index = 0;
        for (Assessment.OptionBean item : optionList) {
            mCurrentSelectorText[index] = item.getText();
            mCurrentSelectorValues[index] = item.getValue();
            index++;
        }
        toActivity(BottomMenuWindow.createIntent(context, mCurrentSelectorText).putExtra("INTENT_TITLE", selectorTitle), REQUEST_TO_BOTTOM_MENU, false);

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Any non-OK result, such as a cancelled picker, is dropped without changing any slot.
        if (resultCode != RESULT_OK) {
            return;
        }
        switch (requestCode) {
            case REQUEST_TO_SELECT_PICTURE:
                if (data != null) {
                    String selectedFilePath = data.getStringExtra("RESULT_PICTURE_PATH");
                    setSelectorImageView(selectedFilePath);
                }
                break;
            case REQUEST_TO_CONFIRM_ACTIVITY:
                if (data != null) {
                    // When the confirm screen reports "completed", that status is passed to this
                    // screen's caller and this screen closes, saving on the way out.
                    boolean isSubmitted = "completed".equals(data.getStringExtra("RESULT_STATUS"));
                    if (isSubmitted) {
                        setResult(RESULT_OK, new Intent().putExtra("RESULT_STATUS", "completed"));
                        finish();
                    }

                }
            default:
                break;
        }

    }

    /**
     * Rejects a path that any slot already holds, including the tapped slot itself, and shows a
     * toast, so each path appears at most once. A null or empty path does nothing. Otherwise the
     * picture loads into the remembered view and its path is stored at the remembered index.
     */
    private void setSelectorImageView(String selectedFilePath) {
        if (TextUtils.isEmpty(selectedFilePath)) {
            return;
        }
        for (String item : mSelectFilePathArray) {
            if (selectedFilePath.equals(item)) {
                showLongToast("重复图片");
                return;
            }
        }
        Glide.with(context).load(selectedFilePath).into(mCurrentSelectedImageView);
        mSelectFilePathArray[mCurrentSelectedImageViewIndex] = selectedFilePath;
    }

    /**
     * The dialog from isAllSelected only informs the user, so a button click needs no action.
     */
    @Override
    public void onDialogButtonClick(int position, boolean checkedNow) {
    }
}
