/*
 * Holds the display data for one lesson entry: start and end times, text content, an index, a name
 * and a student name. Every field is set and read back directly, with no checks, so any field may
 * be null or zero until set.
 */
package com.bravimex.android.ape_teacher.Base;

import java.util.Date;

public class LessionFebBase {
    private Date lessionStart;
    private Date lessionEnd;
    /**
     * The field is capitalised, so inside setContext the parameter context and the field Context
     * are distinct names, and no this. prefix is needed.
     */
    private String Context;
    private int index;
    private String name;
    private String studentName;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getStudentName() {
        return studentName;
    }

    public void setStudentName(String studentName) {
        this.studentName = studentName;
    }


    public Date getLessionStart() {
        return lessionStart;
    }

    /**
     * The Date reference is stored as given, not copied, so changing that Date object later also
     * changes what getLessionStart returns.
     */
    public void setLessionStart(Date lessionStart) {
        this.lessionStart = lessionStart;
    }

    public Date getLessionEnd() {
        return lessionEnd;
    }

    public void setLessionEnd(Date lessionEnd) {
        this.lessionEnd = lessionEnd;
    }

    public String getContext() {
        return Context;
    }

    public void setContext(String context) {
        Context = context;
    }

    public int getIndex() {
        return index;
    }

    public void setIndex(int index) {
        this.index = index;
    }
}
