/*
 * Error-dialog button handler: dismisses the dialog if one is passed, then finishes the callback's
 * topic detail activity.
 */
package com.norvinor.zhushou.ui.activity

import android.content.DialogInterface

class FinishOnErrorClickListener(private val callback: TopicDetailCallback) : DialogInterface.OnClickListener {

    override fun onClick(dialog: DialogInterface?, which: Int) {
        dialog?.dismiss()
        callback.activity.finish()
    }
}
