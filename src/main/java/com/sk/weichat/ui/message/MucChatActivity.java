package com.sk.weichat.ui.message;

/**
 * The room chat screen: ChatActivity for the room given as "userId" (room jid) and "nickName".
 */
public class MucChatActivity extends ChatActivity {

    @Override
    protected String getChatId() {
        return getIntent().getStringExtra("userId");
    }

    @Override
    protected String getChatName() {
        return getIntent().getStringExtra("nickName");
    }
}
