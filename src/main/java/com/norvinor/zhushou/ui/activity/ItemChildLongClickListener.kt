/*
 * Handles long presses on comment list items by opening a MessagePop action menu anchored at the
 * pressed view. The menu options come from the activity's list, with the moderator delete swapped
 * for an own-delete option when the rule in the existing comment holds. A MessagePopActionListener
 * is attached carrying the text to copy and the comment. Items that are not CommentEntity get no
 * menu.
 */
package com.norvinor.zhushou.ui.activity

import android.view.View
import android.widget.TextView

import com.norvinor.zhushou.data.entity.CommentEntity
import com.norvinor.zhushou.prefs.AppPreferences
import com.norvinor.zhushou.ui.widget.MessagePop
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder

class ItemChildLongClickListener(

        val activity: TopicDetailActivity) : BaseQuickAdapter.OnItemChildLongClickListener {

    override fun onItemChildLongClick(adapter: BaseQuickAdapter<Any, BaseViewHolder>?, view: View, position: Int): Boolean {
        val item = activity.commentAdapter.getItem(position)
        if (item is CommentEntity) {

            // A TextView's displayed text is used as it is; any other view falls back to the
            // comment's spanned content built with that view's context.
            val text = if (view is TextView) {
                view.text
            } else {
                item.getContentSpanned(view.context)
            }

            val baseActivity = activity.activity
            // own comments without replies, posted within 6 hours, may be deleted by their author
            val messageTypes: MutableList<MessagePop.MessageType> = if (AppPreferences.getUserId() == item.userId.toString() && item.replyCount <= 0 && TopicDetailActivity.isPostInXHour(activity,item.postDate, 6)) {
                // Builds a new list without TYPE_DELETE, keeping the original order, then appends
                // TYPE_DELETE_OWN last; the activity's own list is left unchanged.
                val temp = mutableListOf<MessagePop.MessageType>()
                for (type in activity.messageTypes) {
                    if (type != MessagePop.MessageType.TYPE_DELETE) {
                        temp.add(type)
                    }
                }
                temp.add(MessagePop.MessageType.TYPE_DELETE_OWN)
                temp
            } else {
                activity.messageTypes
            }

            val messagePop = MessagePop(
                    baseActivity,
                    messageTypes)
            messagePop.setMessageSelectListener(MessagePopActionListener(
                    messagePop,
                    text,
                    item, this,
                    view, item))
            messagePop.show(view, true)
        }
        // Returns true for every position, non-comment items included, so the long press is always
        // reported as handled.
        return true
    }
}
