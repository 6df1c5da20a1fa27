/*
 * Shows a calendar of the teacher's lessons above a time-ordered list of the lessons on the
 * selected day. On start, getData fetches the teacher's classes on a worker thread. For each class
 * it asks LessionTool for the time list and marks every lesson's start date on the calendar, then
 * applies the marks on the UI thread. Selecting a date stores it in mCalendar and calls
 * LessionTool.getNewList. getLessionList reacts to each GetLessionEvent on EventBus by rebuilding
 * that day's list from the lessions field. The activity registers with EventBus in initView and
 * unregisters in onDestroy, and tapping a list entry opens LessionDetailActivity.
 */
package com.bravimex.android.ape_teacher.Activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Color;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bravimex.android.ape_teacher.Adapter.TimeLineAdapter;
import com.bravimex.android.ape_teacher.Base.Calendar.activity.BaseActivity;
import com.bravimex.android.ape_teacher.Events.GetLessionEvent;
import com.bravimex.android.ape_teacher.R;
import com.bravimex.android.ape_teacher.Until.MyUntil;
import com.bravimex.android.ape_teacher.gson.ClassRome;
import com.bravimex.android.ape_teacher.gson.ClassTime;
import com.bravimex.android.ape_teacher.gson.Lession;
import com.bravimex.android.ape_teacher.lib.LessionTool;
import com.bravimex.android.ape_teacher.lib.Tools;
import com.bravimex.android.ape_teacher.model.OrderStatus;
import com.bravimex.android.ape_teacher.model.Orientation;
import com.bravimex.android.ape_teacher.model.TimeLineModel;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;
import com.haibin.calendarview.Calendar;
import com.haibin.calendarview.CalendarLayout;
import com.haibin.calendarview.CalendarView;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 概述：所有课程一览界面
 */
public class AllPlanActivity extends BaseActivity implements CalendarView.OnDateSelectedListener, CalendarView.OnYearChangeListener {

    RelativeLayout mRelativeTool;
    TextView mTextCurrentDay;
    TextView mTextMonthDay;
    TextView mTextYear;
    TextView mTextLunar;
    CalendarLayout mCalendarLayout;
    CalendarView mCalendarView;

    /**
     * Year of the current selection, set from today in initView and updated on each date
     * selection.
     */
    private int mYear;
    private RecyclerView recyclerView;
    private TimeLineAdapter adapter;
    private Orientation mOrientation;
    /**
     * Filled by getData on a worker thread and null until then; getLessionList loops over it, so
     * an event arriving earlier throws inside that method's try block and is only logged.
     */
    private List<Lession> lessions;
    /**
     * The date currently selected; getLessionList keeps a copy taken when an event arrives and
     * drops its result if this field has since been replaced.
     */
    private Calendar mCalendar;
    private String studentId;

    /**
     * Calendar marks keyed by each mark's toString(), so marks whose strings match replace one
     * another instead of piling up.
     */
    Map<String, Calendar> map = new HashMap<>();

    @Override
    protected int getLayoutId() {
        return R.layout.activity_view_pager;
    }

    @Override
    protected void initData() {
    }

    @SuppressLint("SetTextI18n")
    @Override
    protected void initView() {
        try{
                // setStatusBarColor exists only from API 21 (Lollipop), so older devices keep the
                // default status bar colour.
                if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
                    getWindow().setStatusBarColor(getResources().getColor(R.color.titleColor));
                //设置状态栏颜色
                }

            // Registration comes before getData starts so that the subscriber is in place before
            // any list refresh is requested.
            EventBus.getDefault().register(this);
            mTextMonthDay = (TextView) findViewById(R.id.tv_month_day);
            mTextYear = (TextView) findViewById(R.id.tv_year);
            mTextLunar = (TextView) findViewById(R.id.tv_lunar);
            mRelativeTool = (RelativeLayout) findViewById(R.id.rl_tool);
            mCalendarView = (CalendarView) findViewById(R.id.calendarView);
            mTextCurrentDay = (TextView) findViewById(R.id.tv_current_day);
            //下方recyclerView
            recyclerView = (RecyclerView) findViewById(R.id.allPlan_recyclerView);

             // getData's UI callback is posted with runOnUiThread from a worker thread, so it runs
             // only after this method has finished, with listeners and mCalendar already set.
             getData();

            // An empty placeholder adapter lets the RecyclerView lay out until getLessionList
            // installs a filled one.
            adapter = new TimeLineAdapter(new ArrayList<TimeLineModel>(), Orientation.VERTICAL, false,
                    new TimeLineAdapter.OnItemClickCallback() {
                        @Override
                        public void onClick(View view, TimeLineModel model) {

                        }

                        @Override
                        public void onLongClick(View view, TimeLineModel model) {
                        }
                    });
            recyclerView.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));

            recyclerView.setHasFixedSize(true);

            recyclerView.setAdapter(adapter);
            mOrientation = Orientation.VERTICAL;
            adapter.notifyDataSetChanged();
            mCalendarLayout = (CalendarLayout) findViewById(R.id.calendarLayout);
            mCalendarView.setOnDateSelectedListener(this);
            mCalendarView.setOnYearChangeListener(this);
            mTextYear.setText(String.valueOf(mCalendarView.getCurYear()));
            mYear = mCalendarView.getCurYear();
            // Seeds mCalendar with the selected date (today at start), so the first list refresh
            // has a day to filter on before any tap.
            mCalendar = mCalendarView.getSelectedCalendar();
            mTextMonthDay.setText(mCalendarView.getCurMonth() + "月" + mCalendarView.getCurDay() + "日");
            mTextLunar.setText("今日");
            mTextCurrentDay.setText(String.valueOf(mCalendarView.getCurDay()));
        }catch (Exception e){
            e.printStackTrace();
        }

    }

    private void getData(){
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    // Blocking GET of the teacher's classes, parsed by Gson into a List<Lession>
                    // through a TypeToken because generic types are erased at runtime.
                    lessions = new Gson().fromJson(MyUntil.get().GetMessage(getString(R.string.apeUrl) + "/api/teacher/classes"), new TypeToken<List<Lession>>(){}.getType());
                    List<ClassTime> timeList;
                    for (Lession lession : lessions){
                        // LessionTool is asked for each lesson's times on this worker thread, one
                        // call per lesson.
                        timeList = LessionTool.get(AllPlanActivity.this).getLessionTimeList(lession.getId());
                        for (ClassTime time : timeList){
                            final Date date = Tools.InstantStringToDate(time.getTime().getStart());
                            // getSchemeCalendar is called twice with the same arguments, once to
                            // build the key string and once for the stored value; a lesson day
                            // that has several times still ends up as one map entry if the strings
                            // match.
                            map.put(getSchemeCalendar(date, Color.RED, "课").toString(),getSchemeCalendar(date, Color.RED, "课"));
                        }
                    }
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // Marks are handed to the calendar only after every lesson has been
                            // processed, then setData starts the list refresh for the selected
                            // day.
                            mCalendarView.setSchemeDate(map);
                            setData(mCalendarView.getSelectedCalendar());
                        }
                    });
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }).start();
    }

    /**
     * Records the chosen day and asks LessionTool for a fresh list; the visible list is rebuilt
     * later, in getLessionList, when the GetLessionEvent arrives.
     */
    private void setData(Calendar calendar){
        try{
            this.mCalendar = calendar;
            LessionTool.get(AllPlanActivity.this).getNewList();
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Builds a calendar mark for the day of the given Date; Date.getYear counts from 1900 and
     * getMonth from 0, so 1900 and 1 are added, while getDate is already the day of the month.
     */
    private Calendar getSchemeCalendar(Date date, int color, String scheme) {
        Calendar calendar = new Calendar();
        calendar.setYear(date.getYear() + 1900);
        calendar.setMonth(date.getMonth() + 1);
        calendar.setDay(date.getDate());
        calendar.setSchemeColor(color);//如果单独标记颜色、则会使用这个颜色
        calendar.setScheme(scheme);
        // Besides the main scheme, an empty scheme and two labelled schemes are attached to every
        // mark.
        calendar.addScheme(new Calendar.Scheme());
        calendar.addScheme(0xFF008800, "假");
        calendar.addScheme(0xFF008800, "节");
        return calendar;
    }

    /**
     * This is delivered on the main thread, but the loop moves to a worker thread. The list is
     * rebuilt from the lessions field, not from the event, for the day selected when the event
     * came; it is shown only if that day is still the selected one.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void getLessionList(final GetLessionEvent event){
        final List<TimeLineModel> lineModelList = new ArrayList<>();
        // The snapshot is taken on the main thread before the worker starts, so every lesson in
        // this rebuild is filtered against one fixed day even if the user taps another date
        // meanwhile.
        final Calendar calendar = mCalendar;
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    List<ClassTime> timeList;
                    Date date;
                    String student;
                    for (Lession lession : lessions){
                        timeList = LessionTool.get(AllPlanActivity.this).getLessionTimeList(lession.getId());
                        for (ClassTime time : timeList){
                            date = Tools.InstantStringToDate(time.getTime().getStart());
                            // Only times whose start falls on the snapshot day are kept.
                            if (Tools.calendarEqualDate(calendar,date)){
                                ClassRome classRome = LessionTool.get(AllPlanActivity.this).getClassRome(time.getClassRoomId());
                                // The label is the student's real name when there is exactly one
                                // student; otherwise it is the count plus "人", e.g. three students
                                // give "3人" and an empty list gives "0人".
                                if (time.getStudentIdList().size() == 1){
                                    student = LessionTool.get(AllPlanActivity.this).getStudentForId(time.getStudentIdList().get(0)).getRealName();
                                }else {
                                    student = time.getStudentIdList().size() + "人";
                                }
                                System.out.println("student = " + student);
                                // 按开始时间插入,保持列表有序
                                if (lineModelList.size() != 0){
                                    for (int i = 0;i < lineModelList.size();i++){
                                        if (lineModelList.get(i).getDate().getTime() > date.getTime()){
                                            // The title holds the classroom name and the student
                                            // label, then the classroom address on a second line;
                                            // the lesson id and this time's id go into the model
                                            // for the click handler.
                                            lineModelList.add(i,new TimeLineModel(classRome.getName() + " " + student + "\n" + classRome.getAddress(), date, time.getContent(), OrderStatus.ACTIVE,lession.getId(),0,time.getId()));
                                            break;
                                        }else if (i == lineModelList.size() - 1){
                                            lineModelList.add(new TimeLineModel(classRome.getName() + " " + student + "\n" + classRome.getAddress(), date, time.getContent(), OrderStatus.ACTIVE,lession.getId(),0,time.getId()));
                                            break;
                                        }
                                    }
                                }else {
                                    lineModelList.add(new TimeLineModel(classRome.getName() + " " + student + "\n" + classRome.getAddress(), date, time.getContent(), OrderStatus.ACTIVE,lession.getId(),0,time.getId()));
                                }
                            }
                        }
                    }
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            try{
                                // The comparison is by reference, so any replacement of mCalendar
                                // after the snapshot discards this result, even if the same day
                                // was selected again.
                                if (calendar != mCalendar) return;
                                System.out.println("lineModelList = " + lineModelList.size());
                                // A new adapter is built per refresh instead of updating the
                                // placeholder, and its click handler opens the lesson detail
                                // screen.
                                adapter = new TimeLineAdapter(lineModelList, Orientation.VERTICAL, false,
                                        new TimeLineAdapter.OnItemClickCallback() {
                                            @Override
                                            public void onClick(View view, TimeLineModel model) {
                                                try{
                                                    Intent intent = new Intent(AllPlanActivity.this,LessionDetailActivity.class);
                                                    // The lesson id, index and class time stored in the
                                                    // model are the extras for LessionDetailActivity.
                                                    intent.putExtra("lessionId",model.getLessionId());
                                                    intent.putExtra("index",model.getIndex());
                                                    intent.putExtra("classTime",model.getClassTime());
                                                    startActivity(intent);
                                                }catch (Exception e){
                                                    e.printStackTrace();
                                                }
                                            }
                                            @Override
                                            public void onLongClick(View view, TimeLineModel model) {

                                            }
                                        });
                                recyclerView.setAdapter(adapter);
                                adapter.notifyDataSetChanged();
                            }catch (Exception e){
                                e.printStackTrace();
                            }
                        }
                    });
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }).start();

    }

    @SuppressLint("InlinedApi")
    @Override
    protected void setStatusBarDarkMode() {
        // The value from getStatusBarLightMode chooses how to darken the status bar: 1 and 2 use
        // device-specific helpers, 3 uses the platform's light-status-bar flag, and any other
        // value leaves the status bar unchanged.
        int lightMode = getStatusBarLightMode();
        if (lightMode == 1) {
            setMIUIStatusBarDarkMode();
        } else if (lightMode == 2) {
            setMeiZuDarkMode(getWindow(), true);
        } else if (lightMode == 3) {
            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        }

    }

    @Override
    public void onYearChange(int year) {
        // On a year change the year number is written into the month-day text view.
        mTextMonthDay.setText(String.valueOf(year));
    }

    @SuppressLint("SetTextI18n")
    @Override
    public void onDateSelected(Calendar calendar, boolean isClick) {
        try{
            // The selection is stored before setData so that the snapshot taken by getLessionList
            // sees the new day.
            this.mCalendar = calendar;
            mTextLunar.setVisibility(View.VISIBLE);
            mTextYear.setVisibility(View.VISIBLE);
            mTextMonthDay.setText(calendar.getMonth() + "月" + calendar.getDay() + "日");
            mTextYear.setText(String.valueOf(calendar.getYear()));
            mTextLunar.setText(calendar.getLunar());
            mYear = calendar.getYear();
            setData(calendar);
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unregistering stops EventBus from delivering events to this destroyed activity.
        EventBus.getDefault().unregister(this);
    }
}
