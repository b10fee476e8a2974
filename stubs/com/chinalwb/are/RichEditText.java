// Stand-in for the rich-text editor view of com.chinalwb.are (not served here): an EditText that
// holds UBB text, shows each [img]source[/img] as a picture and hands its text back as UBB.
package com.chinalwb.are;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.text.Editable;
import android.text.Spanned;
import android.text.style.ImageSpan;
import android.util.AttributeSet;
import android.widget.EditText;

import java.io.FileInputStream;
import java.io.IOException;
import java.util.regex.Matcher;

public class RichEditText extends EditText {
    private RichToolbar toolbar;

    public RichEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** Loads UBB text. */
    public void fromUbb(String ubb) {
        setText(ubb);
        showImages();
    }

    /** The content as UBB text. */
    public String getUbb() {
        return getText().toString();
    }

    public void setToolbar(RichToolbar toolbar) {
        this.toolbar = toolbar;
        toolbar.setEditText(this);
    }

    /** Puts text at the cursor, in place of any selection. */
    public void insert(String text) {
        int start = Math.max(0, Math.min(getSelectionStart(), getSelectionEnd()));
        int end = Math.max(0, Math.max(getSelectionStart(), getSelectionEnd()));
        getText().replace(start, end, text);
        showImages();
    }

    /** Shows each image tag as its picture: a local file decoded, else a grey box. */
    private void showImages() {
        Editable text = getText();
        Matcher m = UbbReader.IMAGE.matcher(text);
        while (m.find()) {
            if (text.getSpans(m.start(), m.end(), ImageSpan.class).length > 0) continue;
            Bitmap bitmap = null;
            if (ImageSource.isLocal(m.group(1))) {
                BitmapFactory.Options options = new BitmapFactory.Options();
                options.inSampleSize = 4;
                try (FileInputStream in = new FileInputStream(m.group(1))) {
                    bitmap = BitmapFactory.decodeStream(in, null, options);
                } catch (IOException ignored) {
                }
            }
            Drawable picture = bitmap != null ? new BitmapDrawable(getResources(), bitmap) : new ColorDrawable(Color.LTGRAY);
            int height = bitmap != null ? bitmap.getHeight() : 120;
            picture.setBounds(0, 0, bitmap != null ? bitmap.getWidth() : 160, height);
            text.setSpan(new ImageSpan(picture, m.group(1)), m.start(), m.end(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
    }
}
