/*
 * LitePal row for one conversation: the other party, display name, avatar path, last message text
 * and time, and an unread count. Message rows point to it by holding its myId in their bigId, so
 * myId is set through setmyId for a private chat or setMyid for a group.
 */
package com.bravimex.android.ape_teacher.userdb;

import org.litepal.crud.DataSupport;

import java.util.Date;

/**
 * One conversation of the conversation list. myId is the key looked up as column Myid:
 * (senderId + senderType + type + userId).hashCode() for a private chat, (groupId + userId).hashCode()
 * for a group chat.
 */
public class BigMessage extends DataSupport {

    /**
     * No setter of the other fields touches myId, so after senderId, senderType, type or userId
     * changes, setmyId has to run again for the key to match them.
     */
    private int myId;
    private String userId;
    private String senderId;
    private String senderType;
    private String type;
    private String displayName;
    private String avatorPath;
    private String lastMessageText;
    private Date lastMessage;
    private int notRead;

    public int getmyId() {
        return myId;
    }

    // 私信的会话id, 由其余字段算出
    public void setmyId() {
        // String concatenation turns a null field into the text null, so an id is always produced;
        // the same four values always give the same id as Message.setBigId().
        this.myId = (senderId + senderType + type + userId).hashCode();
    }

    // 群聊的会话id, 由调用者算出
    public void setMyid(int myId) {
        this.myId = myId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getSenderId() {
        return senderId;
    }

    public void setSenderId(String senderId) {
        this.senderId = senderId;
    }

    public String getSenderType() {
        return senderType;
    }

    public void setSenderType(String senderType) {
        this.senderType = senderType;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getDisplayName() {
        return displayName;
    }

    public void setDisplayName(String displayName) {
        this.displayName = displayName;
    }

    public String getAvatorPath() {
        return avatorPath;
    }

    public void setAvatorPath(String avatorPath) {
        this.avatorPath = avatorPath;
    }

    public String getLastMessageText() {
        return lastMessageText;
    }

    public void setLastMessageText(String lastMessageText) {
        this.lastMessageText = lastMessageText;
    }

    public Date getLastMessage() {
        return lastMessage;
    }

    public void setLastMessage(Date lastMessage) {
        this.lastMessage = lastMessage;
    }

    public int getNotRead() {
        return notRead;
    }

    public void NotReadToZero() {
        // NotReadAdd raises the unread count by one and NotReadToZero clears it; nothing else in
        // this class changes it.
        notRead = 0;
    }

    public void NotReadAdd() {
        notRead++;
    }
}
