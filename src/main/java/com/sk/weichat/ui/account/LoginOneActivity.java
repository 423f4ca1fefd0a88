/*
 * Lets a user enter a phone number and then either request a login SMS code or go on to password
 * login. The country prefix comes from a saved preference, the device location or a picker.
 * onCreate settles mobilePrefix, registers the event subscriber and two broadcast receivers,
 * builds the views, and then restores the saved phone; that setText runs the text watcher. The SMS
 * button is enabled only while the number field is non-empty and the protocol box is ticked, a
 * rule kept jointly by the text watcher and the protocol toggle in onClick. Results from the
 * password screen, the prefix picker and the Tencent SDK come back through onActivityResult, and a
 * MessageLogin event or a CHANGE_CONFIG broadcast closes the screen.
 */
package com.sk.weichat.ui.account;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.rxjava.retrofit.BaseSubscriber;
import com.rxjava.retrofit.RXNetManager;
import com.sk.weichat.MyApplication;
import com.sk.weichat.R;
import com.sk.weichat.bean.Code;
import com.sk.weichat.bean.Prefix;
import com.sk.weichat.bean.event.MessageLogin;
import com.sk.weichat.config.UrlConfig;
import com.sk.weichat.db.InternationalizationHelper;
import com.sk.weichat.helper.DialogHelper;
import com.sk.weichat.helper.QQHelper;
import com.sk.weichat.ui.base.BaseActivity;
import com.sk.weichat.ui.base.CoreManager;
import com.sk.weichat.ui.me.SetConfigActivity;
import com.sk.weichat.ui.tool.PrivacyWebViewActivity;
import com.sk.weichat.util.EventBusHelper;
import com.sk.weichat.util.PermissionUtil;
import com.sk.weichat.util.PreferenceUtils;
import com.sk.weichat.util.UiUtils;
import com.sk.weichat.view.SkinTextView;
import com.tencent.tauth.Tencent;
import com.xuan.xuanhttplibrary.okhttp.result.ObjectResult;

import de.greenrobot.event.Subscribe;
import de.greenrobot.event.ThreadMode;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

public class LoginOneActivity extends BaseActivity implements View.OnClickListener {

    private TextView tvPrefix, tvUserProtocol;
    private TextView phoneLogin, loginSms;
    private SkinTextView tvTitleRight;
    private EditText phoneNumerEdit;
    private ImageView clearEnter, ivLoginProtocol;
    /**
     * Whether the user accepts the protocol. It starts true, so a typed number enables the SMS
     * button at once, and only the iv_login_protocol click flips it.
     */
    private boolean isLoginProtocol = true;
    /**
     * Holds the last number read from the field or returned by the password screen; the success
     * callback in requestAuthCode reads this field, not its own parameter.
     */
    private String phone;
    /**
     * Country calling code, shown as "+" followed by this value; 86 is the fallback when neither
     * the location nor the saved "areCode" preference supplies one.
     */
    private int mobilePrefix = 86;

    /**
     * 配置切换后关闭当前页面
     */
    private BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            finish();
        }
    };


    public LoginOneActivity() {
        super();
        noLoginRequired();
    }

    /**
     * NEW_TASK lets this screen be started from a context that is not an Activity; CLEAR_TASK
     * drops the screens left below it.
     */
    public static void start(Context ctx) {
        Intent intent = new Intent(ctx, LoginOneActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        ctx.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login_one);
        getSupportActionBar().hide();
        //申明此时不是冲突
        PreferenceUtils.putBoolean(this, "login_conflict", false);

        // Request code 1 is the one onRequestPermissionsResult checks. Every branch reads the
        // saved "areCode" preference, and only the fallback differs: the prefix of the located
        // country when that country is known and maps to a non-zero prefix, otherwise the current
        // value. For example, with nothing saved and a country that maps to 44, mobilePrefix
        // becomes 44; if the mapping yields 0, it stays 86.
        if (PermissionUtil.requestLocationPermissions(this, 1)) {
            if (!TextUtils.isEmpty(MyApplication.getInstance().getBdLocationHelper().getCountry())) {
                Prefix prefixForZH = InternationalizationHelper.getPrefixForZH(MyApplication.getInstance().getBdLocationHelper().getCountry());
                if (prefixForZH.getPrefix() != 0) {
                    mobilePrefix = PreferenceUtils.getInt(this, "areCode", prefixForZH.getPrefix());
                } else {
                    mobilePrefix = PreferenceUtils.getInt(this, "areCode", mobilePrefix);

                }
            } else {
                mobilePrefix = PreferenceUtils.getInt(this, "areCode", mobilePrefix);

            }
        } else {
            mobilePrefix = PreferenceUtils.getInt(this, "areCode", mobilePrefix);

        }
        // The subscriber method is helloEventBus, which finishes this screen on MessageLogin.
        EventBusHelper.register(this);
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("CHANGE_CONFIG");
        // Both receivers registered here are unregistered in onDestroy.
        registerReceiver(broadcastReceiver, intentFilter);
        // 注册位置更新广播
        registerReceiver(mLocationUpdateReceiver, new IntentFilter("com.dialog.idialogim.action.location_update"));
        // initView must run before the setText below, so that the text watcher is already attached
        // and the SMS button and clear icon follow the restored number.
        initView();
        phone = PreferenceUtils.getString(this, "phone", "");
        phoneNumerEdit.setText(phone);
    }

    private void initView() {
        tvPrefix = findViewById(R.id.tv_prefix);
        tvUserProtocol = findViewById(R.id.tv_user_protocol);
        phoneLogin = findViewById(R.id.phone_login);
        loginSms = findViewById(R.id.login_sms);
        tvTitleRight = findViewById(R.id.tv_title_right);
        phoneNumerEdit = findViewById(R.id.phone_numer_edit);
        clearEnter = findViewById(R.id.clear_enter);
        ivLoginProtocol = findViewById(R.id.iv_login_protocol);
        clearEnter.setOnClickListener(this);
        loginSms.setOnClickListener(this);
        tvPrefix.setOnClickListener(this);
        ivLoginProtocol.setOnClickListener(this);
        phoneLogin.setOnClickListener(this);
        // The SMS button stays disabled until the text watcher sees a number while the protocol is
        // accepted.
        loginSms.setClickable(false);
        // Uses the prefix settled in onCreate; the location receiver and the 11123 result later
        // rewrite the same label.
        tvPrefix.setText("+" + mobilePrefix);
        SpannableString p1 = new SpannableString(getResources().getString(R.string.login_protocol));
        SpannableString p2 = new SpannableString(getResources().getString(R.string.login_user_protocol));
        // The span covers all of p2, so the whole user-agreement phrase can be tapped. Taps that
        // UiUtils.isNormalClick accepts open the configured userRegisterUrl, passed through
        // UrlConfig.getLanUrl, in PrivacyWebViewActivity.
        p2.setSpan(new ClickableSpan() {
            @Override
            public void updateDrawState(TextPaint ds) {
                super.updateDrawState(ds);
                ds.setColor(getResources().getColor(R.color._0085FF));
                ds.setUnderlineText(false);
            }

            @Override
            public void onClick(View view) {
                if (!UiUtils.isNormalClick(view)) {
                    return;
                }
                PrivacyWebViewActivity.start(LoginOneActivity.this, UrlConfig.getLanUrl(CoreManager.getInstance(LoginOneActivity.this).getConfig().userRegisterUrl));
            }
        }, 0, p2.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        SpannableString p3 = new SpannableString(getResources().getString(R.string.login_protocol_two));
        SpannableString p4 = new SpannableString(getResources().getString(R.string.login_privacy_protocol));
        // Same as the p2 span, but it opens privacyPolicyUrl.
        p4.setSpan(new ClickableSpan() {
            @Override
            public void updateDrawState(TextPaint ds) {
                super.updateDrawState(ds);
                ds.setColor(getResources().getColor(R.color._0085FF));
                ds.setUnderlineText(false);
            }

            @Override
            public void onClick(View view) {
                if (!UiUtils.isNormalClick(view)) {
                    return;
                }
                PrivacyWebViewActivity.start(LoginOneActivity.this, UrlConfig.getLanUrl(CoreManager.getInstance(LoginOneActivity.this).getConfig().privacyPolicyUrl));
            }
        }, 0, p4.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        // The four pieces read in this order: plain text, agreement link, plain text, privacy
        // link.
        tvUserProtocol.append(p1);
        tvUserProtocol.append(p2);
        tvUserProtocol.append(p3);
        tvUserProtocol.append(p4);
        // LinkMovementMethod lets the ClickableSpans receive taps. The transparent highlight hides
        // the tap highlight color, and the long-click listener returns true so long presses are
        // consumed.
        tvUserProtocol.setMovementMethod(LinkMovementMethod.getInstance());
        tvUserProtocol.setHighlightColor(getResources().getColor(android.R.color.transparent));
        tvUserProtocol.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                return true;
            }
        });
        tvTitleRight.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(LoginOneActivity.this, SetConfigActivity.class);
                startActivity(intent);
            }
        });
        phoneNumerEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                // Checks the raw text, not trimmed. An empty field hides the clear icon and
                // disables the SMS button whatever the protocol state.
                if (TextUtils.isEmpty(charSequence)) {
                    clearEnter.setVisibility(View.GONE);
                    loginSms.setBackgroundResource(R.drawable.login_captcha_bg);
                    loginSms.setClickable(false);
                } else {
                    // A non-empty field enables the button only when the protocol is accepted;
                    // otherwise the button keeps the disabled state that the toggle set.
                    if (isLoginProtocol) {
                        loginSms.setBackgroundResource(R.drawable.login_captcha_submit_bg);
                        loginSms.setClickable(true);
                    }
                    clearEnter.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });
    }

    @Subscribe(threadMode = ThreadMode.MainThread)//可以在这个方法里写操作，接收到消息会自动调用该方法
    public void helloEventBus(MessageLogin messageEventLogin) {
        finish();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.clear_enter:
                // Clearing the field fires the text watcher, which disables the SMS button and
                // hides this icon.
                phoneNumerEdit.setText("");
                break;
            case R.id.iv_login_protocol:
                // Unticking always disables the SMS button. Ticking again re-enables it only when
                // the trimmed number is non-empty, matching the text watcher rule.
                if (isLoginProtocol) {
                    ivLoginProtocol.setImageResource(R.mipmap.login_protocol_no);
                    loginSms.setBackgroundResource(R.drawable.login_captcha_bg);
                    loginSms.setClickable(false);
                    isLoginProtocol = false;
                } else {
                    ivLoginProtocol.setImageResource(R.mipmap.login_protocol);
                    if (!TextUtils.isEmpty(phoneNumerEdit.getText().toString().trim())) {
                        loginSms.setBackgroundResource(R.drawable.login_captcha_submit_bg);
                        loginSms.setClickable(true);
                    }
                    isLoginProtocol = true;
                }
                break;
            case R.id.login_sms:
                // Clicks that UiUtils.isNormalClick rejects send no code request.
                if (!UiUtils.isNormalClick(view)) {
                    return;
                }
                // The number is stored in phone before the request because the success callback
                // reads this field.
                phone = phoneNumerEdit.getText().toString().trim();
                requestAuthCode(phone);
                break;
            case R.id.tv_prefix:
                // 选择手机号前缀
                SelectPrefixActivity.start(LoginOneActivity.this, mobilePrefix);
                break;
            case R.id.phone_login:
                if (!UiUtils.isNormalClick(view)) {
                    return;
                }
                phone = phoneNumerEdit.getText().toString().trim();
                // LoginPasswordActivity.start uses request code 4, so its back-press result
                // returns here as case 4. The prefix is passed as a decimal string such as "86".
                LoginPasswordActivity.start(this, phone, mobilePrefix + "");
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            case 4:
                // On back, the password screen returns RESULT_OK with the phone held by its phone
                // fragment, and that number replaces the field text.
                if (resultCode == RESULT_OK) {
                    phone = data.getStringExtra("phone");
                    phoneNumerEdit.setText(phone);
                }
                break;
            case 10102:
            case 11101:
                // These two request codes are handed to the Tencent SDK together with the listener
                // from QQHelper.
                Tencent.onActivityResultData(requestCode, resultCode, data, QQHelper.getLoginListener(mContext));
                break;
            case 11123:
                // Only result code 110 carries a picked prefix; any other result leaves the label
                // unchanged. The extra defaults to 86 when absent.
                if (resultCode != 110) {
                    return;
                }
                mobilePrefix = data.getIntExtra("MOBILE_PREFIX", 86);
                tvPrefix.setText("+" + mobilePrefix);
                break;
        }
    }

    @Override

    public void onRequestPermissionsResult(int requestCode, String[] permissions,

                                           int[] grantResults) {

        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == 1) {
            // Location is requested only when the first result is a grant; a denial leaves the
            // prefix as onCreate set it.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                MyApplication.getInstance().getBdLocationHelper().requestLocation();
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Asks for a location again on each resume until the helper reports an update.
        if (!MyApplication.getInstance().getBdLocationHelper().isLocationUpdate()) {
            MyApplication.getInstance().getBdLocationHelper().requestLocation();
        }
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        unregisterReceiver(broadcastReceiver);
        unregisterReceiver(mLocationUpdateReceiver);
    }

    private BroadcastReceiver mLocationUpdateReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Applies the same prefix rule as onCreate: the saved "areCode" is read, with the
            // newly known country's prefix as fallback, and the label is refreshed afterwards.
            if (intent.getAction().equals("com.dialog.idialogim.action.location_update")) {
                if (!TextUtils.isEmpty(MyApplication.getInstance().getBdLocationHelper().getCountry())) {
                    Prefix prefixForZH = InternationalizationHelper.getPrefixForZH(MyApplication.getInstance().getBdLocationHelper().getCountry());
                    if (prefixForZH.getPrefix() != 0) {
                        mobilePrefix = PreferenceUtils.getInt(LoginOneActivity.this, "areCode", prefixForZH.getPrefix());
                    } else {
                        mobilePrefix = PreferenceUtils.getInt(LoginOneActivity.this, "areCode", mobilePrefix);
                    }
                } else {
                    mobilePrefix = PreferenceUtils.getInt(LoginOneActivity.this, "areCode", mobilePrefix);

                }
                tvPrefix.setText("+" + mobilePrefix);
            }
        }
    };

    /**
     * 获取登录验证码
     */
    private void requestAuthCode(String phone) {
        Map<String, String> map = new HashMap<>();
        // Sends the device language, the current prefix and the trimmed number; isRegister, type
        // and version are fixed at 0, 3 and 1.
        map.put("language", Locale.getDefault().getLanguage());
        map.put("areaCode", String.valueOf(mobilePrefix));
        map.put("telephone", phone);
        map.put("isRegister", String.valueOf(0));
        map.put("type", String.valueOf(3));
        map.put("version", 1 + "");
        // The progress dialog opened here is dismissed in each of the three callbacks below.
        DialogHelper.showDefaulteMessageProgressDialog(this);
        RXNetManager.getInstance().sendLoginSms(map, new BaseSubscriber<ObjectResult<Code>>() {

            @Override
            public void onSuccess(ObjectResult<Code> result) {
                DialogHelper.dismissProgressDialog();
                // Opens the code entry screen with the number and the prefix as a string; the last
                // argument, 2, is passed as it stands.
                LoginAuthCodeActivity.start(LoginOneActivity.this, LoginOneActivity.this.phone, mobilePrefix + "", 2);
            }

            @Override
            protected boolean isDother(ObjectResult<Code> baseEntity) {
                // Dismisses the dialog, then defers to the handling in BaseSubscriber.
                DialogHelper.dismissProgressDialog();
                return super.isDother(baseEntity);
            }

            @Override
            public void onError(Throwable e) {
                // The dialog is dismissed after the base error handling has run.
                super.onError(e);
                DialogHelper.dismissProgressDialog();
            }
        });

    }
}
