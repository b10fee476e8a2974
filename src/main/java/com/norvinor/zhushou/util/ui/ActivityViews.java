/*
 * Shows one state panel (spinner, icon, message, retry button, check box) over a screen or view.
 * Each public method finds the panel under the given root, inflating view_state_layout and adding
 * it to the root on first use, then show() sets which parts are visible; Activity variants use the
 * window's content view as root. hideLoading only hides an existing panel.
 */
package com.norvinor.zhushou.util.ui;

import android.app.Activity;
import android.support.annotation.DrawableRes;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.norvinor.zhushou.R;

/**
 * The loading, message and error states of a screen: one state view (layout view_state_layout)
 * over the screen's content, taken from the layout when it holds one, else added on top.
 */
public class ActivityViews {

    public static void showLoading(Activity activity, String message) {
        // Loading shows only the spinner and message; icon, retry and check box are hidden.
        View state = stateView(content(activity));
        show(state, true, 0, message, false, false);
    }

    public static void hideLoading(Activity activity) {
        // Looked up directly rather than through stateView, so hiding never inflates a panel.
        View state = content(activity).findViewById(R.id.view_state);
        if (state != null) {
            state.setVisibility(View.GONE);
        }
    }

    public static void showMessage(Activity activity, String message, boolean showRetry, boolean showCheckBox) {
        showViewMessage(content(activity), message, showRetry, showCheckBox);
    }

    public static void setRetryListener(Activity activity, View.OnClickListener listener) {
        setViewRetryListener(content(activity), listener);
    }

    public static void showIconMessage(Activity activity, @DrawableRes int iconId, String message) {
        show(stateView(content(activity)), false, iconId, message, false, false);
    }

    public static void showText(Activity activity, String message, boolean isLong) {
        Toast.makeText(activity, message, isLong ? Toast.LENGTH_LONG : Toast.LENGTH_SHORT).show();
    }

    public static void showViewMessage(View root, String message, boolean showRetry, boolean showCheckBox) {
        show(stateView(root), false, 0, message, showRetry, showCheckBox);
    }

    public static void setViewRetryListener(View root, View.OnClickListener listener) {
        // This creates the panel if needed, so the listener can be set before any message; the
        // retry button stays hidden until showViewMessage asks for it.
        stateView(root).findViewById(R.id.state_retry).setOnClickListener(listener);
    }

    public static void showViewIcon(View root, @DrawableRes int iconId) {
        show(stateView(root), false, iconId, "", false, false);
    }

    public static void setViewIconListener(View root, View.OnClickListener listener) {
        stateView(root).findViewById(R.id.state_icon).setOnClickListener(listener);
    }

    private static View content(Activity activity) {
        return activity.findViewById(android.R.id.content);
    }

    private static View stateView(View root) {
        View state = root.findViewById(R.id.view_state);
        if (state == null) {
            // The cast needs a ViewGroup root when no panel exists yet; inflating with
            // attachToRoot false takes the root's layout params, and addView puts the panel after
            // the existing children.
            ViewGroup group = (ViewGroup) root;
            state = LayoutInflater.from(root.getContext()).inflate(R.layout.view_state_layout, group, false);
            group.addView(state);
        }
        return state;
    }

    private static void show(View state, boolean loading, int iconId, String message, boolean retry, boolean checkBox) {
        state.setVisibility(View.VISIBLE);
        state.findViewById(R.id.state_loading).setVisibility(loading ? View.VISIBLE : View.GONE);
        ImageView icon = state.findViewById(R.id.state_icon);
        // Icon id 0 hides the image and leaves its previous drawable unchanged.
        icon.setVisibility(iconId != 0 ? View.VISIBLE : View.GONE);
        if (iconId != 0) {
            icon.setImageResource(iconId);
        }
        TextView text = state.findViewById(R.id.state_message);
        text.setText(message);
        // Null or empty text hides the message, so showViewIcon with "" shows the icon alone.
        text.setVisibility(message == null || message.isEmpty() ? View.GONE : View.VISIBLE);
        state.findViewById(R.id.state_retry).setVisibility(retry ? View.VISIBLE : View.GONE);
        state.findViewById(R.id.state_checkbox).setVisibility(checkBox ? View.VISIBLE : View.GONE);
    }

    /**
     * The title bar's title text, or null on a screen without a title bar.
     */
    public static TextView getTitleView(Activity activity) {
        return activity.findViewById(R.id.title_bar_text);
    }

    /**
     * The title bar's right-hand image, or null on a screen without one.
     */
    public static View getRightImage(Activity activity) {
        return activity.findViewById(R.id.title_bar_right);
    }
}
