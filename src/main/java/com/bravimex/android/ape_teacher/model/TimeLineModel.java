package com.bravimex.android.ape_teacher.model;

import java.util.Date;

/**
 * One row of the timeline: place text, start date, class content and status, plus the lesson id,
 * lesson index and class time id handed to the detail screen.
 */
public class TimeLineModel {

    private String mplace;
    private Date date;
    private String content;
    private OrderStatus status;
    private String lessionId;
    private int index;
    private String classTime;

    public TimeLineModel(String mplace, Date date, String content, OrderStatus status, String lessionId, int index, String classTime) {
        this.mplace = mplace;
        this.date = date;
        this.content = content;
        this.status = status;
        this.lessionId = lessionId;
        this.index = index;
        this.classTime = classTime;
    }

    public String getMplace() {
        return mplace;
    }

    public Date getDate() {
        return date;
    }

    public String getContent() {
        return content;
    }

    public OrderStatus getStatus() {
        return status;
    }

    public String getLessionId() {
        return lessionId;
    }

    public int getIndex() {
        return index;
    }

    public String getClassTime() {
        return classTime;
    }
}
