/*
 * Tests the login screen. A correct phone and password finish it, start the home screen and store
 * the teacher on the local MyUser row, whose account name is the server's id rather than the phone
 * number. Empty fields are refused on the spot with field errors, and a wrong password by the
 * server's toast. A parent's account is refused because the teacher lookup rejects it, and then
 * nothing is started or stored. The forget link must start the reset screen.
 */
package com.bravimex.android.ape_teacher;

import android.app.Activity;
import android.widget.EditText;

import com.bravimex.android.ape_teacher.Activity.ForgetPasswordActivity;
import com.bravimex.android.ape_teacher.Activity.LoginActivity;
import com.bravimex.android.ape_teacher.Activity.MainActivity;
import com.bravimex.android.ape_teacher.userdb.MyUser;

import org.junit.Test;
import org.litepal.crud.DataSupport;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

/** Log in; a wrong password or an empty field is refused. */
public class LoginTest extends AppTest {

    @Test
    public void teacherLogsInAndLandsOnHome() throws Exception {
        Activity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        // The seeded teacher's phone and password; the stored account name t1 checked below
        // differs from what was typed.
        type(login, R.id.login_account, "13800000001");
        type(login, R.id.login_password, "12345678");
        login.findViewById(R.id.login_button).performClick();
        waitFor(login::isFinishing);
        assertEquals(MainActivity.class.getName(), shadowOf(login).getNextStartedActivity().getComponent().getClassName());
        MyUser user = DataSupport.findFirst(MyUser.class);
        assertEquals("t1", user.getAccountName());
        assertEquals("李明", user.getRealName());
    }

    @Test
    public void wrongPasswordAndEmptyFieldsAreRefused() throws Exception {
        Activity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        // With both fields empty only the account error is checked; the password check is reached
        // once an account is typed.
        login.findViewById(R.id.login_button).performClick();
        assertEquals("请输入账号", ((EditText) login.findViewById(R.id.login_account)).getError().toString());
        type(login, R.id.login_account, "13800000001");
        login.findViewById(R.id.login_button).performClick();
        assertEquals("请输入密码", ((EditText) login.findViewById(R.id.login_password)).getError().toString());
        type(login, R.id.login_password, "wrong-one");
        login.findViewById(R.id.login_button).performClick();
        // A wrong password is judged by the server, so the test polls for its toast.
        waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("密码错误", ShadowToast.getTextOfLatestToast());
        type(login, R.id.login_account, "13900000002");   // a parent's account: /api/teacher refuses it
        type(login, R.id.login_password, "12345678");
        login.findViewById(R.id.login_button).performClick();
        // Waiting for this exact text skips the earlier toast, which would still be reported as
        // the latest.
        waitFor(() -> "不是老师账号".equals(ShadowToast.getTextOfLatestToast()));
        assertNull(shadowOf(login).getNextStartedActivity());
        // A refused teacher lookup leaves no started screen and no MyUser row.
        assertNull(DataSupport.findFirst(MyUser.class));
    }

    @Test
    public void forgetLinkOpensResetScreen() {
        Activity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        login.findViewById(R.id.login_forget_password).performClick();
        assertEquals(ForgetPasswordActivity.class.getName(), shadowOf(login).getNextStartedActivity().getComponent().getClassName());
    }
}
