package com.bravimex.android.ape_teacher.chat.ui;

import java.util.Date;

/**
 * Remembers the time of the last message that got a time label in the open chat.
 */
public class ChatTime {
    private static Date lastTime;

    public static synchronized void reCreate(Date date) {
        lastTime = date;
    }

    // 与上一个标签相隔超过一分钟（或还没有标签）时显示，并记下这个时间
    public static synchronized boolean needShow(Date date) {
        if (lastTime == null || date.getTime() - lastTime.getTime() > 1000 * 60) {
            lastTime = date;
            return true;
        }
        return false;
    }
}
