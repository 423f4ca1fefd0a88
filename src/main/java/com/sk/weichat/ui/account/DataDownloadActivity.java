/*
 * Loads the new user's data after login. onCreate chains three downloads, each started only from
 * the previous success: friends, then rooms, then each room's members in list order through
 * downloadMembers. Every step saves under the current user's id and updates the progress text.
 * Only after the last room's members are saved are LoginSuccess and MessageLogin posted, which the
 * login screens answer by closing; a failed step closes this screen without posting them.
 */
package com.sk.weichat.ui.account;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;

import com.sk.weichat.R;
import com.sk.weichat.bean.Friend;
import com.sk.weichat.bean.event.LoginSuccess;
import com.sk.weichat.bean.event.MessageLogin;
import com.sk.weichat.bean.message.MucRoomMember;
import com.sk.weichat.db.dao.FriendDao;
import com.sk.weichat.db.dao.RoomMemberDao;
import com.sk.weichat.ui.base.BaseActivity;
import com.sk.weichat.util.ToastUtil;
import com.xuan.xuanhttplibrary.okhttp.HttpUtils;
import com.xuan.xuanhttplibrary.okhttp.callback.BaseCallback;
import com.xuan.xuanhttplibrary.okhttp.result.ObjectResult;
import com.xuan.xuanhttplibrary.okhttp.result.Result;

import de.greenrobot.event.EventBus;

import java.util.Arrays;
import java.util.List;
import java.util.function.Consumer;

import okhttp3.Call;

/**
 * After login: downloads the user's friends, rooms and the rooms' members into the database, then
 * announces the finished login (LoginSuccess, MessageLogin) and closes.
 */
public class DataDownloadActivity extends BaseActivity {

    private TextView tvProgress;
    private String ownerId;

    public static void start(Context ctx, int isupdate, String pwd) {
        ctx.startActivity(new Intent(ctx, DataDownloadActivity.class));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_data_download);
        tvProgress = findViewById(R.id.tv_progress);
        // Relies on the user set by LoginHelper.setLoginUser before this screen was started.
        ownerId = coreManager.getSelf().getUserId();
        tvProgress.setText(R.string.data_download_friends);
        download(coreManager.getConfig().FRIENDS_LIST, "userId", ownerId, Friend[].class, friends -> {
            FriendDao.getInstance().saveFriends(ownerId, friends);
            tvProgress.setText(R.string.data_download_rooms);
            download(coreManager.getConfig().ROOM_LIST, "userId", ownerId, Friend[].class, rooms -> {
                // Rooms go through the same FriendDao call as friends, and that same list drives
                // the member downloads.
                FriendDao.getInstance().saveFriends(ownerId, rooms);
                tvProgress.setText(R.string.data_download_members);
                downloadMembers(rooms, 0);
            });
        });
    }

    /**
     * Walks the room list by index, one request at a time: with 2 rooms it fetches index 0, then
     * 1, and at index 2 posts the events; with no rooms it posts them at once.
     */
    private void downloadMembers(List<Friend> rooms, int index) {
        if (index == rooms.size()) {
            EventBus.getDefault().post(new LoginSuccess());
            EventBus.getDefault().post(new MessageLogin());
            finish();
            return;
        }
        String roomId = rooms.get(index).getRoomId();
        download(coreManager.getConfig().ROOM_MEMBER_LIST, "roomId", roomId, MucRoomMember[].class, members -> {
            RoomMemberDao.getInstance().saveRoomMembers(roomId, members);
            downloadMembers(rooms, index + 1);
        });
    }

    /**
     * Gets the array at url?key=value and hands it on; a refusal or a network error closes the screen.
     */
    private <T> void download(String url, String key, String value, Class<T[]> clazz, Consumer<List<T>> next) {
        HttpUtils.get().url(url).params(key, value).build(true, true).execute(new BaseCallback<T[]>(clazz) {
            @Override
            public void onResponse(ObjectResult<T[]> result) {
                // A refusal stops the chain and closes the screen, so no later step runs and no
                // login event is posted.
                if (Result.checkSuccess(mContext, result)) {
                    next.accept(Arrays.asList(result.getData()));
                } else {
                    finish();
                }
            }

            @Override
            public void onError(Call call, Exception e) {
                ToastUtil.showErrorNet(mContext);
                finish();
            }
        });
    }
}
