/*
 * Shows a group chat's shared files as a list read from the local message store. A tap opens a
 * downloaded file, a long press starts multi-select, and a search filters the list by file name.
 * onActivityCreated builds the views and then runs loadData, which fills both list and allList;
 * restore filters allList into list, and setSearch chooses between the two. Selection is held in
 * each ChatMessage's click flag and in mSelectNum, each change is reported to the hosting
 * GroupShareFileActivity, and setSelect clears both.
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
import com.sk.weichat.ui.message.multi.groupshare.apapter.GroupShareFilesAdapter;
import com.sk.weichat.ui.mucfile.FileOpenWays;
import com.sk.weichat.util.FileUtil;
import com.sk.weichat.util.ToastUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class GroupShareFilesFragment extends EasyFragment {
    private RecyclerView rvGroupShareFiles;
    /**
     * list is what the adapter shows. allList is the full result of the last load, and searches
     * filter from it.
     */
    private List<ChatMessage> list = new ArrayList<>();
    private List<ChatMessage> allList = new ArrayList<>();
    private GroupShareFilesAdapter adapter;
    /**
     * Number of messages currently flagged as selected; while it is above zero, a tap toggles
     * selection instead of opening the file.
     */
    private int mSelectNum;
    /**
     * Host activity, cast from getActivity in initView, so the fragment must be attached to a
     * GroupShareFileActivity.
     */
    private GroupShareFileActivity activity;
    /**
     * Overwritten by the FriendDao lookup at the start of every loadData, so the constructor's
     * value only lasts until the first load.
     */
    private Friend mRoom;
    private String mRoomJid, mLoginUserId;

    /**
     * Empty-state view: loadData and setSelect make it visible when list is empty and hide it
     * otherwise.
     */
    private LinearLayout llGroupShareFiles;

    /**
     * For the system's restore only: GroupShareFileActivity drops restored pages and builds new ones.
     */
    public GroupShareFilesFragment() {
    }

    public GroupShareFilesFragment(Friend mRoom, String mLoginUserId, String mRoomJid) {
        this.mRoom = mRoom;
        this.mLoginUserId = mLoginUserId;
        this.mRoomJid = mRoomJid;
    }

    @Override
    protected int inflateLayoutId() {
        return R.layout.fragment_group_share_files;
    }

    @Override
    protected void onActivityCreated(@Nullable Bundle savedInstanceState, boolean isFirst) {
        initView();
        loadData();
    }

    private void initView() {
        activity = (GroupShareFileActivity) getActivity();
        llGroupShareFiles = findViewById(R.id.ll_group_share_files);
        rvGroupShareFiles = findViewById(R.id.rv_group_share_files);
        rvGroupShareFiles.setLayoutManager(new LinearLayoutManager(getActivity()));
        adapter = new GroupShareFilesAdapter(activity, R.layout.item_group_share_files, list, mLoginUserId);
        rvGroupShareFiles.setAdapter(adapter);

        // In selection mode the tapped item's flag is flipped, the count moves by one and the
        // activity is told. Otherwise a local path is worked out and the file is opened, or a
        // not-downloaded toast is shown.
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
                // Everything from the last "?" on is cut before asking Downloader, so
                // "docs/report.pdf?v=2" is looked up as "docs/report.pdf".
                int index = list.get(i).getFilePath().lastIndexOf("?");
                File mFile = null;
                if (index != -1) {
                    mFile = Downloader.getInstance().getFile(list.get(i).getFilePath().substring(0, index));
                } else {
                    mFile = Downloader.getInstance().getFile(list.get(i).getFilePath());
                }
                String filePath = null;
                // The user's own messages keep their stored file path; for other senders the path
                // of the file Downloader maps the address to is used.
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

        // A long press only ever adds a selection: an unselected item is flagged, counted and the
        // event consumed, while on a selected item it returns false and changes nothing.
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
     * isSearch true filters the already loaded messages by searchKey; false reloads from the
     * database, which also drops any filter.
     */
    public void setSearch(String searchKey, boolean isSearch) {
        if (isSearch) {
            restore(searchKey);
        } else {
            loadData();
        }
    }

    /**
     * True whenever the last load found any messages, regardless of whether a filter is currently
     * applied.
     */
    public boolean isSearch() {
        if (allList.size() > 0) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Rebuilds list from allList, keeping messages whose file name contains the key in any letter
     * case, so "PDF" matches "report.pdf". An empty key returns without touching list or the
     * adapter.
     */
    private void restore(String searchKey) {
        if (!TextUtils.isEmpty(searchKey)) {
            list.clear();
            for (int i = 0; i < allList.size(); i++) {
                ChatMessage message = allList.get(i);

                int index = message.getFilePath().lastIndexOf("?");
                File mFile;
                if (index != -1) {
                    mFile = Downloader.getInstance().getFile(message.getFilePath().substring(0, index));
                } else {
                    // Unlike the tap handler, a message with an empty file path falls back to its
                    // content for the Downloader lookup.
                    mFile = Downloader.getInstance().getFile(TextUtils.isEmpty(message.getFilePath()) ? message.getContent() : message.getFilePath());
                }

                String filePath;
                if (mLoginUserId.equals(message.getFromUserId())) {
                    filePath = message.getFilePath();
                } else {
                    filePath = mFile.getPath();
                }

                // Match against the file name only
                String str = filePath.substring(filePath.lastIndexOf("/") + 1).toLowerCase();
                if (str.contains(searchKey.toLowerCase())) {
                    list.add(allList.get(i));
                }
            }
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Clears the flag on every item in list and zeroes the count, then redraws the list and sets
     * the empty view from its size.
     */
    public void setSelect() {
        mSelectNum = 0;
        for (int i = 0; i < list.size(); i++) {
            list.get(i).setClick(false);
        }
        adapter.notifyDataSetChanged();
        if (list.size() > 0) {
            llGroupShareFiles.setVisibility(View.GONE);
        } else {
            llGroupShareFiles.setVisibility(View.VISIBLE);
        }
    }

    /**
     * If the room lookup fails, list keeps its previous contents, but the search view and empty
     * view are still set from it.
     */
    private void loadData() {
        mRoom = FriendDao.getInstance().getFriend(mLoginUserId, mRoomJid);
        if (mRoom != null) {
            list.clear();

            list.addAll(ChatMessageDao.getInstance().queryChatMessageByType2(coreManager.getSelf().getUserId(), mRoom.getUserId(), 9));
            // Drop the messages that the MP3 query also returns
            List<ChatMessage> mp3List = ChatMessageDao.getInstance().queryChatMessageByMP3(coreManager.getSelf().getUserId(), mRoom.getUserId());
            // For each MP3 message, the first entry with the same packet id is removed; e.g. 10
            // loaded messages with 3 matching ids leave 7. Breaking right after remove(j) keeps
            // the inner index from skipping or overrunning.
            for (int i = 0; i < mp3List.size(); i++) {
                for (int j = 0; j < list.size(); j++) {
                    if (mp3List.get(i).getPacketId().equals(list.get(j).getPacketId())) {
                        list.remove(j);
                        break;
                    }
                }
            }

            // allList is refilled after the MP3 removal, so a later search never brings those
            // messages back.
            allList.clear();
            allList.addAll(list);

            adapter.notifyDataSetChanged();
        }

        // The activity's search view is enabled only when there is something to search.
        activity.setSearchView(list.size() > 0);

        if (list.size() > 0) {
            llGroupShareFiles.setVisibility(View.GONE);
        } else {
            llGroupShareFiles.setVisibility(View.VISIBLE);
        }
    }
}
