/*
 * Dialog button handler that closes the dialog first and then opens the topic editor for result.
 * The editor gets the activity's topic type and session id plus the detail entity's emotion, id,
 * title, content and session name.
 */
package com.norvinor.zhushou.ui.activity

import android.content.DialogInterface

import com.norvinor.zhushou.data.entity.TopicDetailEntity

class EditTopicClickListener(
        private val entity: TopicDetailEntity,
        private val activity: TopicDetailActivity) : DialogInterface.OnClickListener {

    override fun onClick(dialog: DialogInterface, which: Int) {
        dialog.dismiss()
        val baseActivity = activity.activity
        // Request code 19 is what the activity's result callback receives for this edit.
        activity.startActivityForResult(EditTopicActivity.start(baseActivity,
                activity.topicType,
                entity.emotion,
                entity.topicId, entity.title, entity.content, activity.sessionId.toInt(), entity.sessionName), 19)
    }

}
