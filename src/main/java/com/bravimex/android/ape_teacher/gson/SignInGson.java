/*
 * Holds the roll-call request body and has setters only, because the app builds it and serializes
 * it but never reads it.
 */
package com.bravimex.android.ape_teacher.gson;

/**
 * Request body of the roll call: {"classTimeId": "...", "studentIdList": ["...", ...]}.
 */
public class SignInGson {

    private String classTimeId;
    private String[] studentIdList;

    public void setClassTimeId(String classTimeId) {
        this.classTimeId = classTimeId;
    }

    public void setStudentIdList(String[] studentIdList) {
        this.studentIdList = studentIdList;
    }
}
