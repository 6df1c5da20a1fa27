/*
 * Wraps a list item that is either a LineObject or a ClassWork, with type telling which one it
 * holds.
 */
package com.bravimex.android.ape_teacher.Base;

import com.bravimex.android.ape_teacher.gson.ClassWork;

public class WorkAndLine{
    private ClassWork classWork;
    private LineObject lineObject;
    private int type;

    /**
     * Type 0 marks a LineObject item, and classWork stays null.
     */
    public WorkAndLine(LineObject lineObject) {
        this.lineObject = lineObject;
        this.type = 0;
    }

    /**
     * Type 1 marks a ClassWork item, and lineObject stays null.
     */
    public WorkAndLine(ClassWork classWork) {
        this.classWork = classWork;
        this.type = 1;
    }


    public ClassWork getClassWork() {
        return classWork;
    }

    public void setClassWork(ClassWork classWork) {
        this.classWork = classWork;
    }

    public int getType() {
        return type;
    }

    /**
     * The setters do not change type, so callers must keep it in step with whichever object is
     * set.
     */
    public void setType(int type) {
        this.type = type;
    }

    public LineObject getLineObject() {
        return lineObject;
    }

    public void setLineObject(LineObject lineObject) {
        this.lineObject = lineObject;
    }
}
