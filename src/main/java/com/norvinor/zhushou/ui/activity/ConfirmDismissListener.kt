/*
 * Stateless singleton: any button click on the attached dialog only dismisses it.
 */
package com.norvinor.zhushou.ui.activity

import android.content.DialogInterface

object ConfirmDismissListener : DialogInterface.OnClickListener {
    override fun onClick(dialog: DialogInterface, which: Int) {
        dialog.dismiss()
    }
}
