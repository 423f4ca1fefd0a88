package com.sk.weichat.ui.base;

import android.content.Context;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.sk.weichat.ui.account.LoginOneActivity;

/**
 * Base of the app's screens. Unless the subclass calls noLoginRequired(), a screen opened with
 * nobody logged in goes to LoginOneActivity and finishes.
 */
public class BaseActivity extends AppCompatActivity {
    protected Context mContext;
    protected CoreManager coreManager;
    private boolean loginRequired = true;

    protected void noLoginRequired() {
        loginRequired = false;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = this;
        coreManager = CoreManager.getInstance(this);
        if (loginRequired && coreManager.getSelf() == null) {
            LoginOneActivity.start(this);
            finish();
        }
    }
}
