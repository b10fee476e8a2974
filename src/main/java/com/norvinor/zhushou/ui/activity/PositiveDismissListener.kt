/*
 * Shared stateless handler; clicking the dialog's button just dismisses that dialog.
 */
package com.norvinor.zhushou.ui.activity

import android.content.DialogInterface

object PositiveDismissListener : DialogInterface.OnClickListener {
    override fun onClick(dialog: DialogInterface, which: Int) {
        dialog.dismiss()
    }
}
