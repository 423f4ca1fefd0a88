/*
 * Logs in with a user name and password typed on this page. login checks both fields, shows the
 * shared progress dialog and sends the request through LoginSecureHelper.secureLogin with
 * loginType "2" and the device fields. An answer with no authKey goes on to
 * LoginHelper.afterLogin. An answer with an authKey starts waitAuth, which polls from
 * waitAuthHandler and, on approval, runs login again from the top. onDestroy clears the handler so
 * no queued poll outlives the page.
 */
package com.sk.weichat.fragment;

import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import com.sk.weichat.R;
import com.sk.weichat.bean.LoginRegisterResult;
import com.sk.weichat.helper.DialogHelper;
import com.sk.weichat.helper.LoginHelper;
import com.sk.weichat.helper.LoginSecureHelper;
import com.sk.weichat.helper.PasswordHelper;
import com.sk.weichat.ui.base.EasyFragment;
import com.sk.weichat.util.MYToastUtil;
import com.sk.weichat.util.ToastUtil;
import com.sk.weichat.util.UiUtils;
import com.sk.weichat.util.secure.LoginPassword;
import com.xuan.xuanhttplibrary.okhttp.HttpUtils;
import com.xuan.xuanhttplibrary.okhttp.callback.BaseCallback;
import com.xuan.xuanhttplibrary.okhttp.result.ObjectResult;
import com.xuan.xuanhttplibrary.okhttp.result.Result;

import java.util.Map;

import okhttp3.Call;

/**
 * Password login by user name, the second page of LoginPasswordActivity: the same checks, the same
 * device-approval wait and the same continuation as the phone page.
 */
public class UserLoginPasswordFragment extends EasyFragment {

    private EditText userNameEdit;
    private EditText passwordEdit;
    /**
     * Holds the queued polls of waitAuth, bound to the looper of the thread that creates the
     * fragment; onDestroy removes whatever is still queued.
     */
    private Handler waitAuthHandler = new Handler();

    @Override
    protected void onActivityCreated(Bundle savedInstanceState, boolean isFirst) {
        userNameEdit = findViewById(R.id.user_name_edit);
        passwordEdit = findViewById(R.id.password_edit);
        PasswordHelper.bindPasswordEye(passwordEdit, findViewById(R.id.tbEye));
        passwordEdit.setTypeface(Typeface.DEFAULT);
        findViewById(R.id.login_submit).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.login_submit && UiUtils.isNormalClick(v)) {
            login();
        }
    }

    private void login() {
        // Both values are trimmed, so a field of only spaces counts as empty below, and the
        // password is hashed without its outer spaces.
        final String userName = userNameEdit.getText().toString().trim();
        final String password = passwordEdit.getText().toString().trim();
        // The first matching check shows its tip and returns before any dialog or request is made.
        if (TextUtils.isEmpty(userName) && TextUtils.isEmpty(password)) {
            MYToastUtil.showTip(getString(R.string.please_input_account_and_password));
            return;
        }
        if (TextUtils.isEmpty(userName)) {
            MYToastUtil.showTip(getString(R.string.please_input_account));
            return;
        }
        if (TextUtils.isEmpty(password)) {
            MYToastUtil.showTip(getString(R.string.input_pass_word));
            return;
        }

        DialogHelper.showDefaulteMessageProgressDialog(getActivity());
        // Read at each attempt, so a retry from waitAuth sends whatever location BdLocationHelper
        // holds by then.
        Map<String, String> extra = LoginSecureHelper.deviceExtra(getActivity());

        // No area code, no SMS code, no open id and not a third-party login; secureLogin hashes
        // the plain password itself.
        LoginSecureHelper.secureLogin(getActivity(), coreManager, "2", null, userName, password, null, null, false,
                extra,
                e -> {
                    DialogHelper.dismissProgressDialog();
                    MYToastUtil.showTip(e.getMessage());
                },
                result -> {
                    DialogHelper.dismissProgressDialog();
                    if (!Result.checkSuccess(getActivity(), result)) {
                        return;
                    }
                    if (!TextUtils.isEmpty(result.getData().getAuthKey())) {// 需要登录验证，用 authKey 去请求
                        DialogHelper.showMessageProgressDialog(getActivity(), getString(R.string.tip_need_auth_login));
                        // Ten polls 3 s apart: if every answer is 101988, the first ask goes at
                        // about 3 s and the last at about 30 s.
                        waitAuth(result.getData().getAuthKey(), 10);
                    } else {
                        // No phone, since this page logs in by user name; the digest is kept as
                        // the saved password and the plain text is passed on to the data download.
                        LoginHelper.afterLogin(getActivity(), coreManager, null, LoginPassword.encodeMd5(password), password, result);
                    }
                });
    }

    /**
     * Asks CHECK_AUTH_LOGIN in 3 s: 101987 logs in again, 101988 waits again while times last,
     * else shows the message.
     */
    private void waitAuth(String authKey, int times) {
        // Each call queues exactly one request 3000 ms later, and only its answer may queue the
        // next, so one chain never has two polls pending.
        waitAuthHandler.postDelayed(() -> HttpUtils.get().url(coreManager.getConfig().CHECK_AUTH_LOGIN)
                .params("authKey", authKey)
                .build(true, true)
                .execute(new BaseCallback<LoginRegisterResult>(LoginRegisterResult.class) {

                    @Override
                    public void onResponse(ObjectResult<LoginRegisterResult> objectResult) {
                        // Restarts login with the current field values, so the name and password
                        // are checked and sent again rather than this answer being reused.
                        if (Result.checkError(objectResult, 101987)) {
                            DialogHelper.dismissProgressDialog();
                            login();
                        } else if (Result.checkError(objectResult, 101988) && times > 1) {
                            waitAuth(authKey, times - 1);
                        } else {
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
                        DialogHelper.dismissProgressDialog();
                        ToastUtil.showErrorNet(getActivity());
                    }
                }), 3000L);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Null removes every queued poll; a request already in flight still delivers its callback.
        waitAuthHandler.removeCallbacksAndMessages(null);
    }

    @Override
    protected int inflateLayoutId() {
        return R.layout.fragment_user_login_password;
    }
}
