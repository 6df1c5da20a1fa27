/*
 * Handles the whole drag itself: on down it stops the parent from intercepting and records the raw
 * screen position, on move it translates by the finger's offset, and on up or cancel it snaps back
 * and decides by distance whether to hide. For each gesture the listener hears onDrag, onMove as
 * the finger moves, and then either onDismiss or onRestore.
 */
package com.bravimex.android.ape_teacher.lib;

import android.content.Context;
import android.support.v7.widget.AppCompatTextView;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * 未读数小红点, can be dragged away to clear it. The view just follows the finger (a plain
 * translation); no Bezier "rubber band" is drawn.
 */
public class QQBezierView extends AppCompatTextView {
    private onDragStatusListener dragListener;
    private float downX, downY;

    public interface onDragStatusListener {
        void onDrag();

        void onDismiss();

        void onRestore();

        void onMove();
    }

    public QQBezierView(Context context) {
        super(context);
    }

    public QQBezierView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnDragListener(onDragStatusListener listener) {
        this.dragListener = listener;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                if (getParent() != null) {
                    getParent().requestDisallowInterceptTouchEvent(true);
                }
                // Raw coordinates are screen-based, so the offset stays correct while the view
                // itself is moving.
                downX = event.getRawX();
                downY = event.getRawY();
                if (dragListener != null) dragListener.onDrag();
                return true;
            case MotionEvent.ACTION_MOVE:
                setTranslationX(event.getRawX() - downX);
                setTranslationY(event.getRawY() - downY);
                if (dragListener != null) dragListener.onMove();
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                double distance = Math.hypot(getTranslationX(), getTranslationY());
                // The threshold is the larger of three view heights and 80 dp; for example, an 18
                // px badge at density 3 gives max(54, 240) = 240 px.
                float threshold = Math.max(3 * getHeight(), 80 * getResources().getDisplayMetrics().density);
                // Reset before hiding, so the badge is back at its own spot when it is shown
                // again.
                setTranslationX(0);
                setTranslationY(0);
                if (distance > threshold) {
                    // INVISIBLE like the adapter's zero count, so the row keeps its layout
                    setVisibility(INVISIBLE);
                    if (dragListener != null) dragListener.onDismiss();
                } else {
                    if (dragListener != null) dragListener.onRestore();
                }
                return true;
        }
        return super.onTouchEvent(event);
    }
}
