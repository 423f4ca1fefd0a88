/*
 * Checks the room's shared-content screen, which splits one room's stored messages into
 * photo-and-video, file, link and music lists. Each list has its own search, rows can be selected
 * for forwarding, and taps open a viewer or a file. Setup seeds nine messages into jid-team with
 * rising send times, and every list shows them newest first. The rv helper forces a fixed-size
 * layout before a list is read, since rows only exist once laid out, and ids checks that every
 * data item has a bound row.
 */
package com.sk.weichat.ui.message.multi.groupshare;

import static java.util.Arrays.asList;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.fastjson.JSON;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.sk.weichat.AppTestBase;
import com.sk.weichat.R;
import com.sk.weichat.bean.Friend;
import com.sk.weichat.bean.message.ChatMessage;
import com.sk.weichat.db.dao.ChatMessageDao;
import com.sk.weichat.db.dao.FriendDao;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class GroupShareFileTest extends AppTestBase {
    /**
     * RecyclerView ids for the four tabs; EMPTY lists each tab's empty-state container in the same
     * order.
     */
    private static final int PHOTOS = R.id.rv_group_share_photos_and_video, FILES = R.id.rv_group_share_files,
            LINKS = R.id.rv_group_share_links, MUSICS = R.id.rv_group_share_musics;
    private static final int[] EMPTY = {R.id.ll_group_share_photos_and_video, R.id.ll_group_share_files,
            R.id.ll_group_share_links, R.id.ll_group_share_musics};
    private GroupShareFileActivity a;
    private File pdf;
    /**
     * Incremented before each seeded message, so send times run from 1 to 9 in call order.
     */
    private int time;

    @Before
    public void room() {
        loginAs("10100", "Alice");
        FriendDao.getInstance().saveFriends("10100", asList(room("jid-team"), room("jid-empty")));
        pdf = new File(app.getFilesDir(), "report.pdf");
        msg("p1", 2, "10101", "http://h/a.jpg", "");
        msg("v1", 6, "10101", "http://h/c.mp4", "");
        msg("p2", 2, "10100", "http://h/b.jpg", "");
        msg("f1", 9, "10100", pdf.getPath(), "report");
        msg("f2", 9, "10101", "http://h/notes.mp3.txt", "memo");
        msg("m1", 9, "10101", "http://h/song.MP3", "tune");
        msg("t1", 1, "10101", "", "see https://example.com/a");
        msg("t2", 1, "10101", "", "hello there");
        msg("t3", 1, "10102", "", "www.test.org docs");
    }

    private Friend room(String jid) {
        Friend f = new Friend();
        f.setUserId(jid);
        f.setRoomFlag(1);
        return f;
    }

    /**
     * Every seeded message is stored in jid-team, so jid-empty has none.
     */
    private void msg(String id, int type, String from, String path, String content) {
        ChatMessage m = new ChatMessage();
        m.setPacketId(id);
        m.setType(type);
        m.setFromUserId(from);
        m.setFilePath(path);
        m.setContent(content);
        m.setDoubleTimeSend(++time);
        ChatMessageDao.getInstance().saveNewSingleChatMessage("10100", "jid-team", m);
    }

    private void open(String jid) {
        a = Robolectric.buildActivity(GroupShareFileActivity.class,
                new Intent(app, GroupShareFileActivity.class).putExtra("roomJid", jid)).setup().get();
    }

    /**
     * Measures and lays out the decor view at 480 by 800 pixels and then idles, so the
     * RecyclerView binds its rows; without this the child count is zero and holders are null.
     */
    private RecyclerView rv(int id) {
        View d = a.getWindow().getDecorView();
        d.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        d.layout(0, 0, 480, 800);
        shadowOf(Looper.getMainLooper()).idle();
        return a.findViewById(id);
    }

    private View row(int id, int pos) {
        return rv(id).findViewHolderForAdapterPosition(pos).itemView;
    }

    /**
     * The child-count check requires every item to be bound, which holds only while a list fits
     * within the 800-pixel height.
     */
    private List<String> ids(int id) {
        List<String> r = new ArrayList<>();
        for (Object m : ((BaseQuickAdapter<?, ?>) rv(id).getAdapter()).getData()) {
            r.add(((ChatMessage) m).getPacketId());
        }
        assertEquals(r.size(), rv(id).getChildCount());
        return r;
    }

    /**
     * The search text applies to whichever tab was clicked just before.
     */
    private void tab(int tab, String key) {
        a.findViewById(tab).performClick();
        ((EditText) a.findViewById(R.id.et_search)).setText(key);
    }

    private int vis(int id) {
        return a.findViewById(id).getVisibility();
    }

    /**
     * File search is case-insensitive on the path, so "NOTES" finds notes.mp3.txt, and it ignores
     * content, so "memo" finds nothing. Link search matches the text, and music search matches
     * content ("tune") but not the path ("song"). An empty key restores the full list. The search
     * box is hidden on the first tab, shown on the files tab, and stays hidden for a room with no
     * shared items.
     */
    @Test
    public void tabsListTheirMessagesSearchAndShowEmptyViews() {
        open("jid-team");
        assertEquals(asList("p2", "v1", "p1"), ids(PHOTOS));
        assertEquals(asList("f2", "f1"), ids(FILES));
        assertEquals(asList("t3", "t1"), ids(LINKS));
        assertEquals(asList("m1"), ids(MUSICS));
        for (int e : EMPTY) {
            assertEquals(View.GONE, vis(e));
        }
        assertEquals(View.GONE, vis(R.id.et_search));
        a.findViewById(R.id.tab_files).performClick();
        assertEquals(View.VISIBLE, vis(R.id.et_search));
        tab(R.id.tab_files, "NOTES");
        assertEquals(asList("f2"), ids(FILES));
        tab(R.id.tab_files, "memo");
        assertEquals(Collections.emptyList(), ids(FILES));
        tab(R.id.tab_files, "");
        assertEquals(asList("f2", "f1"), ids(FILES));
        tab(R.id.tab_links, "example");
        assertEquals(asList("t1"), ids(LINKS));
        tab(R.id.tab_links, "");
        assertEquals(asList("t3", "t1"), ids(LINKS));
        tab(R.id.tab_musics, "song");
        assertEquals(Collections.emptyList(), ids(MUSICS));
        tab(R.id.tab_musics, "tune");
        assertEquals(asList("m1"), ids(MUSICS));
        tab(R.id.tab_musics, "");
        assertEquals(asList("m1"), ids(MUSICS));

        open("jid-empty");
        for (int id : new int[]{PHOTOS, FILES, LINKS, MUSICS}) {
            assertTrue(ids(id).isEmpty());
        }
        for (int e : EMPTY) {
            assertEquals(View.VISIBLE, vis(e));
        }
        a.findViewById(R.id.tab_files).performClick();
        assertEquals(View.GONE, vis(R.id.et_search));
    }

    /**
     * Recreating the activity after setup must still leave a working file search.
     */
    @Test
    public void restoredScreenStillSearchesFiles() {
        a = Robolectric.buildActivity(GroupShareFileActivity.class,
                new Intent(app, GroupShareFileActivity.class).putExtra("roomJid", "jid-team")).setup().recreate().get();
        tab(R.id.tab_files, "notes");
        assertEquals(asList("f2"), ids(FILES));
    }

    /**
     * The first long press enters selection and returns true; a second one on the same row returns
     * false. In selection mode taps toggle, so row 1 tapped twice ends unselected, and a long
     * press on another tab's row also adds that row. Forwarding sends p2, p1 and t1 in selection
     * order, with the room as friendId, and hides the bar; cancel clears the highlights. Outside
     * selection, a tap on photo row 2 opens the viewer at position 2, titled "3 / 3" as the
     * one-based position over three items.
     */
    @Test
    public void longPressSelectsTapsToggleForwardAndCancel() {
        open("jid-team");
        assertTrue(row(PHOTOS, 0).performLongClick());
        assertFalse(row(PHOTOS, 0).performLongClick());
        assertEquals(View.VISIBLE, vis(R.id.ll_select_bar));
        row(PHOTOS, 1).performClick();
        row(PHOTOS, 1).performClick();
        row(PHOTOS, 2).performClick();
        row(LINKS, 1).performLongClick();
        int sel = app.getColor(R.color.select_bg);
        assertEquals(sel, ((ColorDrawable) row(PHOTOS, 2).getBackground()).getColor());
        assertNotEquals(sel, ((ColorDrawable) row(PHOTOS, 1).getBackground()).getColor());
        a.findViewById(R.id.tv_forward).performClick();
        Intent f = shadowOf(a).getNextStartedActivity();
        assertEquals(GroupShareChatMessageActivity.class.getName(), f.getComponent().getClassName());
        assertEquals("jid-team", f.getStringExtra("friendId"));
        List<String> got = new ArrayList<>();
        for (ChatMessage m : JSON.parseArray(f.getStringExtra("chatMessageSelect"), ChatMessage.class)) {
            got.add(m.getPacketId());
        }
        assertEquals(asList("p2", "p1", "t1"), got);
        assertEquals(View.GONE, vis(R.id.ll_select_bar));

        row(FILES, 0).performLongClick();
        a.findViewById(R.id.tv_cancel).performClick();
        assertEquals(View.GONE, vis(R.id.ll_select_bar));
        assertNotEquals(sel, ((ColorDrawable) row(FILES, 0).getBackground()).getColor());
        row(PHOTOS, 2).performClick();
        Intent m = shadowOf(a).getNextStartedActivity();
        assertEquals(GroupShareMediaViewActivity.class.getName(), m.getComponent().getClassName());
        assertEquals(2, m.getIntExtra("imagePos", -1));
        GroupShareMediaViewActivity v = Robolectric.buildActivity(GroupShareMediaViewActivity.class, m).setup().get();
        assertEquals("3 / 3", ((TextView) v.findViewById(R.id.tv_title_center)).getText().toString());
        assertEquals(View.VISIBLE, v.findViewById(R.id.iv_media).getVisibility());
    }

    /**
     * The local pdf sorts second, and since it exists, a tap starts ACTION_VIEW with the pdf MIME
     * type. The remote file row has no local copy, so a tap starts nothing and shows the
     * not-downloaded toast.
     */
    @Test
    public void tapOpensAnExistingFileElseSaysNotDownloaded() throws Exception {
        assertTrue(pdf.createNewFile());
        open("jid-team");
        row(FILES, 1).performClick();
        Intent v = shadowOf(a).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, v.getAction());
        assertEquals("application/pdf", v.getType());
        assertTrue(v.getData().toString().endsWith("/report.pdf"));
        row(FILES, 0).performClick();
        assertNull(shadowOf(a).getNextStartedActivity());
        assertEquals(app.getString(R.string.not_downloaded_file), ShadowToast.getTextOfLatestToast());
    }
}
