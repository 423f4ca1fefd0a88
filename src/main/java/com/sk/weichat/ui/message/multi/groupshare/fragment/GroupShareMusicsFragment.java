/*
 * Lists a group chat's MP3 messages from the local store, opens a downloaded track on tap, and
 * supports multi-select and search over message content. onActivityCreated runs initView and then
 * loadData, which fills list and allList from the MP3 query. restore filters allList into list,
 * and setSearch chooses between filtering and reloading. Selection lives in each message's click
 * flag plus mSelectNum, every change is reported to the hosting GroupShareFileActivity, and
 * setSelect clears both.
 */
package com.sk.weichat.ui.message.multi.groupshare.fragment;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.sk.weichat.R;
import com.sk.weichat.bean.Friend;
import com.sk.weichat.bean.message.ChatMessage;
import com.sk.weichat.db.dao.ChatMessageDao;
import com.sk.weichat.db.dao.FriendDao;
import com.sk.weichat.downloader.Downloader;
import com.sk.weichat.ui.base.EasyFragment;
import com.sk.weichat.ui.message.multi.groupshare.GroupShareFileActivity;
import com.sk.weichat.ui.message.multi.groupshare.apapter.GroupShareMusicsAdapter;
import com.sk.weichat.ui.mucfile.FileOpenWays;
import com.sk.weichat.util.FileUtil;
import com.sk.weichat.util.ToastUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class GroupShareMusicsFragment extends EasyFragment {
    private RecyclerView rvGroupShareMusics;
    /**
     * list is what the adapter shows. allList is the full result of the last load, and searches
     * filter from it.
     */
    private List<ChatMessage> list = new ArrayList<>();
    private List<ChatMessage> allList = new ArrayList<>();
    private GroupShareMusicsAdapter adapter;
    /**
     * Empty-state view, visible only when list is empty.
     */
    private LinearLayout llGroupShareMusics;
    /**
     * Replaced by the FriendDao lookup in each loadData, so the constructor's room only lasts
     * until the first load.
     */
    private Friend mRoom;
    private String mRoomJid, mLoginUserId;
    /**
     * Selected-message count; while it is above zero, a tap toggles selection instead of opening
     * the track.
     */
    private int mSelectNum;
    private GroupShareFileActivity activity;

    /**
     * For the system's restore only: GroupShareFileActivity drops restored pages and builds new ones.
     */
    public GroupShareMusicsFragment() {
    }

    public GroupShareMusicsFragment(Friend mRoom, String mLoginUserId, String mRoomJid) {
        this.mRoom = mRoom;
        this.mLoginUserId = mLoginUserId;
        this.mRoomJid = mRoomJid;
    }

    @Override
    protected int inflateLayoutId() {
        return R.layout.fragment_group_share_musics;
    }

    @Override
    protected void onActivityCreated(@Nullable Bundle savedInstanceState, boolean isFirst) {
        initView();
        loadData();
    }

    private void initView() {
        llGroupShareMusics = findViewById(R.id.ll_group_share_musics);
        activity = (GroupShareFileActivity) getActivity();
        rvGroupShareMusics = findViewById(R.id.rv_group_share_musics);
        rvGroupShareMusics.setLayoutManager(new LinearLayoutManager(getActivity()));
        adapter = new GroupShareMusicsAdapter(activity, R.layout.item_group_share_musics, list, mLoginUserId);
        rvGroupShareMusics.setAdapter(adapter);

        // In selection mode a tap flips the item's flag and the count and tells the activity.
        // Otherwise the track's local file is found and opened, or a toast says it is not
        // downloaded.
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
                // The part from the last "?" on is removed before the Downloader lookup, so
                // "music/song.mp3?t=1" is looked up as "music/song.mp3".
                int index = list.get(i).getFilePath().lastIndexOf("?");
                File mFile = null;
                if (index != -1) {
                    mFile = Downloader.getInstance().getFile(list.get(i).getFilePath().substring(0, index));
                } else {
                    mFile = Downloader.getInstance().getFile(list.get(i).getFilePath());
                }
                String filePath = null;
                // The user's own messages use the stored path directly; others use the path of the
                // file Downloader maps the address to.
                if (list.get(i).getFromUserId().equals(mLoginUserId)) {
                    filePath = list.get(i).getFilePath();
                } else {
                    filePath = mFile.getPath();
                }

                if (FileUtil.isExist(filePath)) {
                    File file = new File(filePath);
                    new FileOpenWays(getActivity()).openFiles(file.getAbsolutePath());
                } else {
                    ToastUtil.showToast(getActivity(), getString(R.string.not_downloaded_file));
                }
            }
        });

        // A long press only adds a selection; on an item that is already selected it returns false
        // and leaves the item as it is.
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
     * true applies searchKey to the loaded set; false reloads from the database, which removes the
     * filter.
     */
    public void setSearch(String searchKey, boolean isSearch) {
        if (isSearch) {
            restore(searchKey);
        } else {
            loadData();
        }
    }

    /**
     * True when the last load returned any messages, whether or not a filter is active.
     */
    public boolean isSearch() {
        if (allList.size() > 0) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Case-sensitive match on the message content, not on the file name as in the files page; an
     * empty key changes nothing.
     */
    private void restore(String searchKey) {
        if (!TextUtils.isEmpty(searchKey)) {
            list.clear();
            for (int i = 0; i < allList.size(); i++) {
                if (allList.get(i).getContent().contains(searchKey)) {
                    list.add(allList.get(i));
                }
            }
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * A missing room leaves list as it was but still sets the search view and empty view from it.
     */
    private void loadData() {
        mRoom = FriendDao.getInstance().getFriend(mLoginUserId, mRoomJid);
        if (mRoom != null) {
            list.clear();
            list.addAll(ChatMessageDao.getInstance().queryChatMessageByMP3(coreManager.getSelf().getUserId(), mRoom.getUserId()));

            allList.clear();
            allList.addAll(list);

            adapter.notifyDataSetChanged();
        }
        // Search is offered only when at least one track is shown.
        activity.setSearchView(list.size() > 0);

        if (list.size() > 0) {
            llGroupShareMusics.setVisibility(View.GONE);
        } else {
            llGroupShareMusics.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Resets every visible item's flag and the count to zero, then redraws the list and sets the
     * empty view from its size.
     */
    public void setSelect() {
        mSelectNum = 0;
        for (int i = 0; i < list.size(); i++) {
            list.get(i).setClick(false);
        }
        adapter.notifyDataSetChanged();
        if (list.size() > 0) {
            llGroupShareMusics.setVisibility(View.GONE);
        } else {
            llGroupShareMusics.setVisibility(View.VISIBLE);
        }
    }
}
