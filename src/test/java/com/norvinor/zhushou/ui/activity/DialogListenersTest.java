/*
 * Checks the small dialog listener classes: every single-instance click listener, the view click
 * listeners bound to a dialog, the support-library close listener, the input capture listener, and
 * the popup dismiss listener that undoes a text highlight.
 */
package com.norvinor.zhushou.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.text.SpannableStringBuilder;
import android.text.style.BackgroundColorSpan;
import android.widget.PopupWindow;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import kotlin.jvm.internal.Ref;

@RunWith(RobolectricTestRunner.class)
public class DialogListenersTest {

    @Test
    public void eachListenerClosesItsDialog() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        DialogInterface.OnClickListener[] buttons = {AlertDismissListener.INSTANCE, CancelDismissListener.INSTANCE,
                CloseDismissListener.INSTANCE, ConfirmDismissListener.INSTANCE, HintDismissListener.INSTANCE,
                NegativeDismissListener.INSTANCE, NeutralDismissListener.INSTANCE, NoticeDismissListener.INSTANCE,
                PositiveDismissListener.INSTANCE};
        // Each listener in turn is put on the positive button. The looper is idled because a
        // dismissal may be posted, and the failure message names the class that left its dialog
        // open.
        for (DialogInterface.OnClickListener button : buttons) {
            AlertDialog dialog = new AlertDialog.Builder(activity).setPositiveButton("好", button).show();
            dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
            ShadowLooper.idleMainLooper();
            assertFalse(button.getClass().getSimpleName(), dialog.isShowing());
        }
        AlertDialog dialog = new AlertDialog.Builder(activity).show();
        // These listeners take their dialog in the constructor, so the decor view is passed just
        // as some view to click.
        new DialogCancelClickListener(dialog).onClick(activity.getWindow().getDecorView());
        assertFalse(dialog.isShowing());
        dialog = new AlertDialog.Builder(activity).show();
        new DialogCloseClickListener(dialog).onClick(activity.getWindow().getDecorView());
        assertFalse(dialog.isShowing());

        // The support AlertDialog needs an AppCompat host, which is why a separate activity is
        // built for it.
        Activity compat = Robolectric.buildActivity(android.support.v7.app.AppCompatActivity.class).setup().get();
        android.support.v7.app.AlertDialog support = new android.support.v7.app.AlertDialog.Builder(compat).show();
        new SupportDialogCloseClickListener(support).onClick(compat.getWindow().getDecorView());
        assertFalse(support.isShowing());

        // InputCaptureListener writes the entered text into the Kotlin ObjectRef it was given, and
        // the caller then reads it from element.
        Ref.ObjectRef<CharSequence> input = new Ref.ObjectRef<>();
        new InputCaptureListener(input).onInput(support, "新名字");
        assertEquals("新名字", input.element);
    }

    @Test
    public void closingTheSelectionPopupRestoresTheText() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        TextView view = new TextView(activity);
        SpannableStringBuilder builder = new SpannableStringBuilder("长按的评论");
        BackgroundColorSpan span = new BackgroundColorSpan(0xFFFFEB3B);
        // The first two characters are highlighted. Dismissing the popup must remove that span and
        // set the original text back on the view.
        builder.setSpan(span, 0, 2, 0);
        view.setText(builder);
        PopupWindow popup = new PopupWindow(new TextView(activity), 200, 100);
        popup.setOnDismissListener(new PopupDismissListener(builder, span, view, "长按的评论"));
        popup.showAtLocation((android.view.View) activity.findViewById(android.R.id.content), 0, 0, 0);
        ShadowLooper.idleMainLooper();
        assertTrue(popup.isShowing());
        popup.dismiss();
        assertEquals(0, builder.getSpans(0, builder.length(), BackgroundColorSpan.class).length);
        assertEquals("长按的评论", view.getText().toString());
    }
}
