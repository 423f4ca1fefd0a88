/*
 * Shows one photo or video from a list passed through the static string imageChatMessageListStr.
 * Before starting this screen, the caller has to set that string to a JSON array of ChatMessage
 * and put the index in the imagePos extra. The title shows the position, and the message type
 * picks video playback or an image loaded by Glide.
 */
package com.sk.weichat.ui.message.multi.groupshare;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.VideoView;

import com.alibaba.fastjson.JSON;
import com.bumptech.glide.Glide;
import com.sk.weichat.R;
import com.sk.weichat.bean.message.ChatMessage;
import com.sk.weichat.ui.base.BaseActivity;

import java.util.List;

/**
 * Shows one photo or video (type 6) of the list handed over in imageChatMessageListStr, the one at
 * the extra "imagePos".
 */
public class GroupShareMediaViewActivity extends BaseActivity {
    /**
     * Because it is static, it is read as whoever set it last left it; this screen does not clear
     * it.
     */
    public static String imageChatMessageListStr;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_group_share_media_view);
        getSupportActionBar().hide();
        findViewById(R.id.iv_title_left).setOnClickListener(v -> finish());

        List<ChatMessage> list = JSON.parseArray(imageChatMessageListStr, ChatMessage.class);
        // Defaults to 0, the first item. For example, pos 2 in a 10-item list titles the screen "3
        // / 10".
        int pos = getIntent().getIntExtra("imagePos", 0);
        ChatMessage message = list.get(pos);
        ((TextView) findViewById(R.id.tv_title_center)).setText((pos + 1) + " / " + list.size());

        // The local file path is preferred; when it is empty, the content is used as the source,
        // the same rule the grid uses.
        String path = TextUtils.isEmpty(message.getFilePath()) ? message.getContent() : message.getFilePath();
        // Type 6 plays in the VideoView, which starts at once; any other type goes to the
        // ImageView.
        if (message.getType() == 6) {
            VideoView vvMedia = findViewById(R.id.vv_media);
            vvMedia.setVisibility(View.VISIBLE);
            vvMedia.setVideoPath(path);
            vvMedia.start();
        } else {
            ImageView ivMedia = findViewById(R.id.iv_media);
            ivMedia.setVisibility(View.VISIBLE);
            Glide.with(this).load(path).into(ivMedia);
        }
    }
}
