// Stands in for the data-binding runtime's TextView adapter, which no registry serves: setText(TextView,
// CharSequence) sets the text when it differs from the shown one (styled text always).
package android.databinding.adapters;

import android.text.Spanned;
import android.text.TextUtils;
import android.widget.TextView;

public class TextViewBindingAdapter {
    public static void setText(TextView view, CharSequence text) {
        if (text instanceof Spanned || !TextUtils.equals(view.getText(), text)) {
            view.setText(text);
        }
    }
}
