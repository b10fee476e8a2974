/*
 * Opens the ban form for one user in one board, carrying that user's profile fields, the board's
 * id, icon and name, and the text being acted on as intent extras.
 */
package com.norvinor.zhushou.ui.activity

import android.content.Context
import android.content.Intent
import com.norvinor.zhushou.util.ui.activity.BaseActivity

/**
 * A moderator's form to ban a user in a board; type 1: from a comment.
 */
class ModeratorForbiddenActivity : BaseActivity() {
    companion object {
        /**
         * Each argument becomes one extra under a snake_case key; the nullable ones may be put as
         * null, while userId, level, sessionId, content and type are always present.
         */
        fun start(context: Context, userId: String, nickname: String?, avatar: String?, userGroup: String?, level: String,
                  honorName: String?, sessionId: String, sessionIcon: String?, sessionName: String?, content: String, type: Int) {
            context.startActivity(Intent(context, ModeratorForbiddenActivity::class.java)
                    .putExtra("user_id", userId).putExtra("nickname", nickname).putExtra("avatar", avatar)
                    .putExtra("user_group", userGroup).putExtra("level", level).putExtra("honor_name", honorName)
                    .putExtra("session_id", sessionId).putExtra("session_icon", sessionIcon)
                    .putExtra("session_name", sessionName).putExtra("content", content).putExtra("type", type))
        }
    }
}
