package com.nightonke.boommenu;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.nightonke.boommenu.BoomButtons.TextOutsideCircleButton;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for BoomMenu: a "更多" button; a tap lists the added buttons (image and text) in a
 * dialog, and picking one calls its listener with the button's index.
 */
public class BoomMenuButton extends FrameLayout {
    private final List<TextOutsideCircleButton.Builder> builders = new ArrayList<>();

    public BoomMenuButton(Context context) {
        this(context, null);
    }

    public BoomMenuButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        TextView label = new TextView(context);
        // The library's button shows small pieces standing for its buttons, not a text label; here
        // it is a fixed "更多" label.
        label.setText("更多");
        label.setTextColor(Color.WHITE);
        label.setGravity(Gravity.CENTER);
        int pad = (int) (12 * context.getResources().getDisplayMetrics().density);
        label.setPadding(pad, pad, pad, pad);
        label.setBackgroundColor(0xFF3F51B5);
        addView(label, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                boom();
            }
        });
    }

    public void addBuilder(TextOutsideCircleButton.Builder builder) {
        builders.add(builder);
    }

    /**
     * Private here, unlike the library's public boom(), so this stub's menu opens only on a tap.
     */
    private void boom() {
        final Context context = getContext();
        final int pad = (int) (12 * context.getResources().getDisplayMetrics().density);
        ArrayAdapter<TextOutsideCircleButton.Builder> adapter = new ArrayAdapter<TextOutsideCircleButton.Builder>(
                context, 0, builders) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                TextOutsideCircleButton.Builder b = getItem(position);
                TextView item = new TextView(context);
                item.setText(b.getNormalText());
                item.setCompoundDrawablesWithIntrinsicBounds(b.getNormalImageRes(), 0, 0, 0);
                item.setCompoundDrawablePadding(pad);
                item.setGravity(Gravity.CENTER_VERTICAL);
                item.setPadding(pad, pad, pad, pad);
                return item;
            }
        };
        new AlertDialog.Builder(context)
                .setAdapter(adapter, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        TextOutsideCircleButton.Builder b = builders.get(which);
                        if (b.getListener() != null) b.getListener().onBoomButtonClick(which);
                    }
                })
                .show();
    }
}
