/*
 * Stores each room's member list in room_member and looks up single members. saveRoomMembers
 * replaces a room's whole list inside one transaction. getSingleRoomMember reads one row back by
 * room and user, mapping COLUMNS by position.
 */
package com.sk.weichat.db.dao;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.sk.weichat.bean.message.MucRoomMember;
import com.sk.weichat.db.SQLiteHelper;

import java.util.List;

/**
 * Room members (table room_member).
 */
public class RoomMemberDao {
    private static final RoomMemberDao INSTANCE = new RoomMemberDao();
    /**
     * The order must match the indices read in getSingleRoomMember: roomId is column 0 and
     * showLastLoginTime is column 7.
     */
    private static final String[] COLUMNS = {"roomId", "userId", "nickName", "thumbnailUrl", "role", "online",
            "lastLoginTime", "showLastLoginTime"};

    public static RoomMemberDao getInstance() {
        return INSTANCE;
    }

    /**
     * null when the user is not a member of the room.
     */
    public MucRoomMember getSingleRoomMember(String roomId, String userId) {
        MucRoomMember member = null;
        Cursor c = SQLiteHelper.getInstance().getReadableDatabase().query("room_member", COLUMNS,
                "roomId = ? AND userId = ?", new String[]{roomId, userId}, null, null, null);
        // Only the first matching row is read. The table has no key, so a user listed twice in one
        // saveRoomMembers call leaves two rows.
        if (c.moveToFirst()) {
            member = new MucRoomMember();
            member.setRoomId(c.getString(0));
            member.setUserId(c.getString(1));
            member.setNickName(c.getString(2));
            member.setThumbnailUrl(c.getString(3));
            member.setRole(c.getInt(4));
            // Stored as 1 or 0, so any nonzero value reads back as true.
            member.setOnline(c.getInt(5) != 0);
            member.setLastLoginTime(c.getLong(6));
            member.setShowLastLoginTime(c.getInt(7));
        }
        c.close();
        return member;
    }

    /**
     * Replaces the room's members with the given ones.
     */
    public void saveRoomMembers(String roomId, List<MucRoomMember> members) {
        SQLiteDatabase db = SQLiteHelper.getInstance().getWritableDatabase();
        db.beginTransaction();
        try {
            // Deleting first makes members missing from the new list disappear, and an empty list
            // clears the room. The delete is inside the transaction, so a failure restores the old
            // members.
            db.delete("room_member", "roomId = ?", new String[]{roomId});
            for (MucRoomMember member : members) {
                ContentValues values = new ContentValues();
                // The roomId argument is used, not member.getRoomId(), so every row lands in this
                // room whatever the objects hold.
                values.put("roomId", roomId);
                values.put("userId", member.getUserId());
                values.put("nickName", member.getNickName());
                values.put("thumbnailUrl", member.getThumbnailUrl());
                values.put("role", member.getRole());
                values.put("online", member.isOnline() ? 1 : 0);
                values.put("lastLoginTime", member.getLastLoginTime());
                values.put("showLastLoginTime", member.getShowLastLoginTime());
                db.insert("room_member", null, values);
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }
}
