/*
 * Collects dialog settings in a Builder, hands the Builder itself to a new fragment and shows it.
 * The fragment's onCreateDialog then reads those fields to build a platform AlertDialog. The
 * positive callback gets the check box state in place of the button id, while the negative
 * callback gets the button id unchanged.
 */
package com.norvinor.zhushou.ui.widget;

import android.content.DialogInterface;
import android.support.v4.app.DialogFragment;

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

    /** Builds the dialog: title, message, an optional check box and two buttons (which is 1 when the box is ticked). */
    public static class Builder {
        private final android.content.Context context;
        private String title;
        private CharSequence message;
        private String checkBoxText;
        private boolean showCheckBox;
        private boolean checked;
        /**
         * Both default to true, so the dialog closes on a back press or an outside tap unless told
         * otherwise.
         */
        private boolean cancelable = true;
        private boolean canceledOnTouchOutside = true;
        private String positive;
        private String negative;
        private DialogInterface.OnClickListener positiveListener;
        private DialogInterface.OnClickListener negativeListener;

        public Builder(android.content.Context context) {
            this.context = context;
        }

        public Builder setTitle(String title) {
            this.title = title;
            return this;
        }

        public Builder setMessage(CharSequence message) {
            this.message = message;
            return this;
        }

        public Builder setCheckBoxText(String text) {
            this.checkBoxText = text;
            return this;
        }

        public Builder setShowCheckBox(boolean show) {
            this.showCheckBox = show;
            return this;
        }

        public Builder setCheckBoxChecked(boolean checked) {
            this.checked = checked;
            return this;
        }

        public Builder setCancelable(boolean cancelable) {
            this.cancelable = cancelable;
            return this;
        }

        public Builder setCanceledOnTouchOutside(boolean cancel) {
            this.canceledOnTouchOutside = cancel;
            return this;
        }

        public Builder setPositiveButton(String text, DialogInterface.OnClickListener listener) {
            this.positive = text;
            this.positiveListener = listener;
            return this;
        }

        public Builder setNegativeButton(String text, DialogInterface.OnClickListener listener) {
            this.negative = text;
            this.negativeListener = listener;
            return this;
        }

        public AlertDialogFragment show(android.support.v4.app.FragmentManager manager) {
            AlertDialogFragment fragment = new AlertDialogFragment();
            // The fragment keeps this Builder by reference. It reads the fields when the dialog is
            // built, and reads the listeners again at each click.
            fragment.builder = this;
            // DialogFragment applies its own cancelable flag to the dialog it shows, which covers
            // back presses. Outside taps are set on the dialog further down.
            fragment.setCancelable(cancelable);
            // Every dialog shown through a Builder uses the fragment tag alert.
            fragment.show(manager, "alert");
            return fragment;
        }
    }

    private Builder builder;

    @Override
    public android.app.Dialog onCreateDialog(android.os.Bundle savedInstanceState) {
        // The check box is built every time but joins the dialog only when showCheckBox is set.
        // When it is hidden, its stored state still decides the value: setCheckBoxChecked(true)
        // with no visible box still passes 1.
        final android.widget.CheckBox box = new android.widget.CheckBox(builder.context);
        box.setText(builder.checkBoxText);
        box.setChecked(builder.checked);
        android.app.AlertDialog.Builder dialog = new android.app.AlertDialog.Builder(builder.context)
                .setTitle(builder.title).setMessage(builder.message)
                .setPositiveButton(builder.positive, (d, w) -> {
                    // With a null listener the click only closes the dialog, since AlertDialog
                    // buttons dismiss it themselves.
                    if (builder.positiveListener != null) builder.positiveListener.onClick(d, box.isChecked() ? 1 : 0);
                })
                .setNegativeButton(builder.negative, (d, w) -> {
                    // The platform's button id, DialogInterface.BUTTON_NEGATIVE, passes through
                    // unchanged.
                    if (builder.negativeListener != null) builder.negativeListener.onClick(d, w);
                });
        if (builder.showCheckBox) {
            dialog.setView(box);
        }
        android.app.AlertDialog alert = dialog.create();
        // DialogFragment has no setting for outside-tap cancelling, so it is applied to the
        // created dialog.
        alert.setCanceledOnTouchOutside(builder.canceledOnTouchOutside);
        return alert;
    }
}
