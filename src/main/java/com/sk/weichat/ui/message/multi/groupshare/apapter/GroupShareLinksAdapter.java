package com.sk.weichat.ui.message.multi.groupshare.apapter;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.sk.weichat.R;
import com.sk.weichat.bean.message.ChatMessage;

import java.util.List;

/**
 * A room's text message holding a link: its content; selected items get the selection background.
 */
public class GroupShareLinksAdapter extends BaseQuickAdapter<ChatMessage, BaseViewHolder> {
    /**
     * The links fragment's selection count, kept in step by the fragment.
     */
    public static int mSelectNum;

    public GroupShareLinksAdapter(int layoutResId, List<ChatMessage> data) {
        super(layoutResId, data);
    }

    @Override
    protected void convert(BaseViewHolder helper, ChatMessage item) {
        helper.itemView.setBackgroundResource(item.isClick() ? R.color.select_bg : R.color.white);
        helper.setText(R.id.tv_link_content, item.getContent());
    }
}
