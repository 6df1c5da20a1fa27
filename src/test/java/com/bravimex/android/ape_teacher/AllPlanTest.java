/*
 * Logs in and opens the all-plans screen from the home screen, then checks the calendar marks, the
 * rows shown for chosen days and the detail screen a row opens. Finally it answers the classes
 * request with an empty body and checks that a new screen lists nothing.
 */
package com.bravimex.android.ape_teacher;

import android.content.Intent;

import com.bravimex.android.ape_teacher.Activity.AllPlanActivity;
import com.bravimex.android.ape_teacher.Activity.LessionDetailActivity;
import com.bravimex.android.ape_teacher.Activity.MainActivity;
import com.haibin.calendarview.CalendarView;

import org.junit.Test;

import java.time.LocalDate;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** All plans — the calendar marks class days, a chosen day lists its classes, a tap opens the detail. */
public class AllPlanTest extends AppTest {

    @Test
    public void calendarMarksClassDaysAndChosenDayListsItsClasses() throws Exception {
        MainActivity home = start(MainActivity.class, login());
        home.findViewById(R.id.firstpage_showAllText).performClick();
        // nextStartedActivity takes the Intent the home click fired, so the screen starts the way
        // the app started it.
        AllPlanActivity plan = start(AllPlanActivity.class, nextStartedActivity(AllPlanActivity.class));

        // today: ct2 and ct4; the seed's class days (-2, 0, +1, +3) of this month are marked
        assertEquals(2, rows(plan, R.id.allPlan_recyclerView, 2).size());
        LocalDate today = LocalDate.now();
        StringBuilder marks = new StringBuilder();
        // Only offsets still inside today's month are expected as marks. On the 30th of a 30-day
        // month only -2 and 0 remain, giving 28日 and 30日.
        for (int offset : new int[]{-2, 0, 1, 3}) {
            LocalDate day = today.plusDays(offset);
            if (day.getMonth() != today.getMonth()) continue;
            marks.append(marks.length() > 0 ? ", " : "本月标记: ").append(day.getDayOfMonth()).append("日 课");
        }
        CalendarView calendar = plan.findViewById(R.id.calendarView);
        // The trailing newline means the marks text has to end right there, so any extra mark
        // fails the check.
        waitFor(() -> texts(calendar).contains(marks + "\n"));

        // a day without classes lists nothing; day +3 lists ct3 only
        LocalDate free = today.plusDays(2);
        calendar.scrollToCalendar(free.getYear(), free.getMonthValue(), free.getDayOfMonth());
        // rows waits until the list holds the given count, so this call checks that the free day
        // lists no rows.
        rows(plan, R.id.allPlan_recyclerView, 0);
        LocalDate third = today.plusDays(3);
        calendar.scrollToCalendar(third.getYear(), third.getMonthValue(), third.getDayOfMonth());
        List<String> rows = rows(plan, R.id.allPlan_recyclerView, 1);
        assertTrue(rows.get(0), rows.get(0).contains("简单乐曲演奏") && rows.get(0).contains("08:00"));
        assertTrue(texts(plan.findViewById(R.id.tv_month_day)).contains(third.getMonthValue() + "月" + third.getDayOfMonth() + "日"));

        row(plan.findViewById(R.id.allPlan_recyclerView), 0).performClick();
        Intent detail = shadowOf(plan).getNextStartedActivity();
        assertEquals(LessionDetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals("c1", detail.getStringExtra("lessionId"));
        assertEquals("ct3", detail.getStringExtra("classTime"));

        // an empty reply for the classes marks and lists nothing
        answer("/api/teacher/classes", "");
        AllPlanActivity empty = start(AllPlanActivity.class, new Intent(home, AllPlanActivity.class));
        settle();
        assertEquals(0, rows(empty, R.id.allPlan_recyclerView, 0).size());
    }
}
