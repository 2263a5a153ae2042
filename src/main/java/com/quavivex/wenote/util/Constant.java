/*
 * Holds shared constants and no behaviour: keys for user profile fields such as name, gender,
 * education, target country, college level, major, scores and assets; the two gender values; topic
 * and page field names; channel names; a refresh delay; a thumbnail size and account identifiers;
 * and web and contact addresses. Each value is a plain literal, so changing one changes it for
 * every piece of code that refers to the constant.
 */
package com.quavivex.wenote.util;

public class Constant {

    public static final String NAME = "name";
    public static final String GENDER = "gender";
    public static final String EDUCATION = "education";
    public static final String TARGET_COUNTRY = "target_country";
    public static final String TARGET_COLLEGE_LEVEL = "target_college_level";
    public static final String TARGET_MAJOR = "target_major";
    public static final String ENGLISH_LEVEL = "english_level";
    public static final String ACADEMIC_SCORE = "academic_score";

    /**
     * The _COPY keys are separate strings from the plain score keys and do not stand in for them.
     */
    public static final String ACADEMIC_SCORE_COPY = "academic_score_copy";
    public static final String BIRTHDAY = "birthday";
    public static final String SCHEDULE_TIME = "schedule_time";
    public static final String FINANCIAL_PLAN = "financial_plan";
    public static final String ACHIEVEMENT_SCORE_COPY = "achievement_score_copy";
    public static final String CURRENT_ASSETS_SCORE = "current_assets_score";
    public static final String FIXED_ASSETS_SCORE = "fixed_assets_score";

    /**
     * Lowercase values paired with the GENDER key.
     */
    public static final String GENDER_MALE = "male";
    public static final String GENDER_FEMALE = "female";

    public static final String FIELD_TOPICS = "topics";
    public static final String FIELD_PAGES = "pages";

    /**
     * Channel identifiers, all lowercase strings.
     */
    public static final String APP_CHANNEL_MAIN = "main";
    public static final String APP_CHANNEL_HUAWEI = "huawei";
    public static final String APP_CHANNEL_TENCENT = "tencent";
    public static final String APP_CHANNEL_OPPO = "oppo";
    public static final String APP_CHANNEL_XIAOMI = "xiaomi";

    /**
     * One second, in milliseconds.
     */
    public static final long REFRESH_DELAY_MILLIS = 1000L;

    public static final int WX_THUMB_SIZE = 150;
    public static final String WEIXIN_APP_ID = "YOUR_WEIXIN_APP_ID";
    public static final String WEIXIN_PAY_SHANGHU_ID = "YOUR_WEIXIN_PAY_MERCHANT_ID";

    //Services Website
    public static final String PRIVATE_WEBSITE = "http://wenote.example/private.html";
    public static final String SERVICES_WEBSITE = "http://wenote.example/services.html";

    //Update Log Website
    public static final String UPDATE_LOG_WEBSITE = "code.example/developer/Android-OSSLibrary/commits/master";

    //APP Download Website
    public static final String APP_DOWNLOAD_WEBSITE = "http://files.example/developer/OSSLibraryDemoApp.apk";

    /**开发者官网*/
    public static final String APP_DEVELOPER_WEBSITE = "https://code.example/developer";

    /**开发者邮箱*/
    public static final String APP_OFFICIAL_EMAIL = "developer@mail.example";

    /**微博*/
    public static final String APP_OFFICIAL_WEIBO = "weibo.example/developer";

    /**博客*/
    public static final String APP_OFFICIAL_BLOG = "http://blog.example/developer";

    /**官网*/
    public static final String APP_OFFICIAL_WEBSITE = "https://code.example/developer/OSSLibrary";


}
