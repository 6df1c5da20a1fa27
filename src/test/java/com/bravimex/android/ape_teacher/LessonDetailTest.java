/*
 * Tests the lesson detail screen and the roll call it leads to. The detail is started the way the
 * home list starts it, and it must show the loaded class time's fields, image and students. Its
 * action menu's three items open sign-in, homework and feedback, each with the lesson id, the
 * class time id and the loaded index. Roll call lists only the students whose status on the class
 * time is 0 and submits the tapped ones. intent builds a start intent from key and value pairs.
 */
package com.bravimex.android.ape_teacher;

import android.app.AlertDialog;
import android.content.Intent;
import android.widget.ImageView;

import com.bravimex.android.ape_teacher.Activity.LessionDetailActivity;
import com.bravimex.android.ape_teacher.Activity.PostFedBackActivity;
import com.bravimex.android.ape_teacher.Activity.PostHomeWorkActivity;
import com.bravimex.android.ape_teacher.Activity.SignInActivity;
import com.bravimex.android.ape_teacher.lib.Tools;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Lesson detail and its three actions; roll call (lists only the students with status 0). */
public class LessonDetailTest extends AppTest {

    /**
     * extras must come in key, value pairs because i steps by two, so ("a","b","c","d") puts a=b
     * and c=d.
     */
    private Intent intent(Class<?> type, String... extras) {
        Intent intent = new Intent(org.robolectric.RuntimeEnvironment.getApplication(), type);
        for (int i = 0; i < extras.length; i += 2) intent.putExtra(extras[i], extras[i + 1]);
        return intent;
    }

    @Test
    public void detailShowsTheClassTimeAndItsActionsOpenTheirScreens() throws Exception {
        login();
        // as the home list starts it: index 0, the class time's id under "classTime"
        Intent start = intent(LessionDetailActivity.class, "lessionId", "c1", "classTime", "ct2").putExtra("index", 0);
        LessionDetailActivity detail = start(LessionDetailActivity.class, start);
        // The content text arriving is the sign the class time has loaded; the expected strings
        // end in a newline, as texts returns them.
        waitFor(() -> texts(detail.findViewById(R.id.lession_detail_content)).equals("C大调音阶练习\n"));
        // Expected times are built with the app's own formatting from the server's start instant,
        // so only the clock part is fixed: 08:00 start and 09:30 end on the same day.
        String start8 = Tools.DateToLessionType(Tools.InstantStringToDate(server.state.classTime("ct2").time.start));
        assertTrue(start8.endsWith(" 08:00"));
        assertEquals("钢琴基础班\n", texts(detail.findViewById(R.id.title_name)));
        assertEquals(start8 + "\n", texts(detail.findViewById(R.id.lession_detail_startTime)));
        assertEquals(start8.replace("08:00", "09:30") + "\n", texts(detail.findViewById(R.id.lession_detail_endTime)));
        assertEquals("101教室\n文化路12号一楼\n", texts(detail.findViewById(R.id.lession_detail_classRome)));
        // The index comes from the loaded class time, not the 0 passed in the intent, which is why
        // the actions below carry 2.
        assertEquals("第2节课\n", texts(detail.findViewById(R.id.lession_detail_index)));
        assertEquals("张小明 王小红 刘小刚 \n", texts(detail.findViewById(R.id.lession_detail_studentCount)));
        waitFor(() -> ((ImageView) detail.findViewById(R.id.lession_detail_lessionImg)).getDrawable() != null);

        // the actions work before the class time has loaded
        synchronized (server) {
            // While this block holds the server's monitor, any server code that synchronizes on it
            // waits, so this screen is used before its data can arrive. The class time id then
            // still comes from the start intent's classTime extra.
            LessionDetailActivity early = start(LessionDetailActivity.class, start);
            early.findViewById(R.id.lession_detail_bmb).performClick();
            shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
            assertEquals("ct2", shadowOf(early).getNextStartedActivity().getStringExtra("classTimeId"));
        }

        List<Class<?>> screens = Arrays.asList(SignInActivity.class, PostHomeWorkActivity.class, PostFedBackActivity.class);
        // Item i of the three-item menu must open screens.get(i), carrying lesson c1, class time
        // ct2 and index 2.
        for (int i = 0; i < 3; i++) {
            detail.findViewById(R.id.lession_detail_bmb).performClick();
            AlertDialog menu = ShadowAlertDialog.getLatestAlertDialog();
            assertEquals(3, menu.getListView().getAdapter().getCount());
            shadowOf(menu).clickOnItem(i);
            Intent next = shadowOf(detail).getNextStartedActivity();
            assertEquals(screens.get(i).getName(), next.getComponent().getClassName());
            assertEquals("c1", next.getStringExtra("lessionId"));
            assertEquals("ct2", next.getStringExtra("classTimeId"));
            assertEquals(2, next.getIntExtra("index", 0));
        }
    }

    @Test
    public void rollCallListsStudentsNotSignedInAndSubmitsTheMarked() throws Exception {
        login();
        SignInActivity signIn = start(SignInActivity.class,
                intent(SignInActivity.class, "lessionId", "c1", "classTimeId", "ct2").putExtra("index", 2));
        // seed ct2: s1 signed in (1), s2 not (0), s3 feedback sent (2)
        assertEquals(Arrays.asList("王小红\n"), rows(signIn, R.id.signin_recyclerView, 1));
        // Row 0 is the only listed student, s2, and tapping it marks that student for the submit.
        row(signIn.findViewById(R.id.signin_recyclerView), 0).performClick();
        signIn.findViewById(R.id.signin_submitButton).performClick();
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        assertEquals("点名成功", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
        // Only the marked student changes, to 1; s3 keeps its feedback status 2.
        assertEquals(1, server.state.status("ct2", "s2").status);
        assertEquals(2, server.state.status("ct2", "s3").status);
    }
}
