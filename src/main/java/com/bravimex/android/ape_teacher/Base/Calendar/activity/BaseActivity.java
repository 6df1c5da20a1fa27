/*
 * Base activity for the calendar screens. Its onCreate fixes the setup order for every subclass:
 * set the layout from getLayoutId, apply the status bar hook, then initView and then initData.
 * Subclasses must supply the layout id and both init methods. The status bar hook does nothing
 * unless it is overridden, and it can call the vendor helpers here. Those helpers reach window
 * flags through reflection, and each one catches every exception, so on other devices they log or
 * return false instead of failing.
 */
package com.bravimex.android.ape_teacher.Base.Calendar.activity;

import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.view.Window;
import android.view.WindowManager;

import java.lang.reflect.Field;

/**
 * 日历页面的基类：onCreate 里设置布局、状态栏，然后 initView、initData。
 */
public abstract class BaseActivity extends AppCompatActivity {

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before initView, or findViewById in the subclass returns null.
        setContentView(getLayoutId());
        setStatusBarDarkMode();
        initView();
        // initData runs last, so it can fill views that initView has already looked up.
        initData();
    }

    protected abstract int getLayoutId();

    protected abstract void initData();

    protected abstract void initView();

    // 子类按需设置状态栏
    protected void setStatusBarDarkMode() {
    }

    // 3：系统的浅色状态栏（Android 6.0 以上）；1、2 是小米、魅族的做法，这里不判断；0：不支持
    protected int getStatusBarLightMode() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.M ? 3 : 0;
    }

    // 小米：状态栏深色字，只有 MIUI 上有这些字段
    protected void setMIUIStatusBarDarkMode() {
        try {
            Class<?> params = Class.forName("android.view.MiuiWindowManager$LayoutParams");
            // The field is static, so the object passed to getInt is ignored.
            int flag = params.getField("EXTRA_FLAG_STATUS_BAR_DARK_MODE").getInt(params);
            // The same flag is passed as both value and mask, which turns only that bit on.
            getWindow().getClass().getMethod("setExtraFlags", int.class, int.class)
                    .invoke(getWindow(), flag, flag);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // 魅族：状态栏深色字，没有这些字段时返回 false
    protected static boolean setMeiZuDarkMode(Window window, boolean dark) {
        try {
            WindowManager.LayoutParams lp = window.getAttributes();
            Field darkFlag = WindowManager.LayoutParams.class.getDeclaredField("MEIZU_FLAG_DARK_STATUS_BAR_ICON");
            Field meizuFlags = WindowManager.LayoutParams.class.getDeclaredField("meizuFlags");
            darkFlag.setAccessible(true);
            meizuFlags.setAccessible(true);
            // A static field, so getInt takes null instead of an instance.
            int bit = darkFlag.getInt(null);
            int value = meizuFlags.getInt(lp);
            // The other bits are kept. For example, with bit 0x200 and value 0x1, dark gives
            // 0x201, and not dark gives 0x1 back.
            meizuFlags.setInt(lp, dark ? value | bit : value & ~bit);
            // Changing lp alone has no effect; setAttributes applies it to the window.
            window.setAttributes(lp);
            return true;
        } catch (Exception e) {
            return false;
        }
    }
}
