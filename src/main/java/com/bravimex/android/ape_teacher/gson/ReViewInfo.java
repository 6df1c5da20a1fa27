/*
 * Gson model for one review entry: which class and lesson it belongs to, which review round it is,
 * its creation date string and a checked flag.
 */
package com.bravimex.android.ape_teacher.gson;

import com.bravimex.android.ape_teacher.Base.TimeAndContent;

public class ReViewInfo {

    /**
     * Bound to the JSON key classTime but accessed through getTimeAndContent and
     * setTimeAndContent.
     */
    private TimeAndContent classTime;
    private String classId;
    /**
     * Both indexes default to 0 when the JSON omits them.
     */
    private int classTimeIndex;
    private int reviewIndex; //第几次复习

    public String getCreatedDate() {
        return createdDate;
    }

    public void setCreatedDate(String createdDate) {
        this.createdDate = createdDate;
    }

    private String createdDate;

    public boolean isChecked() {
        return checked;
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
    }

    private boolean checked;

    public String getClassId() {
        return classId;
    }

    public void setClassId(String classId) {
        this.classId = classId;
    }

    public int getClassTimeIndex() {
        return classTimeIndex;
    }

    public void setClassTimeIndex(int classTimeIndex) {
        this.classTimeIndex = classTimeIndex;
    }

    public TimeAndContent getTimeAndContent() {
        return classTime;
    }

    public void setTimeAndContent(TimeAndContent classTime) {
        this.classTime = classTime;
    }

    public int getReviewIndex() {
        return reviewIndex;
    }

    public void setReviewIndex(int reviewIndex) {
        this.reviewIndex = reviewIndex;
    }
}
