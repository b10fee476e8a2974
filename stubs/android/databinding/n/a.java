// Stands in for the data-binding runtime's TextView adapter (shrunk name android.databinding.n.a), which no
// registry serves: a(TextView, CharSequence) sets the text when it differs from the shown one (styled text always).
package android.databinding.n;

import android.text.Spanned;
import android.text.TextUtils;
import android.widget.TextView;

public class a {
    public static void a(TextView view, CharSequence text) {
        if (text instanceof Spanned || !TextUtils.equals(view.getText(), text)) {
            view.setText(text);
        }
    }
}
