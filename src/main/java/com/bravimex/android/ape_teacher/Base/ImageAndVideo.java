package com.bravimex.android.ape_teacher.Base;

/**
 * One picked or received media file: type 0 is an image, 1 a video. The path is a local file
 * path or a server URL; getImageSrc and getVideoSrc both return it.
 */
public class ImageAndVideo {

    private String path;
    private int type;

    public ImageAndVideo(String path, int type) {
        this.path = path;
        this.type = type;
    }

    public String getImageSrc() {
        return path;
    }

    public String getVideoSrc() {
        return path;
    }

    public int getType() {
        return type;
    }
}
