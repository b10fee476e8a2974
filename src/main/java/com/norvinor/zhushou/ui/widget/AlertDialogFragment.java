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
}
