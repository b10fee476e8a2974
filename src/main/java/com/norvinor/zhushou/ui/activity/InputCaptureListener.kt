/*
 * Writes each text the dialog reports into a shared Ref holder, overwriting the previous value, so
 * code holding the same Ref reads the latest input.
 */
package com.norvinor.zhushou.ui.activity

import android.content.DialogInterface

import com.norvinor.zhushou.ui.widget.AlertDialogFragment

import kotlin.jvm.internal.Ref

class InputCaptureListener(private val ref: Ref.ObjectRef<CharSequence>) : AlertDialogFragment.InputListener {

    override fun onInput(dialog: DialogInterface, element: CharSequence) {
        ref.element = element
    }
}
