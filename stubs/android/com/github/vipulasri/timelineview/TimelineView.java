package com.github.vipulasri.timelineview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.OvalShape;
import android.util.AttributeSet;
import android.view.View;

/**
 * Stand-in for Timeline-View: a marker drawn in the middle, with a line above and/or below it
 * depending on the row's place in the list.
 */
public class TimelineView extends View {
    public static final int NORMAL = 0;
    public static final int START = 1;
    public static final int END = 2;
    public static final int ONLYONE = 3;

    private Drawable mMarker;
    private int mLineType = NORMAL;
    private final Paint mLinePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final int mMarkerSize;

    public TimelineView(Context context) {
        this(context, null);
    }

    /**
     * The attributes go only to View. The library reads marker, marker size and line settings from
     * XML attributes, while this stub always uses a gray 20dp dot and gray 2dp lines.
     */
    public TimelineView(Context context, AttributeSet attrs) {
        super(context, attrs);
        float dp = context.getResources().getDisplayMetrics().density;
        mMarkerSize = (int) (20 * dp);
        mLinePaint.setColor(Color.GRAY);
        mLinePaint.setStrokeWidth(2 * dp);
        ShapeDrawable dot = new ShapeDrawable(new OvalShape());
        dot.getPaint().setColor(Color.GRAY);
        mMarker = dot;
    }

    /** 0 normal, 1 first row, 2 last row, 3 the only row. */
    public static int getTimeLineViewType(int position, int total) {
        if (total == 1) return ONLYONE;
        if (position == 0) return START;
        if (position == total - 1) return END;
        return NORMAL;
    }

    public void initLine(int viewType) {
        mLineType = viewType;
        invalidate();
    }

    public void setMarker(Drawable marker) {
        if (marker != null) mMarker = marker;
        invalidate();
    }

    public void setMarker(Drawable marker, int color) {
        if (marker != null) {
            mMarker = marker.mutate();
            mMarker.setColorFilter(color, PorterDuff.Mode.SRC_IN);
        }
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int w = mMarkerSize + getPaddingLeft() + getPaddingRight();
        int h = mMarkerSize + getPaddingTop() + getPaddingBottom();
        setMeasuredDimension(resolveSize(w, widthMeasureSpec), resolveSize(h, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int cx = getPaddingLeft() + (getWidth() - getPaddingLeft() - getPaddingRight()) / 2;
        int cy = getPaddingTop() + (getHeight() - getPaddingTop() - getPaddingBottom()) / 2;
        int half = mMarkerSize / 2;
        // line above the marker unless this is the first (or only) row, below unless the last
        if (mLineType == NORMAL || mLineType == END) {
            canvas.drawLine(cx, 0, cx, cy - half, mLinePaint);
        }
        if (mLineType == NORMAL || mLineType == START) {
            canvas.drawLine(cx, cy + half, cx, getHeight(), mLinePaint);
        }
        mMarker.setBounds(cx - half, cy - half, cx + half, cy + half);
        mMarker.draw(canvas);
    }
}
