/*
 * getNumberOfStars returns the stars tapped, whereas the library returns the count of stars shown
 * and gives the rating through getRating.
 */
package com.iarcuschin.simpleratingbar;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Stand-in for SimpleRatingBar: five tappable stars; tapping the n-th chooses n stars
 * (five at the start).
 */
public class SimpleRatingBar extends LinearLayout {
    private int stars = 5;

    public SimpleRatingBar(Context context) {
        this(context, null);
    }

    public SimpleRatingBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        for (int i = 0; i < 5; i++) {
            final int n = i + 1;
            TextView star = new TextView(context);
            star.setTextSize(28);
            star.setTextColor(0xFFFFA000);
            star.setPadding(8, 0, 8, 0);
            star.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    stars = n;
                    showStars();
                }
            });
            addView(star);
        }
        showStars();
    }

    /** The stars chosen, 1 to 5. */
    public int getNumberOfStars() {
        return stars;
    }

    private void showStars() {
        for (int i = 0; i < getChildCount(); i++) {
            ((TextView) getChildAt(i)).setText(i < stars ? "★" : "☆");
        }
    }
}
