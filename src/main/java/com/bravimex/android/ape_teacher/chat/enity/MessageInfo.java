package com.bravimex.android.ape_teacher.chat.enity;

/**
 * One chat bubble. Also the EventBus event that the input panel posts for a new outgoing
 * message (content, imageUrl or filepath + voiceTime); the chat screen fills in the rest.
 */
public class MessageInfo {
    private int type;           // 1 收到 (left), 2 发出 (right)
    private int sendState;      // 3 sending, 4 failed, 5 sent
    private String time;        // time label, null = none
    private String header;      // avatar URL, or "system"
    private String senderId;
    private String senderType;
    private String displayName;
    private boolean group;
    private String content;     // text, null when media
    private String imageUrl;    // local path or URL
    private String filepath;    // voice file: local path or URL
    private long voiceTime;     // voice length in milliseconds

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public int getSendState() {
        return sendState;
    }

    public void setSendState(int sendState) {
        this.sendState = sendState;
    }

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public String getHeader() {
        return header;
    }

    public void setHeader(String header) {
        this.header = header;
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

    public String getDisplayName() {
        return displayName;
    }

    public void setDisplayName(String displayName) {
        this.displayName = displayName;
    }

    public boolean isGroup() {
        return group;
    }

    public void setGroup(boolean group) {
        this.group = group;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public String getFilepath() {
        return filepath;
    }

    public void setFilepath(String filepath) {
        this.filepath = filepath;
    }

    public long getVoiceTime() {
        return voiceTime;
    }

    public void setVoiceTime(long voiceTime) {
        this.voiceTime = voiceTime;
    }
}
