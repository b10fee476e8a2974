package com.norvinor.zhushou.ui.widget;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;

/**
 * The app's alert dialog, shown as a fragment.
 */
public class AlertDialogFragment extends DialogFragment {

    /**
     * Receives the text typed into an input dialog.
     */
    public interface InputListener {
        void onInput(DialogInterface dialog, CharSequence element);
    }

    private CharSequence message;
    private String positiveText;
    private DialogInterface.OnClickListener positiveListener;
    private boolean canceledOnTouchOutside = true;

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog dialog = new AlertDialog.Builder(getActivity())
                .setMessage(message)
                .setPositiveButton(positiveText, positiveListener)
                .create();
        dialog.setCanceledOnTouchOutside(canceledOnTouchOutside);
        return dialog;
    }

    /**
     * Builds the dialog: a message and one button.
     */
    public static class Builder {
        private final AlertDialogFragment fragment = new AlertDialogFragment();

        public Builder(Context context) {
        }

        public Builder setMessage(CharSequence message) {
            fragment.message = message;
            return this;
        }

        public Builder setPositiveButton(String text, DialogInterface.OnClickListener listener) {
            fragment.positiveText = text;
            fragment.positiveListener = listener;
            return this;
        }

        public Builder setCancelable(boolean cancelable) {
            fragment.setCancelable(cancelable);
            return this;
        }

        public Builder setCanceledOnTouchOutside(boolean cancel) {
            fragment.canceledOnTouchOutside = cancel;
            return this;
        }

        public AlertDialogFragment show(FragmentManager manager) {
            fragment.show(manager, "AlertDialogFragment");
            return fragment;
        }
    }
}
