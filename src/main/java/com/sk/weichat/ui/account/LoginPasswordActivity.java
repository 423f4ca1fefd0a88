/*
 * Hosts password login as two fragments in a NoScrollViewPager: phone at index 0 and user name at
 * index 1, switched by two text tabs that also swap their colors. The phone and prefix arrive as
 * string extras from start, which opens the screen for a result with request code 4. Pressing back
 * returns the phone held by the phone fragment to the caller, and a prefix picked later is pushed
 * into that fragment. A LoginSuccess event on the EventBus closes the screen.
 */
package com.sk.weichat.ui.account;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.sk.weichat.R;
import com.sk.weichat.adapter.LoginAdapter;
import com.sk.weichat.bean.event.LoginSuccess;
import com.sk.weichat.fragment.PhoneLoginPasswordFragment;
import com.sk.weichat.fragment.UserLoginPasswordFragment;
import com.sk.weichat.ui.base.BaseActivity;
import com.sk.weichat.ui.base.EasyFragment;
import com.sk.weichat.view.NoScrollViewPager;

import de.greenrobot.event.EventBus;
import de.greenrobot.event.Subscribe;
import de.greenrobot.event.ThreadMode;

import java.util.ArrayList;
import java.util.List;

public class LoginPasswordActivity extends BaseActivity implements View.OnClickListener {

    private NoScrollViewPager viewPagerMain;
    private TextView phoneLogin, userNameLogin, tvNewSign;
    /**
     * The order matters: onClick selects page 0 for phone login and page 1 for user-name login.
     */
    private List<EasyFragment> fragments = new ArrayList<>();
    private PhoneLoginPasswordFragment phoneLoginPasswordFragment;
    private UserLoginPasswordFragment userLoginPasswordFragment;
    private LoginAdapter loginAdapter;
    /**
     * Kept as a string, matching what LoginOneActivity passes ("86" for its default).
     */
    private String mobilePrefix;
    private String phone;

    public LoginPasswordActivity() {
        super();
        noLoginRequired();
    }

    public static void start(Activity ctx, String phone, String mobilePrefix) {
        Intent intent = new Intent(ctx, LoginPasswordActivity.class);
        intent.putExtra("phone", phone);
        intent.putExtra("mobilePrefix", mobilePrefix);
        // The caller must be an Activity, because the result comes back through its
        // onActivityResult under code 4.
        ctx.startActivityForResult(intent, 4);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login_password);
        getSupportActionBar().hide();
        // Registered here and unregistered in onDestroy.
        EventBus.getDefault().register(this);
        mobilePrefix = getIntent().getStringExtra("mobilePrefix");
        phone = getIntent().getStringExtra("phone");
        initView();
    }

    private void initView() {
        viewPagerMain = findViewById(R.id.viewPagerMain);
        phoneLogin = findViewById(R.id.phone_login);
        userNameLogin = findViewById(R.id.user_name_login);
        tvNewSign = findViewById(R.id.tv_new_sign);

        phoneLogin.setOnClickListener(this);
        userNameLogin.setOnClickListener(this);
        tvNewSign.setOnClickListener(this);

        phoneLoginPasswordFragment = new PhoneLoginPasswordFragment();
        userLoginPasswordFragment = new UserLoginPasswordFragment();
        fragments.add(phoneLoginPasswordFragment);
        fragments.add(userLoginPasswordFragment);
        loginAdapter = new LoginAdapter(getSupportFragmentManager(), fragments);
        viewPagerMain.setAdapter(loginAdapter);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.phone_login:
                // The page changes only when it differs, but the tab colors are reset in either
                // case.
                if (viewPagerMain.getCurrentItem() != 0) {
                    viewPagerMain.setCurrentItem(0);
                }
                phoneLogin.setTextColor(getResources().getColor(R.color._111111));
                userNameLogin.setTextColor(getResources().getColor(R.color._999999));
                break;
            case R.id.user_name_login:
                if (viewPagerMain.getCurrentItem() != 1) {
                    viewPagerMain.setCurrentItem(1);
                }
                userNameLogin.setTextColor(getResources().getColor(R.color._111111));
                phoneLogin.setTextColor(getResources().getColor(R.color._999999));
                break;
            case R.id.tv_new_sign:
                // Passes the phone from the intent and the current prefix string, not the text now
                // typed in the fragment.
                RegisterLoginActivity.start(this, phone, mobilePrefix);
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case 11123:
                // Only result code 110 carries a prefix. The int extra, default 86, becomes a
                // string such as "86" and is handed to the phone fragment so its prefix matches.
                if (resultCode != 110) {
                    return;
                }
                mobilePrefix = data.getIntExtra("MOBILE_PREFIX", 86) + "";
                if (phoneLoginPasswordFragment != null) {
                    phoneLoginPasswordFragment.setMobilePrefix(mobilePrefix);

                }
                break;
        }
    }

    @Override
    public void onBackPressed() {
        // The result must be set before super.onBackPressed finishes the activity, so that the
        // caller receives the phone under request code 4.
        if (phoneLoginPasswordFragment != null) {
            Intent intent = new Intent();
            intent.putExtra("phone", phoneLoginPasswordFragment.getPhone());
            setResult(RESULT_OK, intent);
        }
        super.onBackPressed();
    }

    @Override
    protected void onDestroy() {
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    @Subscribe(threadMode = ThreadMode.MainThread)//可以在这个方法里写操作，接收到消息会自动调用该方法
    public void helloEventBus(LoginSuccess loginSuccess) {
        finish();
    }
}
