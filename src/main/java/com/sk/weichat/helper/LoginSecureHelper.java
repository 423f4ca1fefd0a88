/*
 * Builds and sends the one login request used by the phone, user-name, SMS-code and QQ paths, and
 * gathers the device fields each of them adds. secureLogin adds the optional parameters only when
 * given. It routes any parsed answer to onSuccess and a transport failure to onError, leaving the
 * result code for callers to check. Each caller builds deviceExtra right before calling
 * secureLogin, so the map carries the current location and cluster area.
 */
package com.sk.weichat.helper;

import android.content.Context;
import android.text.TextUtils;

import com.sk.weichat.MyApplication;
import com.sk.weichat.bean.LoginRegisterResult;
import com.sk.weichat.ui.base.CoreManager;
import com.sk.weichat.util.DeviceInfoUtil;
import com.sk.weichat.util.PreferenceUtils;
import com.sk.weichat.util.secure.LoginPassword;
import com.xuan.xuanhttplibrary.okhttp.HttpUtils;
import com.xuan.xuanhttplibrary.okhttp.callback.BaseCallback;
import com.xuan.xuanhttplibrary.okhttp.result.ObjectResult;

import java.util.HashMap;
import java.util.Map;

import okhttp3.Call;

/**
 * The login request shared by every login path (phone, user name, SMS code, QQ).
 */
public class LoginSecureHelper {

    /**
     * A one-method callback so callers can pass a lambda for each outcome.
     */
    public interface Function<T> {
        void apply(T t);
    }

    /**
     * onSuccess gets every answer, whatever its result code; onError gets network and parse errors.
     */
    public static void secureLogin(Context ctx, CoreManager coreManager, String loginType, String areaCode, String account,
                                   String password, String smsCode, String openId, boolean thirdLogin, Map<String, String> extra,
                                   Function<Throwable> onError, Function<ObjectResult<LoginRegisterResult>> onSuccess) {
        // areaCode and account go to params even when null, as the QQ path passes null for both.
        HttpUtils.GetBuilder builder = HttpUtils.get().url(coreManager.getConfig().USER_LOGIN)
                .params("loginType", loginType)
                .params("areaCode", areaCode)
                .params("account", account);
        if (password != null) {
            // Only the MD5 digest leaves the device; callers hand in the plain text.
            builder.params("password", LoginPassword.encodeMd5(password));
        }
        if (smsCode != null) {
            builder.params("smsCode", smsCode);
        }
        if (openId != null) {
            builder.params("openId", openId);
        }
        // false adds nothing at all, so the parameter appears only on the third-party path.
        if (thirdLogin) {
            builder.params("thirdLogin", "1");
        }
        if (extra != null) {
            // Added after the fixed parameters; a null map adds none.
            for (Map.Entry<String, String> entry : extra.entrySet()) {
                builder.params(entry.getKey(), entry.getValue());
            }
        }
        builder.build(true, true).execute(new BaseCallback<LoginRegisterResult>(LoginRegisterResult.class) {
            @Override
            public void onResponse(ObjectResult<LoginRegisterResult> result) {
                // Refusals arrive here too, which is why every caller's onSuccess runs
                // Result.checkSuccess itself.
                onSuccess.apply(result);
            }

            @Override
            public void onError(Call call, Exception e) {
                onError.apply(e);
            }
        });
    }

    /**
     * The device fields every login sends: model, OS, serial, a known location and the cluster area.
     */
    public static Map<String, String> deviceExtra(Context ctx) {
        Map<String, String> extra = new HashMap<>();
        extra.put("xmppVersion", "1");
        extra.put("model", DeviceInfoUtil.getModel());
        extra.put("osVersion", DeviceInfoUtil.getOsVersion());
        extra.put("serial", DeviceInfoUtil.getDeviceId(ctx));
        // Whatever BdLocationHelper last stored; 0 means no fix yet, so each coordinate is left
        // out while it is exactly 0.
        double latitude = MyApplication.getInstance().getBdLocationHelper().getLatitude();
        double longitude = MyApplication.getInstance().getBdLocationHelper().getLongitude();
        if (latitude != 0) {
            extra.put("latitude", String.valueOf(latitude));
        }
        if (longitude != 0) {
            extra.put("longitude", String.valueOf(longitude));
        }
        // Sent only when clustering is on and a non-empty area was saved under "cluster_area".
        if (MyApplication.IS_OPEN_CLUSTER) {
            String area = PreferenceUtils.getString(ctx, "cluster_area");
            if (!TextUtils.isEmpty(area)) {
                extra.put("area", area);
            }
        }
        return extra;
    }
}
