/*
 * Gson fills these fields by name from a class time's JSON; the nested Time keeps start and end as
 * unparsed strings, and studentIdList holds that session's student ids.
 */
package com.bravimex.android.ape_teacher.gson;

import java.util.List;

/**
 * Gson model for one lesson session. time.start and time.end are raw instant strings.
 */
public class ClassTime {

    private String id;
    /**
     * Gson leaves this null when the JSON has no time object, so check it before calling getStart.
     */
    private Time time;
    private String content;
    private String classRoomId;
    private List<String> studentIdList;

    public String getId() {
        return id;
    }

    public Time getTime() {
        return time;
    }

    public String getContent() {
        return content;
    }

    public String getClassRoomId() {
        return classRoomId;
    }

    public List<String> getStudentIdList() {
        return studentIdList;
    }

    /**
     * 上课时间段 {start, end}
     */
    public static class Time {

        private String start;
        private String end;

        public String getStart() {
            return start;
        }

        public String getEnd() {
            return end;
        }
    }
}
