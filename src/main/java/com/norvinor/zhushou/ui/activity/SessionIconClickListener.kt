/*
 * Click handler that TopicDetailCallback sets on the title bar's right image; it opens the session
 * detail screen for the loaded topic's session.
 */
package com.norvinor.zhushou.ui.activity

import android.view.View

import com.norvinor.zhushou.data.entity.TopicDetailEntity

class SessionIconClickListener(
        private val entity: TopicDetailEntity,
        private val callback: TopicDetailCallback) : View.OnClickListener {

    override fun onClick(v: View) {
        SessionDetailActivity.start(callback.activity.activity, entity.sessionId)
    }
}
