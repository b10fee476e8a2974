/*
 * Dialog button handler that dismisses the dialog, then passes the activity and the topic entity
 * to TopicDetailActivity.closeOrOpenTopicTalk.
 */
package com.norvinor.zhushou.ui.activity

import android.content.DialogInterface

import com.norvinor.zhushou.data.entity.TopicDetailEntity

class TopicTalkToggleListener(

        val entity: TopicDetailEntity,
        private val activity: TopicDetailActivity) : DialogInterface.OnClickListener {

    override fun onClick(dialog: DialogInterface, which: Int) {
        dialog.dismiss()
        TopicDetailActivity.closeOrOpenTopicTalk(activity, entity)
    }
}
