/*
 * Builds its own pressed and normal background in the constructor, replacing any background set in
 * XML, and forces the text colour to white.
 */
package com.bravimex.android.ape_teacher.chat.widget;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.StateListDrawable;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.AppCompatButton;
import android.util.AttributeSet;

import com.bravimex.android.ape_teacher.R;

/**
 * A button whose background turns darker while it is pressed.
 */
public class StateButton extends AppCompatButton {

    public StateButton(Context context) {
        this(context, null);
    }

    public StateButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        StateListDrawable background = new StateListDrawable();
        background.addState(new int[]{android.R.attr.state_pressed}, new ColorDrawable(ContextCompat.getColor(context, R.color.colorPrimaryDark)));
        // An empty state set matches every state, so it has to come after the pressed entry, since
        // StateListDrawable uses the first match.
        background.addState(new int[]{}, new ColorDrawable(ContextCompat.getColor(context, R.color.colorPrimary)));
        setBackground(background);
        setTextColor(Color.WHITE);
    }
}
