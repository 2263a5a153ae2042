/*
 * Creates a notebook: the user enters a title, picks a study level, a grade and a subject, and
 * confirms to post them to the server. Picker data comes from the application's category list.
 * updateCategory shows the content and fills the labels only once that list is non-empty, and
 * while it stays empty and the activity is alive it requests the list again a second later. The
 * three current ids are shared state: the menu launchers read them through getCategory,
 * onActivityResult rewrites them from BottomMenuWindow results, and setupCategory redraws the
 * labels from them. A confirmed submit that gets back a parsable notebook returns its id as an OK
 * result and closes the screen.
 */
package com.quavivex.wenote.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elranex.library.base.BaseActivity;
import com.elranex.library.interfaces.OnBottomDragListener;
import com.elranex.library.interfaces.OnHttpResponseListener;
import com.elranex.library.ui.AlertDialog;
import com.elranex.library.ui.BottomMenuWindow;
import com.elranex.library.util.JSON;
import com.quavivex.wenote.R;
import com.quavivex.wenote.application.WenoteApplication;
import com.quavivex.wenote.model.Category;
import com.quavivex.wenote.model.Notebook;
import com.quavivex.wenote.util.HttpRequest;
import com.quavivex.wenote.util.LogUtil;

import java.util.ArrayList;
import java.util.List;

public class NotebookEditActivity extends BaseActivity implements View.OnClickListener, OnBottomDragListener, OnHttpResponseListener {
    /**
     * Result extra holding the id of the newly created notebook, put by submit on success.
     */
    public static final String RESULT_ITEM_ID = "result_item_id";
    public static final String RESULT_STATUS = "RESULT_STATUS";

    /**
     * Request codes let onActivityResult tell which of the three menus returned a pick.
     */
    private static final int REQUEST_SELECT_LEVEL = 31;
    private static final int REQUEST_SELECT_GRADE = 32;
    private static final int REQUEST_SELECT_SUBJECT = 33;

    private EditText mEtInputTitle;
    private TextView mTvLevelLabel;
    private TextView mTvSubjectLabel;
    private TextView mTvGradeLabel;
    /**
     * Empty until updateCategory swaps in the application's list, so before that the level menu
     * opens with no entries and the grade and subject menus do not open.
     */
    private List<Category> mCategories = new ArrayList<>();
    /**
     * Starting selections used until the user picks; they only produce labels if the loaded
     * categories contain these ids, otherwise setupCategory leaves the labels untouched.
     */
    private int mCurrentLevelId = 3;
    private int mCurrentGradeId = 1;
    private int mCurrentSubjectId = 1;   //学科
    private LinearLayout mLlNotebookContent;

    public static Intent createIntent(Context context) {
        return new Intent(context, NotebookEditActivity.class);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.notebook_edit_activity, this);

        intent = getIntent();
        initView();
        initData();
        initEvent();
        updateCategory();
    }

    /**
     * Each pass reads the application's cached categories. The callback re-runs this method, which
     * either reaches the display branch or schedules another pass, so requests repeat about once a
     * second until data arrives or the activity dies.
     */
    private void updateCategory() {
        List<Category> categories = WenoteApplication.getInstance().getCategories();
        if (categories.isEmpty()) {
            //异步请求分类，仍为空时每秒重试
            WenoteApplication.getInstance().requestCategories(() -> {
                List<Category> categories1 = WenoteApplication.getInstance().getCategories();
                if (categories1.isEmpty()) {
                    // Stops the retry loop once the activity is gone, so nothing more is scheduled
                    // for a finished screen.
                    if (isAlive()) {
                        new Handler().postDelayed(this::updateCategory, 1000L);
                    }
                } else {
                    updateCategory();
                }
            });
        } else {
            //显示内容
            mLlNotebookContent.setVisibility(View.VISIBLE);
            mCategories = categories;
            // Labels are drawn only after the list is assigned, since setupCategory looks up the
            // level in mCategories.
            setupCategory();
        }
    }

    /**
     * Writes the level label from the category matching mCurrentLevelId, then the grade and
     * subject labels from entries whose ids match the current ones. If the level is missing
     * nothing changes; if a grade or subject id is missing, that label keeps its earlier text.
     */
    private void setupCategory() {
        Category category = getCategory();
        if (category != null) {
            mTvLevelLabel.setText(category.getValue());
            List<Category.GradesBean> grades = category.getGrades();
            if (grades != null) {
                for (Category.GradesBean grade : grades) {
                    // The loop does not stop at a match, so with repeated ids the last entry's
                    // text is shown.
                    if (grade.getId() == mCurrentGradeId) {
                        mTvGradeLabel.setText(grade.getValue());
                    }
                }
            }
            List<Category.SubjectsBean> subjects = category.getSubjects();
            if (subjects != null) {
                for (Category.SubjectsBean subject : subjects) {
                    if (subject.getId() == mCurrentSubjectId) {
                        mTvSubjectLabel.setText(subject.getValue());
                    }
                }
            }
        }
    }

    /**
     * Linear scan for the first category whose id equals mCurrentLevelId; returns null when the
     * list is empty, as before loading, or when no id matches.
     */
    @Nullable
    private Category getCategory() {
        @Nullable Category category = null;
        for (Category category1 : mCategories) {
            if (category1.getId() == mCurrentLevelId) {
                category = category1;
                break;
            }
        }
        return category;
    }

    @Override
    public void initView() {
        mLlNotebookContent = findViewById(R.id.ll_notebook_content);
        mEtInputTitle = findViewById(R.id.et_input_title);
        mEtInputTitle.setOnClickListener(this);
        // The submit button and the three picker rows, whose ids onClick handles.
        findViewById(R.id.btn_bottom, this);
        mTvLevelLabel = findViewById(R.id.tv_level_label);
        findViewById(R.id.ll_level, this);
        mTvSubjectLabel = findViewById(R.id.tv_subject_label);
        findViewById(R.id.ll_subject, this);
        mTvGradeLabel = findViewById(R.id.tv_grade_label);
        findViewById(R.id.ll_grade, this);
    }

    @Override
    public void initData() {
    }

    @Override
    public void initEvent() {
    }

    @Override
    public void onDragBottom(boolean isSliding) {
        // Acts only on the call with isSliding false, and then closes the screen.
        if (isSliding) {
            return;
        }
        finish();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_bottom:
                submit();
                break;
            case R.id.ll_grade:
                launchGradeMenu();
                break;
            case R.id.ll_level:
                launchLevelMenu();
                break;
            case R.id.ll_subject:
                launchSubjectMenu();
                break;
        }
    }

    /**
     * Rejects a blank title after trimming, so input of only spaces shows the prompt and nothing
     * is sent. Otherwise it asks for confirmation and posts the title with the current level,
     * grade and subject ids and the user's token.
     */
    private void submit() {
        String title = mEtInputTitle.getText().toString().trim();
        if (TextUtils.isEmpty(title)) {
            showLongToast("请输入笔记本标题");
            return;
        }
        new AlertDialog(context, "创建笔记本", "您确定创建笔记本 “" + title + "” 吗？", true, 0, (dialog, which) -> {
            // Posts only when the dialog reports a positive choice; any other answer just closes
            // the dialog.
            if (which) {
                HttpRequest.postNotebookByToken(WenoteApplication.getInstance().getCurrentUserToken(),
                        title,
                        mCurrentLevelId,
                        mCurrentGradeId,
                        mCurrentSubjectId,
                        0,
                        (requestCode, resultJson, error) -> {
                            LogUtil.d("resultJson=" + resultJson);
                            // An empty or unparseable response shows a failure message and leaves
                            // the screen open; the error argument is never read.
                            if (!TextUtils.isEmpty(resultJson)) {
                                Notebook notebook = JSON.parseObject(resultJson, Notebook.class);
                                if (notebook != null) {
                                    showLongToast("成功创建笔记本: " + notebook.getTitle());
                                    // The caller reads the new notebook's id under RESULT_ITEM_ID;
                                    // setResult comes before finish so the result is delivered.
                                    setResult(Activity.RESULT_OK, new Intent().putExtra(RESULT_ITEM_ID, notebook.getId()));
                                    finish();
                                    return;
                                }
                            }
                            showLongToast("创建笔记本失败");
                        });
            }
        }).show();
    }

    /**
     * Builds parallel name and id lists in category order, so the picked index maps back to the
     * level id the menu returns; with no categories loaded both lists are empty.
     */
    private void launchLevelMenu() {
        ArrayList<String> levelNames = new ArrayList<>();
        ArrayList<Integer> levelIds = new ArrayList<>();
        for (Category category : mCategories) {
            levelNames.add(category.getValue());
            levelIds.add(category.getId());
        }
        toActivity(BottomMenuWindow.createIntent(context, levelNames, levelIds).putExtra("INTENT_TITLE", "学习阶段"), REQUEST_SELECT_LEVEL, false);
    }

    /**
     * Opens only when the current level exists and has grades; otherwise the click is ignored.
     * Names and ids share indexes, as in the level menu.
     */
    private void launchGradeMenu() {
        Category category = getCategory();
        if (category != null) {
            List<Category.GradesBean> grades = category.getGrades();
            if (grades != null && !grades.isEmpty()) {
                ArrayList<String> gradeNames = new ArrayList<>();
                ArrayList<Integer> gradeIds = new ArrayList<>();
                for (Category.GradesBean bean : grades) {
                    gradeNames.add(bean.getValue());
                    gradeIds.add(bean.getId());
                }
                toActivity(BottomMenuWindow.createIntent(context, gradeNames, gradeIds).putExtra("INTENT_TITLE", "选择年级"), REQUEST_SELECT_GRADE, false);
            }
        }
    }

    /**
     * Same pattern as the grade menu, over the current level's subjects.
     */
    private void launchSubjectMenu() {
        Category category = getCategory();
        if (category != null) {
            List<Category.SubjectsBean> subjects = category.getSubjects();
            if (subjects != null && !subjects.isEmpty()) {
                ArrayList<String> subjectNames = new ArrayList<>();
                ArrayList<Integer> subjectIds = new ArrayList<>();
                for (Category.SubjectsBean bean : subjects) {
                    subjectNames.add(bean.getValue());
                    subjectIds.add(bean.getId());
                }
                toActivity(BottomMenuWindow.createIntent(context, subjectNames, subjectIds).putExtra("INTENT_TITLE", "学科"), REQUEST_SELECT_SUBJECT, false);
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Canceled or failed picks leave every selection unchanged.
        if (resultCode != RESULT_OK) {
            return;
        }
        if (data != null) {
            // Menu results carry the picked id under this key; a missing extra yields -1, and any
            // negative id is discarded.
            int id = data.getIntExtra("RESULT_ITEM_ID", -1);
            if (id < 0) {
                return;
            }
            // A different level resets grade and subject to the first entries of the new level,
            // since the old ids may not exist there. For example, switching from level 3 to a
            // level whose grades start with id 7 sets mCurrentGradeId to 7. Picking the same level
            // again keeps both, and a new level without grades or subjects keeps the old id.
            if (requestCode == REQUEST_SELECT_LEVEL) {
                if (mCurrentLevelId != id) {
                    mCurrentLevelId = id;
                    Category category = getCategory();
                    if (category != null) {
                        List<Category.GradesBean> grades = category.getGrades();
                        if (grades != null && !grades.isEmpty()) {
                            mCurrentGradeId = grades.get(0).getId();
                        }
                        List<Category.SubjectsBean> subjects = category.getSubjects();
                        if (subjects != null && !subjects.isEmpty()) {
                            mCurrentSubjectId = subjects.get(0).getId();
                        }
                    }
                }
            } else if (requestCode == REQUEST_SELECT_GRADE) {
                mCurrentGradeId = id;
            } else if (requestCode == REQUEST_SELECT_SUBJECT) {
                mCurrentSubjectId = id;
            }
            // Redraws the labels after any accepted pick, including a reset grade and subject.
            setupCategory();
        }
    }

    @Override
    public void onHttpResponse(int requestCode, @Nullable String resultJson, Exception error) {
    }
}
