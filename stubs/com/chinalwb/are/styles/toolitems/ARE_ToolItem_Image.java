// Stand-in for a tool item of com.chinalwb.are (not served here): picture, picks an image and puts
// [img]path[/img] at the cursor.
package com.chinalwb.are.styles.toolitems;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.view.View;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

public class ARE_ToolItem_Image extends ToolItem {
    public static final int REQUEST_PICK = 0x1A0;

    @Override
    protected String label() {
        return "图片";
    }

    @Override
    protected void onClick(View button) {
        ((Activity) editText.getContext()).startActivityForResult(
                new Intent(Intent.ACTION_GET_CONTENT).setType("image/*"), REQUEST_PICK);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode != REQUEST_PICK || resultCode != Activity.RESULT_OK || data == null || data.getData() == null) return;
        Uri uri = data.getData();
        String path = uri.getPath();
        if (!"file".equals(uri.getScheme())) {
            // A content picture is copied to a file, as the upload takes paths.
            File file = new File(editText.getContext().getCacheDir(), "picked_" + System.currentTimeMillis());
            try (InputStream in = editText.getContext().getContentResolver().openInputStream(uri);
                 OutputStream out = new FileOutputStream(file)) {
                byte[] buffer = new byte[8192];
                for (int n; (n = in.read(buffer)) > 0; ) out.write(buffer, 0, n);
            } catch (Exception ex) {
                return;
            }
            path = file.getAbsolutePath();
        }
        editText.insert("[img]" + path + "[/img]");
    }
}
