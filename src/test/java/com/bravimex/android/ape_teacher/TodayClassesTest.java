/*
 * Robolectric tests of today's classes on the home tab and of the date helpers that choose them.
 * The first two tests change the start times in server.state and then read the home list, its
 * empty view and, in one case, the plan list. They check that only classes starting today are
 * listed, ordered by start time rather than by their order in the server state, and that a tapped
 * row opens lesson detail. The last test sets a zone behind UTC to show that Tools parses ISO-8601
 * instants to the millisecond and compares days by local date, not UTC date.
 */
package com.bravimex.android.ape_teacher;

import android.content.Intent;
import android.view.View;

import com.bravimex.android.ape_teacher.Activity.AllPlanActivity;
import com.bravimex.android.ape_teacher.Activity.LessionDetailActivity;
import com.bravimex.android.ape_teacher.Activity.MainActivity;
import com.bravimex.android.ape_teacher.lib.LessionTool;
import com.bravimex.android.ape_teacher.lib.Tools;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

import java.time.LocalDate;
import java.time.ZoneId;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;

import stubserver.State;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Today's classes on the home tab; the start-time sort and the date rules it rests on. */
public class TodayClassesTest extends AppTest {

    @Test
    public void homeListsTodaysClassesByStartAndOpensLessonDetail() throws Exception {
        MainActivity home = start(MainActivity.class, login());
        // Both rows are read as text, and the assertions fix the order: the 08:00 class must come
        // first and the 14:00 class second, and the first row must also carry its room and
        // headcount.
        List<String> rows = rows(home, R.id.firstpage_recyclerView, 2);
        assertTrue(rows.get(0), rows.get(0).contains("C大调音阶练习") && rows.get(0).contains("08:00")
                && rows.get(0).contains("101教室 3人"));
        assertTrue(rows.get(1), rows.get(1).contains("水彩画入门") && rows.get(1).contains("14:00"));
        assertEquals(View.GONE, home.findViewById(R.id.empty_view).getVisibility());

        // The loop below empties the queue of activities already started, so the next
        // getNextStartedActivity after the click returns the one the click started.
        ShadowActivity shadow = shadowOf(home);
        while (shadow.getNextStartedActivity() != null) ;
        row(home.findViewById(R.id.firstpage_recyclerView), 0).performClick();
        // The first row is c1 in its class time ct2, and both ids travel as string extras for the
        // detail screen.
        Intent detail = shadow.getNextStartedActivity();
        assertEquals(LessionDetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals("c1", detail.getStringExtra("lessionId"));
        assertEquals("ct2", detail.getStringExtra("classTime"));

        // a later refresh (as the homework tab's) with nothing today empties the list
        for (State.ClassTime t : server.state.classTimes)
            t.time.start = LocalDate.now().plusDays(5).atTime(8, 0).atZone(ZoneId.systemDefault()).toInstant().toString();
        // The new start times are 08:00 local, five days on, so no class is left today in any
        // zone. The list is refreshed on the same home instance, not by recreating it, so this
        // checks that a refresh alone can switch the empty view on.
        LessionTool.get(home).getNewList();
        settle();
        assertEquals(View.VISIBLE, home.findViewById(R.id.empty_view).getVisibility());
    }

    @Test
    public void emptyDayShowsNoClassAndEarlierStartListedLaterComesFirst() throws Exception {
        // nothing today: the empty view tells so
        List<String> starts = new ArrayList<>();
        // Each original start is kept by index so the second half of the test can put them back.
        for (State.ClassTime t : server.state.classTimes) {
            starts.add(t.time.start);
            t.time.start = LocalDate.now().plusDays(5).atTime(8, 0).atZone(ZoneId.systemDefault()).toInstant().toString();
        }
        // The activity is built through a controller, not start(), so it can be paused, stopped
        // and destroyed before home is opened again below.
        ActivityController<MainActivity> empty = Robolectric.buildActivity(MainActivity.class, login()).setup();
        settle();
        assertEquals(View.VISIBLE, empty.get().findViewById(R.id.empty_view).getVisibility());
        assertEquals("今日无课\n", texts(empty.get().findViewById(R.id.empty_view)));
        empty.pause().stop().destroy();

        // ct4 (c2, listed after c1's ct2) now starts at 07:00 today
        for (int i = 0; i < starts.size(); i++) server.state.classTimes.get(i).time.start = starts.get(i);
        // The starts are restored by index, which relies on classTimes keeping its order. ct4 then
        // moves to 07:00 local today, an hour before the 08:00 class that was first.
        server.state.classTime("ct4").time.start = LocalDate.now().atTime(7, 0).atZone(ZoneId.systemDefault()).toInstant().toString();
        MainActivity home = start(MainActivity.class, login());   // leaving home ended the session
        // c2's class now heads the list although its class time comes after ct2 in the state, so
        // the order must follow the start time.
        assertTrue(rows(home, R.id.firstpage_recyclerView, 2).get(0).contains("水彩画入门"));
        AllPlanActivity plan = start(AllPlanActivity.class, new Intent(home, AllPlanActivity.class));
        // The plan screen must put the 07:00 class first as well.
        assertTrue(rows(plan, R.id.allPlan_recyclerView, 2).get(0).contains("水彩画入门"));
    }

    @Test
    public void toolsReadInstantsAndCompareLocalDays() {
        // The default zone is global to the JVM, so it is saved here and restored in finally to
        // keep other tests on their own zone.
        TimeZone saved = TimeZone.getDefault();
        try {
            // New York in December is UTC-5, which puts 23:30 local on the next UTC day.
            // Calendar.getInstance below picks up this zone too.
            TimeZone.setDefault(TimeZone.getTimeZone("America/New_York"));
            assertEquals(1000L, Tools.InstantStringToDate("1970-01-01T00:00:01Z").getTime());
            // Fractional seconds count: 1.500 s after the epoch gives 1500 ms.
            assertEquals(1500L, Tools.InstantStringToDate("1970-01-01T00:00:01.500Z").getTime());
            Date date = new Date(1797000000123L);
            // The round trip must keep the milliseconds (the trailing 123); a format that dropped
            // them would fail this equality.
            assertEquals(date, Tools.InstantStringToDate(Tools.DateToInstant(date)));

            // 23:30 local is already the next day in UTC, but still today here
            Calendar late = Calendar.getInstance();
            // java.util.Calendar months are 0-based (DECEMBER is 11), while the haibin Calendar
            // below takes 12 for December.
            late.set(2026, Calendar.DECEMBER, 17, 23, 30, 0);
            Calendar noon = Calendar.getInstance();
            noon.set(2026, Calendar.DECEMBER, 17, 12, 0, 0);
            // 23:30 EST on the 17th is 04:30Z on the 18th. After the round trip, dateSameDayDate
            // must read both dates in the local zone to still match noon on the 17th.
            Date parsed = Tools.InstantStringToDate(Tools.DateToInstant(late.getTime()));
            assertTrue(Tools.dateSameDayDate(parsed, noon.getTime()));
            noon.add(Calendar.DAY_OF_MONTH, 1);
            assertFalse(Tools.dateSameDayDate(parsed, noon.getTime()));

            com.haibin.calendarview.Calendar day = new com.haibin.calendarview.Calendar();
            day.setYear(2026);
            day.setMonth(12);
            day.setDay(17);
            // calendarEqualDate matches year, 1-based month and day against the local day of the
            // date. Month 11 is then set so the same day must stop matching.
            assertTrue(Tools.calendarEqualDate(day, late.getTime()));
            day.setMonth(11);
            assertFalse(Tools.calendarEqualDate(day, late.getTime()));
        } finally {
            TimeZone.setDefault(saved);
        }
    }
}
