/*
 * Stateless shared dialog button handler whose only action is dismissing the clicked dialog.
 */
package com.norvinor.zhushou.ui.activity

import android.content.DialogInterface

object AlertDismissListener : DialogInterface.OnClickListener {
    override fun onClick(dialog: DialogInterface, which: Int) {
        dialog.dismiss()
    }
}
