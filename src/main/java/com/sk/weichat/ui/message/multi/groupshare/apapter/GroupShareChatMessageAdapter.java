/*
 * Binds each Friend in the forward target list, whether a user or a room, to a row. The row shows
 * the avatar by user id, the remark name or else the nickname, the last message content and a
 * friendly time.
 */
package com.sk.weichat.ui.message.multi.groupshare.apapter;

import android.text.TextUtils;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.sk.weichat.R;
import com.sk.weichat.bean.Friend;
import com.sk.weichat.helper.AvatarHelper;
import com.sk.weichat.util.TimeUtils;

import java.util.List;

/**
 * A chat in the forward target list: avatar, name (remark name first), last message and its time.
 */
public class GroupShareChatMessageAdapter extends BaseQuickAdapter<Friend, BaseViewHolder> {

    public GroupShareChatMessageAdapter(int layoutResId, List<Friend> data, String loginUserId) {
        super(layoutResId, data);
    }

    @Override
    protected void convert(BaseViewHolder helper, Friend item) {
        AvatarHelper.getInstance().displayAvatarUrl(item.getNickName(), item.getUserId(), null, helper.getView(R.id.iv_avatar), true);
        // An empty or null remark name falls back to the nickname, the same rule ChatActivity uses
        // for its title.
        helper.setText(R.id.tv_nick_name, TextUtils.isEmpty(item.getRemarkName()) ? item.getNickName() : item.getRemarkName());
        helper.setText(R.id.tv_content, item.getContent());
        // A timeSend of zero or less shows an empty time. Any larger value is cast to long and
        // formatted by TimeUtils relative to now.
        helper.setText(R.id.tv_time, item.getTimeSend() > 0 ? TimeUtils.getFriendTimeDesc(mContext, (long) item.getTimeSend()) : "");
    }
}
