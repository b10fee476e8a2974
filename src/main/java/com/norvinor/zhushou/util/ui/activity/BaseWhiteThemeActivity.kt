/*
 * Base activity that sets up its status bar through ImmersionBar with dark text and icons.
 */
package com.norvinor.zhushou.util.ui.activity

import android.annotation.SuppressLint
import com.gyf.immersionbar.ImmersionBar

/**
 * 白色主题activity基类
 */
@SuppressLint("Registered")
@Suppress("unused")
open class BaseWhiteThemeActivity : BaseActivity() {

    /**
     * Dark status bar font stays readable on a light background; nothing takes effect until init()
     * applies the chained settings.
     */
    override fun initImmersionBar() {
        ImmersionBar.with(this)
            .statusBarDarkFont(true)
            .init()
    }

}
