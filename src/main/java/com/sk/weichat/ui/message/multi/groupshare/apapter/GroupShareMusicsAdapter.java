/*
 * Binds a room's music message to a row using the same name and size logic as the files list, and
 * colors selected rows.
 */
package com.sk.weichat.ui.message.multi.groupshare.apapter;

import android.content.Context;
import android.text.format.Formatter;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.sk.weichat.R;
import com.sk.weichat.bean.message.ChatMessage;

import java.util.List;

/**
 * A room's music (.mp3) message: file name and size; selected items get the selection background.
 */
public class GroupShareMusicsAdapter extends BaseQuickAdapter<ChatMessage, BaseViewHolder> {

    public GroupShareMusicsAdapter(Context context, int layoutResId, List<ChatMessage> data, String loginUserId) {
        super(layoutResId, data);
    }

    @Override
    protected void convert(BaseViewHolder helper, ChatMessage item) {
        // isClick() is the selection mark set by the owning fragment. Rows are recycled, so both
        // colors are set every time to avoid one item's highlight showing on another.
        helper.itemView.setBackgroundResource(item.isClick() ? R.color.select_bg : R.color.white);
        // Takes the last path segment, so "/music/a/song.mp3" gives "song.mp3"; the content is
        // used when the file path is empty.
        helper.setText(R.id.tv_music_name, GroupShareFilesAdapter.getFileName(item));
        // The byte count from getFileSize becomes a readable size formatted for the current
        // locale.
        helper.setText(R.id.tv_music_size, Formatter.formatFileSize(mContext, item.getFileSize()));
    }
}
