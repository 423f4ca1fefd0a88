/*
 * Owns the app's single SQLite database. The DAOs call getInstance() on each operation and open it
 * readable or writable from there. onCreate builds the three tables at version 1, and onUpgrade
 * changes nothing.
 */
package com.sk.weichat.db;

import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.sk.weichat.MyApplication;

/**
 * The app's database "weichat.db": friends and rooms, chat messages, room members.
 */
public class SQLiteHelper extends SQLiteOpenHelper {
    private static SQLiteHelper sInstance;
    private final MyApplication mApplication;

    private SQLiteHelper(MyApplication application) {
        // A null cursor factory selects the default cursor. The version passed here decides when
        // onCreate or onUpgrade runs.
        super(application, "weichat.db", null, 1);
        mApplication = application;
    }

    /**
     * One per Application; a new Application gets a new helper.
     */
    public static synchronized SQLiteHelper getInstance() {
        MyApplication application = MyApplication.getInstance();
        // The check compares by identity. It relies on MyApplication.onCreate having stored the
        // instance before any DAO is used.
        if (sInstance == null || sInstance.mApplication != application) {
            sInstance = new SQLiteHelper(application);
        }
        return sInstance;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // The composite key rejects a second row for the same owner and chat, so an insert of one
        // returns -1. For this reason FriendDao updates first and inserts only when nothing
        // matched.
        db.execSQL("CREATE TABLE friend (ownerId TEXT, userId TEXT, nickName TEXT, remarkName TEXT, roomId TEXT,"
                + " roomFlag INTEGER, isEncryptionGroup TEXT, chatRecordTimeOut REAL, status INTEGER,"
                + " showLastLoginTime INTEGER, content TEXT, timeSend REAL, PRIMARY KEY (ownerId, userId))");
        // There is no key, so the same packetId can be stored twice. Queries break ties on equal
        // timeSend with rowid, that is, by insertion order.
        db.execSQL("CREATE TABLE chat_message (ownerId TEXT, chatId TEXT, packetId TEXT, type INTEGER, fromUserId TEXT,"
                + " fromUserName TEXT, toUserId TEXT, toUserName TEXT, content TEXT, filePath TEXT, fileSize INTEGER,"
                + " timeSend REAL, isReadDel INTEGER, messageState INTEGER, chatMessageShareFrom TEXT)");
        // There is no key either; RoomMemberDao.saveRoomMembers deletes a room's rows before
        // inserting its new list.
        db.execSQL("CREATE TABLE room_member (roomId TEXT, userId TEXT, nickName TEXT, thumbnailUrl TEXT, role INTEGER,"
                + " online INTEGER, lastLoginTime INTEGER, showLastLoginTime INTEGER)");
    }

    /**
     * Android calls this only when a stored database is older than the constructor's version. It
     * currently migrates nothing.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }
}
