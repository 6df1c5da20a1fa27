package com.bravimex.android.ape_teacher.gson;

/**
 * Gson model for a classroom (教室): name and address.
 */
public class ClassRome {

    private String name;
    private String address;

    public String getName() {
        return name;
    }

    public String getAddress() {
        return address;
    }
}
