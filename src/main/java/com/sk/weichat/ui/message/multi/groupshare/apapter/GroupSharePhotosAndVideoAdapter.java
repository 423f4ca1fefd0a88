/*
 * Binds a room's photo or video message to a grid cell. Glide loads the image from the file path
 * or the content, a video label shows for type 6, and the background marks selection.
 */
package com.sk.weichat.ui.message.multi.groupshare.apapter;

import android.text.TextUtils;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.sk.weichat.R;
import com.sk.weichat.bean.message.ChatMessage;

import java.util.List;

/**
 * A room's photo or video (type 6, labelled) in the grid; selected items get the selection background.
 */
public class GroupSharePhotosAndVideoAdapter extends BaseQuickAdapter<ChatMessage, BaseViewHolder> {

    public GroupSharePhotosAndVideoAdapter(int layoutResId, List<ChatMessage> data, String loginUserId) {
        super(layoutResId, data);
    }

    @Override
    protected void convert(BaseViewHolder helper, ChatMessage item) {
        // Unselected cells are transparent rather than white. Both branches set a background
        // because cells are reused.
        helper.itemView.setBackgroundResource(item.isClick() ? R.color.select_bg : android.R.color.transparent);
        ImageView ivPhoto = helper.getView(R.id.iv_photo);
        // A local file path wins; when it is empty, the content is loaded instead.
        Glide.with(mContext).load(TextUtils.isEmpty(item.getFilePath()) ? item.getContent() : item.getFilePath()).into(ivPhoto);
        // Visibility is set for every cell, so a reused cell does not keep another item's video
        // label.
        helper.setVisible(R.id.tv_video, item.getType() == 6);
    }
}
