/*
 * Holds a class-time ID together with an integer time difference, stored and returned unchanged
 * through plain getters and setters.
 */
package com.bravimex.android.ape_teacher.Base;

//已签到的课程
public class AlreadyInClass {
    //课节ID
    private String classId;
    //时间差
    private int timeCount;

    public String getClassId() {
        return classId;
    }

    public void setClassId(String classId) {
        this.classId = classId;
    }

    public int getTimeCount() {
        return timeCount;
    }

    public void setTimeCount(int timeCount) {
        this.timeCount = timeCount;
    }
}
