/*
 * One row of the room_member table. RoomMemberDao reads and writes all eight fields, and online is
 * stored as the integer 1 or 0.
 */
package com.sk.weichat.bean.message;

/**
 * A member of a room. role: 1 owner, 2 manager, 3 member; lastLoginTime in seconds.
 */
public class MucRoomMember {
    private String roomId;
    private String userId;
    private String nickName;
    private String thumbnailUrl;
    /**
     * Compared as an int; values other than 1 to 3 are stored as given.
     */
    private int role;
    /**
     * Stored as 1 for true and 0 for false. On reading, any nonzero value counts as true.
     */
    private boolean online;
    /**
     * Kept as a long so second counts fit the INTEGER column without narrowing.
     */
    private long lastLoginTime;
    private int showLastLoginTime;

    public String getRoomId() {
        return roomId;
    }

    public void setRoomId(String roomId) {
        this.roomId = roomId;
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

    public String getThumbnailUrl() {
        return thumbnailUrl;
    }

    public void setThumbnailUrl(String thumbnailUrl) {
        this.thumbnailUrl = thumbnailUrl;
    }

    public int getRole() {
        return role;
    }

    public void setRole(int role) {
        this.role = role;
    }

    public boolean isOnline() {
        return online;
    }

    public void setOnline(boolean online) {
        this.online = online;
    }

    public long getLastLoginTime() {
        return lastLoginTime;
    }

    public void setLastLoginTime(long lastLoginTime) {
        this.lastLoginTime = lastLoginTime;
    }

    public int getShowLastLoginTime() {
        return showLastLoginTime;
    }

    public void setShowLastLoginTime(int showLastLoginTime) {
        this.showLastLoginTime = showLastLoginTime;
    }
}
