/*
 * Runs a phone-number and password login screen inside its host activity. The country prefix and a
 * starting phone number come from the host's intent, and the submit button is clickable only while
 * both fields hold text. A submit saves the prefix, checks the input, and calls
 * LoginSecureHelper.secureLogin. If the server answers with an authKey, a CheckAuthLoginRunnable
 * polls the auth-check endpoint every 3 seconds, and on approval the whole login runs again. A
 * plain success stores the user, phone, prefix and privacy settings, then starts
 * DataDownloadActivity.
 */
package com.sk.weichat.fragment;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.sk.weichat.MyApplication;
import com.sk.weichat.R;
import com.sk.weichat.bean.LoginAuto;
import com.sk.weichat.bean.LoginRegisterResult;
import com.sk.weichat.helper.DialogHelper;
import com.sk.weichat.helper.LoginHelper;
import com.sk.weichat.helper.LoginSecureHelper;
import com.sk.weichat.helper.PasswordHelper;
import com.sk.weichat.helper.PrivacySettingHelper;
import com.sk.weichat.ui.account.DataDownloadActivity;
import com.sk.weichat.ui.account.ResetPasswordActivity;
import com.sk.weichat.ui.account.SelectPrefixActivity;
import com.sk.weichat.ui.base.EasyFragment;
import com.sk.weichat.util.MYToastUtil;
import com.sk.weichat.util.PreferenceUtils;
import com.sk.weichat.util.ToastUtil;
import com.sk.weichat.util.UiUtils;
import com.sk.weichat.util.secure.LoginPassword;
import com.xuan.xuanhttplibrary.okhttp.HttpUtils;
import com.xuan.xuanhttplibrary.okhttp.callback.BaseCallback;
import com.xuan.xuanhttplibrary.okhttp.result.ObjectResult;
import com.xuan.xuanhttplibrary.okhttp.result.Result;

import java.util.Map;

import okhttp3.Call;

public class PhoneLoginPasswordFragment extends EasyFragment {

    private TextView tvPrefix;
    private TextView loginSubmit;
    private TextView smsLogin;
    private EditText phoneNumerEdit;
    private EditText passwordEdit;
    private ImageView clearEnter;
    private ImageView clearPassword;
    /**
     * Country code held as digits with no plus sign. It is read with Integer.parseInt on prefix
     * clicks and on login, so a value that is not a number throws NumberFormatException there.
     */
    private String mobilePrefix;
    /**
     * Starts as the intent extra and is overwritten with the trimmed field text before the
     * reset-password and submit actions.
     */
    private String phone;
    private TextView forgetPassword;
    private ToggleButton tbEye;
    /**
     * Most recently scheduled auth poll, kept only so onDestroy can remove its pending post.
     */
    private CheckAuthLoginRunnable checkAuthLoginRunnable;

    @Override
    protected void onActivityCreated(Bundle savedInstanceState, boolean isFirst) {
        initView();
        initData();
    }

    private void initView() {
        tvPrefix = findViewById(R.id.tv_prefix);
        smsLogin = findViewById(R.id.sms_login);
        loginSubmit = findViewById(R.id.login_submit);
        phoneNumerEdit = findViewById(R.id.phone_numer_edit);
        passwordEdit = findViewById(R.id.password_edit);
        clearEnter = findViewById(R.id.clear_enter);
        clearPassword = findViewById(R.id.clear_password);
        tbEye = findViewById(R.id.tbEye);
        forgetPassword = findViewById(R.id.forget_password);

        clearEnter.setOnClickListener(this);
        clearPassword.setOnClickListener(this);
        loginSubmit.setOnClickListener(this);
        tvPrefix.setOnClickListener(this);
        smsLogin.setOnClickListener(this);
        forgetPassword.setOnClickListener(this);
        // Submit starts disabled, and only the two text watchers can enable it.
        loginSubmit.setClickable(false);
        PasswordHelper.bindPasswordEye(passwordEdit, tbEye);
        passwordEdit.setTypeface(Typeface.DEFAULT);// 密码框样式
    }

    private void initData() {
        mobilePrefix = getActivity().getIntent().getStringExtra("mobilePrefix");
        phone = getActivity().getIntent().getStringExtra("phone");
        tvPrefix.setText("+" + mobilePrefix);
        if (TextUtils.isEmpty(phone)) {
            clearEnter.setVisibility(View.GONE);
        } else {
            clearEnter.setVisibility(View.VISIBLE);
            // This setText runs before the watchers are attached, so it doesn't change the submit
            // state; the button turns on once a password is typed.
            phoneNumerEdit.setText(phone);
        }
        phoneNumerEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // The raw text decides emptiness here, but the password field is checked trimmed.
                // Example: phone "138" and password "  " leaves submit disabled.
                if (TextUtils.isEmpty(s)) {
                    clearEnter.setVisibility(View.GONE);
                    loginSubmit.setBackgroundResource(R.drawable.login_captcha_bg);
                    loginSubmit.setClickable(false);
                } else {
                    clearEnter.setVisibility(View.VISIBLE);
                    if (!TextUtils.isEmpty(passwordEdit.getText().toString().trim())) {
                        loginSubmit.setBackgroundResource(R.drawable.login_captcha_submit_bg);
                        loginSubmit.setClickable(true);
                    }
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        passwordEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Mirror of the phone watcher, so either field turning empty disables submit no
                // matter what the other field holds.
                if (TextUtils.isEmpty(s)) {
                    clearPassword.setVisibility(View.GONE);
                    loginSubmit.setBackgroundResource(R.drawable.login_captcha_bg);
                    loginSubmit.setClickable(false);
                } else {
                    clearPassword.setVisibility(View.VISIBLE);
                    if (!TextUtils.isEmpty(phoneNumerEdit.getText().toString().trim())) {
                        loginSubmit.setBackgroundResource(R.drawable.login_captcha_submit_bg);
                        loginSubmit.setClickable(true);
                    }
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
    }

    @Override
    public void onClick(View v) {

        switch (v.getId()) {
            case R.id.clear_enter:// 点击清空用户名
                phoneNumerEdit.setText("");
                break;
            case R.id.clear_password:// 点击清空密码
                passwordEdit.setText("");
                break;
            case R.id.forget_password:// 忘记密码
                // The reset screen gets whatever number is typed now and the current prefix, which
                // may have changed through setMobilePrefix.
                phone = phoneNumerEdit.getText().toString().trim();
                ResetPasswordActivity.start(getActivity(), phone, "" + mobilePrefix);
                break;
            case R.id.login_submit:
                // A click that UiUtils.isNormalClick rejects is dropped before any request is
                // sent.
                if (!UiUtils.isNormalClick(v)) {
                    return;
                }
                phone = phoneNumerEdit.getText().toString().trim();
                login();
                break;
            case R.id.sms_login:
                // Hands the typed phone back to the calling activity with RESULT_OK and closes
                // this screen.
                Intent data = new Intent();
                data.putExtra("phone", getPhone());
                getActivity().setResult(Activity.RESULT_OK, data);
                getActivity().finish();
                break;
            case R.id.tv_prefix:
                // The current prefix is passed as an int, so a non-numeric prefix throws here.
                SelectPrefixActivity.start(getActivity(), Integer.parseInt(mobilePrefix));
                break;
        }

    }

    /**
     * Emptying both fields fires both watchers, which hide the clear icons and disable submit.
     */
    public void clearSet() {
        phoneNumerEdit.setText("");
        passwordEdit.setText("");
    }

    public String getPhone() {
        return phoneNumerEdit.getText().toString().trim();
    }

    /**
     * Later logins read this field, so a prefix chosen here applies to the next login and to the
     * areCode saved in start.
     */
    public void setMobilePrefix(String mobilePrefix) {
        this.mobilePrefix = mobilePrefix;
        tvPrefix.setText("+" + this.mobilePrefix);
    }


    private void login() {
        // The area code is saved before validation, so even an attempt rejected for empty fields
        // stores it.
        PreferenceUtils.putInt(getActivity(), "areCode", Integer.parseInt(mobilePrefix));

        final String phoneNumber = phoneNumerEdit.getText().toString().trim();
        final String password = passwordEdit.getText().toString().trim();
        // The MD5 digest of the trimmed password is kept for setLoginUser and the auth poll, while
        // secureLogin gets the plain text.
        final String digestPwd = LoginPassword.encodeMd5(password);

        // Both fields empty is checked first so the user gets a single combined message instead of
        // only the account prompt.
        if (TextUtils.isEmpty(phoneNumber) && TextUtils.isEmpty(password)) {
            MYToastUtil.showTip(getString(R.string.please_input_account_and_password));
            return;
        }

        if (TextUtils.isEmpty(phoneNumber)) {
            MYToastUtil.showTip(getString(R.string.please_input_account));
            return;
        }

        if (TextUtils.isEmpty(password)) {
            MYToastUtil.showTip(getString(R.string.input_pass_word));
            return;
        }

        DialogHelper.showDefaulteMessageProgressDialog(getActivity());
        Map<String, String> extra = LoginSecureHelper.deviceExtra(getActivity());

        // The error callback closes the progress dialog and shows the exception message; the
        // result callback handles server answers.
        LoginSecureHelper.secureLogin(getActivity(), coreManager, "1", String.valueOf(mobilePrefix), phoneNumber, password, null, null, false,
                extra,
                e -> {
                    DialogHelper.dismissProgressDialog();
                    MYToastUtil.showTip(e.getMessage());
                },
                result -> {
                    DialogHelper.dismissProgressDialog();
                    // On a failed result the activity closes only for code 1040305; any other
                    // failure leaves the screen open for another try.
                    if (!Result.checkSuccess(getActivity(), result)) {
                        if (!Result.checkError(result, 1040306) && Result.checkError(result, 1040305)) {
                            getActivity().finish();
                        }
                        return;
                    }

                    // A non-empty authKey means the login still needs approval, so a waiting
                    // dialog is shown and polling starts instead of finishing the login.
                    if (!TextUtils.isEmpty(result.getData().getAuthKey())) {// 需要登录验证，用 authKey 去请求
                        DialogHelper.showMessageProgressDialog(getActivity(), getString(R.string.tip_need_auth_login));
                        waitAuth(new CheckAuthLoginRunnable(result.getData().getAuthKey(), phoneNumber, digestPwd));
                    } else {
                        afterLogin(result, phoneNumber, digestPwd);
                    }
                });
    }

    private void afterLogin(ObjectResult<LoginRegisterResult> result,
                            String phoneNumber, String digestPwd) {
        // The password field is read again here, and its plain trimmed text is what reaches
        // DataDownloadActivity.
        start(passwordEdit.getText().toString().trim(), result, phoneNumber, digestPwd);
    }

    private void start(String pwd, ObjectResult<LoginRegisterResult> result,
                       String phoneNumber, String digestPwd) {
        // The user is stored first so the preferences, privacy settings and initMulti that follow
        // work on the new login.
        LoginHelper.setLoginUser(getActivity(), coreManager, phoneNumber, digestPwd, result);
        PreferenceUtils.putString(getActivity(), "phone", phoneNumber);
        // Unlike login(), this guards against an empty prefix before parsing it.
        if (!TextUtils.isEmpty(mobilePrefix)) {
            PreferenceUtils.putInt(getActivity(), "areCode", Integer.parseInt(mobilePrefix));
        }

        LoginAuto.Settings settings = result.getData().getSettings();

        PrivacySettingHelper.setPrivacySettings(getActivity(), settings);

        MyApplication.getInstance().initMulti();
        // Passes the server's isupdate flag and the plain password to the download step.
        DataDownloadActivity.start(getActivity(), result.getData().getIsupdate(), pwd);
    }

    private void waitAuth(CheckAuthLoginRunnable r) {
        // The runnable is recorded before posting so onDestroy can cancel it even on the first
        // wait.
        checkAuthLoginRunnable = r;
        long timeOut = 3000L;
        // Each retry reposts the same instance, so its countdown carries over between polls.
        r.waitAuthHandler.postDelayed(r, timeOut);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Removes a poll still waiting on the handler, so none starts after the fragment is gone.
        if (checkAuthLoginRunnable != null) {
            checkAuthLoginRunnable.waitAuthHandler.removeCallbacks(checkAuthLoginRunnable);
        }
    }

    private class CheckAuthLoginRunnable implements Runnable {
        /**
         * The no-argument Handler binds to the looper of the thread that builds this runnable.
         */
        private Handler waitAuthHandler = new Handler();

        /**
         * Decremented before the test on each "still waiting" reply. From 10 that allows 9
         * reposts, so 10 polls in all, about 30 seconds.
         */
        private int waitAuthTimes = 10;
        private String authKey;
        private final String phoneNumber;
        private final String digestPwd;

        public CheckAuthLoginRunnable(String authKey, String phoneNumber, String digestPwd) {
            this.authKey = authKey;
            this.phoneNumber = phoneNumber;
            this.digestPwd = digestPwd;
        }

        @Override
        public void run() {
            HttpUtils.get().url(coreManager.getConfig().CHECK_AUTH_LOGIN)
                    .params("authKey", authKey)
                    .build(true, true)
                    .execute(new BaseCallback<LoginRegisterResult>(LoginRegisterResult.class) {

                        @Override
                        public void onResponse(ObjectResult<LoginRegisterResult> objectResult) {
                            // Approval calls login() again, which reads both fields afresh and
                            // goes through secureLogin once more.
                            if (Result.checkError(objectResult, 101987)) {// 执行登陆操作
                                DialogHelper.dismissProgressDialog();
                                login();
                            } else if (Result.checkError(objectResult, 101988) && --waitAuthTimes > 0) {// 继续等待验证，最多 10 次
                                waitAuth(CheckAuthLoginRunnable.this);
                            } else {// 其他原因，验证失败了
                                DialogHelper.dismissProgressDialog();
                                if (!TextUtils.isEmpty(objectResult.getResultMsg())) {
                                    MYToastUtil.showTip(objectResult.getResultMsg());
                                } else {
                                    ToastUtil.showToast(getActivity(), R.string.tip_server_error);
                                }
                            }
                        }

                        @Override
                        public void onError(Call call, Exception e) {
                            // A network error ends polling at once without a retry.
                            DialogHelper.dismissProgressDialog();
                            ToastUtil.showErrorNet(getActivity());
                        }
                    });
        }
    }

    @Override
    protected int inflateLayoutId() {
        return R.layout.fragment_phone_login_password;
    }
}
