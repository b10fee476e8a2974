// Stand-in for a tool item of com.chinalwb.are (not served here): bold, wraps the selection in [b][/b].
package com.chinalwb.are.styles.toolitems;

import android.view.View;

public class ARE_ToolItem_Bold extends ToolItem {
    @Override
    protected String label() {
        return "B";
    }

    @Override
    protected void onClick(View button) {
        int start = Math.min(editText.getSelectionStart(), editText.getSelectionEnd());
        int end = Math.max(editText.getSelectionStart(), editText.getSelectionEnd());
        editText.insert("[b]" + editText.getText().subSequence(Math.max(0, start), Math.max(0, end)) + "[/b]");
    }
}
