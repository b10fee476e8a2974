/*
 * Renders a topic's HTML body as styled text in a TextView.
 */
package com.norvinor.zhushou.ui.widget;

import android.content.Context;
import android.text.Html;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * Shows a topic's body, its HTML markup rendered.
 */
public class TopicContentView extends TextView {
    public TopicContentView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setContent(String content) {
        // A null body shows as empty text instead of failing in Html.fromHtml.
        setText(Html.fromHtml(content == null ? "" : content));
    }
}
