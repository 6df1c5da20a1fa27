/*
 * Tests the home screen after login. It checks the three tabs and that the drawer name is
 * refreshed from the server over an older stored one. It also checks the return to login once the
 * server no longer knows the session, and that the session ends when the home screen is destroyed.
 * A last test checks that MyUntil's GET and PUT helpers answer failures with a JSON object whose
 * result is false instead of null. Server state is read and changed here only inside synchronized
 * (server).
 */
package com.bravimex.android.ape_teacher;

import android.content.Intent;
import android.support.design.widget.TabLayout;
import android.widget.TextView;

import com.bravimex.android.ape_teacher.Activity.LoginActivity;
import com.bravimex.android.ape_teacher.Activity.MainActivity;
import com.bravimex.android.ape_teacher.Until.MyUntil;
import com.bravimex.android.ape_teacher.userdb.MyUser;

import org.json.JSONObject;
import org.junit.Test;
import org.litepal.crud.DataSupport;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The home shell (tabs, drawer name, lost session, session ended on exit) and MyUntil's error rule. */
public class HomeShellTest extends AppTest {

    /**
     * True once the server holds no session, which is how the tests observe a logout.
     */
    private boolean noSessions() {
        synchronized (server) {
            return server.sessions.isEmpty();
        }
    }

    @Test
    public void homeShowsTabsAndTeacherAndEndsSessionOnExit() throws Exception {
        Intent home = login();
        MyUser stored = DataSupport.findFirst(MyUser.class);
        // Overwriting the stored name lets the test show that the home screen takes the name from
        // the server instead of the database.
        stored.setRealName("旧名字");
        stored.save();
        assertFalse(noSessions());

        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class, home).setup();
        MainActivity main = controller.get();
        TabLayout tabs = main.findViewById(R.id.navigation_tablayout);
        assertEquals(3, tabs.getTabCount());
        assertEquals("课程", tabs.getTabAt(0).getText());
        assertEquals("作业", tabs.getTabAt(1).getText());
        assertEquals("消息", tabs.getTabAt(2).getText());
        TextView name = main.findViewById(R.id.main_menu_username);
        waitFor(() -> "李明".equals(name.getText().toString()));
        assertEquals("李明", DataSupport.findFirst(MyUser.class).getRealName());

        // Running the controller through pause, stop and destroy is what ends the session. waitFor
        // then polls until the server's session set is empty.
        controller.pause().stop().destroy();
        waitFor(this::noSessions);
    }

    @Test
    public void lostSessionReturnsToLogin() throws Exception {
        Intent home = login();
        synchronized (server) {
            // Dropping every session makes the home screen's first call fail as an expired login
            // would.
            server.sessions.clear();
        }
        MainActivity main = start(MainActivity.class, home);
        waitFor(main::isFinishing);
        assertEquals(LoginActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void networkFailureGivesJsonErrorNotNull() throws Exception {
        // Port 1 on the loopback address normally refuses the connection, so the GET fails at
        // once. A malformed URL does the same for PUT.
        JSONObject answer = new JSONObject(MyUntil.get().GetMessage("http://127.0.0.1:1/api/teacher"));
        assertEquals(false, answer.get("result"));
        assertTrue(answer.getString("message").length() > 0);
        answer = new JSONObject(MyUntil.get().PutMessage("not a url", "{}"));
        assertEquals(false, answer.get("result"));
    }
}
