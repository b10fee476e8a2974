package com.norvinor.core.widget;

import android.content.Context;
import android.util.AttributeSet;

/** A one-line title that ends in "…" when it is too long. */
public class EllipsizeTextView extends android.support.v7.widget.AppCompatTextView {
    public EllipsizeTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setSingleLine();
        setEllipsize(android.text.TextUtils.TruncateAt.END);
    }
}
