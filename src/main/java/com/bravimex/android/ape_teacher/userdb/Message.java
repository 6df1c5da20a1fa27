/*
 * LitePal row for one chat message, tied to its conversation through bigId, which holds the myId
 * of a BigMessage. A private message computes bigId with setBigId() from its own senderId,
 * senderType, type and userId. A group message receives its value through setBigId(int). The text,
 * media type and path, and audio length describe its body.
 */
package com.bravimex.android.ape_teacher.userdb;

import org.litepal.crud.DataSupport;

import java.util.Date;

/**
 * One stored chat message. bigId is the myId of its BigMessage; isMe is true for messages this user
 * sent; mediaType is null for text, "image", or audio otherwise.
 */
public class Message extends DataSupport {

    private String userId;
    private int bigId;
    private boolean isMe;
    private Date createTime;
    private long audioTime;
    private String text;
    private String mediaType;
    private String mediapath;
    private String senderId;
    private String senderType;
    private String displayName;
    /**
     * groupId is stored but plays no part in setBigId().
     */
    private String groupId;
    private String type;

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public void setBigId(int bigId) {
        this.bigId = bigId;
    }

    // 私信: 与 BigMessage.setmyId() 同一算法
    public void setBigId() {
        // Reads the four fields at call time, so all of them have to be set first; changing one
        // afterwards leaves bigId stale.
        this.bigId = (senderId + senderType + type + userId).hashCode();
    }

    public boolean getMe() {
        return isMe;
    }

    public void setMe(boolean isMe) {
        this.isMe = isMe;
    }

    public Date getCreateTime() {
        return createTime;
    }

    public void setCreateTime(Date createTime) {
        this.createTime = createTime;
    }

    public long getAudioTime() {
        return audioTime;
    }

    public void setAudioTime(long audioTime) {
        this.audioTime = audioTime;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public String getMediaType() {
        return mediaType;
    }

    public void setMediaType(String mediaType) {
        this.mediaType = mediaType;
    }

    public String getMediapath() {
        return mediapath;
    }

    public void setMediapath(String mediapath) {
        this.mediapath = mediapath;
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

    public void setDisplayName(String displayName) {
        this.displayName = displayName;
    }

    public void setGroupId(String groupId) {
        this.groupId = groupId;
    }

    public void setType(String type) {
        this.type = type;
    }
}
