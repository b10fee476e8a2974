package com.norvinor.zhushou.ui.widget.page;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

/**
 * Holds a screen's content and shows either it or an error message in its place.
 */
public class PageStateLayout extends FrameLayout {
    private TextView errorView;

    public PageStateLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void showError() {
        if (errorView == null) {
            errorView = new TextView(getContext());
            errorView.setGravity(Gravity.CENTER);
            errorView.setOnClickListener(errorClickListener);
            addView(errorView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        }
        errorView.setText("加载失败，下拉重试");
        setContentVisibility(View.GONE);
        errorView.setVisibility(View.VISIBLE);
    }

    public void showContent() {
        setContentVisibility(View.VISIBLE);
        if (errorView != null) {
            errorView.setVisibility(View.GONE);
        }
    }

    private void setContentVisibility(int visibility) {
        for (int i = 0; i < getChildCount(); i++) {
            if (getChildAt(i) != errorView) {
                getChildAt(i).setVisibility(visibility);
            }
        }
    }

    /**
     * Scrolls as its content does, so a pull-to-refresh parent refreshes only at the top.
     */
    @Override
    public boolean canScrollVertically(int direction) {
        return getChildCount() > 0 && getChildAt(0).canScrollVertically(direction);
    }

    private OnClickListener errorClickListener;

    /** Taps on the error (or empty) message run the listener, e.g. a retry. */
    public void setOnPageErrorClickListener(OnClickListener listener) {
        errorClickListener = listener;
        if (errorView != null) errorView.setOnClickListener(listener);
    }

    /** Shows a "nothing here" message in place of the content. */
    public void showEmpty() {
        showError();
        errorView.setText("暂无内容");
    }
}
