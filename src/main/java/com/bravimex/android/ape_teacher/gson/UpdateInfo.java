package com.bravimex.android.ape_teacher.gson;

/**
 * Gson model for a newer app version: version name, intro text and the raw createDate instant string.
 */
public class UpdateInfo {

    private String version;
    private String intro;
    private String createDate;

    public String getVersion() {
        return version;
    }

    public String getIntro() {
        return intro;
    }

    public String getCreateDate() {
        return createDate;
    }
}
