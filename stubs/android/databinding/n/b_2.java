// Stands in for the data-binding runtime's view background adapter (shrunk name android.databinding.n.b_2), which
// no registry serves: a(View, int) gives the view a background of that colour.
package android.databinding.n;

import android.view.View;

public class b_2 {
    public static void a(View view, int color) {
        view.setBackgroundColor(color);
    }
}
