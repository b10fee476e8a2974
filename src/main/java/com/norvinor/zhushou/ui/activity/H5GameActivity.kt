package com.norvinor.zhushou.ui.activity

import android.content.Context
import android.content.Intent
import com.norvinor.zhushou.util.ui.activity.BaseActivity

/** Plays an H5 game (its URL, app id, H5 game id, name and icon); here only the navigation target. */
class H5GameActivity : BaseActivity() {
    companion object {
        fun start(context: Context, url: String?, appId: Long, h5GameId: Long, name: String?, icon: String?) {
            context.startActivity(Intent(context, H5GameActivity::class.java)
                    .putExtra("extra_url", url).putExtra("extra_app_id", appId).putExtra("extra_h5_game_id", h5GameId)
                    .putExtra("extra_name", name).putExtra("extra_icon", icon))
        }
    }
}
