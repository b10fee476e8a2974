/*
 * Unpacks a zip archive on a background thread behind a progress screen, then installs the result
 * and closes the activity. onPreExecute reads the install-after preference and finds the cancel
 * button, progress bar and two labels in the activity; progressListener carries byte counts from
 * UnzipController to onProgressUpdate. When installAfter is set, the worker also runs
 * ApkInstallUtil.silentInstall and keeps its code for showResultToast; otherwise onPostExecute
 * opens the standard installer. Completion and cancel both end by finishing the activity.
 */
package com.norvinor.zhushou.util.thread;

import android.app.Activity;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.norvinor.zhushou.prefs.AppPreferences;
import com.norvinor.zhushou.util.toast.ApkInstallUtil;
import com.norvinor.zhushou.util.toast.DialogUtils;
import com.norvinor.zhushou.util.ui.widget.CustomProgressBar;
import com.norvinor.zhushou.prefs.AppInfoUtil;
import com.norvinor.zhushou.util.file.ProgressListener;
import com.norvinor.zhushou.util.file.UnzipController;

public class UnzipDialogTask extends android.os.AsyncTask<Integer, Long, Boolean> {
    private final Activity activity;
    private final String targetPath;
    private final String zipPath;
    private CustomProgressBar progressBar;
    private TextView sizeText;
    private TextView statusText;
    private ProgressListener progressListener;
    private final long totalSize;
    /**
     * Read from AppPreferences in onPreExecute on the UI thread. After that, the worker and the
     * callbacks only read it.
     */
    private boolean installAfter;
    // 安装完成后返回的结果码
    private int resultCode = 0;



    /**
     * Stores the arguments only. The views and the preference are read later, in onPreExecute.
     */
    public UnzipDialogTask(Activity activity, String zipPath, String targetPath, long totalSize) {
        this.activity = activity;
        this.zipPath = zipPath;
        this.targetPath = targetPath;
        this.totalSize = totalSize;
    }

    /**
     * This field initializer runs before the constructor body, so the instance exists before any
     * click can reach cancelListener. The same controller unzips on the worker thread and receives
     * the cancel flag from the UI thread.
     */
    private final UnzipController unzipController = new UnzipController();

    protected void onPreExecute() {
        installAfter = AppPreferences.isJingmoInstall();
        // This button's id is the one cancelListener's switch checks, so a click on it stops the
        // task.
        Button button = this.activity.findViewById(2131361802);
        button.setOnClickListener(cancelListener);
        progressBar = this.activity.findViewById(2131361829);
        sizeText = this.activity.findViewById(2131361827);
        statusText = this.activity.findViewById(2131361828);
        // Called by UnzipController on the worker thread. publishProgress moves each count to the
        // UI thread.
        progressListener = new ProgressListener() {
            @Override
            public void onProgress(long progress) {
                publishProgress(progress);
            }
        };
    }

    protected Boolean doInBackground(Integer... params) {
        // Blocks the worker until UnzipController.unzip returns. Any silent install also runs on
        // this thread, so onPostExecute only reports resultCode.
        boolean result = unzipController.unzip(zipPath, targetPath, totalSize, progressListener);
        if(result && installAfter) {
            // Reports the whole size as done, so onProgressUpdate shows the installing state.
            publishProgress(totalSize);
            resultCode = ApkInstallUtil.silentInstall(activity, unzipController.getOutputPath());
        }
        return result;
    }

    protected void onProgressUpdate(Long... progress) {
        //更新进度条等信息
        long readyNum = progress[0];
        String sizeStr = AppInfoUtil.formatSize(readyNum) + "/" + AppInfoUtil.formatSize(totalSize);
        sizeText.setText(sizeStr);
        // Reached through the extra publishProgress(totalSize) after a successful unzip, or
        // through any count equal to totalSize. The size label is blanked and the status label
        // shows the installing message.
        if(totalSize == readyNum && installAfter) {

            sizeText.setText(" ");
            statusText.setText("正在安装中..");
        }
        // totalSize must be non-zero or this division throws. Example: 512 of 2048 bytes gives percent =
        // 25, and the bar gets 25 and 75.
        long percent = readyNum * 100 / totalSize;
        progressBar.setDualProgress((int)percent , (int)(100-percent));
    }

    /**
     * Finishes the activity after success or failure. With installAfter set, the silent install
     * has already run in doInBackground and only its code is reported; without it, the standard
     * installer is opened for the unpacked path.
     */
    protected void onPostExecute(Boolean result) {
        if(result) {
            DialogUtils.showToast(activity,"解压成功！");
            if(installAfter) {
                showResultToast();
            } else {
                ApkInstallUtil.install(activity, unzipController.getOutputPath());
            }

        } else {
            DialogUtils.showToast(activity,"解压失败,如果多次解压失败请重启手机再试！");
        }
        activity.finish();

    }

    /**
     * Turns resultCode into one message resource, with 5000 as the duration argument. The initial
     * 0 and any code not listed fall to default and show nothing.
     */
    private void showResultToast() {
        switch (resultCode){
            case 1:
                DialogUtils.showToastRes(activity, 2131886480, 5000);
                break;
            case -1:
                DialogUtils.showToastRes(activity, 2131886445, 5000);
                break;
            case -2:
                DialogUtils.showToastRes(activity, 2131886467, 5000);
                break;
            case -3:
                DialogUtils.showToastRes(activity, 2131886473, 5000);
                break;
            case -4:
                DialogUtils.showToastRes(activity, 2131886474, 5000);
                break;
            case -5:
                DialogUtils.showToastRes(activity, 2131886475, 5000);
                break;
            case -6:
                DialogUtils.showToastRes(activity, 2131886476, 5000);
                break;
            case -7:
                DialogUtils.showToastRes(activity, 2131886477, 5000);
                break;
            case -8:
                DialogUtils.showToastRes(activity, 2131886478, 5000);
                break;
            case -9:
                DialogUtils.showToastRes(activity, 2131886479, 5000);
                break;
            case -10:
                DialogUtils.showToastRes(activity, 2131886446, 5000);
                break;
            case -11:
                DialogUtils.showToastRes(activity, 2131886457, 5000);
                break;
            case -12:
                DialogUtils.showToastRes(activity, 2131886459, 5000);
                break;
            case -13:
                DialogUtils.showToastRes(activity, 2131886460, 5000);
                break;
            case -14:
                DialogUtils.showToastRes(activity, 2131886461, 5000);
                break;
            case -15:
                DialogUtils.showToastRes(activity, 2131886462, 5000);
                break;
            case -16:
                DialogUtils.showToastRes(activity, 2131886463, 5000);
                break;
            case -17:
                DialogUtils.showToastRes(activity, 2131886464, 5000);
                break;
            case -18:
                DialogUtils.showToastRes(activity, 2131886465, 5000);
                break;
            case -19:
                DialogUtils.showToastRes(activity, 2131886466, 5000);
                break;
            case -20:
                DialogUtils.showToastRes(activity, 2131886468, 5000);
                break;
            case -21:
                DialogUtils.showToastRes(activity, 2131886469, 5000);
                break;
            case -22:
                DialogUtils.showToastRes(activity, 2131886470, 5000);
                break;
            case -23:
                DialogUtils.showToastRes(activity, 2131886471, 5000);
                break;
            case -24:
                DialogUtils.showToastRes(activity, 2131886472, 5000);
                break;
            case -100:
                DialogUtils.showToastRes(activity, 2131886447, 5000);
                break;
            case -101:
                DialogUtils.showToastRes(activity, 2131886448, 5000);
                break;
            case -102:
                DialogUtils.showToastRes(activity, 2131886449, 5000);
                break;
            case -103:
                DialogUtils.showToastRes(activity, 2131886450, 5000);
                break;
            case -104:
                DialogUtils.showToastRes(activity, 2131886451, 5000);
                break;
            case -105:
                DialogUtils.showToastRes(activity, 2131886452, 5000);
                break;
            case -106:
                DialogUtils.showToastRes(activity, 2131886453, 5000);
                break;
            case -107:
                DialogUtils.showToastRes(activity, 2131886454, 5000);
                break;
            case -108:
                DialogUtils.showToastRes(activity, 2131886455, 5000);
                break;
            case -109:
                DialogUtils.showToastRes(activity, 2131886456, 5000);
                break;
            case -110:
                DialogUtils.showToastRes(activity, 2131886458, 5000);
                break;
            default:
        }
    }

    /**
     * 取消解压事件实现类
     */
    private final View.OnClickListener cancelListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Only the button registered in onPreExecute has this id. Flagging the controller
            // stops the unzip, and because cancel(true) means onPostExecute will not run, the
            // activity is finished here instead.
            switch (v.getId()) {
                case 2131361802:
                    unzipController.setCancelled(true);
                    cancel(true);
                    activity.finish();
                    break;
                default:
                    break;
            }
        }
    };
}
