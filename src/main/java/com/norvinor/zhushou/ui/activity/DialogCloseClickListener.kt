/*
 * Dismisses the framework AlertDialog held since construction on any click of the view.
 */
package com.norvinor.zhushou.ui.activity

import android.app.AlertDialog
import android.view.View

class DialogCloseClickListener(private val dialog: AlertDialog) : View.OnClickListener {

    override fun onClick(v: View) {
        dialog.dismiss()
    }

}
