package com.bravimex.android.ape_teacher.gson;

/**
 * Gson model for one student. ownerId is the parent's user id.
 */
public class GetStudent {

    private String id;
    private String realName;
    private String ownerId;

    public String getId() {
        return id;
    }

    public String getRealName() {
        return realName;
    }

    public String getOwnerId() {
        return ownerId;
    }
}
