/*
 * Builds a row of text buttons as a popup menu for a comment or reply and reports each tap to a
 * listener as its position and MessageType. show measures the row and places it above or below an
 * anchor. copyText and both report methods act on the caller's chosen item and then dismiss the
 * popup. The report path posts the item's id and the stored user id, and it toasts the server's
 * message when the request succeeds.
 */
package com.norvinor.zhushou.ui.widget;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.lzy.okgo.model.Response;
import com.norvinor.zhushou.data.entity.BaseJsonEntity;
import com.norvinor.zhushou.data.entity.CommentEntity;
import com.norvinor.zhushou.data.entity.ReplyEntity;
import com.norvinor.zhushou.http.BaseJsonCallback;
import com.norvinor.zhushou.http.RequestFactory;
import com.norvinor.zhushou.prefs.AppPreferences;
import com.norvinor.zhushou.util.toast.DialogUtils;

import java.util.List;
import java.util.Arrays;

/**
 * The long-press menu of a comment: one button for each action, in the order given; a pick goes to
 * the MessageSelectListener.
 */
public class MessagePop extends PopupWindow {
    /**
     * The entries' labels are the button texts; TYPE_DELETE and TYPE_DELETE_OWN share one label,
     * so a listener can tell them apart only by the type.
     */
    public enum MessageType {
        TYPE_COPY("复制"), TYPE_REPORT("举报"), TYPE_FORBIDDEN("封禁"), TYPE_DELETE("删除"), TYPE_DELETE_OWN("删除");

        private final String label;

        MessageType(String label) {
            this.label = label;
        }
    }

    public interface MessageSelectListener {
        void onMessageSelected(MessagePop pop, int position, MessageType type);
    }

    private final Context context;
    private MessageSelectListener listener;

    /**
     * position is the button's index in types, so it matches the list the caller passed. A null
     * listener makes the taps do nothing.
     */
    public MessagePop(Context context, List<MessageType> types) {
        // The last argument makes the popup focusable, so it takes focus while it shows.
        super(new LinearLayout(context), ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        this.context = context;
        LinearLayout row = (LinearLayout) getContentView();
        row.setBackgroundColor(0xFF333333);
        setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        for (int i = 0; i < types.size(); i++) {
            final int position = i;
            final MessageType type = types.get(i);
            TextView button = new TextView(context);
            button.setText(type.label);
            button.setTextColor(Color.WHITE);
            // The padding values are raw pixels, not dp.
            button.setPadding(30, 20, 30, 20);
            button.setTag(type);
            button.setOnClickListener(v -> {
                if (listener != null) {
                    listener.onMessageSelected(this, position, type);
                }
            });
            row.addView(button);
        }
    }

    /** The copy and report menu; withDelete adds the delete entry. */
    public MessagePop(Context context, boolean withDelete) {
        // The buttons go in this order: copy, report and then, only with withDelete, delete.
        this(context, withDelete ? Arrays.asList(MessageType.TYPE_COPY, MessageType.TYPE_REPORT, MessageType.TYPE_DELETE)
                : Arrays.asList(MessageType.TYPE_COPY, MessageType.TYPE_REPORT));
    }

    public void setMessageSelectListener(MessageSelectListener listener) {
        this.listener = listener;
    }

    /**
     * Shows the menu over the anchor; above false puts it below.
     */
    public void show(View anchor, boolean above) {
        // The popup is not shown yet, so the row is measured with UNSPECIFIED specs to get its
        // natural height before the offset is worked out.
        getContentView().measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
        // showAsDropDown starts at the anchor's bottom edge, so moving up by the anchor's height
        // plus the menu's puts the menu's bottom on the anchor's top. For example, an anchor 100
        // px high and a menu 60 px high give -160.
        int yOff = above ? -(anchor.getHeight() + getContentView().getMeasuredHeight()) : 0;
        showAsDropDown(anchor, 0, yOff, Gravity.START);
    }

    /**
     * Puts the text on the clipboard and closes the menu.
     */
    public void copyText(String text) {
        ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        clipboard.setPrimaryClip(ClipData.newPlainText("comment", text));
        DialogUtils.showToast(context, "已复制");
        dismiss();
    }

    /**
     * Reports the comment to the moderators and closes the menu; the server's answer is shown.
     */
    public void reportComment(CommentEntity comment) {
        report("ReportComment", "CommentId", comment.getCommentId());
    }

    /**
     * Reports the reply and closes the menu; the server's answer is shown.
     */
    public void report(ReplyEntity reply) {
        report("ReportReply", "ReplyId", reply.getReplyId());
    }

    /**
     * act names the server action and idName names the id parameter, so comments and replies share
     * one request.
     */
    private void report(String act, String idName, long id) {
        RequestFactory.<BaseJsonEntity>post("https://service.appstore.example/v99/Method/Post.aspx", context)
                .params("Act", act)
                .params(idName, id)
                .params("UserId", AppPreferences.getUserId())
                .execute(new BaseJsonCallback<BaseJsonEntity>(context, BaseJsonEntity.class) {
                    @Override
                    public void onSuccess(Response<BaseJsonEntity> response) {
                        DialogUtils.showToast(context, response.body().getMessage());
                    }
                });
        // The popup closes at once, without waiting for the response, so the toast comes after it
        // is gone. No toast shows when the request fails.
        dismiss();
    }
}
