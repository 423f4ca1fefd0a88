/*
 * Holds one app-wide instance tied to the application context. getConfig rereads the server
 * address from preferences on every call. The logged-in user is loaded from preferences once and
 * then cached in memory until setSelf replaces it. Chat sending posts to the configured message
 * address with the message serialized as JSON, and one-to-one and room sends differ only in the
 * room flag.
 */
package com.sk.weichat.ui.base;

import android.content.Context;
import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.sk.weichat.AppConfig;
import com.sk.weichat.bean.User;
import com.sk.weichat.bean.message.ChatMessage;
import com.sk.weichat.util.PreferenceUtils;
import com.xuan.xuanhttplibrary.okhttp.HttpUtils;
import com.xuan.xuanhttplibrary.okhttp.callback.BaseCallback;
import com.xuan.xuanhttplibrary.okhttp.result.ObjectResult;

import okhttp3.Call;

/**
 * One per Application: the server config, the logged-in user and sending chat messages.
 */
public class CoreManager {
    private static CoreManager sInstance;
    private final Context mContext;
    private User mSelf;

    private CoreManager(Context context) {
        mContext = context;
    }

    public static CoreManager getInstance(Context context) {
        Context app = context.getApplicationContext();
        // Comparing with the application context lets all screens of the app share one instance. A
        // different application context replaces it, which drops the cached user.
        if (sInstance == null || sInstance.mContext != app) {
            sInstance = new CoreManager(app);
        }
        return sInstance;
    }

    public AppConfig getConfig() {
        // A new AppConfig is built on each call, so an address saved by SetConfigActivity is used
        // by the very next request without a restart.
        return new AppConfig(PreferenceUtils.getString(mContext, AppConfig.SERVER_ADDRESS_KEY, AppConfig.DEFAULT_SERVER));
    }

    /**
     * null when nobody is logged in.
     */
    public User getSelf() {
        // The user is read lazily on the first call. An empty or missing preference leaves mSelf
        // null, and BaseActivity treats that null as nobody logged in.
        if (mSelf == null) {
            String json = PreferenceUtils.getString(mContext, "login_user");
            if (!TextUtils.isEmpty(json)) {
                mSelf = JSON.parseObject(json, User.class);
            }
        }
        return mSelf;
    }

    public void setSelf(User user) {
        // Memory and preferences are updated together, so a later process start reads the same
        // user.
        mSelf = user;
        PreferenceUtils.putString(mContext, "login_user", JSON.toJSONString(user));
    }

    public void sendChatMessage(String toUserId, ChatMessage chatMessage) {
        // "0" marks a one-to-one chat and "1" (below) a room; the target is a user id or a room
        // jid to match.
        send(toUserId, "0", chatMessage);
    }

    public void sendMucChatMessage(String roomJid, ChatMessage chatMessage) {
        send(roomJid, "1", chatMessage);
    }

    /**
     * Both callbacks are empty, so callers get no success or failure signal back.
     */
    private void send(String to, String room, ChatMessage chatMessage) {
        HttpUtils.get().url(getConfig().MESSAGE_SEND)
                .params("from", chatMessage.getFromUserId())
                .params("to", to)
                .params("room", room)
                .params("body", JSON.toJSONString(chatMessage))
                .build(true, true)
                .execute(new BaseCallback<Object>(Object.class) {
                    @Override
                    public void onResponse(ObjectResult<Object> result) {
                    }

                    @Override
                    public void onError(Call call, Exception e) {
                    }
                });
    }
}
