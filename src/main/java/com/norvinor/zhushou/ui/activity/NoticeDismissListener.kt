/*
 * Stateless dialog button handler used only to dismiss the dialog on click.
 */
package com.norvinor.zhushou.ui.activity

import android.content.DialogInterface

object NoticeDismissListener : DialogInterface.OnClickListener {
    override fun onClick(dialog: DialogInterface, which: Int) {
        dialog.dismiss()
    }
}
