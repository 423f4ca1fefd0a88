/*
 * Edits the saved server address. On save it normalizes the address and stores it where
 * CoreManager.getConfig reads it. It then broadcasts CHANGE_CONFIG and starts again at the login
 * screen.
 */
package com.sk.weichat.ui.me;

import android.content.Intent;
import android.os.Bundle;
import android.widget.EditText;

import com.sk.weichat.AppConfig;
import com.sk.weichat.R;
import com.sk.weichat.ui.account.LoginOneActivity;
import com.sk.weichat.ui.base.BaseActivity;
import com.sk.weichat.util.PreferenceUtils;

/**
 * Edits the server address that every request uses. Saving sends "CHANGE_CONFIG" (the login
 * screen closes on it) and opens the login screen again.
 */
public class SetConfigActivity extends BaseActivity {

    private EditText etServer;

    public SetConfigActivity() {
        // Set before BaseActivity.onCreate runs, so the address can be changed with nobody logged
        // in.
        noLoginRequired();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_set_config);
        etServer = findViewById(R.id.et_server);
        etServer.setText(PreferenceUtils.getString(this, AppConfig.SERVER_ADDRESS_KEY, AppConfig.DEFAULT_SERVER));
        findViewById(R.id.btn_save).setOnClickListener(v -> {
            String url = etServer.getText().toString().trim();
            if (!url.endsWith("/")) {
                url += "/";
            }
            PreferenceUtils.putString(this, AppConfig.SERVER_ADDRESS_KEY, url);
            // The broadcast goes out before the new login screen starts, so a login screen still
            // open receives it and closes instead of staying in the stack.
            sendBroadcast(new Intent("CHANGE_CONFIG"));
            LoginOneActivity.start(this);
            finish();
        });
    }
}
