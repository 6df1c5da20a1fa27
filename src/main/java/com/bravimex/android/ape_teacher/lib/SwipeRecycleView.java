/*
 * Closes the menus of other rows when a new touch starts. On each ACTION_DOWN it finds the row
 * under the finger and animates every other visible SwipeMenuLayout row with an open menu closed.
 */
package com.bravimex.android.ape_teacher.lib;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * RecyclerView of SwipeMenuLayout rows: touching a row closes the menu of any other open row.
 */
public class SwipeRecycleView extends RecyclerView {

    public SwipeRecycleView(Context context) {
        super(context);
    }

    public SwipeRecycleView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent e) {
        if (e.getActionMasked() == MotionEvent.ACTION_DOWN) {
            // touched is null when the finger lands between rows, and then every open row closes.
            View touched = findChildViewUnder(e.getX(), e.getY());
            for (int i = 0; i < getChildCount(); i++) {
                View child = getChildAt(i);
                if (child != touched && child instanceof SwipeMenuLayout
                        && ((SwipeMenuLayout) child).isMenuOpen()) {
                    ((SwipeMenuLayout) child).smoothToCloseMenu();
                }
            }
        }
        // Interception itself is left to RecyclerView; this method only closes menus.
        return super.onInterceptTouchEvent(e);
    }
}
