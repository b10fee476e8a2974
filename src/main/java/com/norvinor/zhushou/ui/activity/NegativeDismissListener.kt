/*
 * Stateless shared handler; a click on the dialog's button only dismisses the dialog.
 */
package com.norvinor.zhushou.ui.activity

import android.content.DialogInterface

object NegativeDismissListener : DialogInterface.OnClickListener {
    override fun onClick(dialog: DialogInterface, which: Int) {
        dialog.dismiss()
    }
}
