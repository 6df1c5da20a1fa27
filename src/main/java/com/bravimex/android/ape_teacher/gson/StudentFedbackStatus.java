package com.bravimex.android.ape_teacher.gson;

/**
 * Gson model for a student's status in one class time: 0 not signed in, 1 signed in, 2 feedback sent.
 */
public class StudentFedbackStatus {

    private String studentId;
    private int status;

    public String getStudentId() {
        return studentId;
    }

    public int getStatus() {
        return status;
    }
}
