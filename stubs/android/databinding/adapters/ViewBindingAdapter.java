// Stands in for the data-binding runtime's view adapter, which no registry serves: setBackground(View,
// Drawable) gives the view that background.
package android.databinding.adapters;

import android.graphics.drawable.Drawable;
import android.view.View;

public class ViewBindingAdapter {
    public static void setBackground(View view, Drawable drawable) {
        view.setBackground(drawable);
    }
}
