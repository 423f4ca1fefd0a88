/*
 * Lists a group chat's messages whose text contains at least one URL, with multi-select and a
 * plain substring search over the message text. loadData runs the content query, keeps the
 * messages in which HttpUtil.getURLList finds a URL, and puts them in list and allList. restore
 * narrows allList into list, and setSearch chooses between the two. The selection count kept here
 * is copied into the static GroupShareLinksAdapter.mSelectNum after each change, and every
 * selection change goes to the hosting GroupShareFileActivity.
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
import com.sk.weichat.ui.base.EasyFragment;
import com.sk.weichat.ui.message.multi.groupshare.GroupShareFileActivity;
import com.sk.weichat.ui.message.multi.groupshare.apapter.GroupShareLinksAdapter;
import com.sk.weichat.util.HttpUtil;

import java.util.ArrayList;
import java.util.List;

public class GroupShareLinksFragment extends EasyFragment {
    private RecyclerView rvGroupShareLinks;
    /**
     * list is what the adapter shows. allList is the full result of the last load, and searches
     * filter from it.
     */
    private List<ChatMessage> list = new ArrayList<>();
    private List<ChatMessage> allList = new ArrayList<>();
    private GroupShareLinksAdapter adapter;
    private LinearLayout llGroupShareLinks;
    private Friend mRoom;
    private String mRoomJid, mLoginUserId;
    /**
     * Count of flagged messages; mirrored into the adapter's static field whenever it changes.
     */
    private int mSelectNum;
    private GroupShareFileActivity activity;

    /**
     * For the system's restore only: GroupShareFileActivity drops restored pages and builds new ones.
     */
    public GroupShareLinksFragment() {
    }

    public GroupShareLinksFragment(Friend mRoom, String mLoginUserId, String mRoomJid) {
        this.mRoom = mRoom;
        this.mLoginUserId = mLoginUserId;
        this.mRoomJid = mRoomJid;
    }

    @Override
    protected int inflateLayoutId() {
        return R.layout.fragment_group_share_links;
    }

    @Override
    protected void onActivityCreated(@Nullable Bundle savedInstanceState, boolean isFirst) {
        initView();
        loadData();
    }

    private void initView() {
        llGroupShareLinks = findViewById(R.id.ll_group_share_links);
        rvGroupShareLinks = findViewById(R.id.rv_group_share_links);
        rvGroupShareLinks.setLayoutManager(new LinearLayoutManager(getActivity()));
        adapter = new GroupShareLinksAdapter(R.layout.item_group_share_links, list);
        rvGroupShareLinks.setAdapter(adapter);

        activity = (GroupShareFileActivity) getActivity();

        // A tap only acts in selection mode, flipping the item's flag and count; with nothing
        // selected it changes nothing apart from the sync below.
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
            }

            // Keep the adapter's selection count in sync
            GroupShareLinksAdapter.mSelectNum = mSelectNum;
        });

        // A long press selects an unselected item and consumes the event; on an item that is
        // already selected it returns false.
        adapter.setOnItemLongClickListener((adapter1, view, i) -> {
            if (!list.get(i).isClick()) {
                list.get(i).setClick(true);
                adapter.notifyItemChanged(i);
                mSelectNum++;
                activity.setMessageSelect(list.get(i), true);

                GroupShareLinksAdapter.mSelectNum = mSelectNum;
                return true;
            }
            return false;
        });
    }

    /**
     * true filters the loaded messages by searchKey; false reloads from the database, clearing the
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
     * Reports whether the last load found any links, not whether a filter is active.
     */
    public boolean isSearch() {
        if (allList.size() > 0) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Case-sensitive substring match on the message content, so "Docs" does not match "docs"; an
     * empty key leaves list and the adapter untouched.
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
     * Clears every visible flag and the count, copies the zero into the adapter's static field,
     * then redraws the list and sets the empty view.
     */
    public void setSelect() {
        mSelectNum = 0;
        for (int i = 0; i < list.size(); i++) {
            list.get(i).setClick(false);
        }
        GroupShareLinksAdapter.mSelectNum = mSelectNum;
        adapter.notifyDataSetChanged();
        if (list.size() > 0) {
            llGroupShareLinks.setVisibility(View.GONE);
        } else {
            llGroupShareLinks.setVisibility(View.VISIBLE);
        }
    }

    /**
     * If the room lookup fails, list keeps its old contents, while the search view and empty view
     * are still set from it.
     */
    private void loadData() {
        mRoom = FriendDao.getInstance().getFriend(mLoginUserId, mRoomJid);
        if (mRoom != null) {
            list.clear();

            // Keep only messages whose content contains at least one URL
            List<ChatMessage> mList = ChatMessageDao.getInstance().queryChatMessageByContent(coreManager.getSelf().getUserId(), mRoom.getUserId());
            for (int i = 0; i < mList.size(); i++) {
                // Messages with empty content are skipped before the URL scan, so only text that
                // yields at least one URL is kept.
                if (!TextUtils.isEmpty(mList.get(i).getContent())) {
                    List<String> url = HttpUtil.getURLList(mList.get(i).getContent());
                    if (url.size() > 0) {
                        list.add(mList.get(i));
                    }
                }
            }

            // Copies the filtered result so that later searches start from the full set of link
            // messages.
            allList.clear();
            allList.addAll(list);

            adapter.notifyDataSetChanged();
        }

        // Search is offered only when at least one link message is shown.
        activity.setSearchView(list.size() > 0);

        if (list.size() > 0) {
            llGroupShareLinks.setVisibility(View.GONE);
        } else {
            llGroupShareLinks.setVisibility(View.VISIBLE);
        }
    }
}
