/*
 * Shows a room's shared content on four pages: photos and videos, files, links, and music. Each
 * page is a fragment given the room, the logged-in user id and the room jid. Tabs, swipes and the
 * single search box stay in step: tab i selects page i, a page change recolors the tabs and shows
 * the box according to that page's search state, and typed text goes to the current page's
 * fragment. Fragments report chosen messages through setMessageSelect. Forward sends the chosen
 * set as JSON to GroupShareChatMessageActivity, and Forward or Cancel then clears this set and
 * every fragment's marks.
 */
package com.sk.weichat.ui.message.multi.groupshare;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;
import androidx.viewpager.widget.ViewPager;

import com.alibaba.fastjson.JSON;
import com.sk.weichat.R;
import com.sk.weichat.adapter.LoginAdapter;
import com.sk.weichat.bean.Friend;
import com.sk.weichat.bean.message.ChatMessage;
import com.sk.weichat.db.dao.FriendDao;
import com.sk.weichat.ui.base.BaseActivity;
import com.sk.weichat.ui.base.EasyFragment;
import com.sk.weichat.ui.message.multi.groupshare.fragment.GroupShareFilesFragment;
import com.sk.weichat.ui.message.multi.groupshare.fragment.GroupShareLinksFragment;
import com.sk.weichat.ui.message.multi.groupshare.fragment.GroupShareMusicsFragment;
import com.sk.weichat.ui.message.multi.groupshare.fragment.GroupSharePhotosAndVideoFragment;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

/**
 * A room's shared files (extra "roomJid") in four tabs: photos and videos, files, links, music. Keeps
 * the messages chosen in the tabs and forwards them to GroupShareChatMessageActivity.
 */
public class GroupShareFileActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Order matters: index i is both page i and the position at which the fragments are added
     * below.
     */
    private static final int[] TAB_IDS = {R.id.tab_photos, R.id.tab_files, R.id.tab_links, R.id.tab_musics};

    private GroupSharePhotosAndVideoFragment photosFragment;
    private GroupShareFilesFragment filesFragment;
    private GroupShareLinksFragment linksFragment;
    private GroupShareMusicsFragment musicsFragment;
    private ViewPager vpGroupShare;
    private EditText etSearch;
    private LinearLayout llSelectBar;
    private String mRoomJid;
    /**
     * A LinkedHashSet keeps the order in which messages were picked and holds each object only
     * once.
     */
    private Set<ChatMessage> messageSelect = new LinkedHashSet<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState != null) {// restored pages have no room: new ones are built below
            FragmentTransaction restored = getSupportFragmentManager().beginTransaction();
            for (Fragment f : getSupportFragmentManager().getFragments()) {
                restored.remove(f);
            }
            // commitNow removes the fragments at once, before the layout and pager are set up, so
            // only the fragments built below, which carry the room, are ever shown.
            restored.commitNow();
        }
        setContentView(R.layout.activity_group_share_file);
        getSupportActionBar().hide();
        mRoomJid = getIntent().getStringExtra("roomJid");
        String loginUserId = coreManager.getSelf().getUserId();
        // The room's Friend record, looked up in the local database by user id and jid, is handed
        // to every fragment.
        Friend room = FriendDao.getInstance().getFriend(loginUserId, mRoomJid);

        findViewById(R.id.iv_title_left).setOnClickListener(this);
        ((TextView) findViewById(R.id.tv_title_center)).setText(R.string.share_files_title);
        findViewById(R.id.tv_forward).setOnClickListener(this);
        findViewById(R.id.tv_cancel).setOnClickListener(this);
        llSelectBar = findViewById(R.id.ll_select_bar);
        etSearch = findViewById(R.id.et_search);
        etSearch.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                String key = s.toString();
                boolean isSearch = !TextUtils.isEmpty(key);
                // Pages are 0 photos, 1 files, 2 links and 3 music. Text typed while on the photos
                // page goes nowhere, matching setSearchView, which never shows the box there. Each
                // fragment gets the key and whether it is non-empty, so emptying the box passes
                // false.
                switch (vpGroupShare.getCurrentItem()) {
                    case 1:
                        filesFragment.setSearch(key, isSearch);
                        break;
                    case 2:
                        linksFragment.setSearch(key, isSearch);
                        break;
                    case 3:
                        musicsFragment.setSearch(key, isSearch);
                        break;
                    default:
                        break;
                }
            }
        });

        // The fragments are kept in fields so the search watcher, the page listener and
        // clearSelect can reach each one directly.
        photosFragment = new GroupSharePhotosAndVideoFragment(room, loginUserId, mRoomJid);
        filesFragment = new GroupShareFilesFragment(room, loginUserId, mRoomJid);
        linksFragment = new GroupShareLinksFragment(room, loginUserId, mRoomJid);
        musicsFragment = new GroupShareMusicsFragment(room, loginUserId, mRoomJid);
        List<EasyFragment> fragments = new ArrayList<>();
        fragments.add(photosFragment);
        fragments.add(filesFragment);
        fragments.add(linksFragment);
        fragments.add(musicsFragment);

        vpGroupShare = findViewById(R.id.vp_group_share);
        // All four pages stay created, so a cancel can reach each one's setSelect().
        vpGroupShare.setOffscreenPageLimit(3);
        // LoginAdapter gets the list in TAB_IDS order, so page positions match the tabs.
        vpGroupShare.setAdapter(new LoginAdapter(getSupportFragmentManager(), fragments));
        vpGroupShare.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                // For example, after a search on the files page, moving to a links page with no
                // search hides the box. Coming back to files shows it again if
                // filesFragment.isSearch() still reports true.
                updateTabs(position);
                switch (position) {
                    case 1:
                        setSearchView(filesFragment.isSearch());
                        break;
                    case 2:
                        setSearchView(linksFragment.isSearch());
                        break;
                    case 3:
                        setSearchView(musicsFragment.isSearch());
                        break;
                    default:
                        setSearchView(false);
                        break;
                }
            }
        });
        for (int i = 0; i < TAB_IDS.length; i++) {
            // Copied into a final local so each lambda keeps its own page index.
            final int page = i;
            findViewById(TAB_IDS[i]).setOnClickListener(v -> vpGroupShare.setCurrentItem(page));
        }
        // Setting the adapter lands on page 0 without calling onPageSelected, so the first tab is
        // colored here.
        updateTabs(0);
    }

    private void updateTabs(int position) {
        // The current tab gets the accent color and every other tab gets the dark text color.
        for (int i = 0; i < TAB_IDS.length; i++) {
            ((TextView) findViewById(TAB_IDS[i])).setTextColor(getResources().getColor(i == position ? R.color.accent : R.color._111111));
        }
    }

    /**
     * Shows or hides the search box. The photos page has no search, so it never shows there (the
     * other pages also call this when they load next to it).
     */
    public void setSearchView(boolean isShow) {
        etSearch.setVisibility(isShow && vpGroupShare.getCurrentItem() != 0 ? View.VISIBLE : View.GONE);
    }

    /**
     * Adds or removes a chosen message; the forward bar shows while any is chosen.
     */
    public void setMessageSelect(ChatMessage message, boolean isSelect) {
        if (isSelect) {
            messageSelect.add(message);
        } else {
            messageSelect.remove(message);
        }
        // For example, picking two messages and unpicking one keeps the bar visible; unpicking the
        // second hides it.
        llSelectBar.setVisibility(messageSelect.isEmpty() ? View.GONE : View.VISIBLE);
    }

    private void clearSelect() {
        // The set and the bar are reset first, then each fragment clears its own highlight. That
        // step needs all four fragments alive, which the offscreen page limit ensures.
        messageSelect.clear();
        llSelectBar.setVisibility(View.GONE);
        photosFragment.setSelect();
        filesFragment.setSelect();
        linksFragment.setSelect();
        musicsFragment.setSelect();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_title_left:
                finish();
                break;
            case R.id.tv_forward:
                Intent intent = new Intent(this, GroupShareChatMessageActivity.class);
                intent.putExtra("friendId", mRoomJid);
                // The set is serialized at this point, so the string still holds the chosen
                // messages even though clearSelect empties the set right after.
                intent.putExtra("chatMessageSelect", JSON.toJSONString(messageSelect));
                startActivity(intent);
                // Clearing right after the start means that returning from the forward screen
                // shows nothing chosen.
                clearSelect();
                break;
            case R.id.tv_cancel:
                clearSelect();
                break;
            default:
                break;
        }
    }
}
