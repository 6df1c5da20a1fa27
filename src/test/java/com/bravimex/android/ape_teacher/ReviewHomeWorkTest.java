/*
 * Robolectric tests for the homework review path. It runs from the lesson list on the home screen,
 * to class times with counts, to each student's status, to one answer with its media, and then to
 * a reply sent to the test server held in `server`. Each screen is started from the intent the
 * previous one started, taken with `nextStartedActivity`, so the extras passed along are real. The
 * second test adds three ct2 records to the server state before loading. It checks that the
 * grouped counts hold after a pull-to-refresh and that an empty class-time reply lists no student.
 */
package com.bravimex.android.ape_teacher;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.widget.SwipeRefreshLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.bravimex.android.ape_teacher.Activity.HomeWorkDetailActivity;
import com.bravimex.android.ape_teacher.Activity.LessionHomeWorkActivity;
import com.bravimex.android.ape_teacher.Activity.LessionHomeWorkDetailActivity;
import com.bravimex.android.ape_teacher.Activity.MainActivity;
import com.jude.easyrecyclerview.EasyRecyclerView;
import com.previewlibrary.GPreviewActivity;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.lang.reflect.Field;

import stubserver.State;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Review homework: lessons → class times with counts → students' status → one answer → reply. */
public class ReviewHomeWorkTest extends AppTest {

    @Test
    public void reviewAnswerWithImageAndReply() throws Exception {
        // The login intent starts the home screen, whose homework tab lists the lessons from the
        // server.
        Activity home = start(MainActivity.class, login());
        EasyRecyclerView lessons = home.findViewById(R.id.homework_recyclerView);
        waitFor(() -> row(lessons, 1) != null);
        assertTrue(texts(row(lessons, 0)).contains("钢琴基础班"));
        row(lessons, 0).performClick();
        Intent intent = nextStartedActivity(LessionHomeWorkActivity.class);
        assertEquals("c1", intent.getStringExtra("lessionId"));

        Activity times = start(LessionHomeWorkActivity.class, intent);
        EasyRecyclerView timeList = times.findViewById(R.id.only_recyclerView);
        waitFor(() -> row(timeList, 0) != null);
        // Class time 1 shows one answer to review, two finished students and one unfinished
        // student.
        assertEquals("第1节课\n1个需批复\n2人\n1人\n", counts(row(timeList, 0)));
        row(timeList, 0).performClick();

        Activity students = start(LessionHomeWorkDetailActivity.class, nextStartedActivity(LessionHomeWorkDetailActivity.class));
        assertTrue(texts(students.getWindow().getDecorView()).contains("钢琴基础班第1次作业"));
        EasyRecyclerView studentList = students.findViewById(R.id.only_recyclerView);
        waitFor(() -> row(studentList, 2) != null);
        // finished without a reply first, then unfinished, then replied
        assertEquals("张小明\n已完成\n未反馈\n", texts(row(studentList, 0)));
        assertEquals("王小红\n未完成\n未反馈\n", texts(row(studentList, 1)));
        assertEquals("刘小刚\n已完成\n已反馈\n", texts(row(studentList, 2)));
        row(studentList, 0).performClick();

        Activity answer = start(HomeWorkDetailActivity.class, nextStartedActivity(HomeWorkDetailActivity.class));
        String shown = texts(answer.getWindow().getDecorView());
        assertTrue(shown, shown.contains("张小明") && shown.contains("把课上的五线谱抄写一遍，拍照上传") && shown.contains("抄写好了"));
        EasyRecyclerView media = answer.findViewById(R.id.homework_detail_recyclerView);
        // The answer's image loads asynchronously, so the test waits until the image view has a
        // drawable.
        waitFor(() -> ((ImageView) row(media, 0).findViewById(R.id.only_image_sd_view)).getDrawable() != null);
        assertEquals(1, media.getRecyclerView().getAdapter().getItemCount());
        row(media, 0).performClick();
        Activity viewer = start(GPreviewActivity.class, nextStartedActivity(GPreviewActivity.class));
        // The viewer shows position 1 of 1 for the single image.
        assertEquals("1/1", texts(viewer.getWindow().getDecorView()).trim());

        type(answer, R.id.homework_detail_reply, "很好，继续保持");
        answer.findViewById(R.id.homework_detail_submitButton).performClick();
        // A successful reply shows 反馈成功 as a dialog title, and the server stores the text on the
        // first homework record.
        waitFor(() -> "反馈成功".equals(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString()));
        State.HomeWork hw1 = server.state.homework.get(0);
        assertEquals("很好，继续保持", hw1.reply);
        assertTrue(hw1.haveReply);
    }

    @Test
    public void classTimesGroupedWithCountsThatSurviveRefreshAndUnansweredOpens() throws Exception {
        login();
        // s1 finished and s2 and s3 did not, so class time 2 counts one answer to review, one
        // finished student and two unfinished students.
        add("hw-a", "s1", true);
        add("hw-b", "s2", false);
        add("hw-c", "s3", false);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), LessionHomeWorkActivity.class)
                .putExtra("lessionId", "c1").putExtra("lessionName", "钢琴基础班");
        Activity times = start(LessionHomeWorkActivity.class, intent);
        EasyRecyclerView list = times.findViewById(R.id.only_recyclerView);
        waitFor(() -> row(list, 1) != null);
        String before = counts(row(list, 0)) + counts(row(list, 1));
        assertEquals("第1节课\n1个需批复\n2人\n1人\n第2节课\n1个需批复\n1人\n2人\n", before);
        assertEquals(2, list.getRecyclerView().getAdapter().getItemCount());

        // The refresh listener is private in `SwipeRefreshLayout`, so it is read by reflection and
        // called as a pull gesture would call it. The swipe layout is the first child of the
        // `EasyRecyclerView`.
        Field pull = SwipeRefreshLayout.class.getDeclaredField("mListener");
        pull.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) pull.get(list.getChildAt(0))).onRefresh();
        waitFor(() -> list.getRecyclerView().getAdapter().getItemCount() == 2 && row(list, 1) != null);
        // The counts after the refresh must equal those before, so reloading must not add to the
        // earlier totals.
        assertEquals(before, counts(row(list, 0)) + counts(row(list, 1)));

        row(list, 1).performClick();
        Activity students = start(LessionHomeWorkDetailActivity.class, nextStartedActivity(LessionHomeWorkDetailActivity.class));
        assertTrue(texts(students.getWindow().getDecorView()).contains("钢琴基础班第2次作业"));
        EasyRecyclerView studentList = students.findViewById(R.id.only_recyclerView);
        waitFor(() -> row(studentList, 1) != null);
        // 王小红 (s2) has not finished. Her answer screen shows the question 练习左手 and lists no media.
        assertEquals("王小红\n未完成\n未反馈\n", texts(row(studentList, 1)));
        row(studentList, 1).performClick();
        Activity answer = start(HomeWorkDetailActivity.class, nextStartedActivity(HomeWorkDetailActivity.class));
        assertTrue(texts(answer.getWindow().getDecorView()).contains("练习左手"));
        assertEquals(0, ((EasyRecyclerView) answer.findViewById(R.id.homework_detail_recyclerView))
                .getRecyclerView().getAdapter().getItemCount());

        // an empty reply for the class time's records lists no student
        answer("/api/homework/classTime/", "");
        // The student list is opened again with the same intent while the empty answer is in
        // place.
        Activity none = start(LessionHomeWorkDetailActivity.class, students.getIntent());
        settle();
        assertEquals(0, rows(none, R.id.only_recyclerView, 0).size());
    }

    /** A homework record of the second class time (ct2) on the server. */
    private void add(String id, String student, boolean finished) {
        // The student's name comes from the server's student record. Only a finished record gets
        // an answer text.
        State.HomeWork h = new State.HomeWork();
        h.id = id;
        h.classId = "c1";
        h.classTimeId = "ct2";
        h.studentId = student;
        h.studentName = server.state.student(student).realName;
        h.title = "音阶";
        h.question = "练习左手";
        h.haveFinish = finished;
        if (finished) h.answer = "练好了";
        server.state.homework.add(h);
    }

    /** The texts of a class-time row: index, need-reply, finished and unfinished counts. */
    private static String counts(android.view.View row) {
        // The four texts are joined in a fixed order, each followed by a newline: index,
        // to-review, finished and unfinished.
        StringBuilder b = new StringBuilder();
        for (int id : new int[]{R.id.lession_index, R.id.lession_need_reply, R.id.lession_finsh_text, R.id.lession_nofinsh_text})
            b.append(((TextView) row.findViewById(id)).getText()).append('\n');
        return b.toString();
    }
}
