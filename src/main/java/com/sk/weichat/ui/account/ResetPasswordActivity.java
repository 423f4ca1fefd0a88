/*
 * Resets a forgotten password in two steps that the user starts with two buttons. sendCode asks
 * the server to send an SMS code for the area code and phone shown. resetPassword then sends that
 * code and the new password, hashed, to the reset address of the current server config. Both
 * requests read the phone field at tap time, so they use an edited number rather than the one
 * passed in. The area code comes only from the launch extra, and the screen closes only when the
 * server reports success.
 */
package com.sk.weichat.ui.account;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.EditText;
import android.widget.TextView;

import com.rxjava.retrofit.BaseSubscriber;
import com.rxjava.retrofit.RXNetManager;
import com.sk.weichat.R;
import com.sk.weichat.bean.Code;
import com.sk.weichat.helper.DialogHelper;
import com.sk.weichat.ui.base.BaseActivity;
import com.sk.weichat.util.ToastUtil;
import com.sk.weichat.util.secure.LoginPassword;
import com.xuan.xuanhttplibrary.okhttp.HttpUtils;
import com.xuan.xuanhttplibrary.okhttp.callback.BaseCallback;
import com.xuan.xuanhttplibrary.okhttp.result.ObjectResult;
import com.xuan.xuanhttplibrary.okhttp.result.Result;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import okhttp3.Call;

/**
 * Forgot password: asks the server for an SMS code and sets a new password with it.
 */
public class ResetPasswordActivity extends BaseActivity {

    private EditText phoneEdit, codeEdit, passwordEdit;
    private String mobilePrefix;

    public ResetPasswordActivity() {
        // This has to run in the constructor because BaseActivity.onCreate reads the flag. Without
        // it, opening the screen with nobody logged in would start LoginOneActivity and finish
        // this screen.
        noLoginRequired();
    }

    public static void start(Activity ctx, String phone, String prefix) {
        Intent intent = new Intent(ctx, ResetPasswordActivity.class);
        intent.putExtra("phone", phone);
        intent.putExtra("mobilePrefix", prefix);
        ctx.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_reset_password);
        mobilePrefix = getIntent().getStringExtra("mobilePrefix");
        phoneEdit = findViewById(R.id.phone_edit);
        codeEdit = findViewById(R.id.code_edit);
        passwordEdit = findViewById(R.id.password_edit);
        ((TextView) findViewById(R.id.tv_prefix)).setText("+" + mobilePrefix);
        phoneEdit.setText(getIntent().getStringExtra("phone"));
        findViewById(R.id.send_code_btn).setOnClickListener(v -> sendCode());
        findViewById(R.id.submit_btn).setOnClickListener(v -> resetPassword());
    }

    private void sendCode() {
        Map<String, String> map = new HashMap<>();
        // The fields go out as the fixed strings shown, and the language is the device's, for
        // example "en".
        map.put("language", Locale.getDefault().getLanguage());
        map.put("areaCode", mobilePrefix);
        map.put("telephone", phoneEdit.getText().toString().trim());
        map.put("isRegister", "0");
        map.put("type", "2");
        map.put("version", "1");
        // Only success gets feedback here, a toast; other outcomes are left to BaseSubscriber, and
        // no progress dialog is shown for this request.
        RXNetManager.getInstance().sendLoginSms(map, new BaseSubscriber<ObjectResult<Code>>() {
            @Override
            public void onSuccess(ObjectResult<Code> result) {
                ToastUtil.showToast(mContext, R.string.reset_code_sent);
            }
        });
    }

    private void resetPassword() {
        // Both callbacks below dismiss this dialog, so it closes whether the request answers or
        // fails.
        DialogHelper.showDefaulteMessageProgressDialog(this);
        // The new password is trimmed and then hashed with LoginPassword.encodeMd5 before sending,
        // so leading or trailing spaces are not part of it. The phone and code are trimmed too.
        HttpUtils.get().url(coreManager.getConfig().USER_PASSWORD_RESET)
                .params("areaCode", mobilePrefix)
                .params("telephone", phoneEdit.getText().toString().trim())
                .params("randcode", codeEdit.getText().toString().trim())
                .params("newPassword", LoginPassword.encodeMd5(passwordEdit.getText().toString().trim()))
                .build(true, true)
                .execute(new BaseCallback<Object>(Object.class) {
                    @Override
                    public void onResponse(ObjectResult<Object> result) {
                        DialogHelper.dismissProgressDialog();
                        // checkSuccess decides the outcome. On failure the screen stays open with
                        // the entered values, so the user can correct them and submit again.
                        if (Result.checkSuccess(mContext, result)) {
                            ToastUtil.showToast(mContext, R.string.reset_password_success);
                            finish();
                        }
                    }

                    @Override
                    public void onError(Call call, Exception e) {
                        DialogHelper.dismissProgressDialog();
                        ToastUtil.showErrorNet(mContext);
                    }
                });
    }
}
