/*
 * Dispatches the action chosen in a comment's MessagePop. The choices are copying the captured
 * text, reporting the comment, opening the moderator ban screen for its author, or asking the
 * activity to confirm deletion. Both delete actions use the same confirm dialog, passing true for
 * the moderator delete and false for the author's own delete. Unmatched types, null included, do
 * nothing and leave the pop showing.
 */
package com.norvinor.zhushou.ui.activity

import android.view.View

import com.norvinor.zhushou.data.entity.CommentEntity
import com.norvinor.zhushou.prefs.AppPreferences
import com.norvinor.zhushou.ui.widget.MessagePop
import com.norvinor.zhushou.util.toast.DialogUtils

class MessagePopActionListener(

        val messagePop: MessagePop,
        private val text: CharSequence,
        private val comment: CommentEntity,
        private val listener: ItemChildLongClickListener,
        private val view: View,
        private val item: CommentEntity) : MessagePop.MessageSelectListener {

    override fun onMessageSelected(pop: MessagePop, position: Int, type: MessagePop.MessageType?) {
        when (type) {
            MessagePop.MessageType.TYPE_COPY -> {
                // The copy and report branches do not dismiss the pop here.
                messagePop.copyText(text.toString())
            }
            MessagePop.MessageType.TYPE_REPORT -> {
                messagePop.reportComment(comment)
            }
            MessagePop.MessageType.TYPE_FORBIDDEN -> {//用户禁止权限
                // Compares the stored user id with the author's id as a string, so a moderator
                // cannot ban their own account.
                if (comment.userId.toString() == AppPreferences.getUserId()) {
                    DialogUtils.showToast(listener.activity, "不能封禁本人账号")
                    pop.dismiss()
                    return
                }
                // Without a loaded topic entity the ban screen is not opened and the pop stays
                // showing, since the session icon and name are read from that entity.
                val entity = listener.activity.topicEntity
                if (entity != null) {
                    ModeratorForbiddenActivity.start(
                            listener.activity,
                            comment.userId.toString(),
                            comment.nickname,
                            comment.avatar,
                            comment.userGroup,
                            comment.level.toString(),
                            comment.honorName,
                            listener.activity.sessionId.toString(),
                            entity.sessionIcon,
                            entity.sessionName,
                            text.toString(),
                            1)
                    pop.dismiss()
                }
            }
            MessagePop.MessageType.TYPE_DELETE -> {
                // The menu is dismissed before the confirm dialog is shown, so it is gone when the
                // dialog appears.
                pop.dismiss()
                TopicDetailActivity.showDeleteConfirmDialog(listener.activity, item, true)
            }
            MessagePop.MessageType.TYPE_DELETE_OWN -> {
                pop.dismiss()
                TopicDetailActivity.showDeleteConfirmDialog(listener.activity, item, false)
            }
            else -> {}
        }
    }
}
