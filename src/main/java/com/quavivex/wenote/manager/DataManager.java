package com.quavivex.wenote.manager;

import com.elranex.library.util.JSON;
import com.elranex.library.util.Log;
import com.quavivex.wenote.application.WenoteApplication;
import com.quavivex.wenote.model.User;
import com.quavivex.wenote.util.PreferencesUtil;

/**
 * Keeps the current user of the older User model in the app's preferences, as JSON.
 */
public class DataManager {
    private static final String TAG = "DataManager";

    private static final String KEY_CURRENT_USER = "key_current_user";

    private static DataManager instance;

    private DataManager() {
    }

    public static synchronized DataManager getInstance() {
        if (instance == null) {
            instance = new DataManager();
        }
        return instance;
    }

    /**
     * The saved user, or null when none is saved.
     */
    public User getCurrentUser() {
        String json = (String) PreferencesUtil.get(WenoteApplication.getInstance(), KEY_CURRENT_USER, "");
        if (json == null || json.isEmpty()) {
            return null;
        }
        return JSON.parseObject(json, User.class);
    }

    /**
     * Saves user as the current user; null removes the saved one.
     */
    public void saveCurrentUser(User user) {
        if (user == null) {
            Log.w(TAG, "saveCurrentUser  user == null >> remove the saved user");
            PreferencesUtil.remove(WenoteApplication.getInstance(), KEY_CURRENT_USER);
            return;
        }
        PreferencesUtil.put(WenoteApplication.getInstance(), KEY_CURRENT_USER, JSON.toJSONString(user));
    }

    /**
     * Whether id is the saved user's id.
     */
    public boolean isCurrentUser(long id) {
        if (id <= 0) {
            return false;
        }
        User user = getCurrentUser();
        return user != null && user.getId() == id;
    }
}
