/*
 * Singleton dialog click handler that does nothing except dismiss the clicked dialog.
 */
package com.norvinor.zhushou.ui.activity

import android.content.DialogInterface

object NeutralDismissListener : DialogInterface.OnClickListener {
    override fun onClick(dialog: DialogInterface, which: Int) {
        dialog.dismiss()
    }
}
