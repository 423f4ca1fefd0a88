package com.sk.weichat.helper;

import android.content.Context;

import com.alibaba.fastjson.JSON;
import com.sk.weichat.bean.PrivacySetting;
import com.sk.weichat.util.PreferenceUtils;

/**
 * Keeps the logged-in user's privacy settings (JSON in preference "privacy_settings").
 */
public class PrivacySettingHelper {

    public static void setPrivacySettings(Context ctx, PrivacySetting settings) {
        PreferenceUtils.putString(ctx, "privacy_settings", JSON.toJSONString(settings));
    }

    /**
     * Never null: default settings when none were saved.
     */
    public static PrivacySetting getPrivacySettings(Context ctx) {
        PrivacySetting settings = JSON.parseObject(PreferenceUtils.getString(ctx, "privacy_settings"), PrivacySetting.class);
        return settings == null ? new PrivacySetting() : settings;
    }
}
