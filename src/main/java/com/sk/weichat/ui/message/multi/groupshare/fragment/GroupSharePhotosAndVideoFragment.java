/*
 * Shows a group chat's shared photos and videos in a grid, with multi-select and a full-screen
 * viewer; it has no search. onActivityCreated caches the host GroupShareFileActivity, builds the
 * grid and looks up the room. onResume then queries the media messages, so the grid reloads each
 * time the page resumes with nothing selected. Selection is held in each message's click flag and
 * in mSelectNum, is reported to the activity, and is cleared by setSelect.
 */
package com.sk.weichat.ui.message.multi.groupshare.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.fastjson.JSON;
import com.sk.weichat.R;
import com.sk.weichat.bean.Friend;
import com.sk.weichat.bean.message.ChatMessage;
import com.sk.weichat.db.dao.ChatMessageDao;
import com.sk.weichat.db.dao.FriendDao;
import com.sk.weichat.ui.base.EasyFragment;
import com.sk.weichat.ui.message.multi.groupshare.GroupShareFileActivity;
import com.sk.weichat.ui.message.multi.groupshare.GroupShareMediaViewActivity;
import com.sk.weichat.ui.message.multi.groupshare.apapter.GroupSharePhotosAndVideoAdapter;

import java.util.ArrayList;
import java.util.List;

public class GroupSharePhotosAndVideoFragment extends EasyFragment {
    private RecyclerView rvGroupSharePhotosAndVideo;
    private List<ChatMessage> list = new ArrayList<>();
    private GroupSharePhotosAndVideoAdapter adapter;
    private Friend mRoom;
    private String mRoomJid, mLoginUserId;
    /**
     * Selected count; while it is positive, taps toggle selection and onResume skips its reload.
     */
    private int mSelectNum;
    private GroupShareFileActivity activity;

    /**
     * Empty-state view, shown only when the grid has no items.
     */
    private LinearLayout llGroupSharePhotosAndVideo;

    /**
     * For the system's restore only: GroupShareFileActivity drops restored pages and builds new ones.
     */
    public GroupSharePhotosAndVideoFragment() {
    }

    public GroupSharePhotosAndVideoFragment(Friend mRoom, String mLoginUserId, String mRoomJid) {
        this.mRoom = mRoom;
        this.mLoginUserId = mLoginUserId;
        this.mRoomJid = mRoomJid;
    }

    @Override
    protected int inflateLayoutId() {
        return R.layout.fragment_group_share_photos_and_video;
    }

    @Override
    protected void onActivityCreated(@Nullable Bundle savedInstanceState, boolean isFirst) {
        activity = (GroupShareFileActivity) getActivity();
        initView();
        loadData();
    }

    private void initView() {
        llGroupSharePhotosAndVideo = findViewById(R.id.ll_group_share_photos_and_video);
        rvGroupSharePhotosAndVideo = findViewById(R.id.rv_group_share_photos_and_video);
        // Four cells per row.
        rvGroupSharePhotosAndVideo.setLayoutManager(new GridLayoutManager(getActivity(), 4));
        adapter = new GroupSharePhotosAndVideoAdapter(R.layout.item_group_share_photos_and_video, list, mLoginUserId);
        rvGroupSharePhotosAndVideo.setAdapter(adapter);

        // Outside selection mode a tap opens the viewer with the whole list, positioned at the
        // tapped cell.
        adapter.setOnItemClickListener((adapter1, view, i) -> {
            if (mSelectNum > 0) {
                if (list.get(i).isClick()) {
                    list.get(i).setClick(false);
                    mSelectNum--;
                    activity.setMessageSelect(list.get(i), false);
                } else {
                    list.get(i).setClick(true);
                    mSelectNum++;
                    activity.setMessageSelect(list.get(i), true);
                }
                adapter1.notifyItemChanged(i);
            } else {
                // The message list is handed over through a static field rather than the intent
                Intent intent = new Intent(getActivity(), GroupShareMediaViewActivity.class);
                // The whole list goes over as JSON, and "imagePos" tells the viewer which item to
                // show first; e.g. tapping the third cell passes 2.
                GroupShareMediaViewActivity.imageChatMessageListStr = JSON.toJSONString(list);
                intent.putExtra("imagePos", i);
                startActivity(intent);
            }
        });

        // A long press adds an unselected item to the selection and consumes the event; on an item
        // that is already selected it returns false.
        adapter.setOnItemLongClickListener((adapter1, view, i) -> {
            if (!list.get(i).isClick()) {
                list.get(i).setClick(true);
                adapter1.notifyItemChanged(i);
                mSelectNum++;
                activity.setMessageSelect(list.get(i), true);
                return true;
            }
            return false;
        });
    }

    /**
     * Runs after onActivityCreated, so the room from loadData is already set. If the room is not
     * found, or items are selected, the list and empty view stay as they were.
     */
    @Override
    public void onResume() {
        super.onResume();
        if (mRoom != null && mSelectNum == 0) {
            list.clear();

            list.addAll(ChatMessageDao.getInstance().queryChatMessageByPhotosAndVideos(coreManager.getSelf().getUserId(), mRoom.getUserId()));

            adapter.notifyDataSetChanged();

            if (list.size() > 0) {
                llGroupSharePhotosAndVideo.setVisibility(View.GONE);
            } else {
                llGroupSharePhotosAndVideo.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Clears every flag and the count, then redraws the grid and sets the empty view from its
     * size.
     */
    public void setSelect() {
        mSelectNum = 0;
        for (int i = 0; i < list.size(); i++) {
            list.get(i).setClick(false);
        }
        adapter.notifyDataSetChanged();
        if (list.size() > 0) {
            llGroupSharePhotosAndVideo.setVisibility(View.GONE);
        } else {
            llGroupSharePhotosAndVideo.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Only refreshes mRoom; the media are queried in onResume, which loads nothing if this finds
     * no room.
     */
    private void loadData() {
        mRoom = FriendDao.getInstance().getFriend(mLoginUserId, mRoomJid);
    }
}
