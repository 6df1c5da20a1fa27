/*
 * Tests the forgot-password screen opened from the login screen's link. It covers a full reset
 * with the SMS code the server recorded, the phone and password field rules with their error
 * texts, and the 60-second cool-down on asking for a code. SendTime.get() hands back one shared
 * countdown, so the tests move the main looper's clock with idleFor instead of sleeping.
 * endCountdown runs after each test so the next one starts able to send. type, start and waitFor
 * come from AppTest.
 */
package com.bravimex.android.ape_teacher;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.support.design.widget.TextInputLayout;
import android.widget.TextView;

import com.bravimex.android.ape_teacher.Activity.ForgetPasswordActivity;
import com.bravimex.android.ape_teacher.Activity.LoginActivity;
import com.bravimex.android.ape_teacher.lib.SendTime;

import es.dmoral.toasty.Toasty;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Reset a forgotten password with an SMS code; the field rules and the code's cool-down. */
public class ForgetPasswordTest extends AppTest {
    /**
     * A registered account whose password starts as 12345678, which the refused-code check later
     * relies on.
     */
    private static final String PHONE = "13800000001";

    /** SendTime is one per process: run its countdown out so the next test may send again. */
    @After
    public void endCountdown() {
        // 61 seconds is one more than the 60-second countdown, so the shared SendTime has surely
        // reached its end before the next test.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(61));
    }

    /**
     * Reaches the screen through the login link and starts it with the intent that link produced,
     * rather than with a hand-built one.
     */
    private Activity openFromLoginLink() {
        Activity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        login.findViewById(R.id.login_forget_password).performClick();
        Intent intent = shadowOf(login).getNextStartedActivity();
        return start(ForgetPasswordActivity.class, intent);
    }

    /**
     * The send button's label, which shows the seconds left while counting down and the normal
     * text otherwise.
     */
    private static String label(Activity a) {
        return ((TextView) a.findViewById(R.id.send_message_text)).getText().toString();
    }

    /**
     * Errors are read from the TextInputLayout wrappers, not the EditTexts. Null means no error is
     * shown.
     */
    private static CharSequence error(Activity a, int layoutId) {
        return ((TextInputLayout) a.findViewById(layoutId)).getError();
    }

    @Test
    public void teacherResetsPasswordWithSmsCode() throws Exception {
        Activity forget = openFromLoginLink();
        type(forget, R.id.forgetPassword_phoneNum, PHONE);
        forget.findViewById(R.id.send_forget_message_button).performClick();
        // The send result arrives asynchronously, so the test polls for the toast. Its background
        // colour then confirms the success style rather than an error one.
        waitFor(() -> "验证码已发送".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(Toasty.SUCCESS_COLOR, ((ColorDrawable) ShadowToast.getLatestToast().getView().getBackground()).getColor());
        // The countdown starts at 60, and one idled second on the main looper brings it to 59, so
        // the tick is posted there once per second.
        assertEquals("60秒", label(forget));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals("59秒", label(forget));

        // The code is whatever the server recorded for this phone, so the test needs no fixed
        // value.
        type(forget, R.id.forgetPassword_phonecode, server.lastVerifyCode(PHONE));
        type(forget, R.id.forgetpassword_password, "newPass#123");
        type(forget, R.id.forgetpassword_password_repeat, "newPass#123");
        forget.findViewById(R.id.forgetPassword_changePassword_button).performClick();
        // The screen finishes itself on success, and the new password is then checked on the
        // server's account record.
        waitFor(forget::isFinishing);
        assertEquals("修改成功!", ShadowToast.getTextOfLatestToast());
        assertEquals("newPass#123", server.state.account(PHONE).password);
    }

    @Test
    public void invalidPhoneAndBadPasswordsAreRefused() throws Exception {
        Activity forget = openFromLoginLink();
        // Each number is refused: ten digits, eleven digits starting with 2, and a letter in the
        // last place. Both buttons check the phone, and retyping in between clears the error, so
        // the second assertion sees a fresh one.
        for (String phone : new String[]{"1380000000", "23800000001", "1380000000a"}) {
            type(forget, R.id.forgetPassword_phoneNum, phone);
            forget.findViewById(R.id.send_forget_message_button).performClick();
            assertEquals(phone, "手机号不合法!", error(forget, R.id.forgetPassword_phoneNum_layout));
            type(forget, R.id.forgetPassword_phoneNum, phone);
            assertNull("typing clears the error", error(forget, R.id.forgetPassword_phoneNum_layout));
            forget.findViewById(R.id.forgetPassword_changePassword_button).performClick();
            assertEquals(phone, "手机号不合法!", error(forget, R.id.forgetPassword_phoneNum_layout));
        }
        type(forget, R.id.forgetPassword_phoneNum, PHONE);
        // Each row is password, repeat and expected error. A space or non-ASCII characters are
        // refused, and lengths 7, 17 and 0 fall outside 8 to 16. The repeat always matches, so
        // only the password rule can fire.
        String[][] cases = {
                {"abc 12345", "abc 12345", "密码有非法字符!"},
                {"密码abc12345", "密码abc12345", "密码有非法字符!"},
                {"abc1234", "abc1234", "密码长度不合法!(8~16)"},
                {"abcdefgh123456789", "abcdefgh123456789", "密码长度不合法!(8~16)"},
                {"", "", "密码长度不合法!(8~16)"},
        };
        for (String[] c : cases) {
            type(forget, R.id.forgetpassword_password, c[0]);
            type(forget, R.id.forgetpassword_password_repeat, c[1]);
            forget.findViewById(R.id.forgetPassword_changePassword_button).performClick();
            assertEquals(c[0], c[2], error(forget, R.id.forgetpassword_password_layout));
        }
        // Eight allowed characters pass both password rules. The repeat differs in its last
        // character, so only the repeat field shows an error.
        type(forget, R.id.forgetpassword_password, "abc#-.12");
        type(forget, R.id.forgetpassword_password_repeat, "abc#-.13");
        forget.findViewById(R.id.forgetPassword_changePassword_button).performClick();
        assertNull(error(forget, R.id.forgetpassword_password_layout));
        assertEquals("两次密码输入不一致", error(forget, R.id.forgetpassword_password_repeat_layout));

        // a wrong code is refused by the server and the screen stays
        type(forget, R.id.forgetpassword_password_repeat, "abc#-.12");
        // No code was asked for in this test, so the server refuses this one, and the password
        // keeps its starting value.
        type(forget, R.id.forgetPassword_phonecode, "000000x");
        forget.findViewById(R.id.forgetPassword_changePassword_button).performClick();
        waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("验证码错误", ShadowToast.getTextOfLatestToast());
        assertFalse(forget.isFinishing());
        assertEquals("12345678", server.state.account(PHONE).password);
        assertNull("no code was asked for", server.lastVerifyCode(PHONE));
    }

    @Test
    public void codeCannotBeAskedAgainUntilCountdownEnds() throws Exception {
        Activity forget = openFromLoginLink();
        type(forget, R.id.forgetPassword_phoneNum, "13900000009");
        forget.findViewById(R.id.send_forget_message_button).performClick();
        // An unregistered number is refused by the server and the error lands on the phone field.
        // SendTime stays able to send.
        waitFor(() -> error(forget, R.id.forgetPassword_phoneNum_layout) != null);
        assertEquals("该手机号未注册", error(forget, R.id.forgetPassword_phoneNum_layout));
        assertTrue("a refused request starts no countdown", SendTime.get().CouldSend());

        type(forget, R.id.forgetPassword_phoneNum, PHONE);
        forget.findViewById(R.id.send_forget_message_button).performClick();
        waitFor(() -> "60秒".equals(label(forget)));
        // Server state is changed while holding the server's monitor, as elsewhere. Clearing the
        // codes lets the next check tell whether a second request was made.
        synchronized (server) {
            server.state.verifyCodes.clear();
        }
        forget.findViewById(R.id.send_forget_message_button).performClick();
        // After settle, a null code means the click during the countdown sent nothing.
        settle();
        assertNull("no second request while counting", server.lastVerifyCode(PHONE));

        // 60 minus 59 idled seconds leaves 1. One more second ends the count, restores the label
        // and lets SendTime send again, which the final click proves by producing a new code.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(59));
        assertEquals("1秒", label(forget));
        assertFalse(SendTime.get().CouldSend());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals("获取验证码", label(forget));
        assertTrue(SendTime.get().CouldSend());
        forget.findViewById(R.id.send_forget_message_button).performClick();
        waitFor(() -> server.lastVerifyCode(PHONE) != null);
    }
}
