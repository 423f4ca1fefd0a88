/*
 * Turns a successful login or registration answer into the logged-in state. afterLogin first sets
 * the current user through setLoginUser, then saves the phone, area code and privacy settings. It
 * calls initMulti and opens DataDownloadActivity last, which reads the user id set here.
 */
package com.sk.weichat.helper;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import com.sk.weichat.MyApplication;
import com.sk.weichat.bean.LoginRegisterResult;
import com.sk.weichat.bean.User;
import com.sk.weichat.ui.account.DataDownloadActivity;
import com.sk.weichat.ui.base.CoreManager;
import com.sk.weichat.util.PreferenceUtils;
import com.xuan.xuanhttplibrary.okhttp.result.ObjectResult;

/**
 * Turns a successful login answer into the logged-in state.
 */
public class LoginHelper {

    /**
     * The telephone stored comes from the answer; the password field holds whatever digest the
     * caller passes, null for the SMS code and QQ logins.
     */
    public static void setLoginUser(Context ctx, CoreManager coreManager, String phone, String digestPwd,
                                    ObjectResult<LoginRegisterResult> result) {
        LoginRegisterResult data = result.getData();
        User user = new User();
        user.setUserId(data.getUserId());
        user.setNickName(data.getNickName());
        user.setTelephone(data.getTelephone());
        user.setAreaCode(data.getAreaCode());
        user.setAccount(data.getAccount());
        user.setPassword(digestPwd);
        user.setAccessToken(data.getAccessToken());
        coreManager.setSelf(user);
    }

    /**
     * The steps after a successful login, as in PhoneLoginPasswordFragment: save the user, the phone
     * and area code, the privacy settings, then download the user's data.
     */
    public static void afterLogin(Activity ctx, CoreManager coreManager, String phone, String digestPwd, String pwd,
                                  ObjectResult<LoginRegisterResult> result) {
        LoginRegisterResult data = result.getData();
        setLoginUser(ctx, coreManager, phone, digestPwd, result);
        PreferenceUtils.putString(ctx, "phone", data.getTelephone());
        // An empty area code keeps the saved one; a present one must be numeric, as parseInt
        // throws before the later steps otherwise.
        if (!TextUtils.isEmpty(data.getAreaCode())) {
            PreferenceUtils.putInt(ctx, "areCode", Integer.parseInt(data.getAreaCode()));
        }
        PrivacySettingHelper.setPrivacySettings(ctx, data.getSettings());
        MyApplication.getInstance().initMulti();
        // Runs last because the download screen reads the user just set by setLoginUser.
        DataDownloadActivity.start(ctx, data.getIsupdate(), pwd);
    }
}
