/*
 * Startup screen for logging in. It inflates the login layout and fills its ViewPager with pages
 * from a LoginAndRegisterAdapter, which gets the support fragment manager.
 */
package com.bravimex.android.ape_teacher.Activity;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;

import com.bravimex.android.ape_teacher.Adapter.LoginAndRegisterAdapter;
import com.bravimex.android.ape_teacher.R;

/**
 * 登录界面(启动页): a ViewPager whose one page is LoginWithUserFragment.
 */
public class LoginActivity extends AppCompatActivity {

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.login_activity_layout);
        ViewPager viewPager = (ViewPager) findViewById(R.id.login_viewpager);
        // The adapter is built here and not kept in a field, so the ViewPager is its only holder.
        viewPager.setAdapter(new LoginAndRegisterAdapter(getSupportFragmentManager()));
    }
}
