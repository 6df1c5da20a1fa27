package com.bravimex.android.ape_teacher.gson;

/**
 * Gson model for the display name and avatar URL of any id: user, teacher, organisation or group.
 */
public class AllTypeInfo {

    private String displayName;
    private String avatorUrl;

    public String getDisplayName() {
        return displayName;
    }

    public String getAvatorUrl() {
        return avatorUrl;
    }
}
