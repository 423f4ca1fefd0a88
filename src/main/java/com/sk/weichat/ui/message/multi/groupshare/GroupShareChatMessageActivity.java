/*
 * Lets the user pick a recent chat as the target for forwarding a set of selected chat messages.
 * The intent supplies the source chat id ("friendId") and the selection as JSON
 * ("chatMessageSelect"). initData fills the target list shared with the adapter. Tapping a row
 * checks the target's mute and encryption settings, then clones each message, readdresses it to
 * the target, tags it with its origin, stores it locally and sends it. On the last message it
 * opens the target chat and closes this screen. The "new chat" entry passes the same two extras on
 * to GroupShareNewChatMessageActivity instead.
 */
package com.sk.weichat.ui.message.multi.groupshare;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.TypeReference;
import com.sk.weichat.R;
import com.sk.weichat.bean.Friend;
import com.sk.weichat.bean.User;
import com.sk.weichat.bean.message.ChatMessage;
import com.sk.weichat.db.dao.ChatMessageDao;
import com.sk.weichat.db.dao.FriendDao;
import com.sk.weichat.db.dao.RoomMemberDao;
import com.sk.weichat.ui.base.BaseActivity;
import com.sk.weichat.ui.message.ChatActivity;
import com.sk.weichat.ui.message.InstantMessageSingleConfirmNew;
import com.sk.weichat.ui.message.MucChatActivity;
import com.sk.weichat.ui.message.multi.GroupShareNewChatMessageActivity;
import com.sk.weichat.ui.message.multi.groupshare.apapter.GroupShareChatMessageAdapter;
import com.sk.weichat.util.MYToastUtil;
import com.sk.weichat.util.PreferenceUtils;
import com.sk.weichat.util.TimeUtils;
import com.sk.weichat.util.ToastUtil;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Objects;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

public class GroupShareChatMessageActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Recent chats offered as targets. The adapter holds this same list, so rows added in initData
     * appear only after notifyDataSetChanged, and a tapped position indexes it directly.
     */
    private List<Friend> list = new ArrayList<>();
    private User mLoginUser;
    /**
     * Popup that the cancel and send cases of onClick dismiss.
     */
    private InstantMessageSingleConfirmNew menuSingleWindow;
    private GroupShareChatMessageAdapter adapter;
    /**
     * Index into list of the target used by the send-button case of onClick.
     */
    private int pos;
    /**
     * The chat the messages come from, looked up by the friendId extra. When the extra is empty it
     * stays null; then no share origin is attached on a row tap and encryption flags are not
     * compared.
     */
    private Friend mFriend;

    /**
     * Messages to forward, in selection order. Both send paths treat its last index as the point
     * to open the target chat and close this screen.
     */
    private List<ChatMessage> chatMessageSelect = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_group_share_chat_message);
        mLoginUser = coreManager.getSelf();
        // initView must run before initData, because initData notifies the adapter that initView
        // creates.
        initActionBar();
        initView();
        initData();
    }

    private void initData() {
        String friendId = getIntent().getStringExtra("friendId");

        List<Friend> nearlyFriendMsg = loadChats(mLoginUser.getUserId());
        // Three fixed user ids are left out of the target list; every other recent chat keeps its
        // stored order.
        for (int i = 0; i < nearlyFriendMsg.size(); i++) {
            if (!"10000".equals(nearlyFriendMsg.get(i).getUserId()) &&
                    !"1000".equals(nearlyFriendMsg.get(i).getUserId()) &&
                    !"10001".equals(nearlyFriendMsg.get(i).getUserId())) {
                list.add(nearlyFriendMsg.get(i));
            }
        }
        adapter.notifyDataSetChanged();

        String chatMessageSelectStr = getIntent().getStringExtra("chatMessageSelect");
        // The selection arrives as a JSON set and is copied into a list in its order. The "last
        // message" checks below follow this list's order, so the types from 100 up, which are not
        // sent, are dropped here. requireNonNull throws if the extra is missing or does not parse.
        chatMessageSelect.addAll(Objects.requireNonNull(JSON.parseObject(chatMessageSelectStr, new TypeReference<LinkedHashSet<ChatMessage>>() {
        }.getType())));
        chatMessageSelect.removeIf(m -> m.getType() >= 100);


        if (!TextUtils.isEmpty(friendId)) {
            mFriend = FriendDao.getInstance().getFriend(mLoginUser.getUserId(), friendId);
        }

    }


    /**
     * The chats offered as targets: the recent ones here.
     */
    protected List<Friend> loadChats(String loginUserId) {
        return FriendDao.getInstance().getNearlyFriendMsg(loginUserId);
    }

    private void initActionBar() {
        // The standard action bar is hidden in favour of the layout's own title row, whose left
        // icon reaches the iv_title_left case of onClick and finishes the screen.
        getSupportActionBar().hide();
        findViewById(R.id.iv_title_left).setOnClickListener(this);
        TextView tvTitle = findViewById(R.id.tv_title_center);
        tvTitle.setText(getString(R.string.select_a_chat));
    }

    private void initView() {

        findViewById(R.id.tv_new_chat_message).setOnClickListener(this);

        RecyclerView mGroupShareChatMessageRv = findViewById(R.id.rv_group_share_chat_message);
        mGroupShareChatMessageRv.setLayoutManager(new LinearLayoutManager(this));


        // The adapter is built on the still-empty list and on the login user's id, and it is
        // filled later by initData.
        adapter = new GroupShareChatMessageAdapter(R.layout.row_nearly_message, list, mLoginUser.getUserId());
        mGroupShareChatMessageRv.setAdapter(adapter);
        adapter.setOnItemClickListener((adapter, view, position) -> {

            // If the all-mute flag for the target is set in preferences and the login user's role
            // in that room is not 1, a tip is shown and nothing is sent.
            if (PreferenceUtils.getBoolean(GroupShareChatMessageActivity.this, "group_all_shut_up" + list.get(position).getUserId(), false) &&
                    RoomMemberDao.getInstance().getSingleRoomMember(list.get(position).getRoomId(), mLoginUser.getUserId()).getRole() != 1) {
                MYToastUtil.showTip(getResources().getString(R.string.room_setting_mute_tip));
                return;
            }
            // Forwarding goes ahead only when there is no source chat or when source and target
            // carry the same encryption flag. For example, a source with flag "0" and a target
            // with "1" falls to the else branch and only shows a toast.
            if (mFriend == null || mFriend.getIsEncryptionGroup().equals(list.get(position).getIsEncryptionGroup())) {
                Friend friends = list.get(position);

                // The broadcast goes out once per tap, before any message is built.
                sendBroadcast(new Intent("com.dialog.idialogim.action.out.activity"));

                for (int i = 0; i < chatMessageSelect.size(); i++) {
                    // Each message is cloned, so the readdressing below leaves the selection
                    // unchanged. The type check always holds here because initData already dropped
                    // types from 100 up.
                    ChatMessage chatMessage = chatMessageSelect.get(i).clone(false);
                    if (chatMessageSelect.get(i).getType() < 100) {


                        chatMessage.setEditor(false);
                        chatMessage.setUpload(true);

                        chatMessage.setToUserName(friends.getNickName());
                        chatMessage.setToUserId(friends.getUserId());
                        chatMessage.setFromUserId(mLoginUser.getUserId());
                        // Every forwarded copy gets a fresh packet id: a random UUID with its
                        // dashes removed, so "123e4567-e89b-12d3-a456-426614174000" becomes the 32
                        // characters "123e4567e89b12d3a456426614174000".
                        chatMessage.setPacketId(UUID.randomUUID().toString().replaceAll("-", ""));
                        chatMessage.setDoubleTimeSend(TimeUtils.sk_time_current_time_double());
                        chatMessage.setFromUserName(mLoginUser.getNickName());
                        // The read-and-delete setting comes from the target's own preference key,
                        // built from the target id followed by the login user id, and defaults to
                        // 0.
                        chatMessage.setIsReadDel(PreferenceUtils.getInt(mContext, "message_read_fire" + friends.getUserId() + mLoginUser.getUserId(), 0));

                        if( chatMessage.getType() ==94){
                            chatMessage.setType(1);
                        }

                        // On the last message the target chat is opened before that message is
                        // stored and sent, and finish follows after the send. With three selected
                        // messages, indexes 0 and 1 are just sent, and at index 2 the chat opens,
                        // the message is sent and the screen closes. An empty selection runs no
                        // loop, so the screen stays open.
                        if (i == chatMessageSelect.size() - 1) {
                            Intent intent;
                            if (friends.getRoomFlag() != 1) {
                                intent = new Intent(this, ChatActivity.class);
                                intent.putExtra("friend", friends);
                            } else {
                                intent = new Intent(this, MucChatActivity.class);
                                intent.putExtra("userId", friends.getUserId());
                                intent.putExtra("nickName", friends.getNickName());
                            }

                            startActivity(intent);
                        }

                        if (mFriend != null) {

                            // The origin is stored as a JSON string, e.g.
                            // {"chatMessageShareFromType":2,"chatMessageShareFromName":"Ann","chatMessageShareFromUserId":"..."}
                            // for a message another member wrote in a room source. Type 2 means
                            // the source is a room and 1 means it is not.
                            JSONObject object = new JSONObject();
                            try {
                                if (mFriend.getRoomFlag() == 1) {
                                    object.put("chatMessageShareFromType", 2);
                                } else {
                                    object.put("chatMessageShareFromType", 1);
                                }
                                // The sender is read from the selected original, not the clone,
                                // because the clone's fromUserId was already set to the login user
                                // above. Another sender is named by the local remark if one is
                                // set, otherwise by the name the message carried.
                                if (chatMessageSelect.get(i).getFromUserId().equals(mLoginUser.getUserId())) {
                                    object.put("chatMessageShareFromName", mLoginUser.getNickName());
                                    object.put("chatMessageShareFromUserId", mLoginUser.getUserId());

                                } else {
                                    Friend friend = FriendDao.getInstance().getFriend(mLoginUser.getUserId(), chatMessageSelect.get(i).getFromUserId());
                                    if (friend != null && !TextUtils.isEmpty(friend.getRemarkName())) {
                                        object.put("chatMessageShareFromName", friend.getRemarkName());
                                    } else {
                                        object.put("chatMessageShareFromName", chatMessageSelect.get(i).getFromUserName());
                                    }
                                    object.put("chatMessageShareFromUserId", chatMessageSelect.get(i).getFromUserId());

                                }

                                chatMessage.setChatMessageShareFrom(object.toString());

                            } catch (JSONException e) {
                                e.printStackTrace();
                            }

                        }


                        // Both kinds of target are stored with the same DAO call. Only the send
                        // call differs between a one-to-one chat and a room, chosen by roomFlag 1.
                        if (friends.getRoomFlag() != 1) {
                            ChatMessageDao.getInstance().saveNewSingleChatMessage(mLoginUser.getUserId(), friends.getUserId(), chatMessage);
                            coreManager.sendChatMessage(friends.getUserId(), chatMessage);
                        } else {
                            ChatMessageDao.getInstance().saveNewSingleChatMessage(mLoginUser.getUserId(), friends.getUserId(), chatMessage);
                            coreManager.sendMucChatMessage(friends.getUserId(), chatMessage);
                        }

                        if (i == chatMessageSelect.size() - 1) {
                            finish();
                        }

                    }

                }

            } else {
                // Only the source chat's flag decides the text: "0" gives the ordinary-message
                // tip, and any other value gives the encrypted-group tip.
                if ("0".equals(mFriend.getIsEncryptionGroup())) {
                    //提示，这是普通消息无法发送
                    ToastUtil.showToast(this,getString(R.string.tips_share_ordinary));
                } else {
                    //提示，这是加密群消息，无法发送
                    ToastUtil.showToast(this,getString(R.string.tips_share_encryption));
                }

            }
        });

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_cancle:
                menuSingleWindow.dismiss();
                break;

            case R.id.btn_send:
                // This path differs from the row tap. It does no mute or encryption check,
                // attaches the origin only when the source chat is not the target itself, resets
                // the message state to 0, and leaves the editor and upload flags as cloned.
                Friend friends = list.get(pos);
                sendBroadcast(new Intent("com.dialog.idialogim.action.out.activity"));

                for (int i = 0; i < chatMessageSelect.size(); i++) {
                    ChatMessage chatMessage = chatMessageSelect.get(i).clone(false);
                    if (chatMessageSelect.get(i).getType() < 100) {
                        if (mFriend != null && !mFriend.getUserId().equals(friends.getUserId())) {

                            JSONObject object = new JSONObject();
                            try {
                                if (mFriend.getRoomFlag() == 1) {
                                    object.put("chatMessageShareFromType", 2);
                                } else {
                                    object.put("chatMessageShareFromType", 1);
                                }
                                if (chatMessageSelect.get(i).getFromUserId().equals(mLoginUser.getUserId())) {
                                    object.put("chatMessageShareFromName", mLoginUser.getNickName());
                                    object.put("chatMessageShareFromUserId", mLoginUser.getUserId());

                                } else {
                                    Friend friend = FriendDao.getInstance().getFriend(mLoginUser.getUserId(), chatMessageSelect.get(i).getFromUserId());
                                    if (friend != null && !TextUtils.isEmpty(friend.getRemarkName())) {
                                        object.put("chatMessageShareFromName", friend.getRemarkName());
                                    } else {
                                        object.put("chatMessageShareFromName", chatMessageSelect.get(i).getFromUserName());
                                    }
                                    object.put("chatMessageShareFromUserId", chatMessageSelect.get(i).getFromUserId());

                                }

                                chatMessage.setChatMessageShareFrom(object.toString());

                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                        chatMessage.setToUserName(friends.getNickName());
                        chatMessage.setToUserId(friends.getUserId());
                        chatMessage.setFromUserId(mLoginUser.getUserId());
                        chatMessage.setPacketId(UUID.randomUUID().toString().replaceAll("-", ""));
                        chatMessage.setDoubleTimeSend(TimeUtils.sk_time_current_time_double());
                        chatMessage.setFromUserName(mLoginUser.getNickName());
                        chatMessage.setIsReadDel(PreferenceUtils.getInt(mContext, "message_read_fire" + friends.getUserId() + mLoginUser.getUserId(), 0));
                        chatMessage.setMessageState(0);

                        if( chatMessage.getType() ==94){
                            chatMessage.setType(1);
                        }

                        if (friends.getRoomFlag() != 1) {
                            ChatMessageDao.getInstance().saveNewSingleChatMessage(mLoginUser.getUserId(), friends.getUserId(), chatMessage);
                            coreManager.sendChatMessage(friends.getUserId(), chatMessage);
                        } else {
                            ChatMessageDao.getInstance().saveNewSingleChatMessage(mLoginUser.getUserId(), friends.getUserId(), chatMessage);
                            coreManager.sendMucChatMessage(friends.getUserId(), chatMessage);
                        }

                        // Here the chat is opened only after the last message has been sent, with
                        // the isserch flag and the target's chat-record timeout added as extras.
                        if (i == chatMessageSelect.size() - 1) {
                            Intent intent;
                            if (friends.getRoomFlag() != 1) {
                                intent = new Intent(this, ChatActivity.class);
                                intent.putExtra("friend", friends);
                            } else {
                                intent = new Intent(this, MucChatActivity.class);
                                intent.putExtra("userId", friends.getUserId());
                                intent.putExtra("nickName", friends.getNickName());
                            }

                            intent.putExtra("isserch", true);
                            intent.putExtra("jilu_id",friends.getChatRecordTimeOut());
                            startActivity(intent);
                            finish();
                        }

                    }
                }

                menuSingleWindow.dismiss();
                break;
            case R.id.iv_title_left:
                finish();
                break;
            case R.id.tv_new_chat_message:

                // The same two extras are passed on, with the already filtered selection
                // serialised back to JSON so the next screen can parse it the way initData does.
                // This screen then closes, so only one picker stays on the back stack.
                Intent intent = new Intent(this, GroupShareNewChatMessageActivity.class);

                intent.putExtra("friendId", mFriend != null ? mFriend.getUserId() : null);

                intent.putExtra("chatMessageSelect", JSON.toJSONString(chatMessageSelect));

                startActivity(intent);

                finish();
                break;
            default:
                break;
        }
    }
}
