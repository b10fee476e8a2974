/*
 * View click handler that dismisses the framework AlertDialog given at construction, whichever
 * view fired.
 */
package com.norvinor.zhushou.ui.activity

import android.app.AlertDialog
import android.view.View

class DialogCancelClickListener(private val dialog: AlertDialog) : View.OnClickListener {

    override fun onClick(v: View) {
        dialog.dismiss()
    }

}
