/*
 * Checks the package file named in the intent, then hands its unpacking to a progress-dialog task.
 * The task gets the file's path and the export path and unpacked size that
 * UnzipController.parseZip read from the file.
 */
package com.norvinor.zhushou.ui.activity;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import com.norvinor.zhushou.R;
import com.norvinor.zhushou.data.entity.ZipModel;
import com.norvinor.zhushou.util.file.UnzipController;
import com.norvinor.zhushou.util.thread.UnzipDialogTask;
import com.norvinor.zhushou.util.toast.DialogUtils;

/**
 * Unpacks the package file named by "extra_path" behind a progress dialog (UnzipDialogTask),
 * which installs the APK and closes this screen.
 */
public class UnzipActivity extends AppCompatActivity {
    public static final String EXTRA_PATH = "extra_path";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_unzip);
        // A touch outside the window does not finish the activity while it unpacks.
        setFinishOnTouchOutside(false);
        String path = getIntent().getStringExtra(EXTRA_PATH);
        // A missing path skips the parse and is handled as a failed parse.
        ZipModel zipModel = path == null ? null : UnzipController.parseZip(path);
        if (zipModel == null) {
            DialogUtils.showToast(this, "该压缩包解压失败，请查看文件是否完整");
            finish();
            // Returning here keeps the task from starting after the activity has already finished.
            return;
        }
        new UnzipDialogTask(this, path, zipModel.getExportPath(), zipModel.getUnSize()).execute();
    }
}
