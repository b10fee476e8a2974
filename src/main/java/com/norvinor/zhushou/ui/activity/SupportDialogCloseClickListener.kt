/*
 * View click handler that dismisses the support-library AlertDialog given at construction,
 * whatever view was clicked.
 */
package com.norvinor.zhushou.ui.activity

import android.support.v7.app.AlertDialog
import android.view.View

class SupportDialogCloseClickListener(private val dialog: AlertDialog) : View.OnClickListener {

    override fun onClick(v: View) {
        dialog.dismiss()
    }

}
