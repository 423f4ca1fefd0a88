/*
 * Registers an account from the area code, phone, user name, password and nickname entered here,
 * then treats the server's answer as a login. A tap on register sends USER_REGISTER with the MD5
 * digest of the password and the device serial. A successful answer goes to LoginHelper.afterLogin
 * with both the digest and the plain password. The prefix can be changed through
 * SelectPrefixActivity, whose answer arrives in onActivityResult. Like the SMS screen, it closes
 * when DataDownloadActivity posts LoginSuccess.
 */
package com.sk.weichat.ui.account;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.EditText;
import android.widget.TextView;

import com.sk.weichat.R;
import com.sk.weichat.bean.LoginRegisterResult;
import com.sk.weichat.bean.event.LoginSuccess;
import com.sk.weichat.helper.DialogHelper;
import com.sk.weichat.helper.LoginHelper;
import com.sk.weichat.ui.base.BaseActivity;
import com.sk.weichat.util.DeviceInfoUtil;
import com.sk.weichat.util.ToastUtil;
import com.sk.weichat.util.secure.LoginPassword;
import com.xuan.xuanhttplibrary.okhttp.HttpUtils;
import com.xuan.xuanhttplibrary.okhttp.callback.BaseCallback;
import com.xuan.xuanhttplibrary.okhttp.result.ObjectResult;
import com.xuan.xuanhttplibrary.okhttp.result.Result;

import de.greenrobot.event.EventBus;
import de.greenrobot.event.Subscribe;
import de.greenrobot.event.ThreadMode;

import okhttp3.Call;

/**
 * Registers a new account (area code, phone, user name, password, nickname) on the server, then
 * logs it in and continues as the password login does.
 */
public class RegisterLoginActivity extends BaseActivity {

    private TextView tvPrefix;
    private EditText phoneEdit, userNameEdit, passwordEdit, nicknameEdit;
    /**
     * A digit string without the plus: parsed to an int when the picker opens and rebuilt from the
     * picker's int answer.
     */
    private String mobilePrefix;

    public RegisterLoginActivity() {
        noLoginRequired();
    }

    /**
     * The prefix must be numeric, as it is parsed when the picker is opened.
     */
    public static void start(Activity ctx, String phone, String prefix) {
        Intent intent = new Intent(ctx, RegisterLoginActivity.class);
        intent.putExtra("phone", phone);
        intent.putExtra("mobilePrefix", prefix);
        ctx.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_register_login);
        // Paired with the unregister in onDestroy, so the subscription lasts as long as the
        // screen.
        EventBus.getDefault().register(this);
        mobilePrefix = getIntent().getStringExtra("mobilePrefix");
        tvPrefix = findViewById(R.id.tv_prefix);
        phoneEdit = findViewById(R.id.phone_edit);
        userNameEdit = findViewById(R.id.user_name_edit);
        passwordEdit = findViewById(R.id.password_edit);
        nicknameEdit = findViewById(R.id.nickname_edit);
        tvPrefix.setText("+" + mobilePrefix);
        // Only the initial value; register reads the field back, so edits count.
        phoneEdit.setText(getIntent().getStringExtra("phone"));
        // Hands the current prefix to the picker, whose choice comes back through
        // onActivityResult.
        tvPrefix.setOnClickListener(v -> SelectPrefixActivity.start(this, Integer.parseInt(mobilePrefix)));
        findViewById(R.id.register_btn).setOnClickListener(v -> register());
    }

    private void register() {
        final String phone = phoneEdit.getText().toString().trim();
        final String password = passwordEdit.getText().toString().trim();
        // Computed once and used both for the request and for the user saved by afterLogin, so the
        // saved digest matches what the server got.
        final String digestPwd = LoginPassword.encodeMd5(password);
        DialogHelper.showDefaulteMessageProgressDialog(this);
        HttpUtils.get().url(coreManager.getConfig().USER_REGISTER)
                .params("areaCode", mobilePrefix)
                .params("telephone", phone)
                .params("account", userNameEdit.getText().toString().trim())
                .params("password", digestPwd)
                .params("nickname", nicknameEdit.getText().toString().trim())
                .params("serial", DeviceInfoUtil.getDeviceId(this))
                .build(true, true)
                .execute(new BaseCallback<LoginRegisterResult>(LoginRegisterResult.class) {
                    @Override
                    public void onResponse(ObjectResult<LoginRegisterResult> result) {
                        DialogHelper.dismissProgressDialog();
                        // A registration answer is read as a login answer, so it must carry the
                        // user id, token and settings that afterLogin reads.
                        if (Result.checkSuccess(mContext, result)) {
                            LoginHelper.afterLogin(RegisterLoginActivity.this, coreManager, phone, digestPwd, password, result);
                        }
                    }

                    @Override
                    public void onError(Call call, Exception e) {
                        DialogHelper.dismissProgressDialog();
                        ToastUtil.showErrorNet(mContext);
                    }
                });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only this request and result code pair changes the prefix; any other result leaves it as
        // it was.
        if (requestCode == 11123 && resultCode == 110) {
            // A missing MOBILE_PREFIX extra falls back to 86; appending "" turns the int back into
            // the digit string used elsewhere here.
            mobilePrefix = data.getIntExtra("MOBILE_PREFIX", 86) + "";
            tvPrefix.setText("+" + mobilePrefix);
        }
    }

    @Override
    protected void onDestroy() {
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    @Subscribe(threadMode = ThreadMode.MainThread)
    public void helloEventBus(LoginSuccess loginSuccess) {
        finish();
    }
}
