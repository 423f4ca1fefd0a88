/*
 * Logs in with an SMS code for a phone number handed over by the starting screen. The typed code
 * goes with the phone and its prefix to LoginSecureHelper.secureLogin as loginType "1". A
 * successful answer runs LoginHelper.afterLogin, which opens DataDownloadActivity. The screen
 * stays open until that download posts LoginSuccess on the EventBus.
 */
package com.sk.weichat.ui.account;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.EditText;
import android.widget.TextView;

import com.sk.weichat.R;
import com.sk.weichat.bean.event.LoginSuccess;
import com.sk.weichat.helper.DialogHelper;
import com.sk.weichat.helper.LoginHelper;
import com.sk.weichat.helper.LoginSecureHelper;
import com.sk.weichat.ui.base.BaseActivity;
import com.sk.weichat.util.ToastUtil;
import com.xuan.xuanhttplibrary.okhttp.result.Result;

import de.greenrobot.event.EventBus;
import de.greenrobot.event.Subscribe;
import de.greenrobot.event.ThreadMode;

import java.util.Map;

/**
 * SMS code login: takes the code sent to the phone and logs in with it, then continues as the
 * password login does.
 */
public class LoginAuthCodeActivity extends BaseActivity {

    private EditText authCodeEdit;
    private String phone;
    private String prefix;

    public LoginAuthCodeActivity() {
        noLoginRequired();
    }

    public static void start(Activity ctx, String phone, String prefix, int requestCode) {
        Intent intent = new Intent(ctx, LoginAuthCodeActivity.class);
        intent.putExtra("phone", phone);
        intent.putExtra("prefix", prefix);
        ctx.startActivityForResult(intent, requestCode);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login_auth_code);
        // Registered here and unregistered in onDestroy, so the LoginSuccess subscription lasts as
        // long as the screen.
        EventBus.getDefault().register(this);
        phone = getIntent().getStringExtra("phone");
        prefix = getIntent().getStringExtra("prefix");
        ((TextView) findViewById(R.id.tv_phone)).setText("+" + prefix + " " + phone);
        authCodeEdit = findViewById(R.id.auth_code_edit);
        // Each tap sends a new request; the code is only trimmed before sending.
        findViewById(R.id.login_btn).setOnClickListener(v -> login());
    }

    private void login() {
        Map<String, String> extra = LoginSecureHelper.deviceExtra(this);
        DialogHelper.showDefaulteMessageProgressDialog(this);
        // The prefix is the area code and the phone the account; no password and no open id, with
        // the trimmed code as smsCode.
        LoginSecureHelper.secureLogin(this, coreManager, "1", prefix, phone, null, authCodeEdit.getText().toString().trim(), null, false,
                extra,
                e -> {
                    DialogHelper.dismissProgressDialog();
                    ToastUtil.showToast(this, e.getMessage());
                },
                result -> {
                    DialogHelper.dismissProgressDialog();
                    if (Result.checkSuccess(this, result)) {
                        // Gets the phone but neither digest nor password, since this login uses
                        // none.
                        LoginHelper.afterLogin(this, coreManager, phone, null, null, result);
                    }
                });
    }

    @Override
    protected void onDestroy() {
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    @Subscribe(threadMode = ThreadMode.MainThread)
    public void helloEventBus(LoginSuccess loginSuccess) {
        // Closes on the LoginSuccess posted by DataDownloadActivity, on the main thread.
        finish();
    }
}
