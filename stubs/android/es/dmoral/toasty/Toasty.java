package es.dmoral.toasty;

import android.content.Context;
import android.graphics.Color;
import android.widget.TextView;
import android.widget.Toast;

/**
 * Stand-in for Toasty: success and error toasts as plain android.widget.Toast (the caller shows them),
 * told apart by a green or a red background.
 */
public class Toasty {
    public static final int SUCCESS_COLOR = Color.rgb(56, 142, 60), ERROR_COLOR = Color.rgb(211, 47, 47);

    public static Toast success(Context context, CharSequence message, int duration) {
        return make(context, message, duration, SUCCESS_COLOR);
    }

    public static Toast error(Context context, CharSequence message, int duration) {
        return make(context, message, duration, ERROR_COLOR);
    }

    private static Toast make(Context context, CharSequence message, int duration, int color) {
        Toast toast = Toast.makeText(context, message, duration);
        TextView view = new TextView(context);
        view.setText(message);
        view.setTextColor(Color.WHITE);
        view.setPadding(32, 16, 32, 16);
        view.setBackgroundColor(color);
        toast.setView(view);
        return toast;
    }
}
