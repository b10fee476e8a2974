/*
 * Static helpers that build dialogs, show toasts and check or open install settings for the
 * screens. The seven-argument showDialog is the base that the cancelable overload,
 * showConfirmDialog and openLink go through, while the check-box, message and three-button dialogs
 * build their own AlertDialog. Each helper that returns a dialog has already shown it, so callers
 * get an open dialog they can still adjust or dismiss.
 */
package com.norvinor.zhushou.util.toast;

import android.widget.CheckBox;
import android.provider.Settings;
import android.os.Build;
import android.net.Uri;
import android.content.Intent;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Environment;
import android.widget.Toast;
import android.content.ClipData;
import android.content.ClipboardManager;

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
        // Builder.show() creates and displays the dialog in one step, so the returned dialog is
        // already on screen.
        return new AlertDialog.Builder(context)
                .setTitle(title)
                .setMessage(message)
                .setPositiveButton(positive, positiveListener)
                .setNegativeButton(negative, negativeListener)
                .show();
    }

    /**
     * Same as showToast but with the long duration.
     */
    public static void showErrorToast(Context context, String text) {
        Toast.makeText(context, text, Toast.LENGTH_LONG).show();
    }

    /** The folder for compressed pictures. */
    public static String getTargetDir() {
        // Only the path string is built; nothing here creates the folder, so callers must make it
        // before writing.
        return Environment.getExternalStorageDirectory().getAbsolutePath() + "/compress";
    }

    /** A toast of a string resource; durations over two seconds show it long. */
    public static void showToastRes(Context context, int resId, int durationMs) {
        // Toast takes only its two duration constants, so the millisecond value is mapped: 2000
        // gives LENGTH_SHORT, 2500 gives LENGTH_LONG.
        Toast.makeText(context, resId, durationMs > 2000 ? Toast.LENGTH_LONG : Toast.LENGTH_SHORT).show();
    }

    public static AlertDialog showDialog(Context context, String title, String message,
                                         String positive, DialogInterface.OnClickListener positiveListener,
                                         String negative, DialogInterface.OnClickListener negativeListener,
                                         boolean cancelable, boolean cancelOnTouchOutside) {
        // The dialog is already showing when the flags below are set; they still govern later back
        // presses and outside touches.
        AlertDialog dialog = showDialog(context, title, message, positive, positiveListener, negative, negativeListener);
        dialog.setCancelable(cancelable);
        dialog.setCanceledOnTouchOutside(cancelOnTouchOutside);
        return dialog;
    }

    /** As above, with a check box: checkedListener runs after the positive button when the box is ticked. */
    public static AlertDialog showDialog(Context context, String title, String message,
                                         String positive, DialogInterface.OnClickListener positiveListener,
                                         String negative, DialogInterface.OnClickListener negativeListener,
                                         boolean cancelable, boolean cancelOnTouchOutside,
                                         String checkBoxText, DialogInterface.OnClickListener checkedListener) {
        // Made before the builder so the positive-button lambda can read its state at click time.
        final CheckBox checkBox = new CheckBox(context);
        checkBox.setText(checkBoxText);
        AlertDialog dialog = new AlertDialog.Builder(context)
                .setTitle(title)
                .setMessage(message)
                .setView(checkBox)
                .setPositiveButton(positive, (d, which) -> {
                    // The positive listener runs first, then checkedListener only when the box is
                    // ticked; either may be null, and the dialog closes after the click as
                    // AlertDialog buttons do.
                    if (positiveListener != null) positiveListener.onClick(d, which);
                    if (checkBox.isChecked() && checkedListener != null) checkedListener.onClick(d, which);
                })
                .setNegativeButton(negative, negativeListener)
                .create();
        // Created without showing, so the cancel flags are set before it appears.
        dialog.setCancelable(cancelable);
        dialog.setCanceledOnTouchOutside(cancelOnTouchOutside);
        dialog.show();
        return dialog;
    }

    public static AlertDialog showConfirmDialog(Context context, String message,
                                                DialogInterface.OnClickListener ok, DialogInterface.OnClickListener cancel) {
        // A null title gives a message-only dialog with the platform's OK and Cancel labels.
        return showDialog(context, null, message, context.getString(android.R.string.ok), ok,
                context.getString(android.R.string.cancel), cancel);
    }

    /** Whether this app may install packages (unknown sources). */
    public static boolean isUnknownSourcesAllowed(Context context) {
        // Before Android 8.0 there is no per-app install permission, so this returns true; from
        // 8.0 the package manager decides.
        return Build.VERSION.SDK_INT < Build.VERSION_CODES.O || context.getPackageManager().canRequestPackageInstalls();
    }

    /** Whether the app's auto-install accessibility service is on. */
    public static boolean isInstallPermitted(Context context) {
        // The setting lists enabled service component names; any whose text contains this package
        // name counts, and null means none are enabled.
        String services = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ENABLED_ACCESSIBILITY_SERVICES);
        return services != null && services.contains(context.getPackageName());
    }

    public static void openInstallPermissionSettings(Activity activity) {
        // The package: URI makes the settings page open on this app's own entry.
        activity.startActivity(new Intent(Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES, Uri.parse("package:" + activity.getPackageName())));
    }

    /** Sets the window's opacity, 0 to 1. */
    public static void setWindowAlpha(android.view.Window window, float alpha) {
        // The edited LayoutParams only take effect once passed back through setAttributes.
        android.view.WindowManager.LayoutParams params = window.getAttributes();
        params.alpha = alpha;
        window.setAttributes(params);
    }

    /** A message dialog with one button that closes it. */
    public static AlertDialog showMessage(Context context, String message) {
        // A null click listener makes OK only dismiss.
        return new AlertDialog.Builder(context).setMessage(message)
                .setPositiveButton(context.getString(android.R.string.ok), null).show();
    }

    /** Opens a link that is not a download (e.g. a net-disk page) in the app that views it. */
    public static void openUrl(Activity activity, String url) {
        // If no app handles ACTION_VIEW for this URI, startActivity throws.
        activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
    }

    /** A file link that is not a web address (e.g. a share code): shown, with a button that copies it. */
    public static void openLink(Context context, String link) {
        // Copy puts the link on the clipboard as plain text, then confirms with a short toast.
        showDialog(context, "下载地址", link, "复制", (dialog, which) -> {
            ((ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE)).setPrimaryClip(ClipData.newPlainText("link", link));
            showToast(context, "已复制");
        }, "取消", null);
    }

    /** A three-button dialog: positive, negative and neutral; a null listener only closes it. */
    public static AlertDialog showNeutralDialog(Context context, String title, String message,
                                                String positive, DialogInterface.OnClickListener positiveListener,
                                                String negative, DialogInterface.OnClickListener negativeListener,
                                                String neutral, DialogInterface.OnClickListener neutralListener) {
        return new AlertDialog.Builder(context)
                .setTitle(title)
                .setMessage(message)
                .setPositiveButton(positive, positiveListener)
                .setNegativeButton(negative, negativeListener)
                .setNeutralButton(neutral, neutralListener)
                .show();
    }
}
