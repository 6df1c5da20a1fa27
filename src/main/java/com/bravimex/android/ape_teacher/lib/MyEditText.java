/*
 * Adds a shake that callers start themselves: a horizontal translation of 10 dp run through four
 * cycles in 500 ms.
 */
package com.bravimex.android.ape_teacher.lib;

import android.content.Context;
import android.support.v7.widget.AppCompatEditText;
import android.util.AttributeSet;
import android.view.animation.CycleInterpolator;
import android.view.animation.TranslateAnimation;

/**
 * EditText that can shake to point at a wrong input.
 */
public class MyEditText extends AppCompatEditText {

    public MyEditText(Context context) {
        super(context);
    }

    public MyEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    //左右晃动几次
    public void startShakeAnimation() {
        // 10 dp is converted to px by density, e.g. 30 px at density 3; the cycle interpolator
        // swings it to both sides and back to 0.
        TranslateAnimation shake = new TranslateAnimation(0, 10 * getResources().getDisplayMetrics().density, 0, 0);
        shake.setInterpolator(new CycleInterpolator(4));
        shake.setDuration(500);
        startAnimation(shake);
    }
}
