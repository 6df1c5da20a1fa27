/*
 * The library draws its own month pages with marks inside the day cells; this stub instead wraps
 * the platform picker and lists the marks as a text line beneath it.
 */
package com.haibin.calendarview;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Stand-in for CalendarView (haibin): the platform date picker plus a line telling the marks
 * ("schemes") of the selected day and of its month. Months are 1-based.
 */
public class CalendarView extends LinearLayout {

    public interface OnDateSelectedListener {
        void onDateSelected(Calendar calendar, boolean isClick);
    }

    public interface OnYearChangeListener {
        void onYearChange(int year);
    }

    private final android.widget.CalendarView mPicker;
    private final TextView mMarkText;
    private Map<String, Calendar> mSchemes = new HashMap<>();
    private int mYear, mMonth, mDay;
    private boolean mSetting;
    private OnDateSelectedListener mDateListener;
    private OnYearChangeListener mYearListener;

    public CalendarView(Context context) {
        this(context, null);
    }

    public CalendarView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        mYear = getCurYear();
        mMonth = getCurMonth();
        mDay = getCurDay();
        mPicker = new android.widget.CalendarView(context);
        addView(mPicker, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        mMarkText = new TextView(context);
        int pad = (int) (8 * context.getResources().getDisplayMetrics().density);
        mMarkText.setPadding(pad, pad, pad, pad);
        addView(mMarkText, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        mPicker.setOnDateChangeListener(new android.widget.CalendarView.OnDateChangeListener() {
            @Override
            public void onSelectedDayChange(android.widget.CalendarView view, int year, int month, int dayOfMonth) {
                if (!mSetting) select(year, month + 1, dayOfMonth);
            }
        });
        showMarks();
    }

    public int getCurYear() {
        return java.util.Calendar.getInstance().get(java.util.Calendar.YEAR);
    }

    public int getCurMonth() {
        return java.util.Calendar.getInstance().get(java.util.Calendar.MONTH) + 1;
    }

    public int getCurDay() {
        return java.util.Calendar.getInstance().get(java.util.Calendar.DAY_OF_MONTH);
    }

    /** The selected day; the marked Calendar when the day has a mark. */
    public Calendar getSelectedCalendar() {
        Calendar c = day(mYear, mMonth, mDay);
        Calendar marked = mSchemes.get(c.toString());
        return marked != null ? marked : c;
    }

    /** Marks keyed by Calendar.toString(). */
    public void setSchemeDate(Map<String, Calendar> map) {
        mSchemes = new HashMap<>(map);
        showMarks();
    }

    public void setOnDateSelectedListener(OnDateSelectedListener listener) {
        mDateListener = listener;
    }

    public void setOnYearChangeListener(OnYearChangeListener listener) {
        mYearListener = listener;
    }

    /** Selects a day (month 1-based) as a tap on it would. */
    public void scrollToCalendar(int year, int month, int day) {
        java.util.Calendar c = java.util.Calendar.getInstance();
        c.set(year, month - 1, day, 12, 0, 0);
        mSetting = true;
        mPicker.setDate(c.getTimeInMillis(), false, true);
        mSetting = false;
        select(year, month, day);
    }

    private void select(int year, int month, int day) {
        boolean yearChanged = year != mYear;
        mYear = year;
        mMonth = month;
        mDay = day;
        showMarks();
        if (yearChanged && mYearListener != null) mYearListener.onYearChange(year);
        if (mDateListener != null) mDateListener.onDateSelected(getSelectedCalendar(), true);
    }

    private static Calendar day(int year, int month, int day) {
        Calendar c = new Calendar();
        c.setYear(year);
        c.setMonth(month);
        c.setDay(day);
        return c;
    }

    // e.g. "12月17日: 课" and "本月标记: 17日 课, 20日 课"
    private void showMarks() {
        Calendar selected = mSchemes.get(day(mYear, mMonth, mDay).toString());
        StringBuilder sb = new StringBuilder(mMonth + "月" + mDay + "日: ");
        sb.append(selected != null ? selected.getScheme() : "无标记");
        List<String> keys = new ArrayList<>(mSchemes.keySet());
        Collections.sort(keys);
        String prefix = String.format(Locale.US, "%04d%02d", mYear, mMonth);
        StringBuilder month = new StringBuilder();
        for (String key : keys) {
            if (!key.startsWith(prefix)) continue;
            Calendar c = mSchemes.get(key);
            if (month.length() > 0) month.append(", ");
            month.append(c.getDay()).append("日 ").append(c.getScheme());
        }
        sb.append('\n').append(month.length() > 0 ? "本月标记: " + month : "本月无标记");
        mMarkText.setText(sb);
        mMarkText.setTextColor(selected != null && selected.getSchemeColor() != 0 ? selected.getSchemeColor() : Color.DKGRAY);
    }
}
