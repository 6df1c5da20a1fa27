package com.bravimex.android.ape_teacher.Base;

import com.bravimex.android.ape_teacher.gson.ClassTime;

/**
 * Gson model of a class time's {time: {start, end}, content}, the same shape as in ClassTime. No
 * member is read yet.
 */
public class TimeAndContent {

    private ClassTime.Time time;
    private String content;
}
