package com.bravimex.android.ape_teacher;

import android.app.Activity;

import com.bravimex.android.ape_teacher.Activity.LoginActivity;

import org.junit.Test;
import org.robolectric.Robolectric;

/**
 * The README's start command: the stand-in server plus the launcher activity opened in
 * Robolectric, printing what the screen shows. (Not a test: surefire runs it only when named.)
 */
public class LaunchLoginScreen extends AppTest {

    @Test
    public void show() {
        Activity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        System.out.println("== " + login.getClass().getSimpleName() + " (server " + server.base + ") ==");
        System.out.print(texts(login.getWindow().getDecorView()));
    }
}
