/*
 * Tracks homework counts for one lesson, keyed by class ID, class-time ID, lesson index and
 * homework ID. Each of the four counters starts at zero and can either be raised one step at a
 * time through the add methods or overwritten through its setter. No relation between the counters
 * is enforced.
 */
package com.bravimex.android.ape_teacher.Base;

public class HomeWorkLession {
    //课程ID
    private String classId;
    //课节ID
    private String classTimeId;
    //第几课（帧）
    private int index;
    //需要回复的作业
    private int needFinish = 0;
    //已回复的作业
    private int finished = 0;
    //应该回复的作业
    private int shouldFinish = 0;
    //需要批改的作业
    private int needReply = 0;

    private String homeworkId;

    public int getFinished() {
        return finished;
    }

    public void setFinished(int finished) {
        this.finished = finished;
    }

    public String getClassId() {
        return classId;
    }

    public void setClassId(String classId) {
        this.classId = classId;
    }

    public int getIndex() {
        return index;
    }

    public void setIndex(int index) {
        this.index = index;
    }

    public int getNeedFinish() {
        return needFinish;
    }

    public void setNeedFinish(int needFinish) {
        this.needFinish = needFinish;
    }

    public int getShouldFinish() {
        return shouldFinish;
    }

    public void setShouldFinish(int shouldFinish) {
        this.shouldFinish = shouldFinish;
    }

    public int getNeedReply() {
        return needReply;
    }

    public void setNeedReply(int needReply) {
        this.needReply = needReply;
    }

    /**
     * Each add method raises its counter by exactly one with no upper bound. For example, three
     * calls on a fresh object make getFinished() return 3, unless setFinished has overwritten it
     * since.
     */
    public void addFinished(){
        finished++;
    }
    public void addNeedReply(){
        needReply++;
    }
    /**
     * Increments needFinish, the counter read by getNeedFinish, despite the slightly different
     * method name.
     */
    public void addNeedFinished(){
        needFinish++;
    }
    public void addShouldFinish(){
        shouldFinish++;
    }

    public String getClassTimeId() {
        return classTimeId;
    }

    public void setClassTimeId(String classTimeId) {
        this.classTimeId = classTimeId;
    }

    public String getHomeworkId() {
        return homeworkId;
    }

    public void setHomeworkId(String homeworkId) {
        this.homeworkId = homeworkId;
    }
}
