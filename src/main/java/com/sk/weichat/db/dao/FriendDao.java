/*
 * Keeps the owner's friends and rooms in the friend table. saveFriends writes profile fields only.
 * The last message text and time come from ChatMessageDao, and saveFriends leaves them alone. All
 * reads go through query(), which maps COLUMNS by position into Friend objects.
 */
package com.sk.weichat.db.dao;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.sk.weichat.bean.Friend;
import com.sk.weichat.db.SQLiteHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * The owner's friends and rooms (table friend), with each chat's last message.
 */
public class FriendDao {
    private static final FriendDao INSTANCE = new FriendDao();
    /**
     * The order must match the indices in query(): content is 10 and timeSend is 11.
     */
    private static final String[] COLUMNS = {"ownerId", "userId", "nickName", "remarkName", "roomId", "roomFlag",
            "isEncryptionGroup", "chatRecordTimeOut", "status", "showLastLoginTime", "content", "timeSend"};

    public static FriendDao getInstance() {
        return INSTANCE;
    }

    public Friend getFriend(String ownerId, String userId) {
        List<Friend> friends = query("ownerId = ? AND userId = ?", new String[]{ownerId, userId}, null);
        // The primary key on ownerId and userId allows at most one row. The result is null when
        // the owner has no such friend.
        return friends.isEmpty() ? null : friends.get(0);
    }

    /**
     * The chats that have a last message, newest first.
     */
    public List<Friend> getNearlyFriendMsg(String ownerId) {
        // Rows inserted by saveFriends have a NULL timeSend until a message is saved for them, so
        // friends never chatted with are left out.
        return query("ownerId = ? AND timeSend IS NOT NULL", new String[]{ownerId}, "timeSend DESC");
    }

    public List<Friend> getAllFriends(String ownerId) {
        // There is no ORDER BY, so SQLite returns rows in no guaranteed order.
        return query("ownerId = ?", new String[]{ownerId}, null);
    }

    /**
     * Inserts or replaces each friend by ownerId + userId; a known chat keeps its last message.
     */
    public void saveFriends(String ownerId, List<Friend> friends) {
        SQLiteDatabase db = SQLiteHelper.getInstance().getWritableDatabase();
        // One transaction covers the whole list. An exception skips setTransactionSuccessful, so
        // endTransaction rolls back every row of this call.
        db.beginTransaction();
        try {
            for (Friend friend : friends) {
                // content and timeSend are deliberately absent. An update keeps the stored last
                // message, and an insert leaves both NULL.
                ContentValues values = new ContentValues();
                values.put("ownerId", ownerId);
                values.put("userId", friend.getUserId());
                values.put("nickName", friend.getNickName());
                values.put("remarkName", friend.getRemarkName());
                values.put("roomId", friend.getRoomId());
                values.put("roomFlag", friend.getRoomFlag());
                values.put("isEncryptionGroup", friend.getIsEncryptionGroup());
                values.put("chatRecordTimeOut", friend.getChatRecordTimeOut());
                values.put("status", friend.getStatus());
                values.put("showLastLoginTime", friend.getShowLastLoginTime());
                // update returns the number of rows changed; 0 means the friend is new, so it is
                // inserted. If the same userId appears twice in the list, the later entry
                // overwrites the earlier one.
                if (db.update("friend", values, "ownerId = ? AND userId = ?", new String[]{ownerId, friend.getUserId()}) == 0) {
                    db.insert("friend", null, values);
                }
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    private List<Friend> query(String selection, String[] selectionArgs, String orderBy) {
        List<Friend> friends = new ArrayList<>();
        Cursor c = SQLiteHelper.getInstance().getReadableDatabase().query("friend", COLUMNS, selection, selectionArgs, null, null, orderBy);
        while (c.moveToNext()) {
            Friend friend = new Friend();
            friend.setOwnerId(c.getString(0));
            friend.setUserId(c.getString(1));
            friend.setNickName(c.getString(2));
            friend.setRemarkName(c.getString(3));
            friend.setRoomId(c.getString(4));
            friend.setRoomFlag(c.getInt(5));
            friend.setIsEncryptionGroup(c.getString(6));
            friend.setChatRecordTimeOut(c.getDouble(7));
            friend.setStatus(c.getInt(8));
            friend.setShowLastLoginTime(c.getInt(9));
            friend.setContent(c.getString(10));
            friend.setTimeSend(c.getDouble(11));
            friends.add(friend);
        }
        c.close();
        return friends;
    }
}
