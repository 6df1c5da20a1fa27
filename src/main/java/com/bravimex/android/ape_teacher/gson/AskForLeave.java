package com.bravimex.android.ape_teacher.gson;

/**
 * Gson model for one leave request. access: 0 pending, 1 approved, 2 refused. createTime is the raw
 * instant string.
 */
public class AskForLeave {

    private String id;
    private String studentName;
    private String createTime;
    private String reason;
    private int access;

    public String getId() {
        return id;
    }

    public String getStudentName() {
        return studentName;
    }

    public String getCreateTime() {
        return createTime;
    }

    public String getReason() {
        return reason;
    }

    public int getAccess() {
        return access;
    }
}
