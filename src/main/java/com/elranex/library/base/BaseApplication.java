package com.elranex.library.base;

import android.app.Application;

import com.elranex.library.manager.CacheManager;
import com.elranex.library.util.DataKeeper;

/**
 * The base of the app's Application: sets up the library's cache and storage folders.
 */
public class BaseApplication extends Application {

    @Override
    public void onCreate() {
        super.onCreate();
        CacheManager.init(this);
        DataKeeper.init(this);
    }
}
