/*
 * start returns the editor's intent with every topic field as an extra but does not launch it, so
 * the caller chooses how to start it, for example for a result.
 */
package com.norvinor.zhushou.ui.activity

import android.content.Context
import android.content.Intent
import com.norvinor.zhushou.util.ui.activity.BaseActivity

/**
 * Edits a topic; the caller starts it for a result with the intent from start.
 */
class EditTopicActivity : BaseActivity() {
    companion object {
        /**
         * title, content and sessionName may be null; those extras are then stored as null.
         */
        fun start(context: Context, topicType: Int, emotion: Int, topicId: Long, title: String?, content: String?,
                  sessionId: Int, sessionName: String?): Intent =
                Intent(context, EditTopicActivity::class.java)
                        .putExtra("topic_type", topicType).putExtra("emotion", emotion).putExtra("topic_id", topicId)
                        .putExtra("title", title).putExtra("content", content)
                        .putExtra("session_id", sessionId).putExtra("session_name", sessionName)
    }
}
