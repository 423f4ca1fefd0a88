package com.sk.weichat.ui.message;

import android.os.Bundle;
import android.text.TextUtils;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.sk.weichat.R;
import com.sk.weichat.bean.Friend;
import com.sk.weichat.bean.message.ChatMessage;
import com.sk.weichat.db.dao.ChatMessageDao;
import com.sk.weichat.ui.base.BaseActivity;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * A plain chat screen: the chat's name and its stored messages ("sender: text"). The chat is the
 * Friend passed as "friend".
 */
public class ChatActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_chat);
        getSupportActionBar().hide();
        ((TextView) findViewById(R.id.tv_title_center)).setText(getChatName());

        List<String> lines = new ArrayList<>();
        for (ChatMessage m : ChatMessageDao.getInstance().getChatMessages(coreManager.getSelf().getUserId(), getChatId())) {
            // File messages without text show the file name.
            String text = TextUtils.isEmpty(m.getContent()) && m.getFilePath() != null ? new File(m.getFilePath()).getName() : m.getContent();
            lines.add(m.getFromUserName() + ": " + text);
        }
        ((ListView) findViewById(R.id.lv_messages)).setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, lines));
    }

    protected String getChatId() {
        return ((Friend) getIntent().getSerializableExtra("friend")).getUserId();
    }

    /**
     * The remark name when set, else the nickname.
     */
    protected String getChatName() {
        Friend friend = (Friend) getIntent().getSerializableExtra("friend");
        return TextUtils.isEmpty(friend.getRemarkName()) ? friend.getNickName() : friend.getRemarkName();
    }
}
