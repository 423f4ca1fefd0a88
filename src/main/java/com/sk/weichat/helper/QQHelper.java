/*
 * Builds the listener the QQ SDK calls when its login ends. On completion it reads the openid from
 * the SDK's JSON and logs in with loginType "1" and thirdLogin set. A successful result continues
 * through LoginHelper.afterLogin, while errors and cancel only show a toast.
 */
package com.sk.weichat.helper;

import android.app.Activity;
import android.content.Context;

import com.sk.weichat.R;
import com.sk.weichat.ui.base.CoreManager;
import com.sk.weichat.util.ToastUtil;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.UiError;
import com.xuan.xuanhttplibrary.okhttp.result.Result;

import org.json.JSONObject;

import java.util.Map;

/**
 * QQ login: the listener that takes the QQ SDK's result and logs in by the QQ open id through the
 * third-party path of LoginSecureHelper.secureLogin, then continues as the password login does.
 */
public class QQHelper {

    public static IUiListener getLoginListener(Context ctx) {
        return new IUiListener() {
            @Override
            public void onComplete(Object response) {
                // optString returns an empty string rather than null when openid is absent, so
                // secureLogin still adds the parameter.
                String openId = ((JSONObject) response).optString("openid");
                Map<String, String> extra = LoginSecureHelper.deviceExtra(ctx);
                CoreManager coreManager = CoreManager.getInstance(ctx);
                LoginSecureHelper.secureLogin(ctx, coreManager, "1", null, null, null, null, openId, true, extra,
                        e -> ToastUtil.showToast(ctx, e.getMessage()),
                        result -> {
                            // A refused answer ends here, with no dialog to close on this path.
                            if (Result.checkSuccess(ctx, result)) {
                                // The cast requires ctx to be an Activity; no digest or password
                                // is saved, as this login has none.
                                LoginHelper.afterLogin((Activity) ctx, coreManager, null, null, null, result);
                            }
                        });
            }

            @Override
            public void onError(UiError uiError) {
                ToastUtil.showToast(ctx, R.string.qq_login_failed);
            }

            @Override
            public void onCancel() {
                ToastUtil.showToast(ctx, R.string.qq_login_cancel);
            }
        };
    }
}
