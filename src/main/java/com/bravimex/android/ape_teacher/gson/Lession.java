package com.bravimex.android.ape_teacher.gson;

/**
 * Gson model for one class (课程) of the teacher: id, name and cover image path.
 */
public class Lession {

    private String id;
    private String name;
    private String imagePath;

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getImagePath() {
        return imagePath;
    }
}
