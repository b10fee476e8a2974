/*
 * Unpacks a zip archive on a background thread while driving one row's views: a progress bar, a
 * size label and an action button that switches between cancel and install. onPreExecute looks up
 * the views in rootView and attaches cancelListener to the button. The UnzipController calls
 * progressListener from the worker, which passes byte counts through publishProgress so that
 * onProgressUpdate redraws on the UI thread. On success, onPostExecute shows a toast, hands the
 * unpacked output to ApkInstallUtil and restores the row's finished state; cancelling flags both
 * the controller and the task.
 */
package com.norvinor.zhushou.util.thread;

import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.norvinor.zhushou.ui.widget.CustomView.ProgressButtonColor;
import com.norvinor.zhushou.util.StringUtils;
import com.norvinor.zhushou.util.toast.ApkInstallUtil;
import com.norvinor.zhushou.util.toast.DialogUtils;
import com.norvinor.zhushou.util.ui.widget.CustomProgressBar;
import com.norvinor.zhushou.prefs.AppInfoUtil;
import com.norvinor.zhushou.util.file.ProgressListener;
import com.norvinor.zhushou.util.file.UnzipController;
import com.leto.game.fcm.R;

/**
 * Progress values are counts of bytes written so far, and the Boolean result is whatever
 * UnzipController.unzip returned.
 */
public class UnzipButtonTask extends android.os.AsyncTask<Integer, Long, Boolean> {
    private final String targetPath;
    private final String zipPath;
    private CustomProgressBar progressBar;
    private LinearLayout closeLayout;
    private TextView statusText;
    private TextView titleText;
    /**
     * Created in onPreExecute, which AsyncTask runs before doInBackground, so it exists by the
     * time the controller starts calling it.
     */
    private ProgressListener progressListener;
    private final long totalSize;
    private boolean installAfter = false;
    // 安装完成后返回的结果码
    private int resultCode = 0;
    /**
     * Shared across threads: the worker unzips through it, and the UI thread sets its cancelled
     * flag and reads getOutputPath after the work ends.
     */
    private final UnzipController unzipController = new UnzipController();
    private ProgressButtonColor actionButton;
    private TextView percentText;
    /**
     * Cleared by cancelUnzip, so that progress updates already queued after a cancel stop
     * rewriting statusText.
     */
    private boolean showProgressText = true;
    /**
     * hideButton and doneText are applied only after a successful unzip. A non-empty doneText
     * replaces the title, and hideButton removes the action button.
     */
    private boolean hideButton = false;
    private String doneText = "";

    private View rootView;
    private final View.OnClickListener cancelListener;
    private final Context context;

    /**
     * Only stores the arguments and builds the listener. No views are looked up here; onPreExecute
     * does that on the UI thread when the task is executed.
     */
    public UnzipButtonTask(Context context, View rootView, String zipPath, String targetPath, long totalSize, boolean hideButton, String doneText) {
        // 取消事件实现类（onPreExecute中注册到操作按钮）
        cancelListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Acts only when the clicked view has the same id that onPreExecute uses to find
                // actionButton, so any other view is ignored.
                switch (v.getId()) {
                    case 2131364105:
                        // The controller flag stops the unzip itself. cancel(true) makes AsyncTask
                        // run onCancelled instead of onPostExecute, which is why this handler
                        // resets the bar, the percent label and the button text on its own.
                        unzipController.setCancelled(true);
                        cancel(true);
                        progressBar.setVisibility(View.GONE);
                        progressBar.setProgress(0);
                        percentText.setVisibility(View.VISIBLE);
                        actionButton.setCurrentText("安装");
                        // The task has ended: a tap goes to the row's own handler again.
                        actionButton.setOnClickListener(null);
                        actionButton.setClickable(false);
                        break;
                    default:
                        break;
                }
            }
        };
        this.context = context;
        this.zipPath = zipPath;
        this.targetPath = targetPath;
        this.totalSize = totalSize;
        this.rootView = rootView;
        this.hideButton = hideButton;
        this.doneText = doneText;
    }

    protected void onPreExecute() {
        // Every field below is filled here on the UI thread before doInBackground starts, and
        // every later callback relies on these lookups having been made.
        actionButton = rootView.findViewById(2131364105);
        progressBar = rootView.findViewById(2131362343);
        percentText = rootView.findViewById(2131364208);
        progressBar.setVisibility(View.VISIBLE);
        percentText.setVisibility(View.GONE);
        // While unzipping, the button reads cancel and its clicks go to cancelListener instead of
        // the row's usual handler.
        actionButton.setCurrentText("取消");
        actionButton.setOnClickListener(cancelListener);
        titleText = rootView.findViewById(2131364156);
        closeLayout = rootView.findViewById(R.id.ll_close);
        // INVISIBLE, unlike GONE, keeps the close control's space in the layout. It is shown again
        // only after a successful unzip.
        closeLayout.setVisibility(View.INVISIBLE);
        // A non-empty doneText gives the row a titled state: the title shows the unzipping label
        // now and doneText at the end.
        if(!StringUtils.isEmpty(doneText)) {
            titleText.setText("解压中");
        }
        statusText = rootView.findViewById(2131364151);
        // Called by UnzipController on the worker thread. publishProgress hands each count to
        // onProgressUpdate on the UI thread.
        progressListener = new ProgressListener() {
            @Override
            public void onProgress(long progress) {
                publishProgress(progress);
            }
        };
    }

    protected Boolean doInBackground(Integer... params) {
        // Blocks the worker until UnzipController.unzip returns; its Boolean becomes the argument
        // of onPostExecute.
        boolean result = unzipController.unzip(zipPath, targetPath, totalSize, progressListener);
        if(result && installAfter) {
            publishProgress(100L, 100L);
            // resultCode is written here on the worker and read by showResultToast in
            // onPostExecute, which runs only after this method returns.
            resultCode = ApkInstallUtil.silentInstall(context, unzipController.getOutputPath());
        }
        return result;
    }

    protected void onProgressUpdate(Long... progress) {
        //更新进度条等信息
        long readyNum = progress[0];
        String sizeStr = AppInfoUtil.formatSize(readyNum) + "/" + AppInfoUtil.formatSize(totalSize);


        // Updates the size label only while showProgressText is set. After cancelUnzip the bar can
        // still move, but the label stays empty.
        if(showProgressText) {
            statusText.setText(sizeStr);
        }
        if(totalSize == readyNum && installAfter) {

            statusText.setText(" ");
            statusText.setText("正在安装中..");
        }
        // totalSize must be non-zero or this division throws. Example: 750 of 1000 bytes gives percent =
        // 75, and the bar gets 75 and 25.
        long percent = readyNum * 100 / totalSize;
        progressBar.setDualProgress((int)percent , (int)(100-percent));
    }

    protected void onPostExecute(Boolean result) {
        // The task has ended: a tap goes to the row's own handler again.
        actionButton.setOnClickListener(null);
        actionButton.setClickable(false);
        // Only the success branch installs and restores the finished row. The failure branch shows
        // a toast and changes nothing else.
        if(result) {
            DialogUtils.showToast(context,"解压成功！");
            if(installAfter) {
                showResultToast();
            } else {
                // Opens the standard installer for the path the controller unpacked to.
                ApkInstallUtil.install(context, unzipController.getOutputPath());
            }
            progressBar.setVisibility(View.GONE);
            actionButton.setCurrentText("安装");
            statusText.setText("");
            closeLayout.setVisibility(View.VISIBLE);
            if(!StringUtils.isEmpty(doneText)) {
                titleText.setText(doneText);
            }
            if(hideButton) {
                actionButton.setVisibility(View.GONE);
            }
        } else {
            DialogUtils.showToast(context,"解压失败,如果多次解压失败请重启手机再试！");
        }
    }


    /**
     * Maps the code from ApkInstallUtil.silentInstall to one message resource, with 5000 as the
     * duration argument. The initial 0 and any code not listed fall to default and show nothing.
     */
    private void showResultToast() {
        switch (resultCode){
            case 1:
                DialogUtils.showToastRes(context, 2131886480, 5000);
                break;
            case -1:
                DialogUtils.showToastRes(context, 2131886445, 5000);
                break;
            case -2:
                DialogUtils.showToastRes(context, 2131886467, 5000);
                break;
            case -3:
                DialogUtils.showToastRes(context, 2131886473, 5000);
                break;
            case -4:
                DialogUtils.showToastRes(context, 2131886474, 5000);
                break;
            case -5:
                DialogUtils.showToastRes(context, 2131886475, 5000);
                break;
            case -6:
                DialogUtils.showToastRes(context, 2131886476, 5000);
                break;
            case -7:
                DialogUtils.showToastRes(context, 2131886477, 5000);
                break;
            case -8:
                DialogUtils.showToastRes(context, 2131886478, 5000);
                break;
            case -9:
                DialogUtils.showToastRes(context, 2131886479, 5000);
                break;
            case -10:
                DialogUtils.showToastRes(context, 2131886446, 5000);
                break;
            case -11:
                DialogUtils.showToastRes(context, 2131886457, 5000);
                break;
            case -12:
                DialogUtils.showToastRes(context, 2131886459, 5000);
                break;
            case -13:
                DialogUtils.showToastRes(context, 2131886460, 5000);
                break;
            case -14:
                DialogUtils.showToastRes(context, 2131886461, 5000);
                break;
            case -15:
                DialogUtils.showToastRes(context, 2131886462, 5000);
                break;
            case -16:
                DialogUtils.showToastRes(context, 2131886463, 5000);
                break;
            case -17:
                DialogUtils.showToastRes(context, 2131886464, 5000);
                break;
            case -18:
                DialogUtils.showToastRes(context, 2131886465, 5000);
                break;
            case -19:
                DialogUtils.showToastRes(context, 2131886466, 5000);
                break;
            case -20:
                DialogUtils.showToastRes(context, 2131886468, 5000);
                break;
            case -21:
                DialogUtils.showToastRes(context, 2131886469, 5000);
                break;
            case -22:
                DialogUtils.showToastRes(context, 2131886470, 5000);
                break;
            case -23:
                DialogUtils.showToastRes(context, 2131886471, 5000);
                break;
            case -24:
                DialogUtils.showToastRes(context, 2131886472, 5000);
                break;
            case -100:
                DialogUtils.showToastRes(context, 2131886447, 5000);
                break;
            case -101:
                DialogUtils.showToastRes(context, 2131886448, 5000);
                break;
            case -102:
                DialogUtils.showToastRes(context, 2131886449, 5000);
                break;
            case -103:
                DialogUtils.showToastRes(context, 2131886450, 5000);
                break;
            case -104:
                DialogUtils.showToastRes(context, 2131886451, 5000);
                break;
            case -105:
                DialogUtils.showToastRes(context, 2131886452, 5000);
                break;
            case -106:
                DialogUtils.showToastRes(context, 2131886453, 5000);
                break;
            case -107:
                DialogUtils.showToastRes(context, 2131886454, 5000);
                break;
            case -108:
                DialogUtils.showToastRes(context, 2131886455, 5000);
                break;
            case -109:
                DialogUtils.showToastRes(context, 2131886456, 5000);
                break;
            case -110:
                DialogUtils.showToastRes(context, 2131886458, 5000);
                break;
            default:
        }
    }

    /**
     * Stops the task without the row's button: it flags both the controller and the AsyncTask,
     * clears the size label and turns off further label updates. Unlike cancelListener, it leaves
     * the bar and the button text alone, and because cancel(true) keeps onPostExecute from
     * running, nothing here resets them.
     */
    public void cancelUnzip() {
        unzipController.setCancelled(true);
        cancel(true);
        statusText.setText("");
        showProgressText = false;
    }

}
