/*
 * Walks the drawer's leave approval in one test. The drawer item starts lesson choice for a
 * result, and the chosen lesson's result is handed back to home, which opens the request list.
 * Each request opens a detail screen with agree and refuse buttons. A third request is added to
 * the server before login so the list has one to refuse, and the server's Leave objects are
 * checked in place after each decision. decide opens one row's detail and taps a button.
 */
package com.bravimex.android.ape_teacher;

import android.app.Activity;
import android.content.Intent;
import android.support.design.widget.NavigationView;
import android.view.Menu;

import com.bravimex.android.ape_teacher.Activity.AccessAFLActivity;
import com.bravimex.android.ape_teacher.Activity.ApprovalAFLActivity;
import com.bravimex.android.ape_teacher.Activity.ChooseLessionActivity;
import com.bravimex.android.ape_teacher.Activity.MainActivity;
import com.jude.easyrecyclerview.EasyRecyclerView;

import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

import stubserver.State;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The drawer's leave approval: choose the lesson, open a request, agree (access 1) or refuse (access 2). */
public class LeaveTest extends AppTest {

    @Test
    public void approveAndRefuseLeaveFromDrawer() throws Exception {
        // It uses the same class c1 as the seeded requests, so it appears in that lesson's list,
        // and its reason is what the refusal below looks for.
        State.Leave other = new State.Leave();
        other.id = "l3";
        other.classId = "c1";
        other.studentId = "s3";
        other.studentName = "刘小刚";
        other.createTime = "2026-12-01T01:00:00Z";
        other.reason = "去医院复查";
        server.state.askLeave.add(other);
        Activity home = start(MainActivity.class, login());
        Menu menu = ((NavigationView) home.findViewById(R.id.leftView)).getMenu();
        assertEquals("请假审批", menu.findItem(R.id.nav_ASK_FOR_LEAVE).getTitle().toString());
        menu.performIdentifierAction(R.id.nav_ASK_FOR_LEAVE, 0);
        // Home may start other activities for a result first, so started requests are skipped
        // until the lesson chooser's appears.
        ShadowActivity.IntentForResult asked;
        do asked = shadowOf(home).getNextStartedActivityForResult();
        while (!asked.intent.getComponent().getClassName().equals(ChooseLessionActivity.class.getName()));

        Activity choose = start(ChooseLessionActivity.class, asked.intent);
        EasyRecyclerView lessons = choose.findViewById(R.id.only_recyclerView);
        // Waiting for row 1 means two lessons have loaded; row 0 is the one chosen.
        waitFor(() -> row(lessons, 1) != null);
        assertTrue(texts(row(lessons, 0)).contains("钢琴基础班"));
        row(lessons, 0).performClick();
        assertTrue(choose.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(choose).getResultCode());
        // The chooser's own result intent is replayed to home under the original request, as the
        // framework would deliver it.
        shadowOf(home).receiveResult(asked.intent, Activity.RESULT_OK, shadowOf(choose).getResultIntent());
        Intent approval = shadowOf(home).getNextStartedActivity();
        assertEquals(ApprovalAFLActivity.class.getName(), approval.getComponent().getClassName());

        Activity list = start(ApprovalAFLActivity.class, approval);
        EasyRecyclerView requests = list.findViewById(R.id.only_recyclerView);
        // Waiting for row 2 means all three requests have loaded. Each row's text begins with the
        // student name and then the status.
        waitFor(() -> row(requests, 2) != null);
        assertTrue(texts(row(requests, 0)).startsWith("王小红\n未审批\n"));
        assertTrue(texts(row(requests, 1)).startsWith("张小明\n通过\n"));

        decide(list, requests, 0, R.id.afl_detail_agreeButton, "感冒发烧，请假一天");
        waitFor(() -> "审批成功".equals(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString()));
        // Agreeing with row 0 sets access 1 on the server's first request.
        assertEquals(1, server.state.askLeave.get(0).access);

        decide(list, requests, 2, R.id.afl_detail_noagreeButton, "去医院复查");
        // Refusing row 2 sets access 2 on the object added above, so the server keeps that same
        // instance. The first request stays at 1.
        waitFor(() -> other.access == 2);
        assertEquals(1, server.state.askLeave.get(0).access);
    }

    /** Opens the request in that row, checks its reason and taps agree or refuse. */
    private static void decide(Activity list, EasyRecyclerView requests, int position, int button, String reason) {
        // Clicking the row starts the detail screen. The test starts it from that intent and
        // checks the reason text before tapping a button.
        row(requests, position).performClick();
        Activity access = start(AccessAFLActivity.class, shadowOf(list).getNextStartedActivity());
        assertTrue(texts(access.getWindow().getDecorView()).contains(reason));
        access.findViewById(button).performClick();
    }
}
