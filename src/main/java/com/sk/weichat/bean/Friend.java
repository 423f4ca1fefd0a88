/*
 * One row of the friend table. FriendDao reads every field back from a cursor and writes every
 * field except content and timeSend. ChatMessageDao.saveNewSingleChatMessage sets only those two
 * when a message is saved.
 */
package com.sk.weichat.bean;

import java.io.Serializable;

/**
 * A friend (roomFlag 0) or a room (roomFlag 1, userId is the room jid) of the owner, with the last
 * message text and time (seconds).
 */
public class Friend implements Serializable {
    /**
     * Together with userId, this forms the table's primary key, so each owner has at most one row
     * per friend or room.
     */
    private String ownerId;
    private String userId;
    private String nickName;
    private String remarkName;
    private String roomId;
    private int roomFlag;
    /**
     * Stored as text. A Friend built in code starts as "0" until a setter or a database read
     * changes it.
     */
    private String isEncryptionGroup = "0";
    private double chatRecordTimeOut;
    private int status;
    private int showLastLoginTime;
    /**
     * Never written by FriendDao.saveFriends. An existing row keeps its value, and a new row
     * starts with NULL until a message is saved for that chat.
     */
    private String content;
    /**
     * Same rule as content. FriendDao.getNearlyFriendMsg lists only rows whose timeSend is not
     * NULL, and sorts them by this value, newest first.
     */
    private double timeSend;

    public String getOwnerId() {
        return ownerId;
    }

    public void setOwnerId(String ownerId) {
        this.ownerId = ownerId;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getNickName() {
        return nickName;
    }

    public void setNickName(String nickName) {
        this.nickName = nickName;
    }

    public String getRemarkName() {
        return remarkName;
    }

    public void setRemarkName(String remarkName) {
        this.remarkName = remarkName;
    }

    public String getRoomId() {
        return roomId;
    }

    public void setRoomId(String roomId) {
        this.roomId = roomId;
    }

    public int getRoomFlag() {
        return roomFlag;
    }

    public void setRoomFlag(int roomFlag) {
        this.roomFlag = roomFlag;
    }

    public String getIsEncryptionGroup() {
        return isEncryptionGroup;
    }

    public void setIsEncryptionGroup(String isEncryptionGroup) {
        this.isEncryptionGroup = isEncryptionGroup;
    }

    public double getChatRecordTimeOut() {
        return chatRecordTimeOut;
    }

    public void setChatRecordTimeOut(double chatRecordTimeOut) {
        this.chatRecordTimeOut = chatRecordTimeOut;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public int getShowLastLoginTime() {
        return showLastLoginTime;
    }

    public void setShowLastLoginTime(int showLastLoginTime) {
        this.showLastLoginTime = showLastLoginTime;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public double getTimeSend() {
        return timeSend;
    }

    public void setTimeSend(double timeSend) {
        this.timeSend = timeSend;
    }
}
