/*
 * Holds the app-wide session and caches as a process singleton. onCreate stores the instance, sets
 * up upgrade checks, registers for push and starts the map SDK. It then restores the saved token
 * and user id, and in the main process it fetches categories. loadUserAccount sends account and
 * profile requests whose replies come back to onHttpResponse here; the account reply binds the
 * phone for push, checks the note uploader and then requests the follow list. The setUpload…
 * methods record which screen to call back and the start time that the upload replies report,
 * while the methods ending in 2 keep a separate User-based login through DataManager.
 */
package com.quavivex.wenote.application;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import com.alibaba.fastjson.JSONObject;
import com.alibaba.sdk.android.push.CloudPushService;
import com.alibaba.sdk.android.push.CommonCallback;
import com.alibaba.sdk.android.push.noonesdk.PushServiceFactory;
import com.baidu.mapapi.CoordType;
import com.baidu.mapapi.SDKInitializer;
import com.elranex.library.base.BaseApplication;
import com.elranex.library.interfaces.OnHttpResponseListener;
import com.elranex.library.manager.ResponseException;
import com.elranex.library.util.JSON;
import com.elranex.library.util.StringUtil;
import com.tencent.bugly.Bugly;
import com.tencent.bugly.BuglyStrategy;
import com.tencent.bugly.beta.Beta;
import com.tencent.bugly.beta.UpgradeInfo;
import com.tencent.bugly.beta.upgrade.UpgradeListener;
import com.tencent.bugly.beta.upgrade.UpgradeStateListener;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.quavivex.wenote.activity.AnswerEditActivity;
import com.quavivex.wenote.activity.NoteEditActivity;
import com.quavivex.wenote.activity.PersonalVerifyActivity;
import com.quavivex.wenote.activity.UpgradeActivity;
import com.quavivex.wenote.activity.WenoteAboutActivity;
import com.quavivex.wenote.activity.WenoteMainTabActivity;
import com.quavivex.wenote.fragment.HomeTabFragment;
import com.quavivex.wenote.fragment.UserTabFragment;
import com.quavivex.wenote.manager.DataManager;
import com.quavivex.wenote.manager.EventManager;
import com.quavivex.wenote.model.Assessment;
import com.quavivex.wenote.model.Authentication;
import com.quavivex.wenote.model.Category;
import com.quavivex.wenote.model.Channel;
import com.quavivex.wenote.model.Follow;
import com.quavivex.wenote.model.HttpFile;
import com.quavivex.wenote.model.Note;
import com.quavivex.wenote.model.Profile;
import com.quavivex.wenote.model.User;
import com.quavivex.wenote.model.UserAccount;
import com.quavivex.wenote.util.AppUtil;
import com.quavivex.wenote.util.HttpRequest;
import com.quavivex.wenote.util.LogUtil;
import com.quavivex.wenote.util.PreferencesUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 全局的Application，如有自定义，需要在AndroidManifest.xml中声明此类
 */
public class WenoteApplication extends BaseApplication implements OnHttpResponseListener {

    private static final String TAG = "DemoApplication";

    public static final String APP_CHANNEL = "main";
    public static final String APP_ID = "YOUR_BUGLY_APP_ID";// bugly申请的APP_ID

    public static final String WX_APP_ID = "YOUR_WX_APP_ID";// 微信开放平台申请的 APP_ID

    /**
     * Preference key set to true by setLaunched; isFirstLaunch reads it with default false, so a
     * fresh install counts as a first launch.
     */
    public static final String KEY_NOT_FIRST_LAUNCH = "key_not_first_launch";
    /**
     * Read with default true, so the guide shows until setHideGuide writes false.
     */
    private static final String KEY_SHOW_GUIDE = "key_show_guide";
    /**
     * Saved user id; loadUserAccount sends requests only when the stored value is above zero.
     */
    public static final String KEY_USER_ID = "key_user_id";
    /**
     * Saved JWT string; an empty stored value means there is no session to restore.
     */
    public static final String KEY_AUTHENTICATION = "key_authentication";


    /**
     * Request codes passed to HttpRequest and echoed back to onHttpResponse, which branches on
     * them to choose how each reply is parsed.
     */
    public static final int CODE_GET_USER_PROFILE = 1020;
    public static final int CODE_GET_USER_ACCOUNT = 1021;
    public static final int CODE_GET_MY_ALL_FOLLOWS = 1022;
    public static final int CODE_GET_CHANNEL_DATA = 1031;

    /**
     * onHttpResponse has no branch for this code, so a reply to the page-order request is only
     * logged.
     */
    private static final int CODE_PUT_PAGES_ORDER = 1030;


    /**
     * Created lazily by getWxApi and reused after that.
     */
    private IWXAPI api = null;
    /**
     * Set in onCreate; getInstance returns null before that runs.
     */
    private static WenoteApplication context;

    /**
     * The static caches below are shared with every caller through getInstance and outlive any
     * single screen.
     */
    private static Profile mProfile;
    private static Authentication mAuthentication;//当前登录用户信息
    private static List<Category> mCategories = new ArrayList();
    private static List<Follow> mFollowsList = new ArrayList();
    /**
     * Profiles of other users keyed by user id and filled by addUserProfile; nothing in this class
     * removes entries.
     */
    private static Map<Long, Profile> mUserProfilesMap = new HashMap<>();
    private static Note mEditingNote = null;

    private static JSONObject mEditingNoteJson;

    /**
     * Assigned by setUploadImageData and the five-argument setUploadNoteData.
     */
    private List<HttpFile> mAllFileList;


    /**
     * Created lazily by getNoteUploader; doAfterLogin and the account reply both call check on it.
     */
    private NoteUploader mNoteUploader;

    private static Assessment mAssessment;

    private NoteEditActivity mNoteEditActivity;//传递回调对象到NoteEditActivity，以便笔记上传完成后更新界面
    private AnswerEditActivity mAnswerEditActivity;//传递回调对象到AnswerEditActivity，以便图片上传完成后更新界面

    private PersonalVerifyActivity mPersonalVerifyActivity;
    /**
     * Held only until the next successful profile reply, which reloads its list and then clears
     * this reference.
     */
    private UserTabFragment mUserTabFragment;

    /**
     * Cache for the User-based methods; getCurrentUser2 fills it from DataManager on first use.
     */
    private static User currentUser = null;

    /**
     * Replaced by the five-argument setUploadNoteData.
     */
    private List<Integer> mPageOrders = new ArrayList<>();

    private List<File> mUploadingNotePageFiles = new ArrayList<>();

    /**
     * Local timestamp id of the current upload, overwritten by each setUpload… call except the one
     * that takes only the activity.
     */
    private long mUploadingNoteId = 0L;
    /**
     * Upload start in milliseconds, -1 until a setUpload… method runs. The upload toasts divide
     * the elapsed time by 1000 with integer division, so 4500 ms shows as 4 seconds.
     */
    private long uploadStartTime = -1;


    /**
     * Returns the instance stored in onCreate, so callers can reach the shared state without a
     * Context.
     */
    public static WenoteApplication getInstance() {
        return context;
    }

    @Override
    public void onCreate() {
        super.onCreate();

        // Stored before any SDK setup or request, so callbacks that use getInstance find it.
        context = this;

        buglyConfig();

        initCloudChannel(this);


        // 初始化地图
        SDKInitializer.initialize(this);
        // 使用百度坐标类型（可以使用百度地图SDK提供的坐标转换接口将GPS设备采集的原始GPS坐标转换成百度坐标系）
        SDKInitializer.setCoordType(CoordType.BD09LL);


        // Static fields live only as long as the process, so a new process finds this null and
        // rebuilds the session from preferences.
        if (mAuthentication == null) {
            loadUserAccount();
        }

        if (AppUtil.isMainProcess(this)) {//仅在主进程中请求分类
            // With a null callback the reply only replaces mCategories when it is non-empty.
            requestCategories(null);
        }
    }

    /**
     * Keeps the fragment so the next profile reply can refresh it, then re-reads the saved
     * session.
     */
    public void updateUserAccount(UserTabFragment mUserTabFragment2) {
        mUserTabFragment = mUserTabFragment2;
        loadUserAccount();
    }

    public void loadUserAccount() {
        // PreferencesUtil.get returns an Object typed by its default value, which is why the
        // result is cast; an empty value creates no Authentication.
        String jwt = (String) PreferencesUtil.get(context, KEY_AUTHENTICATION, "");
        if (!TextUtils.isEmpty(jwt)) {
            mAuthentication = new Authentication();
            mAuthentication.setJwt(jwt);
        }
        // With no saved id the default 0L skips the requests, so a restored jwt-only
        // Authentication stays without a user.
        long userId = (long) PreferencesUtil.get(context, KEY_USER_ID, 0L);
        if (userId > 0) {
            // Both replies return to onHttpResponse under their codes, and doAfterLogin runs at
            // once without waiting for them.
            HttpRequest.getUserAccountByToken(jwt, userId, CODE_GET_USER_ACCOUNT, this);
            HttpRequest.getUserProfileByToken(jwt, userId, CODE_GET_USER_PROFILE, this);
            doAfterLogin();
        }


    }

    /**
     * Initialises push and registers the device. On success it binds the account phone if the
     * account is already loaded; if the account arrives later, the CODE_GET_USER_ACCOUNT branch
     * binds it instead.
     */
    private void initCloudChannel(Context applicationContext) {
        PushServiceFactory.init(applicationContext);
        CloudPushService pushService = PushServiceFactory.getCloudPushService();
        pushService.register(applicationContext, new CommonCallback() {
            @Override
            public void onSuccess(String response) {
                android.util.Log.d("MyMessageReceiver", "init cloudchannel success" + ", id=" + pushService.getDeviceId() + ", ut=" + pushService.getUTDeviceId());

                if (getCurrentUserAccount() != null) {
                    android.util.Log.d("MyMessageReceiver", "init phone=" + getCurrentUserAccount().getPhone());
                    bindAccount(getCurrentUserAccount().getPhone());
                }

            }

            @Override
            public void onFailed(String errorCode, String errorMessage) {
                android.util.Log.d("MyMessageReceiver", "init cloudchannel failed" + " -- errorcode:" + errorCode + " -- errorMessage:" + errorMessage);

            }
        });
    }

    /**
     * 绑定账号
     */
    private void bindAccount(String account) {
        // Binds the push device to the given account string; success and failure are only logged,
        // with no retry.
        CloudPushService pushService = PushServiceFactory.getCloudPushService();
        pushService.bindAccount(account, new CommonCallback() {
            @Override
            public void onSuccess(String response) {
                android.util.Log.d("MyMessageReceiver", "bindAccount success" + ", id=" + pushService.getDeviceId() + ", ut=" + pushService.getUTDeviceId());

            }

            @Override
            public void onFailed(String errorCode, String errorMessage) {
                android.util.Log.d("MyMessageReceiver", "bindAccount failed" + " -- errorcode:" + errorCode + " -- errorMessage:" + errorMessage);

            }
        });
    }


    /**
     * Returns the cached profile's channels, or a new empty list when there is no profile or no
     * list, so callers never get null.
     */
    public ArrayList<Channel> getChannels() {
        ArrayList<Channel> channels = null;
        if (mProfile != null) {
            channels = mProfile.get_channels();
        }
        if (channels == null) {
            channels = new ArrayList<Channel>();
        }
        return channels;
    }


    /**
     * Creates an empty Profile on demand and keeps it cached, so the result is never null.
     */
    public Profile getProfile() {
        if (mProfile == null) {
            mProfile = new Profile();
        }
        return mProfile;
    }

    public void setProfile(Profile profile) {
        mProfile = profile;
    }

    /**
     * 保存已登录用户信息到当前内存和本地存储
     *
     * @param currentUser
     */
    public void saveCurrentUser(Authentication currentUser) {
        // A null argument is logged and ignored, and the old session stays in place.
        if (currentUser == null) {
            Log.e(TAG, "saveCurrentUser  currentUser == null >> return;");
            return;
        }
        mAuthentication = currentUser;
        // Token and user id go to preferences so loadUserAccount can restore them in a new
        // process; getUser must be non-null at this point.
        PreferencesUtil.put(context, KEY_AUTHENTICATION, mAuthentication.getJwt());
        PreferencesUtil.put(context, KEY_USER_ID, mAuthentication.getUser().getId());
    }

    /**
     * 保存已登录用户账号到当前内存
     *
     * @param userAccount
     */
    public void saveCurrentUserAccount(UserAccount userAccount) {
        // Updates memory only, with nothing written to preferences; without an Authentication the
        // account is dropped.
        LogUtil.i("userAccount = " + userAccount);
        LogUtil.printTraceStack();
        if (mAuthentication != null) {
            mAuthentication.setUser(userAccount);
        }
    }

    /**
     * 移除已登录用户相关信息
     */
    public void removeCurrentUser() {
        // Clears memory, both preference keys and the profile, so isLoggedIn becomes false and the
        // next loadUserAccount sends no requests.
        mAuthentication = null;
        PreferencesUtil.remove(context, KEY_AUTHENTICATION);
        PreferencesUtil.remove(context, KEY_USER_ID);
        setProfile(null);
    }

    /**
     * @return 获取保存的当前登录用户的token
     */
    public String getCurrentUserToken() {
        return mAuthentication != null ? mAuthentication.getJwt() : null;
    }

    /**
     * @return 从已登录用户信息中获取当前用户账号
     */
    public UserAccount getCurrentUserAccount() {
        return mAuthentication != null ? mAuthentication.getUser() : null;
    }

    /**
     * @return 获取保存的当前登录用户的ID
     */
    public long getCurrentUserId() {
        // Returns 0 when logged out or before the account reply fills in the user, for example
        // right after loadUserAccount has set only the jwt.
        if (mAuthentication != null) {
            UserAccount userAccount = mAuthentication.getUser();
            if (userAccount != null) {
                return userAccount.getId();
            }
        }
        return 0;
    }

    public void doAfterLogin() {
        // Lazily creates the uploader and runs its check.
        getNoteUploader().check();
    }

    /**
     * Fetches categories. The callback runs on every reply, including empty ones, so callers can
     * refresh whatever the outcome.
     */
    public void requestCategories(final Runnable callback) {
        HttpRequest.getCategories(new OnHttpResponseListener() {

            @Override
            public void onHttpResponse(int requestCode, String resultInfo, Exception error) {
                // A null or empty reply gives null, and a parsed but empty list is ignored, so the
                // previous categories stay.
                List<Category> ca = TextUtils.isEmpty(resultInfo) ? null : JSON.parseArray(resultInfo, Category.class);
                if (ca != null && !ca.isEmpty()) {
                    mCategories = ca;
                }
                if (callback != null) {
                    callback.run();
                }
            }
        });
    }

    /**
     * 是否获取到已登录用户的账号信息
     */
    public boolean isLoggedIn() {
        // True as soon as a token is restored, even before the account reply adds the user, so
        // getCurrentUserId can still return 0 here.
        return (mAuthentication != null && mAuthentication.getJwt() != null);
    }


    /**
     * 是否首次启动
     */
    public boolean isFirstLaunch() {
        // The stored flag means "not first", so negating it with default false gives true on a
        // fresh install.
        return !(boolean) PreferencesUtil.get(context, KEY_NOT_FIRST_LAUNCH, false);
    }

    public void setLaunched() {
        PreferencesUtil.put(context, KEY_NOT_FIRST_LAUNCH, true);
    }

    public boolean shouldShowGuide() {
        return (boolean) PreferencesUtil.get(context, KEY_SHOW_GUIDE, true);
    }

    public void setHideGuide() {
        PreferencesUtil.put(context, KEY_SHOW_GUIDE, false);
    }


    public List<Category> getCategories() {
        return mCategories;
    }

    public List<Follow> getMyALLFollows() {
        return mFollowsList;
    }

    public void setMyAllFollows(List<Follow> follows) {
        mFollowsList = follows;
    }


    /**
     * Overwrites any profile already cached for the same id.
     */
    public void addUserProfile(Long userId, Profile profile) {
        mUserProfilesMap.put(userId, profile);
    }

    /**
     * Returns null for an id that was never added.
     */
    public Profile getUserProfile(long userId) {
        return mUserProfilesMap.get(userId);
    }

    //从服务器获取关注列表
    public void updateMyAllFollows() {
        // Does nothing when logged out; the reply replaces mFollowsList in onHttpResponse.
        if (isLoggedIn()) {
            HttpRequest.getAllFollowsOfUserByToken(WenoteApplication.getInstance().getCurrentUserToken(), WenoteApplication.getInstance().getCurrentUserId(),
                    WenoteApplication.CODE_GET_MY_ALL_FOLLOWS, WenoteApplication.getInstance());
        }
    }

    /**
     * 保存会话到当前内存
     *
     * @param assessment
     */
    public void setAssessment(Assessment assessment) {
        // Null is logged and ignored, so the previous assessment stays.
        if (assessment == null) {
            Log.e(TAG, "saveAssessment  assessment == null >> return;");
            return;
        }
        mAssessment = assessment;
    }

    /**
     * @return 获取保存的当前会话
     */
    public Assessment getAssessment() {
        return mAssessment;
    }


    /**
     * 保存编辑笔记到当前内存
     *
     * @param note
     */
    public void setEditingNote(Note note) {
        // Null is ignored; clearEditingNote is the way to reset this field.
        if (note == null) {
            Log.e(TAG, "saveAssessment  assessment == null >> return;");
            return;
        }
        mEditingNote = note;
    }

    /**
     * @return 获取保存当前编辑笔记
     */
    public Note getEditingNote() {
        return mEditingNote;
    }

    public void clearEditingNote() {
        mEditingNote = null;
    }

    /**
     * 保存编辑笔记的数据到当前内存
     *
     * @param noteData
     */
    public void setEditingNoteData(JSONObject noteData) {
        // Null is ignored; clearEditingNoteData is the way to reset this field.
        if (noteData == null) {
            Log.e(TAG, "mEditingNoteJson  assessment == null >> return;");
            return;
        }
        mEditingNoteJson = noteData;
    }

    public void clearEditingNoteData() {
        mEditingNoteJson = null;
    }

    /**
     * @return 获取保存当前存笔记数据
     */
    public JSONObject getEditingNoteData() {
        // Created on first read so callers can put fields without null checks; the new object
        // stays cached until it is cleared.
        if (mEditingNoteJson == null) {
            mEditingNoteJson = new JSONObject();
        }
        return mEditingNoteJson;
    }


    public IWXAPI getWxApi() {
        // Creates the API once and registers it with WX_APP_ID; later calls reuse the same object.
        if (api == null) {
            api = WXAPIFactory.createWXAPI(this, WX_APP_ID);
            api.registerApp(WX_APP_ID);
        }
        return api;
    }

    /**
     * Handles replies for the request codes above and for the upload codes 9001 and 9002. A null
     * resultInfo is handled first, before any parsing.
     */
    @Override
    public void onHttpResponse(int requestCode, String resultInfo, Exception error) {
        LogUtil.d("Application onHttpResponse requestCode = " + requestCode + ", resultJson=" + resultInfo);
        // On a null reply the upload codes still report elapsed time and finish the waiting
        // screen, and a 401 on the profile request logs the user out.
        if (resultInfo == null) {

            if (requestCode == 9001) {
                Toast.makeText(context, "上传图片用时 " + (LogUtil.currentTimeMillis() - uploadStartTime) / 1000 + "秒", Toast.LENGTH_LONG).show();
                if (mNoteEditActivity != null) {
                    mNoteEditActivity.saveOrPublishNoteCompleted();
                }

            } else if (requestCode == 9002) {
                Toast.makeText(context, "上传图片用时 " + (LogUtil.currentTimeMillis() - uploadStartTime) / 1000 + "秒", Toast.LENGTH_LONG).show();

                if (mAnswerEditActivity != null) {
                    mAnswerEditActivity.postAnswerCompleted();
                }
            } else {
                // Only a ResponseException carries a response code. On 401 the saved session is
                // cleared, channels are marked for refresh, and listeners are notified with event
                // 2.
                if (requestCode == CODE_GET_USER_PROFILE && error instanceof ResponseException) {
                    LogUtil.e("Application get user profile " + error);
                    if (((ResponseException) error).getCode() == 401) {
                        removeCurrentUser(); //登录状态过期，需要重新登录
                        HomeTabFragment.setNeedUpdateChannels(true);
                        EventManager.getInstance().notify(2);

                    }

                }
            }
            // Returning here means the parse branches below never see null.
            return;
        }

        if (requestCode == CODE_GET_USER_PROFILE) {
            // The profile reply is parsed as an array and only its first element is cached.
            List<Profile> po = JSON.parseArray(resultInfo, Profile.class);
            if (po != null && !po.isEmpty() && po.get(0) != null) {
                mProfile = po.get(0);
                if (mUserTabFragment != null) {
                    // Refreshes the fragment once, then drops the reference so later profile
                    // replies leave it alone.
                    mUserTabFragment.getListAsync(0);
                    mUserTabFragment = null;
                }

            }
        } else if (requestCode == CODE_GET_CHANNEL_DATA) {
            List<Channel> po = JSON.parseArray(resultInfo, Channel.class);
            if (po != null) {
                po.size();
            }

        } else if (requestCode == CODE_GET_USER_ACCOUNT) {
            // The account reply is a single object, so it is wrapped in brackets to reuse
            // parseArray; {"id":5} becomes [{"id":5}].
            resultInfo = "[" + resultInfo + "]";
            List<UserAccount> list = JSON.parseArray(resultInfo, UserAccount.class);
            if (list != null && !list.isEmpty() && list.get(0) != null) {
                UserAccount ua = list.get(0);
                // The account is attached, bound for push and followed by an uploader check only
                // when a session exists. The follow request below is sent either way, but it does
                // nothing unless isLoggedIn is true.
                if (mAuthentication != null) {
                    mAuthentication.setUser(ua);
                    android.util.Log.i("MyMessageReceiver", "phone=" + ua.getPhone());
                    bindAccount(ua.getPhone());
                    getNoteUploader().check();
                }

                updateMyAllFollows();
            }
        } else if (requestCode == CODE_GET_MY_ALL_FOLLOWS) {
            List<Follow> follows = JSON.parseArray(resultInfo, Follow.class);
            // An empty list, or one whose first element is null, keeps the old follows.
            if (follows != null && !follows.isEmpty() && follows.get(0) != null) {
                mFollowsList = follows;
            }
        } else if (requestCode == 9001) {
            // The success path for code 9001 ends like its failure path: a toast with the elapsed
            // seconds, then the note screen is told the work is done.
            LogUtil.duration("upload pages time =", uploadStartTime);
            List<HttpFile> imgs = JSON.parseArray(resultInfo, HttpFile.class);
            if (imgs != null && !imgs.isEmpty()) {
                imgs.get(0);
            }
            Toast.makeText(context, "上传图片用时 " + (LogUtil.currentTimeMillis() - uploadStartTime) / 1000 + "秒", Toast.LENGTH_LONG).show();

            if (mNoteEditActivity != null) {
                mNoteEditActivity.saveOrPublishNoteCompleted();
            }

        } else if (requestCode == 9002) {
            // The same pattern applies to code 9002, but the answer screen is the one notified.
            LogUtil.duration("upload pages time =", uploadStartTime);
            List<HttpFile> imgs = JSON.parseArray(resultInfo, HttpFile.class);
            if (imgs != null && !imgs.isEmpty()) {
                imgs.get(0);
            }
            Toast.makeText(context, "上传图片用时 " + (LogUtil.currentTimeMillis() - uploadStartTime) / 1000 + "秒", Toast.LENGTH_LONG).show();

            if (mAnswerEditActivity != null) {
                mAnswerEditActivity.postAnswerCompleted();
            }
        }
    }

    /**
     * 保存传递过来的文件集
     *
     * @param files
     * @param personalVerifyActivity
     * @param localTimeStampId
     */
    public void setUploadImageData(List<HttpFile> files, PersonalVerifyActivity personalVerifyActivity, long localTimeStampId) {
        // Overwrites the id, files and timer of any earlier upload, so only one upload is tracked
        // at a time.
        mUploadingNoteId = localTimeStampId;
        mPersonalVerifyActivity = personalVerifyActivity;
        mAllFileList = files;
        uploadStartTime = LogUtil.currentTimeMillis();
    }

    /**
     * 保存传递过来的文件集
     *
     * @param files
     * @param mAnswerEditActivity
     * @param localTimeStampId
     */
    public void setUploadImageData(List<HttpFile> files, AnswerEditActivity mAnswerEditActivity, long localTimeStampId) {
        // Stores the answer screen that the 9002 reply calls back and restarts the timer.
        mUploadingNoteId = localTimeStampId;
        this.mAnswerEditActivity = mAnswerEditActivity;
        mAllFileList = files;
        uploadStartTime = LogUtil.currentTimeMillis();
    }

    /**
     * A single lazy uploader shared by doAfterLogin and the account reply.
     */
    public NoteUploader getNoteUploader() {

        if (mNoteUploader == null) {
            mNoteUploader = new NoteUploader();
        }
        return mNoteUploader;
    }

    /**
     * Finishes the registered note screen directly, outside any reply; does nothing if no screen
     * is registered.
     */
    public void setPublishComplete() {
        if (mNoteEditActivity != null) {
            mNoteEditActivity.saveOrPublishNoteCompleted();
        }

    }


    /**
     * 保存传递过来的文件集
     *
     * @param files
     * @param pageOrders
     * @param imgs
     * @param noteEditActivity
     * @param localTimeStampId
     */
    public void setUploadNoteData(List<File> files, List<Integer> pageOrders, List<HttpFile> imgs, NoteEditActivity noteEditActivity, long localTimeStampId) {
        // Replaces all upload state. The lists are stored by reference, so later changes made by
        // the caller also show here.
        mUploadingNoteId = localTimeStampId;
        mUploadingNotePageFiles = files;
        mNoteEditActivity = noteEditActivity;
        mPageOrders = pageOrders;
        mAllFileList = imgs;
        uploadStartTime = LogUtil.currentTimeMillis();
    }

    /**
     * 保存笔记编辑界面以便上传完成后回调
     *
     * @param noteEditActivity
     */
    public void setUploadNoteData(NoteEditActivity noteEditActivity) {
        // Keeps the upload id and file lists from any earlier call and resets only the screen and
        // the timer.
        mNoteEditActivity = noteEditActivity;
        uploadStartTime = LogUtil.currentTimeMillis();
    }


    /**
     * Builds the server page order from the display order in pages. An http URL already carries
     * its server id, while a local path is matched by file name against the uploaded files. For
     * example, pages [http…/a with id 7, /sdcard/b.jpg] and files holding b.jpg with id 9 give [7,
     * 9]. An unmatched local page is skipped, and nothing is sent unless both lists are non-empty.
     */
    private void putPagesOrder(long noteId, List<HttpFile> files, List<HttpFile> pages) {

        List<Integer> pageOrders = new ArrayList<Integer>();
        if (files != null && files.size() > 0 && pages != null && pages.size() > 0) {
            for (HttpFile pageUrl : pages) {
                String imgUrl = pageUrl.getUrl();
                if (!TextUtils.isEmpty(imgUrl)) {
                    if (imgUrl.startsWith("http")) {
                        pageOrders.add((int) pageUrl.getId());
                    } else {
                        // 本地文件按文件名匹配已上传的文件
                        File file = new File(imgUrl);
                        for (HttpFile page : files) {
                            if (file.getName().equals(page.getName())) {
                                pageOrders.add((int) page.getId());
                                break;
                            }
                        }
                    }
                }
            }
            HttpRequest.putNotePagesOrderByToken(WenoteApplication.getInstance().getCurrentUserToken(), noteId, pageOrders,
                    CODE_PUT_PAGES_ORDER, this);
        }
    }


    /**
     * Every Beta field is set before Bugly.init at the end of this method, and the upgrade dialog
     * is limited to the two activities listed.
     */
    private void buglyConfig() {
        Beta.autoInit = true;// 设置是否自动初始化
        Beta.autoCheckUpgrade = true;// 设置是否自动检查更新
        // Delay in milliseconds; 1 * 1000 is one second.
        Beta.initDelay = 1 * 1000;// 设置初始化延迟
        Beta.showInterruptedStrategy = true;

        Beta.canShowUpgradeActs.add(WenoteAboutActivity.class);//添加可显示弹窗的页面
        Beta.canShowUpgradeActs.add(WenoteMainTabActivity.class);//添加可显示弹窗的页面
        Beta.canShowApkInfo = false;//"下载"界面是否显示应用信息

        BuglyStrategy strategy = new BuglyStrategy();
        strategy.setAppChannel(APP_CHANNEL);
        // When the check returns upgrade info, UpgradeActivity is opened; when it returns null, a
        // toast says the app is up to date.
        Beta.upgradeListener = new UpgradeListener() {
            @Override
            public void onUpgrade(int ret, UpgradeInfo strategy, boolean isManual, boolean isSilence) {

                if (strategy != null) {
                    Intent intent = new Intent();
                    intent.setClass(getApplicationContext(), UpgradeActivity.class);
                    // NEW_TASK is required because the activity is started from the application
                    // context, not from an activity.
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(intent);
                } else {
                    Toast.makeText(WenoteApplication.this, "已是最新版.", Toast.LENGTH_LONG).show();
                }
            }
        };

        //添加升级状态监听
        Beta.upgradeStateListener = new UpgradeStateListener() {

            // Each state callback only shows a short toast.
            @Override
            public void onUpgradeFailed(boolean flag) {
                Toast.makeText(getApplicationContext(), "检查新版本失败", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onUpgradeSuccess(boolean flag) {
                Toast.makeText(getApplicationContext(), "有新版本可以更新", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onUpgrading(boolean isDownloading) {
                Toast.makeText(getApplicationContext(), "正在检查新版本…", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onUpgradeNoVersion(boolean isNoVersionOrException) {
                Toast.makeText(getApplicationContext(), "已是最新版", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onDownloadCompleted(boolean b) {
                Toast.makeText(getApplicationContext(), "下载成功请安装更新", Toast.LENGTH_SHORT).show();
            }

        };


        // Starts Bugly with the channel strategy built above.
        Bugly.init(this, APP_ID, false, strategy);
    }

    /**
     * The methods ending in 2 read a User from DataManager, separate from mAuthentication, so
     * isLoggedIn and isLoggedIn2 can disagree.
     */
    public long getCurrentUserId2() {
        currentUser = getCurrentUser2();
        Log.d(TAG, "getCurrentUserId2  currentUserId = " + (currentUser == null ? "null" : currentUser.getId() + ""));
        return currentUser == null ? 0 : currentUser.getId();
    }

    public String getCurrentUserPhone2() {
        currentUser = getCurrentUser2();
        return currentUser == null ? null : currentUser.getPhone();
    }

    public User getCurrentUser2() {
        // Cached after the first read; saveCurrentUser2 and logout2 update this cache and
        // DataManager together.
        if (currentUser == null) {
            currentUser = DataManager.getInstance().getCurrentUser();
        }
        return currentUser;
    }

    /**
     * 保存已登录用户信息到当前内存和本地存储
     *
     * @param currentUser
     */
    public void saveCurrentUser2(User currentUser) {
        if (currentUser == null) {
            Log.e(TAG, "saveCurrentUser  currentUser == null >> return;");
            return;
        }
        // Rejects a user that has neither a positive id nor a non-blank name; either one is enough
        // to pass.
        if (currentUser.getId() <= 0 && StringUtil.isNotEmpty(currentUser.getName(), true) == false) {
            Log.e(TAG, "saveCurrentUser  user.getId() <= 0 && StringUtil.isNotEmpty(user.getName(), true) == false >> return;");
            return;
        }
        WenoteApplication.currentUser = currentUser;
        DataManager.getInstance().saveCurrentUser(WenoteApplication.currentUser);
    }

    public void logout2() {
        currentUser = null;
        // Passing null to DataManager is how this class clears the stored user.
        DataManager.getInstance().saveCurrentUser(currentUser);
    }

    public boolean isCurrentUser2(long id) {
        // Asks DataManager directly and does not use the cached currentUser.
        return DataManager.getInstance().isCurrentUser(id);
    }

    public boolean isLoggedIn2() {
        // A User with a positive id counts as logged in, so an id of 0 counts as logged out.
        return getCurrentUserId2() > 0;
    }
}
