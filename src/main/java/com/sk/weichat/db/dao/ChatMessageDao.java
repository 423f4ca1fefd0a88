/*
 * Reads and writes chat messages in chat_message, keyed by owner and chat id. Saving a message
 * also copies its text and time into the matching friend row, which feeds FriendDao's recent-chat
 * list. Every read goes through query(), which maps COLUMNS by position into ChatMessage objects.
 * The listing methods differ only in their extra WHERE conditions and sort order.
 */
package com.sk.weichat.db.dao;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.sk.weichat.bean.message.ChatMessage;
import com.sk.weichat.db.SQLiteHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * The owner's chat messages (table chat_message), per chat (friend id or room jid).
 */
public class ChatMessageDao {
    private static final ChatMessageDao INSTANCE = new ChatMessageDao();
    /**
     * The order must match the indices read in query(): packetId is column 0 and
     * chatMessageShareFrom is column 12. Inserting or reordering a name here shifts every index
     * after it.
     */
    private static final String[] COLUMNS = {"packetId", "type", "fromUserId", "fromUserName", "toUserId", "toUserName",
            "content", "filePath", "fileSize", "timeSend", "isReadDel", "messageState", "chatMessageShareFrom"};
    /**
     * Every selection starts with this, so the arguments always begin with ownerId and then
     * chatId; extra conditions are appended with AND.
     */
    private static final String CHAT = "ownerId = ? AND chatId = ?";
    /**
     * rowid breaks ties. For example, two messages both at timeSend 12.0 come out with the
     * later-inserted one first.
     */
    private static final String NEWEST_FIRST = "timeSend DESC, rowid DESC";

    public static ChatMessageDao getInstance() {
        return INSTANCE;
    }

    /**
     * Saves the message and makes it the chat's last message.
     */
    public boolean saveNewSingleChatMessage(String ownerId, String chatId, ChatMessage message) {
        SQLiteDatabase db = SQLiteHelper.getInstance().getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put("ownerId", ownerId);
        values.put("chatId", chatId);
        values.put("packetId", message.getPacketId());
        values.put("type", message.getType());
        values.put("fromUserId", message.getFromUserId());
        values.put("fromUserName", message.getFromUserName());
        values.put("toUserId", message.getToUserId());
        values.put("toUserName", message.getToUserName());
        values.put("content", message.getContent());
        values.put("filePath", message.getFilePath());
        values.put("fileSize", message.getFileSize());
        values.put("timeSend", message.getDoubleTimeSend());
        values.put("isReadDel", message.getIsReadDel());
        values.put("messageState", message.getMessageState());
        values.put("chatMessageShareFrom", message.getChatMessageShareFrom());
        // insert returns -1 on failure, for example a constraint error. The friend row is then
        // left untouched and false is returned.
        if (db.insert("chat_message", null, values) == -1) {
            return false;
        }
        ContentValues last = new ContentValues();
        last.put("content", message.getContent());
        last.put("timeSend", message.getDoubleTimeSend());
        // Only an existing friend row for this owner and chat is updated. If there is none, zero
        // rows change, no row is created, and true is still returned.
        db.update("friend", last, "ownerId = ? AND userId = ?", new String[]{ownerId, chatId});
        return true;
    }

    /**
     * Oldest first.
     */
    public List<ChatMessage> getChatMessages(String ownerId, String chatId) {
        // Ascending time, with rowid deciding between equal times, so messages with the same
        // second keep insertion order.
        return query(CHAT, new String[]{ownerId, chatId}, "timeSend, rowid");
    }

    public List<ChatMessage> queryChatMessageByType2(String ownerId, String chatId, int type) {
        // Selection arguments are bound as text. SQLite applies the INTEGER affinity of the type
        // column, so "9" compares equal to 9.
        return query(CHAT + " AND type = ?", new String[]{ownerId, chatId, String.valueOf(type)}, NEWEST_FIRST);
    }

    /**
     * File messages (type 9) whose path ends with ".mp3", any case.
     */
    public List<ChatMessage> queryChatMessageByMP3(String ownerId, String chatId) {
        // The pattern "%.mp3" matches any path ending in .mp3 after lowercasing, for example
        // "Song.MP3". A NULL filePath never matches.
        return query(CHAT + " AND type = ? AND lower(filePath) LIKE ?", new String[]{ownerId, chatId, "9", "%.mp3"}, NEWEST_FIRST);
    }

    /**
     * Text messages (type 1).
     */
    public List<ChatMessage> queryChatMessageByContent(String ownerId, String chatId) {
        return query(CHAT + " AND type = ?", new String[]{ownerId, chatId, "1"}, NEWEST_FIRST);
    }

    /**
     * Images (type 2) and videos (type 6).
     */
    public List<ChatMessage> queryChatMessageByPhotosAndVideos(String ownerId, String chatId) {
        return query(CHAT + " AND type IN (?, ?)", new String[]{ownerId, chatId, "2", "6"}, NEWEST_FIRST);
    }

    private List<ChatMessage> query(String selection, String[] selectionArgs, String orderBy) {
        List<ChatMessage> messages = new ArrayList<>();
        Cursor c = SQLiteHelper.getInstance().getReadableDatabase().query("chat_message", COLUMNS, selection, selectionArgs, null, null, orderBy);
        // No matching rows gives an empty list, never null.
        while (c.moveToNext()) {
            ChatMessage message = new ChatMessage();
            message.setPacketId(c.getString(0));
            message.setType(c.getInt(1));
            message.setFromUserId(c.getString(2));
            message.setFromUserName(c.getString(3));
            message.setToUserId(c.getString(4));
            message.setToUserName(c.getString(5));
            message.setContent(c.getString(6));
            message.setFilePath(c.getString(7));
            message.setFileSize(c.getLong(8));
            message.setDoubleTimeSend(c.getDouble(9));
            message.setIsReadDel(c.getInt(10));
            message.setMessageState(c.getInt(11));
            message.setChatMessageShareFrom(c.getString(12));
            messages.add(message);
        }
        // The cursor is closed only after every row has been copied out; the returned objects do
        // not depend on it.
        c.close();
        return messages;
    }
}
