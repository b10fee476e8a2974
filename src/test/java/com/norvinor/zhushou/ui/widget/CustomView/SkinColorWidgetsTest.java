/*
 * Checks that five custom widgets paint their background with the skin colour stored in
 * AppPreferences and repaint when the stored value changes, with no call on the widgets
 * themselves. color() reads whichever drawable the background currently shows, so plain and shape
 * backgrounds are compared the same way.
 */
package com.norvinor.zhushou.ui.widget.CustomView;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.view.View;

import com.norvinor.zhushou.prefs.AppPreferences;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SkinColorWidgetsTest {

    private static int color(View view) {
        // getCurrent picks the drawable for the view's current state, so a state-list background
        // is read in its idle state; anything not a ColorDrawable is cast to GradientDrawable.
        Drawable d = view.getBackground().getCurrent();
        return d instanceof ColorDrawable ? ((ColorDrawable) d).getColor()
                : ((GradientDrawable) d).getColor().getDefaultColor();
    }

    @Test
    public void allFiveTakeTheSkinColourAndFollowItsChanges() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        AttributeSet attrs = Robolectric.buildAttributeSet().build();
        // Set before the views are built, so each constructor reads this value.
        AppPreferences.setSkinColorValue(0xFF4CAF50);
        View[] views = {new ColorPressChangeButton(activity, attrs), new ColorPressChangeImageButton(activity, attrs),
                new ColorPressChangeRelativeLayout(activity, attrs), new ColorPressChangeTextView(activity, attrs),
                new ColorRelativeLayout(activity, attrs)};
        for (View view : views) {
            // The class name is the failure message, naming which of the five missed.
            assertEquals(view.getClass().getSimpleName(), 0xFF4CAF50, color(view));
        }
        // Only the preference changes here; all five must still show the new value.
        AppPreferences.setSkinColorValue(0xFF2196F3);
        for (View view : views) {
            assertEquals(view.getClass().getSimpleName(), 0xFF2196F3, color(view));
        }
        // the square layout over a shape background takes the next colour as a plain colour
        views[4].setBackground(new GradientDrawable());
        AppPreferences.setSkinColorValue(0xFF9C27B0);
        // The background is now a ColorDrawable, not the GradientDrawable set above.
        assertEquals(0xFF9C27B0, ((ColorDrawable) views[4].getBackground()).getColor());
    }
}
