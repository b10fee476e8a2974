// Stand-in for a tool item of com.chinalwb.are's toolbar (not served here): a button acting on the editor.
package com.chinalwb.are.styles.toolitems;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.chinalwb.are.RichEditText;

public abstract class ToolItem {
    public RichEditText editText;

    protected abstract String label();

    protected abstract void onClick(View button);

    public View view(ViewGroup parent) {
        Button button = new Button(parent.getContext());
        button.setText(label());
        button.setOnClickListener(v -> {
            if (editText != null) onClick(v);
        });
        return button;
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }
}
