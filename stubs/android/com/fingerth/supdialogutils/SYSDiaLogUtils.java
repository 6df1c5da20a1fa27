package com.fingerth.supdialogutils;

import android.app.Activity;
import android.app.AlertDialog;
import android.widget.ProgressBar;

/**
 * Stand-in for SupDialogUtils: success and error messages as plain AlertDialogs (an info or alert
 * icon tells them apart), and one remembered non-cancelable progress dialog. Call on the UI thread.
 */
public class SYSDiaLogUtils {

    public enum SYSDiaLogType { DefaultTpye }

    private static AlertDialog progressDialog;

    public static void showSuccessDialog(Activity activity, String title, String msg, String confirmStr,
                                         boolean canceledOnTouchOutside) {
        show(activity, android.R.drawable.ic_dialog_info, title, msg, confirmStr, canceledOnTouchOutside);
    }

    public static void showErrorDialog(Activity activity, String title, String msg, String confirmStr,
                                       boolean canceledOnTouchOutside) {
        show(activity, android.R.drawable.ic_dialog_alert, title, msg, confirmStr, canceledOnTouchOutside);
    }

    public static void showErrorDialog(Activity activity, String title, String msg, boolean canceledOnTouchOutside) {
        show(activity, android.R.drawable.ic_dialog_alert, title, msg, "确定", canceledOnTouchOutside);
    }

    public static void showProgressDialog(Activity activity, SYSDiaLogType type) {
        dismissProgress();
        progressDialog = new AlertDialog.Builder(activity)
                .setMessage("请稍候...")
                .setView(new ProgressBar(activity))
                .setCancelable(false)
                .show();
    }

    public static void dismissProgress() {
        if (progressDialog != null) {
            progressDialog.dismiss();
            progressDialog = null;
        }
    }

    private static void show(Activity activity, int icon, String title, String msg, String confirmStr,
                             boolean canceledOnTouchOutside) {
        AlertDialog dialog = new AlertDialog.Builder(activity)
                .setIcon(icon)
                .setTitle(title)
                .setMessage(msg)
                .setPositiveButton(confirmStr, null)
                .create();
        dialog.setCanceledOnTouchOutside(canceledOnTouchOutside);
        dialog.show();
    }
}
