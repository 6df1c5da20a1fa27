package com.bravimex.android.ape_teacher.Base;

/**
 * Gson model of a media file {type, path}: type "image", otherwise video or audio.
 */
public class TypeAndPath {

    private String type;
    private String path;

    public String getType() {
        return type;
    }

    public String getPath() {
        return path;
    }
}
