/*
 * Holds a row whose first child fills the width and whose later children lie beyond its right
 * edge; scrolling the layout left by up to menuWidth reveals them. A horizontal move past the
 * touch slop turns the gesture into a drag that moves the offset. Release then animates the offset
 * fully open or closed, and the offset alone records whether the menu is open.
 */
package com.bravimex.android.ape_teacher.lib;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.Scroller;

/**
 * 侧滑菜单: the first child is the content, the following children are the menu items laid out
 * to its right. Swiping left shows them, swiping right (or tapping the content) hides them.
 */
public class SwipeMenuLayout extends ViewGroup {
    private final Scroller scroller;
    private final int touchSlop;
    /**
     * Total width of the menu children, recomputed on each measure; it is also the largest scroll
     * offset.
     */
    private int menuWidth;
    private float downX, downY, lastX;
    /**
     * closeOnUp means the menu was open at DOWN, so a tap on this row closes it instead of
     * clicking.
     */
    private boolean dragging, closeOnUp;

    public SwipeMenuLayout(Context context) {
        this(context, null);
    }

    public SwipeMenuLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        scroller = new Scroller(context);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = 0, height = 0;
        menuWidth = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child.getVisibility() == GONE) continue;
            measureChild(child, widthMeasureSpec, heightMeasureSpec);
            if (i == 0) {
                width = child.getMeasuredWidth();
            } else {
                menuWidth += child.getMeasuredWidth();
            }
            height = Math.max(height, child.getMeasuredHeight());
        }
        height = resolveSize(height, heightMeasureSpec);
        // 菜单项与整行同高
        for (int i = 1; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child.getVisibility() == GONE) continue;
            // Menu children are measured again at their own width but at the row's final height,
            // so they fill the row vertically.
            child.measure(MeasureSpec.makeMeasureSpec(child.getMeasuredWidth(), MeasureSpec.EXACTLY),
                    MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
        }
        setMeasuredDimension(resolveSize(width, widthMeasureSpec), height);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int left = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child.getVisibility() == GONE) continue;
            // For example, a 480px row with two 100px menu items places them at 480–580 and
            // 580–680, reachable with offsets up to 200.
            int w = i == 0 ? getMeasuredWidth() : child.getMeasuredWidth();
            child.layout(left, 0, left + w, getMeasuredHeight());
            left += w;
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = lastX = ev.getX();
                downY = ev.getY();
                dragging = false;
                break;
            case MotionEvent.ACTION_MOVE:
                startDragIfMoved(ev);
                break;
        }
        // Intercepts only after a MOVE has started a drag, so children still get their taps.
        return dragging;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = lastX = ev.getX();
                downY = ev.getY();
                dragging = false;
                closeOnUp = isMenuOpen();
                super.onTouchEvent(ev);
                return true;
            case MotionEvent.ACTION_MOVE:
                if (!dragging && startDragIfMoved(ev)) {
                    cancelClick(ev);
                }
                if (dragging) {
                    // Moving the finger left raises the offset by the same amount, clamped to
                    // 0..menuWidth so the row never scrolls past either end.
                    int x = (int) (getScrollX() + lastX - ev.getX());
                    scrollTo(Math.max(0, Math.min(menuWidth, x)), 0);
                    lastX = ev.getX();
                } else {
                    super.onTouchEvent(ev);
                }
                return true;
            case MotionEvent.ACTION_UP:
                if (dragging) {
                    // With menuWidth 200, a release at offset 101 opens the menu and a release at
                    // 100 closes it.
                    if (getScrollX() > menuWidth / 2) smoothToOpenMenu(); else smoothToCloseMenu();
                } else if (closeOnUp) {
                    cancelClick(ev);
                    smoothToCloseMenu();
                } else {
                    super.onTouchEvent(ev);
                }
                dragging = false;
                return true;
            case MotionEvent.ACTION_CANCEL:
                if (dragging) smoothToCloseMenu();
                dragging = false;
                return super.onTouchEvent(ev);
        }
        return super.onTouchEvent(ev);
    }

    private boolean startDragIfMoved(MotionEvent ev) {
        float dx = ev.getX() - downX;
        // Requires horizontal travel past the slop that is also greater than vertical travel,
        // which leaves vertical swipes to the parent list.
        if (Math.abs(dx) > touchSlop && Math.abs(dx) > Math.abs(ev.getY() - downY)) {
            dragging = true;
            lastX = ev.getX();
            scroller.abortAnimation();
            if (getParent() != null) getParent().requestDisallowInterceptTouchEvent(true);
        }
        return dragging;
    }

    // 滑动时不再算作点击
    private void cancelClick(MotionEvent ev) {
        // Sends super a CANCEL copy of the event, so its pressed state and pending click end.
        MotionEvent cancel = MotionEvent.obtain(ev);
        cancel.setAction(MotionEvent.ACTION_CANCEL);
        super.onTouchEvent(cancel);
        cancel.recycle();
    }

    public boolean isMenuOpen() {
        return getScrollX() > 0;
    }

    public void smoothToOpenMenu() {
        smoothScrollTo(menuWidth);
    }

    public void smoothToCloseMenu() {
        smoothScrollTo(0);
    }

    private void smoothScrollTo(int x) {
        scroller.abortAnimation();
        // invalidate leads to computeScroll, which steps the offset frame by frame over 250 ms.
        scroller.startScroll(getScrollX(), 0, x - getScrollX(), 0, 250);
        invalidate();
    }

    @Override
    public void computeScroll() {
        if (scroller.computeScrollOffset()) {
            scrollTo(scroller.getCurrX(), 0);
            postInvalidate();
        }
    }

    // 复用的行重新显示时是关着的
    @Override
    protected void onDetachedFromWindow() {
        scroller.abortAnimation();
        scrollTo(0, 0);
        super.onDetachedFromWindow();
    }
}
