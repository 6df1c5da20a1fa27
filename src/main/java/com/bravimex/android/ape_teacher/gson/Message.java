package com.bravimex.android.ape_teacher.gson;

import com.bravimex.android.ape_teacher.Base.TypeAndPath;

/**
 * Gson model for one received chat message, also posted on EventBus. type is "私信" or "群聊";
 * groupId is "" for private messages; text is "" for media only; mediaFile is null for text only;
 * createTime is the raw instant string.
 */
public class Message {

    private String groupId;
    private String type;
    private String senderId;
    private String senderType;
    private String displayName;
    private String displayAvatorPath;
    private String text;
    private TypeAndPath mediaFile;
    private String createTime;

    public String getGroupId() {
        return groupId;
    }

    public String getType() {
        return type;
    }

    public String getSenderId() {
        return senderId;
    }

    public String getSenderType() {
        return senderType;
    }

    public String getDisplayName() {
        return displayName;
    }

    public String getDisplayAvatorPath() {
        return displayAvatorPath;
    }

    public String getText() {
        return text;
    }

    public TypeAndPath getMediaFile() {
        return mediaFile;
    }

    public String getCreateTime() {
        return createTime;
    }
}
