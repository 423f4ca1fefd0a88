package com.sk.weichat.ui.message.multi;

import android.os.Bundle;
import android.view.View;

import com.sk.weichat.R;
import com.sk.weichat.bean.Friend;
import com.sk.weichat.db.dao.FriendDao;
import com.sk.weichat.ui.message.multi.groupshare.GroupShareChatMessageActivity;

import java.util.List;

/**
 * The forward target picker over all the user's friends and rooms instead of the recent chats.
 * Taps forward through the inherited code.
 */
public class GroupShareNewChatMessageActivity extends GroupShareChatMessageActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        findViewById(R.id.tv_new_chat_message).setVisibility(View.GONE);
    }

    @Override
    protected List<Friend> loadChats(String loginUserId) {
        return FriendDao.getInstance().getAllFriends(loginUserId);
    }
}
