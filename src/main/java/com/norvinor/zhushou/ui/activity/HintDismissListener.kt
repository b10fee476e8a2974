package com.norvinor.zhushou.ui.activity

import android.content.DialogInterface

/**
 * Holds no state, so one instance is shared across all dialogs.
 */
object HintDismissListener : DialogInterface.OnClickListener {
    override fun onClick(dialog: DialogInterface, which: Int) {
        dialog.dismiss()
    }
}
