package com.norvinor.zhushou.util.toast;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Environment;
import android.widget.Toast;

/**
 * Dialogs and toasts shown by the screens.
 */
public class DialogUtils {
    public static void showToast(Context context, String text) {
        Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
    }

    /**
     * A two-button dialog; a null listener only closes it.
     */
    public static AlertDialog showDialog(Context context, String title, String message,
                                         String positive, DialogInterface.OnClickListener positiveListener,
                                         String negative, DialogInterface.OnClickListener negativeListener) {
        return new AlertDialog.Builder(context)
                .setTitle(title)
                .setMessage(message)
                .setPositiveButton(positive, positiveListener)
                .setNegativeButton(negative, negativeListener)
                .show();
    }

    public static void showErrorToast(Context context, String text) {
        Toast.makeText(context, text, Toast.LENGTH_LONG).show();
    }

    /** The folder for compressed pictures. */
    public static String getTargetDir() {
        return Environment.getExternalStorageDirectory().getAbsolutePath() + "/compress";
    }

    /** A toast of a string resource; durations over two seconds show it long. */
    public static void showToastRes(Context context, int resId, int durationMs) {
        Toast.makeText(context, resId, durationMs > 2000 ? Toast.LENGTH_LONG : Toast.LENGTH_SHORT).show();
    }

    /**
     * A two-button dialog that can be closed by back (cancelable) and by a touch outside it.
     */
    public static AlertDialog showDialog(Context context, String title, String message,
                                         String positive, DialogInterface.OnClickListener positiveListener,
                                         String negative, DialogInterface.OnClickListener negativeListener,
                                         boolean cancelable, boolean canceledOnTouchOutside) {
        AlertDialog dialog = showDialog(context, title, message, positive, positiveListener, negative, negativeListener);
        dialog.setCancelable(cancelable);
        dialog.setCanceledOnTouchOutside(canceledOnTouchOutside);
        return dialog;
    }
}
