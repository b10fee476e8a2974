/*
 * When the popup closes, removes the background color span from the builder and sets the TextView
 * back to the given text, undoing the highlight that span added while the popup was open.
 */
package com.norvinor.zhushou.ui.activity

import android.text.SpannableStringBuilder
import android.text.style.BackgroundColorSpan
import android.widget.PopupWindow
import android.widget.TextView

class PopupDismissListener(private val builder: SpannableStringBuilder,
                           private val span: BackgroundColorSpan,
                           private val view: TextView,
                           private val sequence: CharSequence) : PopupWindow.OnDismissListener {

    override fun onDismiss() {
        builder.removeSpan(span)
        view.text = sequence
    }
}
