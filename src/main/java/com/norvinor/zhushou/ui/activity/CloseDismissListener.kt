/*
 * Shared dialog click handler with no state; every click simply dismisses that dialog.
 */
package com.norvinor.zhushou.ui.activity

import android.content.DialogInterface

object CloseDismissListener : DialogInterface.OnClickListener {
    override fun onClick(dialog: DialogInterface, which: Int) {
        dialog.dismiss()
    }
}
