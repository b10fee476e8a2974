/*
 * Stateless singleton button handler that just dismisses whichever dialog reported the click.
 */
package com.norvinor.zhushou.ui.activity

import android.content.DialogInterface

object CancelDismissListener : DialogInterface.OnClickListener {
    override fun onClick(dialog: DialogInterface, which: Int) {
        dialog.dismiss()
    }
}
