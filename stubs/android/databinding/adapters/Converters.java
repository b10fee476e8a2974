// Stands in for the data-binding runtime's conversions, which no registry serves: convertColorToDrawable(int)
// turns a colour bound to a Drawable attribute (a background) into a ColorDrawable of that colour.
package android.databinding.adapters;

import android.graphics.drawable.ColorDrawable;

public class Converters {
    public static ColorDrawable convertColorToDrawable(int color) {
        return new ColorDrawable(color);
    }
}
