/*
 * A chat message, stored by ChatMessageDao and converted to JSON by fastjson. Thirteen of its
 * sixteen fields map one to one onto columns of chat_message. isUpload, isEditor and click exist
 * only in memory, so messages read back from the database have them false. clone(boolean) gives a
 * field-by-field copy, optionally without the packet id.
 */
package com.sk.weichat.bean.message;

import com.alibaba.fastjson.annotation.JSONField;

/**
 * A chat message. type: 1 text, 2 image, 6 video, 9 file, 94 special text, 100 and above not
 * forwardable. timeSend is in seconds. click marks a selected item in lists.
 */
public class ChatMessage implements Cloneable {
    private String packetId;
    private int type;
    private String fromUserId;
    private String fromUserName;
    private String toUserId;
    private String toUserName;
    private String content;
    private String filePath;
    private long fileSize;
    /**
     * Seconds, as a double so that fractions of a second survive. It is stored in a REAL column
     * and used to order queries.
     */
    private double timeSend;
    private int isReadDel;
    private int messageState;
    private String chatMessageShareFrom;
    /**
     * Not stored in the database.
     */
    private boolean isUpload;
    /**
     * Not stored in the database.
     */
    private boolean isEditor;
    /**
     * Not stored in the database.
     */
    private boolean click;

    /**
     * A copy of every field; the packet id only when withPacketId.
     */
    public ChatMessage clone(boolean withPacketId) {
        // Object.clone copies fields one by one. All fields here are primitives or immutable
        // Strings, so the copy shares no mutable state with the original.
        try {
            ChatMessage message = (ChatMessage) super.clone();
            // With withPacketId false, the copy's packetId is null; if ChatMessageDao saves it,
            // the packetId column is NULL.
            if (!withPacketId) {
                message.packetId = null;
            }
            return message;
        } catch (CloneNotSupportedException e) {
            // Cannot happen in practice, because the class implements Cloneable; the checked
            // exception is wrapped so callers need not declare it.
            throw new IllegalStateException(e);
        }
    }

    public String getPacketId() {
        return packetId;
    }

    public void setPacketId(String packetId) {
        this.packetId = packetId;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getFromUserId() {
        return fromUserId;
    }

    public void setFromUserId(String fromUserId) {
        this.fromUserId = fromUserId;
    }

    public String getFromUserName() {
        return fromUserName;
    }

    public void setFromUserName(String fromUserName) {
        this.fromUserName = fromUserName;
    }

    public String getToUserId() {
        return toUserId;
    }

    public void setToUserId(String toUserId) {
        this.toUserId = toUserId;
    }

    public String getToUserName() {
        return toUserName;
    }

    public void setToUserName(String toUserName) {
        this.toUserName = toUserName;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getFilePath() {
        return filePath;
    }

    public void setFilePath(String filePath) {
        this.filePath = filePath;
    }

    public long getFileSize() {
        return fileSize;
    }

    public void setFileSize(long fileSize) {
        this.fileSize = fileSize;
    }

    /**
     * Without this annotation, fastjson would name the property "doubleTimeSend" after the getter.
     * The annotation keeps the JSON key as "timeSend".
     */
    @JSONField(name = "timeSend")
    public double getDoubleTimeSend() {
        return timeSend;
    }

    /**
     * Must carry the same name as the getter, so that parsing fills timeSend from the "timeSend"
     * key.
     */
    @JSONField(name = "timeSend")
    public void setDoubleTimeSend(double timeSend) {
        this.timeSend = timeSend;
    }

    public int getIsReadDel() {
        return isReadDel;
    }

    public void setIsReadDel(int isReadDel) {
        this.isReadDel = isReadDel;
    }

    public int getMessageState() {
        return messageState;
    }

    public void setMessageState(int messageState) {
        this.messageState = messageState;
    }

    public String getChatMessageShareFrom() {
        return chatMessageShareFrom;
    }

    public void setChatMessageShareFrom(String chatMessageShareFrom) {
        this.chatMessageShareFrom = chatMessageShareFrom;
    }

    public boolean isUpload() {
        return isUpload;
    }

    public void setUpload(boolean upload) {
        isUpload = upload;
    }

    public boolean isEditor() {
        return isEditor;
    }

    public void setEditor(boolean editor) {
        isEditor = editor;
    }

    public boolean isClick() {
        return click;
    }

    public void setClick(boolean click) {
        this.click = click;
    }
}
