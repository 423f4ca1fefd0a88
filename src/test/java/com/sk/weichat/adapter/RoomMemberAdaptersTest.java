/*
 * Checks three room-member list adapters against one fixed list of eight members, the logged-in
 * user's friends and the user's own privacy setting. Each test binds an adapter to a RecyclerView
 * tall enough to hold every row. It then reads views by adapter position and compares them with
 * short expectation strings that hold one character per row. Click callbacks add tags such as "c2"
 * to calls, and the tests compare that list as a whole.
 */
package com.sk.weichat.adapter;

import static java.util.Arrays.asList;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.sk.weichat.AppTestBase;
import com.sk.weichat.R;
import com.sk.weichat.bean.Friend;
import com.sk.weichat.bean.PrivacySetting;
import com.sk.weichat.bean.message.MucRoomMember;
import com.sk.weichat.db.dao.FriendDao;
import com.sk.weichat.helper.PrivacySettingHelper;
import com.sk.weichat.util.SkinUtils;
import com.sk.weichat.util.TimeUtils;

import org.junit.Before;
import org.junit.Test;

import java.util.*;

/**
 * The rows come in the same order as ms, so row i is the member in record i of data().
 */
public class RoomMemberAdaptersTest extends AppTestBase {
    /**
     * Every member's last login time is either T or 0. The expected texts are also computed from T
     * with TimeUtils, so the exact value of T does not matter.
     */
    private static final long T = 1700000000L;
    /**
     * Drawables in the order of the codes L, M, n, m and x used by icons(); a code's index in
     * "vgiLMnmx" minus 3 picks its entry.
     */
    private static final int[] RES = {R.mipmap.group_lord_icon, R.mipmap.group_manager_icon, R.mipmap.no_group_manager, R.mipmap.group_manager, R.mipmap.not_group_manager};
    private final List<MucRoomMember> ms = new ArrayList<>();
    private final List<String> calls = new ArrayList<>();

    /**
     * Builds a friend whose nickname is "F" plus the id. The name expectations show that a
     * non-empty remark is displayed in place of this nickname.
     */
    private static Friend friend(String id, String remark, int status, int show) {
        Friend f = new Friend();
        f.setUserId(id);
        f.setNickName("F" + id);
        f.setRemarkName(remark);
        f.setStatus(status);
        f.setShowLastLoginTime(show);
        return f;
    }

    @Before
    public void data() {
        // The friends are saved with owner 10100, the same id that loginAs makes the current user.
        loginAs("10100", "Alice");
        FriendDao.getInstance().saveFriends("10100", asList(friend("10101", "Bobby", 2, 4), friend("10102", "", 2, 0), friend("10000", "", 8, 4)));
        // userId role online lastLoginTime(xT) member's showLastLoginTime
        for (String r : "10101 1 0 1 0,10100 2 1 1 0,10102 3 0 1 4,10000 3 0 1 0,20001 3 0 1 4,20002 3 0 1 2,20003 3 0 1 0,20004 3 0 0 0".split(",")) {
            // Each record has five space-separated fields, in the order of the comment above. For
            // example, "20002 3 0 1 2" is role 3, offline, last login T, showLastLoginTime 2.
            String[] p = r.split(" ");
            MucRoomMember m = new MucRoomMember();
            m.setUserId(p[0]);
            m.setNickName("m" + p[0]);
            m.setRole(Integer.parseInt(p[1]));
            m.setOnline(p[2].equals("1"));
            // A factor of 0 gives lastLoginTime 0; only the last member, 20004, has it.
            m.setLastLoginTime(T * Integer.parseInt(p[3]));
            m.setShowLastLoginTime(Integer.parseInt(p[4]));
            ms.add(m);
        }
    }

    /**
     * Attaches the adapter with a vertical layout manager and lays the list out, so view holders
     * exist before views are looked up.
     */
    private RecyclerView bind(RecyclerView.Adapter<?> a) {
        RecyclerView rv = new RecyclerView(app);
        rv.setLayoutManager(new LinearLayoutManager(app));
        rv.setAdapter(a);
        return lay(rv);
    }

    private static RecyclerView lay(RecyclerView rv) {
        // A height of 4000 pixels fits all eight rows, so every position has a bound view holder.
        // With a shorter list some lookups would find no holder.
        rv.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        rv.layout(0, 0, 480, 4000);
        return rv;
    }

    private static <V extends View> V view(RecyclerView rv, int row, int id) {
        // Throws NullPointerException if the row has no laid-out view holder.
        return rv.findViewHolderForAdapterPosition(row).itemView.findViewById(id);
    }

    /** Per row: v visible, g gone, i invisible, or a visible icon L M n m x (RES order). */
    private static void icons(RecyclerView rv, int id, String codes) {
        for (int i = 0; i < codes.length(); i++) {
            ImageView v = view(rv, i, id);
            // The character's index in "vgiLMnmx" decides the check. 0 means visible, 1 gone, 2
            // invisible, and 3 or more means visible with drawable RES[k-3]. An unknown character
            // gives -1 and is expected to be visible.
            int k = "vgiLMnmx".indexOf(codes.charAt(i));
            assertEquals(codes + i, k == 1 ? View.GONE : k == 2 ? View.INVISIBLE : View.VISIBLE, v.getVisibility());
            // getCreatedFromResId is Robolectric's record of which resource the drawable was
            // loaded from.
            if (k > 2) assertEquals(codes + i, RES[k - 3], shadowOf(v.getDrawable()).getCreatedFromResId());
        }
    }

    @Test
    public void timeTextColourAndNameFollowThePrivacyRulesInAllThree() {
        // Expected names: a friend's remark when set (row 0), otherwise the friend's nickname
        // (rows 2 and 3), otherwise the member's own nickname.
        String[] names = {"Bobby", "m10100", "F10102", "F10000", "m20001", "m20002", "m20003", "m20004"};
        // own setting -1, 2, 4; per row: o online, c coarse, e exact, _ empty
        String[] expect = {"coeecce_", "coecccc_", "coccccc_"};
        // Each expect string belongs to one own setting. With -1, row 2 and row 4 (member setting
        // 4) show the exact time and row 5 (setting 2) a coarse one. With 2 and 4, more rows turn
        // coarse: row 4 goes e, c, c. Row 7, with login time 0, is always empty.
        int[] own = {-1, 2, 4};
        for (int k = 0; k < 3; k++) {
            PrivacySetting p = new PrivacySetting();
            p.setShowLastLoginTime(own[k]);
            // The setting is stored before the adapters are built, so all three adapters are
            // rebuilt and checked for each of the three values.
            PrivacySettingHelper.setPrivacySettings(app, p);
            for (RecyclerView.Adapter<?> a : asList(new RoomManagerAdapter(app, ms, false), new RoomSearchAdapter(app, ms, 1, false), new RoomSettingAdapter(app, ms, false))) {
                RecyclerView rv = bind(a);
                for (int i = 0; i < 8; i++) {
                    char c = expect[k].charAt(i);
                    // The expected text uses the same TimeUtils calls. The coarse text therefore
                    // follows the current clock and the exact text the default locale.
                    String want = c == 'o' ? app.getString(R.string.online) : c == 'c' ? TimeUtils.getFriendHideTimeDesc(app, T) : c == 'e' ? TimeUtils.getFriendTimeDesc(app, T) : "";
                    TextView time = view(rv, i, R.id.time_tv);
                    String at = a + " " + own[k] + " " + i;
                    assertEquals(at, want, time.getText().toString());
                    // Online text must be colour _5E99D1; every other case, the empty one
                    // included, must be _999999.
                    assertEquals(at, app.getColor(c == 'o' ? R.color._5E99D1 : R.color._999999), time.getCurrentTextColor());
                    assertEquals(at, names[i], ((TextView) view(rv, i, R.id.user_name_tv)).getText().toString());
                }
            }
        }
    }

    @Test
    public void managerIconsByRoleOrIsAllAndIconClick() {
        // With false passed to the adapter, the icon follows the role. The codes put n on the
        // role-1 row, m on the role-2 row and x on every role-3 row.
        RoomManagerAdapter a = new RoomManagerAdapter(app, ms, false);
        a.setRoomManagerItemOnClick(p -> calls.add("c" + p));
        RecyclerView rv = bind(a);
        icons(rv, R.id.iv_group_identity, "nmxxxxxx");
        // A click on the icon in row 2 reports position 2 to the item callback.
        view(rv, 2, R.id.iv_group_identity).performClick();
        // After setIsAll(true) and a new layout every row shows n, and the earlier click is still
        // the only recorded call.
        a.setIsAll(true);
        icons(lay(rv), R.id.iv_group_identity, "nnnnnnnn");
        assertEquals(asList("c2"), calls);
    }

    @Test
    public void searchDeleteIconByRolesFirstMatchHighlightAndClicks() {
        // Each case gives the boolean argument (T or F), the int argument as a digit, and then one
        // delete-icon code per row. F2ggvvvvvv, for example, hides the icon on the role-1 and
        // role-2 rows and shows it on the role-3 rows.
        for (String c : "T1vgvvvvvv,T2gggggggg,F1vgvvvvvv,F2ggvvvvvv,F3gggggggg".split(",")) {
            icons(bind(new RoomSearchAdapter(app, ms, c.charAt(1) - '0', c.charAt(0) == 'T')), R.id.iv_group_identity, c.substring(2));
        }
        RoomSearchAdapter a = new RoomSearchAdapter(app, ms, 1, false);
        // Matching is case-sensitive. In "Bobby" the first lower-case b is at index 2, so one
        // accent-coloured span must cover [2,3) and not the capital B at 0.
        a.setSearchKey("b");
        a.setRoomManagerItemOnClick(new RoomSearchAdapter.RoomSearchItemOnClick() {
            public void onItemClick(int p) { calls.add("c" + p); }

            public void onItemDeleteClick(int p) { calls.add("d" + p); }
        });
        RecyclerView rv = bind(a);
        Spanned name = (Spanned) ((TextView) view(rv, 0, R.id.user_name_tv)).getText();
        ForegroundColorSpan[] spans = name.getSpans(0, name.length(), ForegroundColorSpan.class);
        assertEquals("Bobby 1 [2,3) " + SkinUtils.getSkin(app).getAccentColor(),
                name + " " + spans.length + " [" + name.getSpanStart(spans[0]) + "," + name.getSpanEnd(spans[0]) + ") " + spans[0].getForegroundColor());
        // Row 2 ("F10102") contains no b, so its text must not be a Spanned.
        assertFalse(((TextView) view(rv, 2, R.id.user_name_tv)).getText() instanceof Spanned);
        // A tap on a row's root goes to onItemClick, and a tap on its identity icon goes to
        // onItemDeleteClick; each reports its row position.
        view(rv, 3, R.id.ll_root_group).performClick();
        view(rv, 4, R.id.iv_group_identity).performClick();
        assertEquals(asList("c3", "d4"), calls);
    }

    @Test
    public void settingMeMarkBadgesAndClickAndLongPress() {
        RoomSettingAdapter a = new RoomSettingAdapter(app, ms, false);
        a.setRoomSettingItemOnClick(new RoomSettingAdapter.RoomSettingItemOnClick() {
            public void onItemClick(int p) { calls.add("c" + p); }

            public void onLongItemClick(int p) { calls.add("l" + p); }
        });
        RecyclerView rv = bind(a);
        // Only row 1, the logged-in user 10100, shows the me mark. The other rows are invisible,
        // not gone, so they keep their space.
        icons(rv, R.id.iv_group_me, "iviiiiii");
        // Badges L and M appear on the role-1 and role-2 rows; the role-3 rows keep the icon
        // invisible.
        icons(rv, R.id.iv_group_identity, "LMiiiiii");
        // A click on row 5 and a long press on row 6 reach the two separate callbacks as c5 and
        // l6.
        view(rv, 5, R.id.ll_root_group).performClick();
        view(rv, 6, R.id.ll_root_group).performLongClick();
        assertEquals(asList("c5", "l6"), calls);
        // setIsAll(true) followed by setData and a new layout gives every role-3 row an M as well,
        // while row 0 keeps its L.
        a.setIsAll(true);
        a.setData(ms);
        icons(lay(rv), R.id.iv_group_identity, "LMMMMMMM");
    }
}
