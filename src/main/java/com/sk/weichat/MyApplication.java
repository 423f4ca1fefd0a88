package com.sk.weichat;

import android.app.Application;

import com.sk.weichat.helper.BdLocationHelper;

/**
 * The application: keeps the instance for static helpers and the lazily created location helper.
 */
public class MyApplication extends Application {
    public static boolean IS_OPEN_CLUSTER = false;
    private static MyApplication sInstance;
    private BdLocationHelper mBdLocationHelper;

    public static MyApplication getInstance() {
        return sInstance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        sInstance = this;
    }

    /** Multi-device message sync belongs to the chat client, which is not part of this app part: a no-op hook. */
    public void initMulti() {
    }

    public BdLocationHelper getBdLocationHelper() {
        if (mBdLocationHelper == null) {
            mBdLocationHelper = new BdLocationHelper(this);
        }
        return mBdLocationHelper;
    }
}
