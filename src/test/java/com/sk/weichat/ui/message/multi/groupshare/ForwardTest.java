/*
 * Checks the forward-to-chat screen, which receives selected messages as JSON together with the
 * source chat id. Setup logs in user 10100, saves five contacts and two rooms, one of them
 * encrypted, and seeds one message per chat with rising send times, which fixes the order of the
 * recent list. Tests then tap a row and check the toast, the started chat screen, the copies
 * written to that chat's table and the messages reaching the mock server. Counts from stored()
 * include the seeded message.
 */
package com.sk.weichat.ui.message.multi.groupshare;

import static java.util.Arrays.asList;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.*;

import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.sk.weichat.AppTestBase;
import com.sk.weichat.R;
import com.sk.weichat.bean.Friend;
import com.sk.weichat.bean.message.ChatMessage;
import com.sk.weichat.bean.message.MucRoomMember;
import com.sk.weichat.db.dao.ChatMessageDao;
import com.sk.weichat.db.dao.FriendDao;
import com.sk.weichat.db.dao.RoomMemberDao;
import com.sk.weichat.ui.message.ChatActivity;
import com.sk.weichat.ui.message.MucChatActivity;
import com.sk.weichat.ui.message.multi.GroupShareNewChatMessageActivity;
import com.sk.weichat.ui.message.multi.groupshare.apapter.GroupShareChatMessageAdapter;
import com.sk.weichat.util.PreferenceUtils;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.util.*;

public class ForwardTest extends AppTestBase {
    /**
     * Three fixtures: a type-94 message from 10101, a type-1 message from the logged-in user, and
     * a type-100 message from 10101, the last being the kind the picker test expects to be
     * dropped.
     */
    private final ChatMessage bob94 = msg("p1", 94, "10101", "hi"), mine = msg("p2", 1, "10100", "plain"), sys = msg("p3", 100, "10101", "sys");

    /**
     * The sender name is derived from the id, so only 10100 maps to the logged-in user's name.
     */
    private static ChatMessage msg(String id, int type, String from, String text) {
        ChatMessage m = new ChatMessage();
        m.setPacketId(id);
        m.setType(type);
        m.setFromUserId(from);
        m.setFromUserName(from.equals("10100") ? "Alice" : "Bob");
        m.setContent(text);
        return m;
    }

    /**
     * Each comma entry reads "userId nickName roomFlag isEncryptionGroup". roomFlag 1 marks rooms,
     * and jid-secret is the encrypted one. jid-team gets room-1 and every other entry gets room-2.
     */
    @Before
    public void data() {
        loginAs("10100", "Alice");
        List<Friend> fs = new ArrayList<>();
        for (String s : "10101 Bob 0 0,10102 Carol 0 0,10000 S 0 0,1000 S 0 0,10001 S 0 0,jid-team Team 1 0,jid-secret Secret 1 1".split(",")) {
            String[] p = s.split(" ");
            Friend f = new Friend();
            f.setUserId(p[0]);
            f.setNickName(p[1]);
            f.setRoomFlag(Integer.parseInt(p[2]));
            f.setIsEncryptionGroup(p[3]);
            f.setRoomId(p[0].equals("jid-team") ? "room-1" : "room-2");
            fs.add(f);
        }
        // This remark on 10101 is the name the share-from field must show for that user's
        // forwarded message.
        fs.get(0).setRemarkName("Bobby");
        FriendDao.getInstance().saveFriends("10100", fs);
        // Send times 1 to 6 follow array order, so 10101 is newest, then jid-team, then
        // jid-secret. 10000, 1000 and 10001 also get a message, yet they must not appear in the
        // recent list.
        int t = 1;
        for (String id : new String[]{"10000", "1000", "10001", "jid-secret", "jid-team", "10101"}) {
            ChatMessage m = msg("old" + t, 1, id, "last");
            m.setDoubleTimeSend(t++);
            ChatMessageDao.getInstance().saveNewSingleChatMessage("10100", id, m);
        }
        // Role 3 for the logged-in user in room-1 is the role the muted-room test expects to be
        // refused.
        member(3);
    }

    /**
     * Rewrites the logged-in user's membership in room-1 with the given role. It is read at tap
     * time, so changing it while a screen is open takes effect.
     */
    private void member(int role) {
        MucRoomMember m = new MucRoomMember();
        m.setUserId("10100");
        m.setRole(role);
        RoomMemberDao.getInstance().saveRoomMembers("room-1", asList(m));
    }

    /**
     * A LinkedHashSet keeps the argument order in the JSON, which the order test relies on.
     */
    private Activity open(String friendId, ChatMessage... ms) {
        Intent i = new Intent(app, GroupShareChatMessageActivity.class).putExtra("friendId", friendId)
                .putExtra("chatMessageSelect", JSON.toJSONString(new LinkedHashSet<>(asList(ms))));
        return Robolectric.buildActivity(GroupShareChatMessageActivity.class, i).setup().get();
    }

    private static List<String> ids(Activity a) {
        RecyclerView rv = a.findViewById(R.id.rv_group_share_chat_message);
        List<String> ids = new ArrayList<>();
        for (Friend f : ((GroupShareChatMessageAdapter) rv.getAdapter()).getData()) ids.add(f.getUserId());
        return ids;
    }

    /**
     * Idling first lets the RecyclerView lay out and bind its rows. A missing id gives position -1
     * and a null holder, so the tap then errors.
     */
    private static void tap(Activity a, String id) {
        shadowOf(Looper.getMainLooper()).idle();
        ((RecyclerView) a.findViewById(R.id.rv_group_share_chat_message)).findViewHolderForAdapterPosition(ids(a).indexOf(id)).itemView.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static List<ChatMessage> stored(String chat) {
        return ChatMessageDao.getInstance().getChatMessages("10100", chat);
    }

    /**
     * A refusal must show the given tip, start nothing and leave only the seeded message in the
     * target chat.
     */
    private void refused(Activity a, String id, int tip) {
        tap(a, id);
        assertEquals(app.getString(tip), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(a).getNextStartedActivity());
        assertEquals(1, stored(id).size());
    }

    /**
     * Recent rows come newest message first, at send times 6, 5 and 4. Forwarding two messages to
     * 10101 adds two copies after the seed, each with a new 32-character lowercase hex packet id,
     * the logged-in sender, and type 1 even for the type-94 source. The server receives both,
     * tagged with share-from type 2, the remark name for the other user's message and the user's
     * own name for the other.
     */
    @Test
    public void recentChatsListedAndTapForwardsCopiesToFriendChat() {
        Activity a = open("jid-team", bob94, mine);
        assertEquals(asList("10101", "jid-team", "jid-secret"), ids(a));
        tap(a, "10101");
        Intent i = shadowOf(a).getNextStartedActivity();
        assertEquals(ChatActivity.class.getName(), i.getComponent().getClassName());
        assertEquals("10101", ((Friend) i.getSerializableExtra("friend")).getUserId());
        assertTrue(a.isFinishing());
        List<ChatMessage> copies = stored("10101");
        assertEquals(3, copies.size());
        Set<String> pids = new HashSet<>();
        for (ChatMessage c : copies.subList(1, 3)) {
            assertTrue(c.getPacketId().matches("[0-9a-f]{32}"));
            assertEquals("10100", c.getFromUserId());
            assertEquals("Alice", c.getFromUserName());
            assertEquals(1, c.getType());
            pids.add(c.getPacketId());
        }
        assertEquals(2, pids.size());
        waitFor(() -> server.receivedMessages().size() == 2);
        for (JSONObject o : server.receivedMessages()) {
            assertTrue(pids.contains(o.getString("packetId")));
            assertEquals(1, o.getIntValue("type"));
            assertEquals("10101", o.getString("toUserId"));
            JSONObject from = JSON.parseObject(o.getString("chatMessageShareFrom"));
            assertEquals(2, from.getIntValue("chatMessageShareFromType"));
            assertEquals(o.getString("content").equals("hi") ? "Bobby" : "Alice", from.getString("chatMessageShareFromName"));
        }
        // The opened chat screen's list items are compared through toString, so both copies must
        // render under the forwarding sender's name.
        ListAdapter lines = ((ListView) Robolectric.buildActivity(ChatActivity.class, i).setup().get().findViewById(R.id.lv_messages)).getAdapter();
        Set<Object> shown = new HashSet<>();
        for (int k = 0; k < lines.getCount(); k++) shown.add(lines.getItem(k));
        assertTrue(shown.toString(), shown.containsAll(asList("Alice: hi", "Alice: plain")));
    }

    /**
     * An encrypted source cannot forward to a plain friend, and a plain source cannot forward to
     * the encrypted room; each direction has its own tip.
     */
    @Test
    public void encryptionMismatchShowsTipAndSendsNothing() {
        refused(open("jid-secret", mine), "10101", R.string.tips_share_encryption);
        refused(open("jid-team", mine), "jid-secret", R.string.tips_share_ordinary);
    }

    /**
     * The mute flag is a preference keyed by "group_all_shut_up" plus the room jid. With role 3
     * the tap is refused. After switching to role 1 on the same screen, the tap opens the room
     * chat with its jid and nickname, adds one copy and sends one message.
     */
    @Test
    public void mutedRoomRefusesMemberButOwnerForwardsToMucChat() {
        PreferenceUtils.putBoolean(app, "group_all_shut_up" + "jid-team", true);
        Activity a = open("jid-team", mine);
        refused(a, "jid-team", R.string.room_setting_mute_tip);
        member(1);
        tap(a, "jid-team");
        Intent i = shadowOf(a).getNextStartedActivity();
        assertEquals(MucChatActivity.class.getName(), i.getComponent().getClassName());
        assertEquals("jid-team", i.getStringExtra("userId"));
        assertEquals("Team", i.getStringExtra("nickName"));
        assertEquals(2, stored("jid-team").size());
        waitFor(() -> server.receivedMessages().size() == 1);
    }

    /**
     * Type 2 with a file path is forwarded with that path, and the type-100 message is not copied,
     * so the previously empty 10102 ends with one message. The new-chat picker lists contacts and
     * rooms, again without 10000, 1000 and 10001, and is compared as a set because its order is
     * not fixed.
     */
    @Test
    public void newChatPickerListsAllChatsAndForwardsSkippingTypesFrom100() {
        ChatMessage photo = msg("p4", 2, "10100", "");
        photo.setFilePath("http://h/a.jpg");
        Activity a = open("jid-team", photo, sys);
        a.findViewById(R.id.tv_new_chat_message).performClick();
        Intent next = shadowOf(a).getNextStartedActivity();
        assertEquals(GroupShareNewChatMessageActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(a.isFinishing());
        Activity n = Robolectric.buildActivity(GroupShareNewChatMessageActivity.class, next).setup().get();
        assertEquals(new HashSet<>(asList("10101", "10102", "jid-team", "jid-secret")), new HashSet<>(ids(n)));
        tap(n, "10102");
        assertEquals(ChatActivity.class.getName(), shadowOf(n).getNextStartedActivity().getComponent().getClassName());
        assertTrue(n.isFinishing());
        assertEquals(1, stored("10102").size());
        assertEquals("http://h/a.jpg", stored("10102").get(0).getFilePath());
        waitFor(() -> server.receivedMessages().size() == 1);
        // After the forward 10102 holds the newest message, so it heads the recent list ahead of
        // the seeded chats.
        assertEquals(asList("10102", "10101", "jid-team", "jid-secret"), ids(open("jid-team", mine)));
        // With no source chat id, the picker intent carries no friendId either.
        Activity s = open(null, mine);
        s.findViewById(R.id.tv_new_chat_message).performClick();
        assertNull(shadowOf(s).getNextStartedActivity().getStringExtra("friendId"));
    }

    /**
     * Six selected messages arrive as copies 1 to 6 after the seed, in exactly the selection order
     * m0 to m5.
     */
    @Test
    public void copiesAreSavedInTheOrderSelected() {
        List<ChatMessage> ms = new ArrayList<>();
        List<String> texts = new ArrayList<>();
        for (int k = 0; k < 6; k++) {
            ms.add(msg("q" + k, 1, "10100", "m" + k));
            texts.add("m" + k);
        }
        tap(open("jid-team", ms.toArray(new ChatMessage[0])), "10101");
        List<String> got = new ArrayList<>();
        for (ChatMessage c : stored("10101").subList(1, 7)) got.add(c.getContent());
        assertEquals(texts, got);
    }
}
