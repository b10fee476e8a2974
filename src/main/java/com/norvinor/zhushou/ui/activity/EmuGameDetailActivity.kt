package com.norvinor.zhushou.ui.activity

import android.content.Context
import android.content.Intent
import com.norvinor.zhushou.util.ui.activity.BaseActivity

/** The detail screen of an emulator game (reads the "extra_id" game id); here only the navigation target. */
class EmuGameDetailActivity : BaseActivity() {
    companion object {
        fun startActivity(context: Context, id: Long) {
            context.startActivity(Intent(context, EmuGameDetailActivity::class.java).putExtra("extra_id", id))
        }
    }
}
