/*
 * Opens a board's screen for the given board id.
 */
package com.norvinor.zhushou.ui.activity

import android.content.Context
import android.content.Intent
import com.norvinor.zhushou.util.ui.activity.BaseActivity

/**
 * A board (session) and its topics.
 */
class SessionDetailActivity : BaseActivity() {
    companion object {
        fun start(context: Context, sessionId: Long) {
            // The id travels as a Long extra under "session_id".
            context.startActivity(Intent(context, SessionDetailActivity::class.java).putExtra("session_id", sessionId))
        }
    }
}
