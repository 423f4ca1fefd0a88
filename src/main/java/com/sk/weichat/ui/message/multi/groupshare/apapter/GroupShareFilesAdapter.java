package com.sk.weichat.ui.message.multi.groupshare.apapter;

import android.content.Context;
import android.text.TextUtils;
import android.text.format.Formatter;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.sk.weichat.R;
import com.sk.weichat.bean.message.ChatMessage;

import java.util.List;

/**
 * A room's file message: file name and size; selected items get the selection background.
 */
public class GroupShareFilesAdapter extends BaseQuickAdapter<ChatMessage, BaseViewHolder> {

    public GroupShareFilesAdapter(Context context, int layoutResId, List<ChatMessage> data, String loginUserId) {
        super(layoutResId, data);
    }

    /**
     * The last path segment of the file path, or of the content when the path is empty.
     */
    static String getFileName(ChatMessage message) {
        String path = TextUtils.isEmpty(message.getFilePath()) ? message.getContent() : message.getFilePath();
        return path.substring(path.lastIndexOf("/") + 1);
    }

    @Override
    protected void convert(BaseViewHolder helper, ChatMessage item) {
        helper.itemView.setBackgroundResource(item.isClick() ? R.color.select_bg : R.color.white);
        helper.setText(R.id.tv_file_name, getFileName(item));
        helper.setText(R.id.tv_file_size, Formatter.formatFileSize(mContext, item.getFileSize()));
    }
}
