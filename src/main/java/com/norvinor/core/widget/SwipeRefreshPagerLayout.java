/*
 * Switches a frame between its own status text and its other children by page status, then places
 * that text by a vertical bias. The status view is added in the constructor, so it comes before
 * any children added later, and onLayout runs the normal frame layout before moving only the
 * status view.
 */
package com.norvinor.core.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

/**
 * Holds a list and shows its page state: LOADING a loading text, EMPTY the given text (at the
 * empty vertical bias), SUCCESS the list.
 */
public class SwipeRefreshPagerLayout extends FrameLayout {
    public enum PageStatus { LOADING, SUCCESS, EMPTY }

    private final TextView statusView;
    private float emptyVerticalBias = 0.5f;

    public SwipeRefreshPagerLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        statusView = new TextView(context);
        statusView.setGravity(Gravity.CENTER);
        statusView.setVisibility(GONE);
        addView(statusView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
    }

    public void setEmptyVerticalBias(float bias) {
        emptyVerticalBias = bias;
        requestLayout();
    }

    public void setPageStatus(PageStatus status) {
        setPageStatus(status, "");
    }

    public void setPageStatus(PageStatus status, String text) {
        setVisibility(VISIBLE);
        // LOADING always shows the fixed loading text and ignores the given text; the one-argument
        // overload passes "".
        statusView.setText(status == PageStatus.LOADING ? "加载中..." : text);
        statusView.setVisibility(status == PageStatus.SUCCESS ? GONE : VISIBLE);
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child != statusView) {
                // INVISIBLE rather than GONE keeps the list laid out in its place while the status
                // text is shown.
                child.setVisibility(status == PageStatus.SUCCESS ? VISIBLE : INVISIBLE);
            }
        }
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        // Example: a 1000 px tall layout with a 100 px status text and bias 0.5 gives y = 450,
        // centring it; bias 0 puts it at the top.
        int y = (int) ((bottom - top - statusView.getMeasuredHeight()) * emptyVerticalBias);
        statusView.layout(0, y, right - left, y + statusView.getMeasuredHeight());
    }
}
