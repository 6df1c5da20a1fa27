package com.bravimex.android.ape_teacher.chat.util;

import android.content.Context;
import android.widget.EditText;

/**
 * Holds the chat's EditText for the emotion panel. This build has no emoji grid (the panel holds
 * only the function fragment), so there are no clicks to route and it only keeps the reference.
 */
public class GlobalOnItemClickManagerUtils {
    private static GlobalOnItemClickManagerUtils instance;
    private EditText editText;

    public static synchronized GlobalOnItemClickManagerUtils getInstance(Context context) {
        if (instance == null)
            instance = new GlobalOnItemClickManagerUtils();
        return instance;
    }

    public void attachToEditText(EditText editText) {
        this.editText = editText;
    }
}
