/*
 * Shared helpers for login gating, category labels and display text. doIfLogin runs the action
 * only when the application reports a logged-in user; otherwise it opens the login screen and
 * drops the action. getCategoryData turns a notebook's level, grade and subject ids into display
 * values from the application's cached category tree. The formatting helpers build short strings
 * for counts and for a user's school and major.
 */
package com.quavivex.wenote.util;

import android.text.TextUtils;

import com.elranex.library.base.BaseActivity;
import com.elranex.library.base.BaseFragment;
import com.quavivex.wenote.activity.LoginActivity;
import com.quavivex.wenote.application.WenoteApplication;
import com.quavivex.wenote.model.Category;
import com.quavivex.wenote.model.CategoryData;
import com.quavivex.wenote.model.Notebook;
import com.quavivex.wenote.model.Profile;

import java.util.List;
import java.util.Locale;

public class Utils {

    /**
     * The callback is not run after login completes, so the caller has to trigger it again.
     */
    public static void doIfLogin(BaseFragment fragment, Runnable callback) {
        if (WenoteApplication.getInstance().isLoggedIn()) {
            if (callback != null) {
                callback.run();
            }
        } else {
            fragment.toActivity(LoginActivity.createIntent(fragment.getContext()));
        }
    }

    public static void doIfLogin(BaseActivity activity, Runnable callback) {
        if (WenoteApplication.getInstance().isLoggedIn()) {
            if (callback != null) {
                callback.run();
            }
        } else {
            activity.toActivity(LoginActivity.createIntent(activity));
        }
    }

    public static CategoryData getCategoryData(Notebook notebook) {
        CategoryData data = new CategoryData();
        List<Category> categories = WenoteApplication.getInstance().getCategories();
        // With no cached categories, or with no level matching the id, the returned object keeps
        // only its default field values.
        if (categories.isEmpty()) {
            return data;
        }

        int cateLevel = notebook.getLevel();
        int cateGrade = notebook.getGrade();
        int cateSubject = notebook.getSubject();
        Category level = null;
        // Grade and subject ids are looked up only inside the matched level, so the same id can
        // map to different values under different levels.
        for (Category category : categories) {
            if (category.getId() == cateLevel) {
                level = category;
                break;
            }
        }
        if (level != null) {
            data.level = level.getValue();

            List<Category.GradesBean> grades = level.getGrades();
            if (grades !=null && !grades.isEmpty()) {
                for (Category.GradesBean g : grades) {
                    if (g.getId() == cateGrade) {
                        data.grade = g.getValue();
                        break;
                    }
                }
            }
            // Only an unmatched grade id of 0 falls back to the first-grade label; any other
            // unmatched id leaves grade as it was.
            if (TextUtils.isEmpty(data.grade) && cateGrade == 0) {
                data.grade = "一年级";
            }

            List<Category.SubjectsBean> subjects = level.getSubjects();
            if (subjects != null && !subjects.isEmpty()) {
                for (Category.SubjectsBean subj : subjects) {
                    if (subj.getId() == cateSubject) {
                        data.subject = subj.getValue();
                        break;
                    }
                }
            }
            // 未匹配到时使用旧版学科名称
            if (TextUtils.isEmpty(data.subject)) {
                // Falls back to the legacy subject map, keyed by the same subject id.
                data.subject = Category.OLD_SUBJECT.get(cateSubject);
            }
        }

        return data;
    }

    /**
     * 转换数量，小于1万返回原数字字符串，大于则返回X.Xw样式
     * @param count 原始数字
     */
    public static String formatCount(int count) {
        // With showZero false, zero and negative counts give an empty string.
        return formatCount(count, false);
    }

    /**
     * 转换数量，小于1万返回原数字字符串，大于则返回X.Xw样式
     * @param count 原始数字
     * @param showZero 是否显示0
     */
    public static String formatCount(int count, boolean showZero) {
        // Example: 12345 becomes 1.2345 and prints as "1.2w", 9999 stays "9999", and with
        // showZero, -3 gives "-3".
        if (count <= 0) {
            return showZero ? String.valueOf(count) : "";
        } else if (count < 10_000) {
            return String.valueOf(count);
        } else {
            // Locale.US keeps a dot as the decimal separator whatever the device locale is.
            return String.format(Locale.US, "%.1fw", 1.0 * count / 10_000);
        }
    }

    /**
     * Joins school and major with " · " only when both are non-empty. Either one alone is returned
     * on its own, and neither gives "".
     */
    public static String formatUserSchool(Profile profile) {
        StringBuilder builder = new StringBuilder();
        String school = profile.getSchool();
        String major = profile.getMajor();
        if (!TextUtils.isEmpty(school)) {
            builder.append(school);
        }
        if (!TextUtils.isEmpty(major)) {
            if (builder.length() > 0) {
                builder.append(" · ");
            }
            builder.append(major);
        }
        return builder.toString();
    }
}
